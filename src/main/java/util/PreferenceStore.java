package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private key/value store, kept apart from the default SharedPreferences: Utility keeps the
 * PIN, the account e-mail, the device id and the push token here.
 */
public class PreferenceStore {

    private static final String FILE = "preference_store";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void put(String key, String value) {
        putString(key, value);
    }
}
