/*
 * On a broadcast, and only when Utility.getIsAdminDevice is not 1, checks the auto-start and
 * lock-on-restart settings, locks the home button, sets GlobalDataHolder's auto-start flag and
 * starts ZentaZaService in the foreground. One second later, on the main looper, it launches
 * LaunchActivity with mode LAUNCH_ON_DEVICE_REBOOT, either at once or after a BlockPopup standby
 * delay run on a one-thread scheduler. The reporting service is started apart from those settings
 * whenever reporting is enabled. Failures in each stage are caught and logged, so onReceive itself
 * does not throw.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.base.BlockPopup;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Startup receiver that starts the foreground service after a reboot and then launches the app.
 */
public class StartupReceiver extends BroadcastReceiver {

    /**
     * Only getAutoStartFlag is called through this instance; every other Utility call in this
     * class is static.
     */
    private Utility utility = Utility.getInstance();

    /**
     * BroadcastReceiver that starts the service for Boot.
     *
     * @param context The context for the system event.
     * @param intent  The intent for the system event.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Log.i("KPStartupReceiver", "onReceive");
            // Nothing below runs when Utility.getIsAdminDevice returns 1, including the reporting step at the
            // end.
            Utility.logVerbose("StartupReceiver::onReceive", "KPStartupReceiver");
            // The three flags are logged before any branch is taken, so the log shows which path
            // the checks below will take.
            Utility.logVerbose("StartupReceiver::getAutoStartFlag::" + utility.getAutoStartFlag(context), "KPStartupReceiver");
            Utility.logVerbose("StartupReceiver::isAlwaysStartOnReboot::" + Utility.isAlwaysStartOnReboot(context), "KPStartupReceiver");
            Utility.logVerbose("StartupReceiver::getLockOnRestartSetting::" + Utility.getLockOnRestartSetting(context), "KPStartupReceiver");
            if (Utility.getIsAdminDevice(context) != 1) {
                // Utility.isAlwaysStartOnReboot being true passes both this check and the next one, whatever the other two
                // return.
                if (utility.getAutoStartFlag(context) || Utility.isAlwaysStartOnReboot(context)) {
                    Utility.logVerbose("getAutoStartFlag::" + utility.getAutoStartFlag(context), "KPStartupReceiver");
                    Utility.logVerbose("isAlwaysStartOnReboot::" + Utility.isAlwaysStartOnReboot(context), "KPStartupReceiver");
                    if (Utility.getLockOnRestartSetting(context) || Utility.isAlwaysStartOnReboot(context)) {
                        Utility.logVerbose("getLockOnRestartSetting::" + Utility.getLockOnRestartSetting(context), "KPStartupReceiver");
                        Utility.lockHomeButton(context);

                        Log.i("KPStartupReceiver", "isZentaZaLocked::" + Utility.isLocked());
                        Utility.logVerbose("isZentaZaLocked::" + Utility.isLocked(), "KPStartupReceiver");

                        // The flag is set before startForegroundService is called, so it is
                        // already true when the service is asked to start.
                        GlobalDataHolder.setAutoStart(true);
                        try {
                            // The intent is made explicit to this package. A failure is caught
                            // here on its own, so the delayed launch below is still posted.
                            ContextCompat.startForegroundService(context, new Intent(context, ZentaZaService.class).setPackage(context.getPackageName()));
                        } catch (Exception e) {
                            Utility.logError("StartupReceiver:startForegroundService", "KPStartupReceiver", e);
                        }
                        // The delayed code keeps the application context rather than the
                        // receiver's context, which is only meant to be used during onReceive.
                        final Context applicationContext = context.getApplicationContext();
                        final Handler handler = new Handler(Looper.getMainLooper());
                        // The callback runs 1000 ms after onReceive returns, on the main thread.
                        handler.postDelayed(() -> {
                            try {
                                final Runnable startRunnable = () -> {
                                    Utility.logVerbose(" startup ", "LA");

                                    Intent intent1 = new Intent(applicationContext, LaunchActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("mode", "LAUNCH_ON_DEVICE_REBOOT");
                                    intent1.putExtras(bundle);
                                    // Needed because the activity is started from a non-activity
                                    // context.
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    applicationContext.startActivity(intent1);
                                };

                                // Utility.getStartupDelaySeconds is taken in seconds; for example, 5 gives 5000 ms.
                                long delayInMs = Utility.getStartupDelaySeconds(applicationContext) * 1000L;

                                // The launch is deferred by delayInMs only when grown-up mode is
                                // false and the popup's show returns true. Otherwise it runs at
                                // once on the main thread.
                                if (!Utility.isGrownUpModeEnabled(applicationContext) && new BlockPopup(applicationContext, delayInMs,
                                        applicationContext.getString(R.string.startup_standby)).show()) {
                                    // When delayed, startRunnable runs on this executor's thread
                                    // rather than the main thread.
                                    ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
                                    executor.schedule(startRunnable, delayInMs, TimeUnit.MILLISECONDS);
                                    // shutdown accepts no new tasks but, by the default executor
                                    // policy, lets the already scheduled launch run, after which
                                    // the thread ends.
                                    executor.shutdown();
                                } else {
                                    startRunnable.run();
                                }
                            } catch (Exception e) {
                                // This callback runs after onReceive has returned, so the outer
                                // catch cannot see its exceptions and they are logged here.
                                Utility.logError("StartupReceiver:deferredStartup", "KPStartupReceiver", e);
                            }
                        }, 1 * 1000);
                    } else {
                        // Reached when only getAutoStartFlag is true and lock-on-restart is off:
                        // nothing is locked, started or launched.
                        Log.i("KPStartupReceiver", "onReceive::LockOnRestarted::false");
                        Utility.logVerbose("onReceive::LockOnRestarted::false", "KPStartupReceiver");
                    }
                } else {
                    Log.i("KPStartupReceiver", "onReceive::AutoStar\tt::false");
                    Utility.logVerbose("onReceive::AutoStart::false", "KPStartupReceiver");
                }


                // Runs whether or not the auto-start branch above was taken.
                if (Utility.isReportingEnabled(context)) {
                    Utility.startReportingService(context);
                }
            }

        } catch (Exception e) {
            Utility.logError("onReceive", "KPStartupReceiver", e);
        }
    }
}
