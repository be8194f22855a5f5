/*
 * Background work that only shows the snooze notification through AutoStartScheduler. Failures are
 * logged and it always reports success, so it is never retried.
 */
package com.dalnolor.zentaza.scheduler

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util2.AutoStartScheduler
import com.dalnolor.zentaza.Utility

class AutoStartSkipForTodayWorker(
    private val context: Context,
    workerParams: WorkerParameters
) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        try {
            AutoStartScheduler.showSnoozeNotification(context)
        } catch (ex: Exception) {
            Utility.logError("failed to notify start kp", "KPA", ex)
        }
        return Result.success()
    }
}
