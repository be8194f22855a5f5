/*
 * Premium gate for the bruteForce preference, inheriting PremiumPreferenceListener's check and
 * logging without adding behaviour.
 */
package settings;

class BruteForceListener extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity prefsActivity;

    BruteForceListener(ZentaZaPrefsActivity zentaZaPrefsActivity) {
        zentaZaPrefsActivity.super();
        this.prefsActivity = zentaZaPrefsActivity;
    }
}
