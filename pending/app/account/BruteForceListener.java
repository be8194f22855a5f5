/*
 * Gates the bruteForce preference on premium status. It returns the inherited listener's verdict
 * unchanged, so only premium users can keep the toggle.
 */
package app.account;

import android.preference.Preference;

class BruteForceListener
        extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity fragment;

    BruteForceListener(ZentaZaPrefsActivity fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange (Preference preference, Object newValue) {
        boolean enabled = super.onPreferenceChange(preference, newValue);
        return enabled;
    }
}
