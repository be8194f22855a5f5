/*
 * Reports each change to the default shared preferences as an analytics event named [PC]_ followed
 * by the key. A single shared instance is registered by startWatching and removed by stopWatching.
 */
package com.dalnolor.zentaza.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.Utility;

public class ZentaZaPreferenceWatcher implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static ZentaZaPreferenceWatcher instance = null;
    private static String logTag = "ZentaZaPreferenceWatcher";

    /**
     * Makes startWatching register the listener only once; it becomes true only when registration
     * succeeds.
     */
    private boolean watching = false;

    public static ZentaZaPreferenceWatcher getInstance() {
        if (instance == null) {
            instance = new ZentaZaPreferenceWatcher();
        }
        return instance;
    }

    public void stopWatching(Context context) {
        // Cleared before unregistering, so a later startWatching registers again even if this call
        // fails.
        watching = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            Utility.logError("stopWatching", logTag, e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // A null key, which Android 11 and later send when preferences are cleared, becomes
            // [PC]_null.
            String fKey = "[PC]_" + key;
            Utility.trackEvent(fKey, null);
        } catch (Exception e) {
            Utility.logError("onSharedPreferenceChanged", logTag, e);
        }
    }

    public void startWatching(Context context) {
        if (!watching) {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.registerOnSharedPreferenceChangeListener(this);
                watching = true;
            } catch (Exception e) {
                Utility.logError("startWatching", logTag, e);
            }

        }
    }

}
