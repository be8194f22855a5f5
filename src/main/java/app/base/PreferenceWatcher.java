/*
 * Lazily created singleton that registers itself as a change listener on the default
 * SharedPreferences. Its change callback is empty, so registration has no effect on app behaviour.
 * The watching flag keeps startWatching() from registering twice.
 */
package app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.Utility;

public class PreferenceWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static String tag = "ZentaZaPreferenceWatcher";
    private static PreferenceWatcher instance;
    private boolean watching = false;

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    public static PreferenceWatcher getInstance() {
        if (instance == null) instance = new PreferenceWatcher();
        return instance;
    }

    public void startWatching(Context context) {
        if (!watching) {
            try {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .registerOnSharedPreferenceChangeListener(this);
                // Set only after registration succeeds, so a failed attempt can be retried.
                watching = true;

            } catch (Exception e) {
                Utility.logError("startWatching", tag, e);
            }
        }
    }

    public void stopWatching(Context context) {
        // Cleared before unregistering, so even if unregistering fails, a later startWatching()
        // registers again.
        watching = false;
        try {
            PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            Utility.logError("stopWatching", tag, e);
        }
    }

}
