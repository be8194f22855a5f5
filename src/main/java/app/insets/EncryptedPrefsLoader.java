package app.insets;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/**
 * Opens the app's encrypted preferences once, off the start path, so that later reads find the
 * key set ready. Failures reach the caller, which logs them.
 */
public class EncryptedPrefsLoader {

    public static final String FILE = "encrypted_prefs";

    private final Context context;
    private SharedPreferences prefs;

    public EncryptedPrefsLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public SharedPreferences load() throws Exception {
        if (prefs == null) {
            MasterKey key = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            prefs = EncryptedSharedPreferences.create(context, FILE, key,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        }
        return prefs;
    }
}
