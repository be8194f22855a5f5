/*
 * Premium-gated listener for the permanentTimerLockStatus preference. After the base check accepts
 * the change, turning it on stores the timer lock status and runs StartAppSchedulerTask, and
 * turning it off runs StopAppSchedulerTask.
 */
package settings;

import androidx.preference.Preference;

import com.dalnolor.zentaza.StartAppSchedulerTask;
import com.dalnolor.zentaza.StopAppSchedulerTask;
import com.dalnolor.zentaza.Utility;

class PermanentTimerListener extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity prefsActivity;

    PermanentTimerListener(ZentaZaPrefsActivity zentaZaPrefsActivity) {
        zentaZaPrefsActivity.super();
        this.prefsActivity = zentaZaPrefsActivity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = super.onPreferenceChange(preference, newValue);
        if (result) {
            // Any exception, including a failed cast of newValue, is swallowed, and the change is
            // still accepted whenever the premium check allowed it.
            try {
                boolean permanentTimerSetting = (Boolean) newValue;
                if (permanentTimerSetting) {
                    Utility.setTimerLockStatus(prefsActivity.getActivity().getApplicationContext(), true);

                    new StartAppSchedulerTask(prefsActivity.getActivity().getApplicationContext()).execute(null, null, null);
                } else {


                    // The off branch only runs the stop task and does not write the timer lock
                    // status that the on branch sets.
                    new StopAppSchedulerTask(prefsActivity.getActivity().getApplicationContext()).execute(null, null, null);

                }
            } catch (Exception ex) {
            }
        }
        return result;
    }
}
