package com.dalnolor.zentaza.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalnolor.zentaza.Utility;

public class KPFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Any failure is logged and swallowed so no exception escapes this callback.
        try {
            // The notification manager is initialised before the token is read.
            KPNotificationManager.getInstance().init(this.getApplication());
            // Can be null if no token is available yet.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // The token itself is a credential and is not written to the log
            Utility.logVerbose("Refreshed token: " + (refreshedToken != null ? "received" : "null"), TAG);
        } catch (Exception e) {
            Utility.logError("onTokenRefresh", TAG, e);
        }
    }
}
