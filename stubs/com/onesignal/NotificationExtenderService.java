/*
 * Stand-in for the OneSignal SDK 3.x NotificationExtenderService (com.onesignal:OneSignal is not
 * served). It takes a push from its start intent (extras "title", "alert" and "custom", the
 * additional data as a JSON object) and hands it to onNotificationProcessing.
 */
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = new OSNotificationPayload();
            result.payload.title = intent.getStringExtra("title");
            result.payload.body = intent.getStringExtra("alert");
            try {
                String custom = intent.getStringExtra("custom");
                result.payload.additionalData = new JSONObject(custom != null ? custom : "{}");
            } catch (JSONException e) {
                result.payload.additionalData = new JSONObject();
            }
            onNotificationProcessing(result);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
