/*
 * Callback that receives a Firebase Cloud Messaging RemoteMessage; KpRcIntegration.getListener
 * exposes one.
 */
package com.dalnolor.integrations;

import com.google.firebase.messaging.RemoteMessage;

public interface PushMessageListener {
    void onMessage(RemoteMessage remoteMessage);
}
