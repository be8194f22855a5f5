/*
 * Stand-in for the OneSignal SDK 3.x notification (com.onesignal:OneSignal is not served).
 */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
