/*
 * Background job that records newly changed launchable packages in the app database while
 * auto-approve is on. doWork reads the last stored package-change sequence number, pages through
 * PackageManager.getChangedPackages until it returns null, passes each package name to
 * approvePackage, then stores the newest sequence number. approvePackage adds a KidsApplications
 * row, links it to the current user in UserApplications, and refreshes the repository caches.
 * schedule enqueues a single unique run, and cancel removes it by the same name.
 */
package com.dalnolor.zentaza

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AutoApproveWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val ctx = applicationContext
        if (!Utility.isAutoApproveEnabled(ctx)) return@withContext Result.success()

        val app = ctx as? KidsLauncher ?: return@withContext Result.success()
        val pm = app.packageManager

        var lastSeq = Utility.getAutoApproveLastSeq(ctx)
        try {
            // A negative stored value is treated as no baseline yet. The run only saves the
            // current sequence (0 when getChangedPackages returns null), so packages present
            // before this point are never approved.
            if (lastSeq < 0) {
                val changes = pm.getChangedPackages(0)
                Utility.setAutoApproveLastSeq(ctx, changes?.sequenceNumber ?: 0)
                return@withContext Result.success()
            }

            var changes = pm.getChangedPackages(lastSeq)
            // The launcher activities were cached before these packages came; look them up anew.
            if (changes != null) GlobalDataHolder.getInstance(app).clearLauncherActivities()
            // getChangedPackages returns null once nothing has changed after lastSeq. For example,
            // with 5 stored and changes up to 8, those packages are approved, then querying 8
            // gives null and 8 is saved.
            while (changes != null) {
                for (pkg in changes.packageNames) {
                    approvePackage(app, pkg)
                }
                lastSeq = changes.sequenceNumber
                changes = pm.getChangedPackages(lastSeq)
            }

            // This line is reached only when every call succeeded. An exception skips the save, so
            // the retry starts from the old sequence and revisits the same packages, which
            // approvePackage skips because their rows already exist.
            Utility.setAutoApproveLastSeq(ctx, lastSeq)
            Result.success()
        } catch (t: Exception) {
            Utility.logError("AutoApproveWorker failed", "AutoApproveWorker", t)
            // When enqueued through schedule, the retry uses exponential backoff starting at 30
            // seconds.
            Result.retry()
        }
    }

    private fun approvePackage(app: KidsLauncher, pkg: String) {
        // Never approve Kids Place itself
        if (pkg == app.packageName) return

        // A null result skips the package before the database is touched.
        val appInfo = Utility.getLaunchableApplication(pkg, app) ?: return

        val db = app.database
        try {
            val exists = db.query(
                "KidsApplications",
                arrayOf("_id"),
                "package_name=?",
                arrayOf(pkg),
                null,
                null,
                null
            ).use { c: Cursor -> c.count > 0 }

            if (exists) return

            // The new row is stored selected and with category -2.
            appInfo.categoryId = -2L
            appInfo.isSelected = true

            // The link below uses appInfo.id, so it must run after insert.
            appInfo.insert(db)

            val currentUser = app.currentUser.id

            // The link is inserted only when this user/app pair is missing, so rerunning never
            // duplicates it.
            db.query(
                "UserApplications",
                null,
                "user_id=? AND app_id=?",
                arrayOf(currentUser.toString(), appInfo.id.toString()),
                null,
                null,
                null
            ).use { cursor ->
                if (cursor.count == 0) {
                    val values = ContentValues()
                    values.put("user_id", currentUser)
                    values.put("app_id", appInfo.id)
                    db.insert("UserApplications", null, values)
                }
            }

            app.repository?.let {
                it.getSyncCache()?.reload()
                it.clearApps()
            }

            Utility.logEvent("AutoApprovedApp")
        } finally {
            // Runs on every path after the database is obtained, including the early return for an
            // existing package and thrown query errors.
            app.closeDatabase()
        }
    }

    companion object {
        private const val ONE_TIME_NAME = "auto_approve_oneshot"

        @JvmStatic
        fun schedule(context: Context) {
            // doWork checks the setting again, because it can change between scheduling and
            // execution.
            if (!Utility.isAutoApproveEnabled(context)) return

            val request = OneTimeWorkRequestBuilder<AutoApproveWorker>()
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30,
                    TimeUnit.SECONDS
                )
                .build()

            // KEEP ignores this request while a run with the same name is pending or running.
            WorkManager.getInstance(context).enqueueUniqueWork(
                ONE_TIME_NAME,
                ExistingWorkPolicy.KEEP,
                request
            )
        }

        @JvmStatic
        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(ONE_TIME_NAME)
        }
    }
}
