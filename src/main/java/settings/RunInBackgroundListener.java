/*
 * Premium-gated listener for the runInBackground preference. After the base check accepts the
 * change, it calls LockManager to enable or disable the lock activity according to the new value,
 * using the application context and the activity's PackageManager.
 */
package settings;

import androidx.preference.Preference;

import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.Utility;

/**
 * Extends an inner class, so the qualified zentaZaPrefsActivity.super() call supplies the
 * enclosing instance that Java requires.
 */
class RunInBackgroundListener extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity prefsActivity;

    RunInBackgroundListener(ZentaZaPrefsActivity zentaZaPrefsActivity) {
        zentaZaPrefsActivity.super();
        this.prefsActivity = zentaZaPrefsActivity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = super.onPreferenceChange(preference, newValue);
        // Both branches act only when isLockActivityEnabled reports true at the moment of the
        // change. Otherwise the stored value still changes but LockManager is left as it is.
        if (result) {
            try {
                boolean launcherSetting = (Boolean) newValue;
                if (launcherSetting) {
                    if (LockManager.isLockActivityEnabled(prefsActivity.getActivity())) {
                        LockManager.enableLockActivity(prefsActivity.getActivity().getApplicationContext(), prefsActivity.getActivity().getPackageManager());
                    }
                } else {
                    if (LockManager.isLockActivityEnabled(prefsActivity.getActivity())) {
                        LockManager.disableLockActivity(prefsActivity.getActivity().getApplicationContext(), prefsActivity.getActivity().getPackageManager());
                    }
                }
            } catch (Exception ex) {
            }
        }
        // LockManager failures are swallowed above, so the value returned depends only on the
        // premium check.
        return result;
    }
}
