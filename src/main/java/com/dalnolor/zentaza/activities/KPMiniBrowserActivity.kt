/*
 * Hosts the mini browser inside the launcher. At creation it wires validation settings into
 * ApiConfig. It hands outgoing view intents to the first installed app the current user may use,
 * and sends the home action back to LaunchActivity. An app counts as approved if it is in the
 * shared whitelist or if the launcher's database assigns it to the user.
 */
package com.dalnolor.zentaza.activities

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.database.sqlite.SQLiteDatabase
import androidx.appcompat.app.AlertDialog
import com.dalnolor.zentaza.KidsLauncher
import com.dalnolor.zentaza.ZentaZaService
import com.dalnolor.zentaza.LaunchActivity
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.mini.IntentHandler
import com.dalnolor.mini.ApiConfig
import com.dalnolor.zentaza.utils.KPValidationConfigurator

class KPMiniBrowserActivity : IntentHandler() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The URL checker asks the app's validation service about each page before it loads.
        val configurator = KPValidationConfigurator(application)
        // Each value is a lambda, so ApiConfig gets current settings on every call rather than a
        // copy taken here. All four are set before super.onCreate runs.
        ApiConfig.validationUrl = configurator.validationUrl()
        ApiConfig.validationKey = configurator.validationKey()
        ApiConfig.deviceId = configurator.deviceId()
        ApiConfig.firebaseId = configurator.firebaseId()
        super.onCreate(savedInstanceState)
    }

    override fun launchBrowser(intent: Intent) {
        // Flags 0 lists every activity that can handle the intent, in the order the package
        // manager returns them. An empty list leads straight to the not-allowed dialog.
        val resolveInfos = packageManager.queryIntentActivities(
            intent,
            0
        )
        // Pick the first handling app that is approved for the current user
        var selectedApp: ResolveInfo? = null
        for (ri in resolveInfos) {
            // The handler's package is checked, not the launcher's own.
            var isApproved = ZentaZaService.whiteList.contains(ri.activityInfo.packageName)
            // Otherwise the package is approved only when the join finds at least one row linking
            // it to the last user. A database error is logged and counted as zero rows.
            if (!isApproved) {
                val packageName = ri.activityInfo.packageName
                var count = 0
                try {
                    val db: SQLiteDatabase = (application as KidsLauncher).getDatabase()
                    val c = db.rawQuery(
                            "SELECT * from KidsApplications, UserApplications WHERE KidsApplications._id = UserApplications.app_id "
                            + "AND UserApplications.user_id = " + Utility.getLastUserId(application)
                            + " AND KidsApplications.package_name = ?", arrayOf(packageName))
                    count = c.count
                    c.close()
                } catch (ex: Exception) {
                    Utility.logError("Failed to determine if app is approved", TAG, ex)
                    count = 0
                }

                if (count > 0) {
                    isApproved = true
                }
            }

            if (isApproved) {
                selectedApp = ri
                break
            }
        }
        // With no approved handler the intent is never started and the user only sees a notice.
        if (selectedApp == null) {
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.browser_app_not_allowed))
                    .setPositiveButton(android.R.string.ok,null)
                    .create().show()
        } else {
            // Naming the component sends the intent straight to the approved app, so no chooser
            // can offer an unapproved one.
            intent.setComponent(
                ComponentName(
                    selectedApp.activityInfo.packageName,
                    selectedApp.activityInfo.name
                )
            )
            startActivity(intent)
        }
    }

    override fun goHome() {
        val i = Intent(this, LaunchActivity::class.java)
        // CLEAR_TOP removes the activities above an existing LaunchActivity in the task, returning
        // the user to it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
    }

    companion object {
        private const val TAG = "KPMiniBrowserActivity"
    }
}
