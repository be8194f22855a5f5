/*
 * Background work that decides whether to auto-start KP now. It returns early, without
 * rescheduling, when the home button is locked, the service is already running, or the
 * skip-for-today time has not yet passed. Otherwise it clears the auto-start notification,
 * broadcasts to AutoStartKpReceiver only if the clock matches the configured hour and minute, and
 * schedules the next run from settings.
 */
package com.dalnolor.zentaza.scheduler

import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util2.AutoStartScheduler
import com.dalnolor.zentaza.AutoStartKpReceiver
import com.dalnolor.zentaza.ZentaZaService
import com.dalnolor.zentaza.Utility
import java.util.Calendar

class AutoStartKPWorker(
    private val context: Context,
    workerParams: WorkerParameters
) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        try {
            Utility.logError("received", "Auto")

            if (Utility.isHomeButtonLocked(context)) {
                return Result.success()
            }

            if (ZentaZaService.isServiceRunning()) {
                return Result.success()
            }

            // AutoStartSkipForTodayReceiver sets this time to 23:59 today, so runs keep being
            // skipped until then.
            if (System.currentTimeMillis() < Utility.getAutoStartSkipTime(context)) {
                Utility.logError("skipped", "Auto")
                Utility.logMessage("KpAutoStartSkipped")
                return Result.success()
            }

            AutoStartScheduler.cancelNotification(context)
            val calendar = Calendar.getInstance()
            val autoStartHour = Utility.getAutoStartHour(context)
            val autoStartMinute = Utility.getAutoStartMinute(context)
            // Launch only at the configured auto-start time
            if (calendar.get(Calendar.HOUR_OF_DAY) == autoStartHour &&
                calendar.get(Calendar.MINUTE) == autoStartMinute
            ) {
                val launchIt = Intent(context, AutoStartKpReceiver::class.java)
                // Limiting the explicit intent to this package keeps the broadcast inside the app.
                launchIt.setPackage(context.packageName)
                context.sendBroadcast(launchIt)
            } else {
                // A run at 07:31 with 07:30 configured lands here, and it still reschedules below.
                Utility.logMessage("kpAutoStartLaunchSkippedTM")
            }
            AutoStartScheduler.scheduleFromSettings(context)
        } catch (ex: Exception) {
            Utility.logError("failed to auto start kp", "KPA", ex)
        }
        // Success is returned even after an exception, so WorkManager does not retry this run.
        return Result.success()
    }
}
