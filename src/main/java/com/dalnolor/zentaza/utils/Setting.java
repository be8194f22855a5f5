/*
 * Describes user settings by key, a storage type string (bool, string or secure) and a title
 * resource, with a static table of settings that loadValues fills from resources and stored
 * preferences. Entries in ALL_SETTINGS are shared mutable objects, so values written by loadValues
 * are seen by every caller until the next load.
 */
package com.dalnolor.zentaza.utils;

import android.content.Context;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

/**
 * Class to represent a setting.
 */
public class Setting {

    /**
     * Seventeen entries built with the title constructor; blockInAppUnapprovedApp appears twice,
     * so loadValues fills two separate objects for that key.
     */
    public static final Setting[] ALL_SETTINGS = {
            new Setting("allowInternet", "bool", R.string.allowInternetTitle),
            new Setting("lockOnRestart", "bool", R.string.lockOnRestartTitle),
            new Setting("cutomAppTitle", "string", R.string.customAppTitle),
            new Setting("pinValue", "secure", R.string.pin_message),
            new Setting("keepHomeScreenOn", "bool", R.string.keepHomeScreenOnTitle),
            new Setting("blockInAppUnapprovedApp", "bool", R.string.BlockInAppUnapprovedAppTitle),
            new Setting("blockGoogleMarketPlace", "bool", R.string.blockGoogleMarketPlaceTitle),
            new Setting("allowPhoneCall", "bool", R.string.allowPhoneCallTitle),
            new Setting("allowUserChange713", "bool", R.string.user_change_prefernece_title),

            new Setting("blockInAppUnapprovedApp", "bool", R.string.BlockInAppUnapprovedAppTitle),
            new Setting("lockVolumeControl", "bool", R.string.lockVolumeControlTitle),
            new Setting("lockBrightnessControl", "bool", R.string.lockBrightnessControlTitle),
            new Setting("lockNotificationBar", "bool", R.string.lock_notificationbar_prefernece_title),
            new Setting("displayStatusBar", "bool", R.string.displayStatusBarTitle),

            new Setting("toddlerLockEnabled", "bool", R.string.toddlerLockEnabledTitle),
            new Setting("allowInternetWifiToggle", "bool", R.string.allowInternetWifiToggleSummary),
            new Setting("recentTasksEnabled", "bool", R.string.recentTasksEnabledTitle)


    };
    /**
     * In loadValues serverValue receives the resolved title text and value receives the stored
     * preference.
     */
    private String key, type, serverValue, value;
    private int titleResId;

    /**
     * @param key         - Key of the setting
     * @param value       - Value of the setting
     * @param type        - Type of the setting
     * @param serverValue - Title of the setting
     */
    public Setting(String key, String value, String type, String serverValue) {
        // Objects built this way keep titleResId 0 and are not part of ALL_SETTINGS, which is the
        // only list loadValues walks.
        this.key = key;
        this.value = value;
        this.type = type;
        this.serverValue = serverValue;
    }

    /**
     * Leaves value and serverValue null until loadValues runs.
     */
    public Setting(String key, String type, int titleResId) {
        this.key = key;
        this.type = type;
        this.titleResId = titleResId;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setServerValue(String serverValue) {
        this.serverValue = serverValue;
    }

    public String getServerValue() {
        return serverValue;
    }

    /**
     * Fills in the title and the current value of every setting.
     */
    public static void loadValues(Context context) {
        try {
            // The whole loop sits inside one try, so a failure on one entry leaves that entry and
            // every later one with its previous values.
            for (int i = 0; i < Setting.ALL_SETTINGS.length; i++) {
                Setting setting = Setting.ALL_SETTINGS[i];

                // Resolves titleResId through the context's resources, which needs a real string
                // id; each ALL_SETTINGS entry supplies one.
                setting.setServerValue(context.getResources().getString(setting.getTitleResId()));
                // The stored value comes from Utility.getPreferenceValue, given the whole Setting
                // object.
                setting.setValue(Utility.getPreferenceValue(context, setting));

            }
        } catch (Exception t) {
            Utility.logError("getSettingsForServer:", "Setting", t);

        }
    }
}
