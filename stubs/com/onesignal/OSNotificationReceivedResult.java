/*
 * Stand-in for the OneSignal SDK 3.x received result (com.onesignal:OneSignal is not served).
 */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
