/*
 * On the broadcast it receives, prepares state for the next start. It logs the current restart
 * settings and sets the auto-start flag when the app is locked. It disables the lock activity
 * unless lock-on-restart is set, records home as locked and saves time usage. It restores device
 * states when the stored airplane-mode setting is on.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShutdownReceiver extends BroadcastReceiver {

    private Utility utility = Utility.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {


            Log.i("KPShutdownReciever","onReceive");

            Utility.logVerbose("ShutdownReciever::onReceive", "KPShutdownReciever");

            // These log calls only record the values read; they change no state.
            Utility.logVerbose("ShutdownReciever::getAutoStartFlag::" + utility.getAutoStartFlag(context), "KPShutdownReciever");
            Utility.logVerbose("ShutdownReciever::isAlwaysStartOnReboot::" + Utility.isAlwaysStartOnReboot(context), "KPShutdownReciever");
            Utility.logVerbose("ShutdownReciever::getLockOnRestartSetting::" + Utility.getLockOnRestartSetting(context), "KPShutdownReciever");
            Utility.logVerbose("ShutdownReciever::getLockOnRestartSetting::" + LockManager.isLockActivityEnabled(context), "KPShutdownReciever");

            // A failure anywhere in this inner block is silently ignored, so the airplane-mode
            // restore below still runs.
            try {
                if (Utility.isLocked()) {
                    Log.i("KPShutdownReciever","isZentaZaLocked::" + Utility.isLocked());
                    Utility.logVerbose("isZentaZaLocked::" + Utility.isLocked(), "KPShutdownReciever");
                    Utility.setAutoStartFlag(context, true);
                }
                if (LockManager.isLockActivityEnabled(context)) {
                    if (!Utility.getLockOnRestartSetting(context)) {
                        Log.i("KPShutdownReciever","disabling lock activity");
                        Utility.logVerbose("home button is locked so app will start on reboot automatically", "KPShutdownReciever");
                        LockManager.disableLockActivity(context, context.getPackageManager());
                    }
                }
                // Home is marked locked whatever the lock settings are, unless an earlier step in
                // this block threw.
                GlobalDataHolder.setHomeLocked(true);
                Utility.saveTimeUsage(context);
            } catch (Exception ex) {

            }

            // Airplane mode is restored only when the stored airplane-mode setting is on.
            if (Utility.getStoredAirplaneModeSetting(context)) {
                Log.i("KPShutdownReciever","restoreAirplaneMode");
                Utility.logVerbose("restoreAirplaneMode", "KPShutdownReciever");
                Utility.restoreDeviceStates(context);
            }
        } catch (Exception ex) {
            Log.i("KPShutdownReciever","onReceive::" + ex.getMessage());
            Utility.logError("onReceive", "KPShutdownReciever", ex);
        }
    }
}
