/*
 * Runs a self-renewing one-minute keep-alive loop. Each broadcast reads Utility.isAlarmEnabled and
 * ZentaZaService.isServiceRunning, re-arms the alarm when keep-alive is enabled, and restarts the
 * service if it is stopped. If the foreground-service start throws, it opens LaunchActivity
 * instead. scheduleAlarm and cancelAlarm both build the broadcast PendingIntent from an intent for
 * this class with request code 0. Once keep-alive is turned off, the next delivery no longer
 * re-arms, so the loop ends. Every method logs its exceptions and swallows them.
 */
package com.dalnolor.zentaza;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

/**
 * Keep-alive receiver. Each delivery re-arms a one-shot alarm 60 s ahead while keepRunning holds,
 * and restarts ZentaZaService if it is not running.
 */
public class Alarm extends BroadcastReceiver {
    /**
     * Ends the loop at once instead of waiting for the next delivery to see keep-alive off.
     * AlarmManager.cancel matches PendingIntents by intent and request code, so this must build
     * the same intent as scheduleAlarm.
     */
    public void cancelAlarm(Context context) {
        try {
            Intent intent = new Intent(context, Alarm.class);
            PendingIntent sender;
            // API 31+ requires an explicit mutability flag. Cancel matches scheduleAlarm's intent and
            // request code 0.
            if (Build.VERSION.SDK_INT >= 31) {
                sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            }
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(sender);
            Utility.logVerbose("KP_TRACE Alarm::CancelAlarm", "Alarm");
        } catch (Exception e) {
            Utility.logError("onRecieve", "Alarm", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean keepRunning = Utility.isAlarmEnabled(context);
            boolean running = ZentaZaService.isServiceRunning();
            Utility.logVerbose("KP_TRACE Alarm::onReceive keepAlive=" + keepRunning + " isServiceRunning=" + running, "Alarm");
            // The alarm is re-armed before the service check, so the next tick stays scheduled
            // even if starting the service or the activity fails. When keepRunning is false
            // nothing is scheduled, and this delivery is the last.
            if (keepRunning) {
                scheduleAlarm(context);
                if (!running) {
                    // setPackage keeps the explicit service intent bound to this app's own
                    // package.
                    Intent serviceIntent = new Intent(context, ZentaZaService.class).setPackage(context.getPackageName());
                    try {
                        Utility.logVerbose("KP_TRACE Alarm::onReceive starting foreground service directly", "Alarm");
                        ContextCompat.startForegroundService(context, serviceIntent);
                    } catch (Exception e) {
                        // A background foreground-service start can be refused. FLAG_ACTIVITY_NEW_TASK
                        // is required when starting from a receiver context.
                        Utility.logError("KP_TRACE Alarm::onReceive FGS start blocked, falling back to activity", "Alarm", e);
                        Intent lintent = new Intent();
                        lintent.setClass(context, LaunchActivity.class);
                        lintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(lintent);
                    }
                }
            }
        } catch (Exception e2) {
            Utility.logError("onRecieve", "Alarm", e2);
        }
    }

    public void scheduleAlarm(Context context) {
        try {
            AlarmManager m_alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), PendingIntent.FLAG_MUTABLE);
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes,
            // and ELAPSED_REALTIME_WAKEUP wakes the device. setAndAllowWhileIdle lets the alarm
            // fire during Doze, though the system may defer it.
            long firstTime = SystemClock.elapsedRealtime();
            // For example, elapsed 1,000,000 ms fires at
            // 1,060,000. The alarm is one-shot, hence the re-arm in onReceive.
            m_alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + 60000, mAlarmSender);
            Utility.logVerbose("KP_TRACE Alarm::SetAlarm scheduled +60s (while-idle, elapsed-realtime-wakeup)", "Alarm");
        } catch (Exception ex) {
            Utility.logError("onRecieve", "Alarm", ex);
        }
    }
}
