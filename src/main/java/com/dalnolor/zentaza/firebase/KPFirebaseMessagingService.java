/*
 * Receives Firebase Cloud Messaging pushes and passes each message to a fixed array of listeners:
 * the app notifier, the KPRC integration's listener if there is one, and a notification listener
 * bound to the application. onCreate builds that array before messages are delivered.
 * onMessageReceived calls each non-null entry in array order and logs any listener's exception
 * instead of rethrowing it. onNewToken initialises the notifier with the application and logs a
 * token.
 */
package com.dalnolor.zentaza.firebase;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.integrations.PushMessageListener;
import com.dalnolor.zentaza.Utility;

import app.util2.AppUtils;

import app.notify.ZentaZaNotifier;
import notify.PushNotificationListener;

public class KPFirebaseMessagingService extends FirebaseMessagingService {
    private ZentaZaNotifier mainHandler;
    private PushMessageListener [] handlers;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = ZentaZaNotifier.getInstance();
        // A null integration leaves a null slot in the array, which onMessageReceived skips.
        KpRcIntegration kpRcIntegration = (KpRcIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
        PushMessageListener kpRcListener =  kpRcIntegration != null ? kpRcIntegration.getListener() : null;
        PushNotificationListener notificationListener = new PushNotificationListener();
        notificationListener.setApplication(getApplication());
        handlers = new PushMessageListener[]{
                mainHandler,
                kpRcListener,
                notificationListener
        };
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            if (handlers != null) {
                for (PushMessageListener listener : handlers) {
                    // The try around each listener lets the remaining listeners still receive the
                    // message when an earlier one throws.
                    try {
                        if (listener != null)
                            listener.onMessage(remoteMessage);
                    } catch (Exception e) {
                        AppUtils.logException("onMessageReceived failed for " + listener.getClass().getSimpleName(), "MyFirebaseMsgService", e);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtils.logException("onMessageReceived", "MyFirebaseMsgService", ex);
        }
    }

    @Override
    public void onNewToken(String token) {
        ZentaZaNotifier.getInstance().init(getApplication());
        // Logs the token returned by a fresh asynchronous fetch, not the token parameter.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(value -> Utility.logVerbose("Refreshed token: " + value, "MyFirebaseMsgService"));
        super.onNewToken(token);
    }

}
