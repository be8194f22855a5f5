/*
 * Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging is not
 * served). It keeps the listeners the app adds; with no campaign server, no message is ever shown,
 * so none is reported to them.
 */
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new ArrayList<>();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }
}
