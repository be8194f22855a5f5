/*
 * Gates the alwaysAutoStart preference on premium status. onPreferenceChange returns the inherited
 * listener's verdict unchanged, so non-premium users cannot keep the change.
 */
package app.account;

import android.preference.Preference;

class AlwaysAutoStartListener
        extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity fragment;

    AlwaysAutoStartListener(ZentaZaPrefsActivity fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange (Preference preference, Object newValue) {
        boolean enabled = super.onPreferenceChange(preference, newValue);

        return enabled;
    }
}
