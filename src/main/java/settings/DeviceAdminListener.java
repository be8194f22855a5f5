/*
 * Premium gate for the enableDeviceAdmin preference, inheriting PremiumPreferenceListener's check
 * and logging without adding behaviour.
 */
package settings;

class DeviceAdminListener extends ZentaZaPrefsActivity.PremiumPreferenceListener {
    final ZentaZaPrefsActivity prefsActivity;

    DeviceAdminListener(ZentaZaPrefsActivity zentaZaPrefsActivity) {
        zentaZaPrefsActivity.super();
        this.prefsActivity = zentaZaPrefsActivity;
    }
}
