/*
 * Handles an uncaught exception by turning Wi-Fi off, clearing the auto-start flag when it is
 * enabled, asking LockManager to exit and schedule a restart, simulating a Home press, showing a
 * short toast and logging the error. The crash is then passed to whichever handler was the default
 * when this object was constructed, so it must be created before being installed as the default.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.widget.Toast;

public class ZentaZaUnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Utility utility;

    public ZentaZaUnCaughtExceptionHandler(Context context) {
        this.context = context;
        this.utility = Utility.getInstance();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        this.utility.setWifiEnabled(this.context, false);
        if (GlobalDataHolder.isAutoStartEnabled()) {
            Utility.setAutoStartFlag(this.context, false);
        }
        LockManager.exitAppScheduleRestart(this.context, this.context.getPackageManager(), false);
        LockManager.simulateHomeButtonPress(this.context);
        Toast.makeText(this.context, R.string.uncaught_exception_msg, 0).show();
        Utility.logError("UnCaughtException", "KidsHomeUnCaughtExceptionHandler", ex);
        this.defaultHandler.uncaughtException(thread, ex);
    }
}
