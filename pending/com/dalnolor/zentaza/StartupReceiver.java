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

    private Utility utility = Utility.h();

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
            // Nothing below runs when Utility.G0 returns 1, including the Utility.H3 step at the
            // end.
            Utility.l4("StartupReceiver::onReceive", "KPStartupReceiver");
            Utility.l4("StartupReceiver::getAutoStartFlag::" + utility.Z(context), "KPStartupReceiver");
            Utility.l4("StartupReceiver::isAlwaysStartOnReboot::" + Utility.C2(context), "KPStartupReceiver");
            Utility.l4("StartupReceiver::getLockOnRestartSetting::" + Utility.h1(context), "KPStartupReceiver");
            if (Utility.G0(context) != 1) {
                // Utility.C2 being true passes both this check and the next one, whatever Z and h1
                // return.
                if (utility.Z(context) || Utility.C2(context)) {
                    Utility.l4("getAutoStartFlag::" + utility.Z(context), "KPStartupReceiver");
                    Utility.l4("isAlwaysStartOnReboot::" + Utility.C2(context), "KPStartupReceiver");
                    if (Utility.h1(context) || Utility.C2(context)) {
                        Utility.l4("getLockOnRestartSetting::" + Utility.h1(context), "KPStartupReceiver");
                        Utility.q3(context);

                        Log.i("KPStartupReceiver", "isZentaZaLocked::" + Utility.p3());
                        Utility.l4("isZentaZaLocked::" + Utility.p3(), "KPStartupReceiver");

                        GlobalDataHolder.setAutoStart(true);
                        try {
                            // A failed service start is only logged. The delayed launch below is
                            // still posted.
                            ContextCompat.startForegroundService(context, new Intent(context, ZentaZaService.class).setPackage(context.getPackageName()));
                        } catch (Exception e) {
                            Utility.j4("StartupReceiver:startForegroundService", "KPStartupReceiver", e);
                        }
                        // The posted work runs after onReceive has returned, so it holds the
                        // application context.
                        final Context applicationContext = context.getApplicationContext();
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            try {
                                final Runnable startRunnable = () -> {
                                    Utility.i4(" startup ", "LA");

                                    Intent intent1 = new Intent(applicationContext, LaunchActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("mode", "LAUNCH_ON_DEVICE_REBOOT");
                                    intent1.putExtras(bundle);
                                    // Starting an activity from a non-activity context requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    applicationContext.startActivity(intent1);
                                };

                                // Utility.U1 is taken in seconds; for example, 5 gives 5000 ms.
                                long delayInMs = Utility.U1(applicationContext) * 1000L;

                                // The launch is deferred by delayInMs only when Utility.f3 is
                                // false and the popup's show returns true. Otherwise it runs at
                                // once on the main thread.
                                if (!Utility.f3(applicationContext) && new BlockPopup(applicationContext, delayInMs,
                                        applicationContext.getString(R.string.startup_standby)).show()) {
                                    ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
                                    executor.schedule(startRunnable, delayInMs, TimeUnit.MILLISECONDS);
                                } else {
                                    startRunnable.run();
                                }
                            } catch (Exception e) {
                                Utility.j4("StartupReceiver:deferredStartup", "KPStartupReceiver", e);
                            }
                        }, 1 * 1000);
                    } else {
                        Log.i("KPStartupReceiver", "onReceive::LockOnRestarted::false");
                        Utility.l4("onReceive::LockOnRestarted::false", "KPStartupReceiver");
                    }
                } else {
                    Log.i("KPStartupReceiver", "onReceive::AutoStar\tt::false");
                    Utility.l4("onReceive::AutoStart::false", "KPStartupReceiver");
                }


                if (Utility.H3(context)) {
                    Utility.U7(context);
                }
            }

        } catch (Exception e) {
            Utility.j4("onReceive", "KPStartupReceiver", e);
        }
    }
}
