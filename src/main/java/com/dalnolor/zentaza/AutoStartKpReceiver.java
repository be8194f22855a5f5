/*
 * On each broadcast it receives, it starts this app's own launcher activity and logs that the
 * launch happened. Any failure is logged and not rethrown.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartKpReceiver extends BroadcastReceiver {
    public static String logTag;

    static {
        AutoStartKpReceiver.logTag = "AutoStartReceiver";
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // addCategory then throws NullPointerException, which the catch below logs.
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Android's launch intent already carries FLAG_ACTIVITY_NEW_TASK, which starting an
            // activity from a receiver's Context needs.
            context.startActivity(launchIntent);
            Utility.logMessage("kpAutoStartLaunched");
        } catch (Exception e) {
            Utility.logError("onReceive", AutoStartKpReceiver.logTag, e);
        }
    }
}
