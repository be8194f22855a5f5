/*
 * Stand-in for the OneSignal push SDK 3.x (com.onesignal:OneSignal is not served). Only what this
 * app calls: the handler a tapped notification is handed to.
 */
package com.onesignal;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }
}
