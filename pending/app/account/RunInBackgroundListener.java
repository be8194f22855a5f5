/*
 * Applies the runInBackground toggle after the premium check, but only while Utility.isDefaultHome
 * reports true. Turning it on calls LockManager.disableLockActivity and turning it off calls
 * enableLockActivity, both with the application context and package manager.
 */
package app.account;

import android.preference.Preference;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.LockManager;

class RunInBackgroundListener
        extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity fragment;

    RunInBackgroundListener(ZentaZaPrefsActivity fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange (Preference preference, Object newValue) {
        boolean enabled = super.onPreferenceChange(preference, newValue);
        if (enabled){
            // Exceptions from the cast or from LockManager are swallowed, so the returned verdict
            // stands even if nothing changed.
            try{
                if ((Boolean) newValue){

                    // The same isDefaultHome test guards both branches. When it is false, the
                    // accepted value is saved without touching the lock activity.
                    if(Utility.isDefaultHome(fragment.K()))
                    {
                        LockManager.disableLockActivity(fragment.K()
                                .getApplicationContext(), fragment.K().getPackageManager());
                    }
                }
                else
                {
                    if(Utility.isDefaultHome(fragment.K()))
                    {
                        LockManager.enableLockActivity(fragment.K()
                                .getApplicationContext(), fragment.K().getPackageManager());
                    }
                }
            }
            catch (Exception e){

            }

        }
        return enabled;
    }
}
