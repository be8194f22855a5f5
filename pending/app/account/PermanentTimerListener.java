/*
 * Applies the permanentTimerLockStatus toggle once the inherited premium check accepts it.
 * Switching on sets the timer lock flag and runs StartAppSchedulerTask, and switching off runs
 * StopAppSchedulerTask, each with the application context.
 */
package app.account;

import android.preference.Preference;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.StopAppSchedulerTask;
import com.dalnolor.zentaza.StartAppSchedulerTask;

class PermanentTimerListener
        extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity fragment;

    PermanentTimerListener(ZentaZaPrefsActivity fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange (Preference preference, Object newValue) {
        boolean enabled = super.onPreferenceChange(preference, newValue);

        if(enabled) {
            try {
                if (((Boolean) newValue)) {

                    Utility.setTimerLockEnabled (true);
                    // The three null Void values are the task's params. Plain execute uses
                    // AsyncTask's default executor.
                    new StartAppSchedulerTask(fragment.K()
                            .getApplicationContext()).execute((Void) null,
                            (Void) null, (Void) null);

                } else {
                    new StopAppSchedulerTask(fragment.K()
                            .getApplicationContext()).execute((Void) null,
                            (Void) null, (Void) null);

                }
            } catch (Exception e) {

            }
        }

        return enabled;
    }
}
