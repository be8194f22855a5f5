/*
 * Runs when a thread it handles dies with an uncaught throwable. It clears the home-active flag,
 * and the running flag once global data is loaded, schedules a restart and presses home. It then
 * logs the error and passes the throwable to the handler that was the default when this one was
 * built.
 */
package com.dalnolor.zentaza;

import android.content.Context;

public class KidsHomeExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Utility utility;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public KidsHomeExceptionHandler(Context context) {

        this.context = context;
        utility = Utility.getInstance();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        utility.setHomeActive(context, false);
        if (GlobalDataHolder.isLoaded()) {
            Utility.setZentaZaRunning(context, false);
        }
        LockManager.exitAppScheduleRestart(context, context.getPackageManager(), false);
        LockManager.simulateHomeButtonPress(context);
        Utility.logError("UnCaughtException", "KidsHomeUnCaughtExceptionHandler", ex);
        this.defaultHandler.uncaughtException(thread, ex);

    }


}
