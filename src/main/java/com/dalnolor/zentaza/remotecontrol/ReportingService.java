/*
 * Runs as a sticky foreground service whose ongoing notification opens the KP integration's home
 * component. The notification is posted in onCreate and again on every onStartCommand, each time
 * with id 1337, so repeated starts replace the same notification. Binding returns a ServiceBinder
 * that wraps this service and is created in onCreate.
 */
package com.dalnolor.zentaza.remotecontrol;

import app.common.AppSession;
import com.dalnolor.zentaza.R;
import app.common.AppLog;
import app.common.ServiceBinder;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;

public class ReportingService extends Service{

    private ServiceBinder<? extends Service> binder;



    private void startForegroundNotification(){

        try {
            AppLog.logDebug("startInForeground", "ReportingService");

            // Below this SDK level the service posts no notification and does not enter the
            // foreground.
            if (AppSession.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                KpIntegration kpIntegration =  (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);

                Intent homeLaunchIntent = new Intent();
                homeLaunchIntent.setComponent(kpIntegration.getHomeComponent());
                homeLaunchIntent.setAction("ACTION_FROM_NOTIFICATION_BAR");
                homeLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // The pending intent is immutable and always uses request code 0, so each call
                // reuses the same one.
                int flags = PendingIntent.FLAG_IMMUTABLE;


                PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, homeLaunchIntent,
                        flags);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"DEFAULT")
                        .setContentIntent(notifyPendingIntent)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.kp_notification_1)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(getString(R.string.reporting_notification));

                // The comparison is strictly greater than TIRAMISU, so only those newer releases
                // pass the special-use service type; TIRAMISU and older use the two-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    startForeground(1337, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                } else {
                    startForeground(1337, builder.build());
                }
            }
        }catch (Exception e){
            // Any failure while building or posting the notification, including one from the
            // integration lookup, is logged here instead of stopping the service.
            AppLog.logError("startInForeground", "ReportingService",e);
        }


    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ServiceBinder<>(this);
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        return Service.START_STICKY;
    }
}
