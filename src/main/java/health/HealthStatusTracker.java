package health;

import android.content.Context;
import android.preference.PreferenceManager;

/** Records when the parent last opened the device health status (the permission list) from settings. */
public final class HealthStatusTracker {

    public static void onHealthStatusOpened(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("health_status_opened", System.currentTimeMillis()).apply();
    }
}
