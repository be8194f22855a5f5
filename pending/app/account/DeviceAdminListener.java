/*
 * Gates the enableDeviceAdmin change on premium status and returns the inherited verdict
 * unchanged. Clicks on the same preference are handled separately by a click listener.
 */
package app.account;

import android.preference.Preference;

class DeviceAdminListener
        extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity fragment;

    DeviceAdminListener(ZentaZaPrefsActivity fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange (Preference preference, Object newValue) {
        boolean enabled = super.onPreferenceChange(preference, newValue);
        return enabled;
    }
}
