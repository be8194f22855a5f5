/*
 * Receives a broadcast that carries a ready-built Notification under notificationExtra and an id
 * under notificationIdExtra, then posts it through NotificationManager.
 */
package com.dalnolor.zentaza;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification carried by the received intent
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static String notificationIdExtra = "notification_id";
    public static String notificationExtra = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        // The id defaults to 0 when the extra is missing; posting again with the same id replaces
        // the earlier notification.
        int id = intent.getIntExtra(notificationIdExtra, 0);
        notificationManager.notify(id, notification);
    }
}
