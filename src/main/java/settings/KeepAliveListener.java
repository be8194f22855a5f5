/*
 * Premium-gated listener for the keepAlive preference. Once the base check accepts the change, it
 * schedules the Alarm when the box becomes checked and cancels it when the box becomes unchecked.
 */
package settings;

import androidx.preference.Preference;

import com.dalnolor.zentaza.Alarm;

class KeepAliveListener extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity prefsActivity;

    KeepAliveListener(ZentaZaPrefsActivity zentaZaPrefsActivity) {
        zentaZaPrefsActivity.super();
        this.prefsActivity = zentaZaPrefsActivity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A non-premium user gets false here, so no alarm is touched and the checkbox keeps its
        // old value.
        boolean result = super.onPreferenceChange(preference, newValue);
        if (result) {
            boolean keepAliveSetting = (Boolean) newValue;
            if (!keepAliveSetting) {
                new Alarm().cancelAlarm(prefsActivity.getActivity().getApplicationContext());
            } else {
                new Alarm().scheduleAlarm(prefsActivity.getActivity().getApplicationContext());
            }
        }
        return result;
    }
}
