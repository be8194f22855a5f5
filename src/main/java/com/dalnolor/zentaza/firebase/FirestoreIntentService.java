/*
 * Base for intent services that need to know the device and user. onCreate fills deviceId and
 * userKey from Utility before any work runs, and subclasses share the two collection names.
 */
package com.dalnolor.zentaza.firebase;

import android.app.IntentService;

import com.dalnolor.zentaza.Utility;

public abstract class FirestoreIntentService extends IntentService {

    String deviceId;
    String userKey;
    String  databasesCollection = "databases";
    String  preferencesCollection = "preferences";
    public FirestoreIntentService(String name) {
        super("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceId = Utility.getDeviceId(this);
        userKey = Utility.getUserId(this);
    }

}
