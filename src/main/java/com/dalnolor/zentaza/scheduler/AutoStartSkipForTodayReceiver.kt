/*
 * Handles ACTION_SNOOZE by setting a skip time that AutoStartKPWorker honours until late tonight,
 * and by cancelling a notification with a fixed id.
 */
package com.dalnolor.zentaza.scheduler

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalnolor.zentaza.Utility
import java.util.Calendar

class AutoStartSkipForTodayReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // Any other action, or a null intent, is ignored.
            if (intent?.action == ACTION_SNOOZE) {
                // Only the hour and minute change, so seconds and milliseconds keep their current
                // values; at 14:05 the skip lasts until 23:59 today.
                val calendar = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 23)
                    set(Calendar.MINUTE, 59)
                }
                Utility.setAutoStartSkipTime(context, calendar.timeInMillis)
                ((context?.getSystemService("notification") as? NotificationManager)
                    ?.cancel(46711))
                Utility.logMessage("kpAutoStartSkipToday")
            }
        } catch (ex: Exception) {
            Utility.logError("skip for today", "skip2d", ex)
        }
    }
    companion object {
        private const val ACTION_SNOOZE = "ACTION_SNOOZE"
    }
}
