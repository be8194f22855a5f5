/*
 * Applies the keepAlive toggle after the premium check. When the inherited listener accepts the
 * change, false cancels the Alarm and true schedules it, both against the application context.
 */
package app.account;

import android.preference.Preference;

import com.dalnolor.zentaza.Alarm;

class KeepAliveListener
        extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity fragment;

    KeepAliveListener(ZentaZaPrefsActivity fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange (Preference preference, Object newValue) {
        boolean enabled = super.onPreferenceChange(preference, newValue);

        // Non-premium changes are rejected above, so nothing is scheduled or cancelled for them.
        if(enabled) {

            if (!((Boolean) newValue)) {

                new Alarm().cancelAlarm(fragment.K()
                        .getApplicationContext());

            } else {

                new Alarm().scheduleAlarm(fragment.K()
                        .getApplicationContext());
            }
        }

        return enabled;
    }
}
