/*
 * Premium gate for the alwaysAutoStart preference, inheriting PremiumPreferenceListener's check
 * and logging without adding behaviour.
 */
package settings;

class AutoStartListener extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity prefsActivity;

    AutoStartListener(ZentaZaPrefsActivity zentaZaPrefsActivity) {
        zentaZaPrefsActivity.super();
        this.prefsActivity = zentaZaPrefsActivity;
    }
}
