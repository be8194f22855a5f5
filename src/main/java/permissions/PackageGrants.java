package permissions;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.Utility;

/**
 * Lets the current user open another app for a few minutes past the rules, before the launcher
 * hands it an intent (mail, gallery): an app exception that appexceptions.AppExceptionManager reads.
 */
public final class PackageGrants {
    private PackageGrants() {
    }

    public static void grant(Context context, String packageName, int minutes) {
        Long userId = Utility.getLastUserId(context);
        if (userId == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("app_exception_" + userId + "_" + packageName,
                        System.currentTimeMillis() + minutes * 60_000L)
                .apply();
    }

    /** Lets the given user open the app for the given minutes; true once it is stored. */
    public static boolean grant(Context context, long userId, String packageName, int minutes) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("app_exception_" + userId + "_" + packageName,
                        System.currentTimeMillis() + minutes * 60_000L)
                .commit();
    }
}
