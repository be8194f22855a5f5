/*
 * Receives device admin events for the app and logs each of them. onDisabled acts only when the
 * app's own stored flag says admin was on. It then clears the flag and, on Android 11 (API 30) and
 * later, starts LaunchActivity in a new task with mode LAUNCH_AUTO_START.
 */
package com.dalnolor.zentaza.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.Utility;

public class KPDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        Utility.logVerbose("onDisableRequested", "KPDeviceAdminReceiver");
        // Returning null gives the system no extra warning to show when the user chooses to
        // disable admin.
        return null;
    }

    @Override
    public void onDisabled(final Context context, Intent intent) {
        Utility.logVerbose("onDisabled++ Device Admin disabled", "KPDeviceAdminReceiver");
        if (Utility.isDeviceAdminEnabled(context)) {
            // The flag is cleared before the relaunch, so a second disable event finds it false
            // and starts nothing.
            Utility.setDeviceAdminEnabled(context, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    Intent launchIntent = new Intent(context, LaunchActivity.class);
                    Bundle data = new Bundle();
                    data.putString("mode", "LAUNCH_AUTO_START");
                    launchIntent.putExtras(data);
                    // A receiver has no activity of its own, so starting one from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }catch (Exception ex){
                    Log.e("KPDeviceAdminReceiver", "failed ondisable device admin", ex);
                    Utility.logError("failed ondisable device admin", "KPDeviceAdminReceiver",ex);
                }
            }
        }
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        Utility.logVerbose("onEnabled++ Device Admin enabled", "KPDeviceAdminReceiver");

    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        Utility.logVerbose("onPasswordChanged++", "KPDeviceAdminReceiver");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        Utility.logVerbose("onPasswordSucceeded++", "KPDeviceAdminReceiver");
    }

}
