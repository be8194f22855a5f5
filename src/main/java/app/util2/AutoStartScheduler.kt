/*
 * Schedules a daily auto-start through WorkManager, using an hour and minute that are either given
 * or read from stored settings. It also shows a notification with a skip-for-today action.
 * scheduleAt enqueues two uniquely named one-time works, the auto-start worker at the target time
 * and the skip-for-today worker ten minutes earlier. The REPLACE policy means each call supersedes
 * any pending pair. showSnoozeNotification and cancelNotification share notification id 46711, so
 * cancelling removes the notification that was shown.
 */
package app.util2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.scheduler.AutoStartKPWorker
import com.dalnolor.zentaza.scheduler.AutoStartSkipForTodayReceiver
import com.dalnolor.zentaza.scheduler.AutoStartSkipForTodayWorker

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object AutoStartScheduler {

    fun cancelNotification(context: Context) {
        val notificationManager =
            NotificationManagerCompat.from(context)

        // Cancel the notification.
        notificationManager.cancel(46711)
    }

    fun scheduleFromSettings(context: Context): Date? {
        val hour = Utility.getAutoStartHour(context)
        val minute = Utility.getAutoStartMinute(context)
        return scheduleAt(context, hour, minute)
    }

    fun scheduleAt(context: Context, hour: Int, minute: Int): Date? {
        val workManager = WorkManager.getInstance(context)
        // A -1 in either field means auto-start is off, so both works are cancelled by the same
        // unique names used when enqueuing below.
        if (hour == -1 || minute == -1) {
            // Unschedule the work.
            workManager.cancelUniqueWork("AutoStartKPNotify")
            workManager.cancelUniqueWork("AutoStartKP")
            return null
        }
        // The calendar keeps today's date and the current seconds and milliseconds; only the hour
        // and minute are replaced.
        val c = Calendar.getInstance()
        c[Calendar.HOUR_OF_DAY] = hour
        c[Calendar.MINUTE] = minute

        val alarm_in = c.timeInMillis
        var now = System.currentTimeMillis()
        //If the time is less than ten minutes away or has already passed, schedule it for tomorrow
        if (alarm_in - (10 * 60 * 1000) < now) {
            c.add(Calendar.DAY_OF_YEAR, 1)
        }
        var time_till = c.timeInMillis - System.currentTimeMillis()
        // Adding the current time back to the delay gives roughly the calendar's target instant,
        // which is logged and returned to the caller.
        val start = Date(time_till + System.currentTimeMillis())
        Utility.logVerbose("scheduled $start", "Auto")
        workManager.enqueueUniqueWork(
            "AutoStartKP",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(
                AutoStartKPWorker::class.java
            )
                .setInitialDelay(time_till, TimeUnit.MILLISECONDS)
                .build()
        )

        // The calendar is shifted only after the day roll-over, so the notify delay is measured
        // from the final target day.
        c.add(Calendar.MINUTE, -10)
        time_till = c.timeInMillis - System.currentTimeMillis()
        workManager.enqueueUniqueWork(
            "AutoStartKPNotify",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(
                AutoStartSkipForTodayWorker::class.java
            )
                .setInitialDelay(time_till, TimeUnit.MILLISECONDS)
                .build()
        )

        return start
    }

    fun showSnoozeNotification(context: Context) {
        // Broadcast intent handled by the skip-for-today receiver.
        val snoozeIntent = Intent(context, AutoStartSkipForTodayReceiver::class.java)
        // The explicit package and action address the broadcast to this app's receiver. With
        // request code 0 and FLAG_UPDATE_CURRENT, reissuing the notification reuses the same
        // pending intent.
        snoozeIntent.setPackage(context.packageName)
        snoozeIntent.action = "ACTION_SNOOZE"
        val snoozePendingIntent: PendingIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                snoozeIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )


        val notificationBuilder =
            NotificationCompat.Builder(
                context,
                "DEFAULT"
            )
                .setSmallIcon(R.drawable.kp_notification_1)
                .setContentTitle(context.getString(R.string.home_title))
                .setContentText(context.getString(R.string.zentaza_auto_start_notification))
                .addAction(
                    0,
                    context.getString(R.string.skip_for_today),
                    snoozePendingIntent
                )
                .setAutoCancel(true)

        // Get an instance of the notification manager.
        val notificationManager =
            NotificationManagerCompat.from(context)

        // Issue the notification.
        notificationManager.notify(46711, notificationBuilder.build())
    }

    //Convenience method to save time and schedule the auto start
    fun saveAndSchedule(context: Context, hour: Int, minute: Int): Date? {
        // The skip time is reset to -1 before scheduling. Saving an hour of -1 stores the disabled
        // state and cancels both works.
        Utility.setAutoStartHour(context, hour)
        Utility.setAutoStartMinute(context, minute)
        Utility.setAutoStartSkipTime(context, -1L)
        return scheduleAt(context, hour, minute)
    }
}
