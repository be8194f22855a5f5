/*
 * Receiver that, on every broadcast, looks up ZentaZaService by class name among running services.
 * It starts the service in the foreground only when it is absent. Errors, including a refused
 * start, are logged and dropped.
 */
package com.dalnolor.zentaza;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starts ZentaZaService in the foreground when the system does not report it as running.
 */
public class AutoStartKpServiceReceiver extends BroadcastReceiver {
    public static String logTag = "AutoStartReceiver";

    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        // From API 26 on, getRunningServices returns only the caller's own services. That is
        // enough here, since the only service sought belongs to this app.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!isServiceRunning(ZentaZaService.class, context)) {
                ContextCompat.startForegroundService(context, new Intent(context, ZentaZaService.class));
            }
        } catch (Exception ex) {
            Utility.logError("onReceive", logTag, ex);
        }
    }
}
