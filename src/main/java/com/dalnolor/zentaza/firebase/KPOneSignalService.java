/*
 * Intercepts OneSignal notifications before they are shown and hands them to the shared
 * KPNotificationManager. onCreate gets the singleton and runs init with the Application, so
 * notificationManager is set before any notification is processed. Each payload's additionalData
 * is flattened into a string map and passed, together with the body, to handleNotificationMap. It
 * returns false when the payload or its data is missing, so OneSignal shows its own notification,
 * and true otherwise, so OneSignal does not.
 */
package com.dalnolor.zentaza.firebase;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public class KPOneSignalService extends NotificationExtenderService {

    private KPNotificationManager notificationManager;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        OSNotificationPayload payload  = notification.payload;
        if(payload==null || payload.additionalData==null) return false;

        Iterator<String> keys = payload.additionalData.keys();
        HashMap<String, String> map = new HashMap<>();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, notification.payload.additionalData.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notificationManager.handleNotificationMap(map, notification.payload.body);
        return true;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = KPNotificationManager.getInstance();
        notificationManager.init(this.getApplication());
    }
}
