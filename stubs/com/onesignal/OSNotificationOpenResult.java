/*
 * Stand-in for the OneSignal SDK 3.x open result (com.onesignal:OneSignal is not served).
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
