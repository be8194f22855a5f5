package settings;

import android.preference.Preference;

import com.dalnolor.zentaza.PermanentTimerEnableTask;
import com.dalnolor.zentaza.PermanentTimerDisableTask;
import com.dalnolor.zentaza.Utility;

class PermanentTimerListener extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity prefsActivity;

    PermanentTimerListener(ZentaZaPrefsActivity zentaZaPrefsActivity) {
        zentaZaPrefsActivity.super();
        this.prefsActivity = zentaZaPrefsActivity;
    }

    /**
     * After the premium gate, enabling sets the flag before starting the enable task, while
     * disabling only starts the disable task. Errors are swallowed and the change is still
     * accepted.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = super.onPreferenceChange(preference, newValue);
        if (result) {
            try {
                boolean permanentTimerSetting = (Boolean) newValue;
                if (permanentTimerSetting) {
                    Utility.setPermanentTimerEnabled(true);

                    new PermanentTimerEnableTask(prefsActivity.O().getApplicationContext()).execute(null, null, null);
                } else {


                    new PermanentTimerDisableTask(prefsActivity.O().getApplicationContext()).execute(null, null, null);

                }
            } catch (Exception ex) {
            }
        }
        return result;
    }
}
