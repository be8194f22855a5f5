package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On shutdown, writes the in-memory lock flag to storage, updates the lock activity and saves
 * state, then restores airplane mode.
 */
public class ShutdownReceiver extends BroadcastReceiver {

    private Utility utility = Utility.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {


            Log.i("KPShutdownReciever","onReceive");

            Utility.logMsg("ShutdownReciever::onReceive", "KPShutdownReciever");

            Utility.logMsg("ShutdownReciever::getAutoStartFlag::" + utility.getAutoStartFlag(context), "KPShutdownReciever");
            Utility.logMsg("ShutdownReciever::isAlwaysStartOnReboot::" + Utility.isAlwaysStartOnReboot(context), "KPShutdownReciever");
            Utility.logMsg("ShutdownReciever::getLockOnRestartSetting::" + Utility.getLockOnRestartSetting(context), "KPShutdownReciever");
            Utility.logMsg("ShutdownReciever::getLockOnRestartSetting::" + LockManager.isLockActivityEnabled(context), "KPShutdownReciever");

            try {
                // The flag is written only when it is true; a false value is not saved here.
                if (Utility.isZentaZaLocked()) {
                    Log.i("KPShutdownReciever","isZentaZaLocked::" + Utility.isZentaZaLocked());
                    Utility.logMsg("isZentaZaLocked::" + Utility.isZentaZaLocked(), "KPShutdownReciever");
                    Utility.saveZentaZaLocked(true,context);
                }
                if (LockManager.isLockActivityEnabled(context)) {
                    // The lock activity is disabled before shutdown only when lock-on-restart is
                    // off.
                    if (!Utility.getLockOnRestartSetting(context)) {
                        Log.i("KPShutdownReciever","disabling lock activity");
                        Utility.logMsg("home button is locked so app will start on reboot automatically", "KPShutdownReciever");
                        LockManager.disableLockActivity(context, context.getPackageManager());
                    }
                }
                // Errors in this block are swallowed so that the airplane mode step below still
                // runs.
                GlobalDataHolder.setHomeLocked(true);
                Utility.saveStateOnShutdown(context);
            } catch (Exception ex) {

            }

            // Airplane mode is restored only when ZentaZaService reports it as set.
            if (ZentaZaService.isAirplaneModeSet()) {
                Log.i("KPShutdownReciever","restoreAirplaneMode");
                Utility.logMsg("restoreAirplaneMode", "KPShutdownReciever");
                Utility.restoreAirplaneMode(context);
            }
        } catch (Exception ex) {
            Log.i("KPShutdownReciever","onReceive::" + ex.getMessage());
            Utility.logErrorMsg("onReceive", "KPShutdownReciever", ex);
        }
    }
}
