package appexceptions;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * An exception lets one user use one app past the rules until a stored end time
 * ("app_exception_USER_PACKAGE", in milliseconds).
 */
public final class AppExceptionManager {
    private AppExceptionManager() {
    }

    public static boolean isExceptionActive(Context context, long userId, String packageName) {
        long until = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("app_exception_" + userId + "_" + packageName, 0L);
        return until > System.currentTimeMillis();
    }
}
