package com.dalnolor.zentaza;

import ae.ErrorLogger;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import bf.ExecutorBuilder;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.PinLockIntegration;
import ff.FeatureReset;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Static holder of preference accessors and process-wide state; the private constructor and the
 * single instance keep it from being created elsewhere.
 */
public class Utility {

    /**
     * Each constant carries the preference key it is stored under, so changing a type string loses
     * the choices already saved under the old key.
     */
    public enum PrivacySettings {
        crashReporting("crashReporting"),
        analytics("analytics");

        final String type;

        PrivacySettings(String type) {
            this.type = type;
        }
    }

    private static boolean initialized;
    private static Context appContext;
    private static String cachedDeviceId;
    private static String launchMode = "LAUNCH";
    private static String authToken;
    private static boolean orgAirplaneMode;
    private static boolean extraFlag;
    /**
     * Read once at class load; later changes to Build.MODEL are not picked up.
     */
    private static final String deviceModel = Build.MODEL;
    private static String emptyJson = "{}";
    public static boolean debugEnabled = false;
    private static boolean enabledByDefault = true;
    public static String marketName = "android_market";
    public static int defaultMode = 1;
    public static final String appVersionId = String.valueOf(2);
    public static String defaultCount = "100";
    public static String defaultLimitB = "100";
    /**
     * Hour values kept in descending order, from 14 down to 8.
     */
    public static final Integer[] timeSlotsHours = {14, 12, 10, 8};
    private static final Utility instance = new Utility();
    private static boolean orgInternetModeSaved = false;
    private static boolean orgWifiMode = true;
    public static String filesPath = "/data/data/com.dalnolor.zentaza/files";
    public static String logFileName = "/kidsplacelog.txt";
    private static boolean debug = false;
    protected static String facebookUrl = "http://m.facebook.com/profile.php?id=100000000000000";
    public static String supportEmail = "support@vendor.example";
    /**
     * -1 marks "no time set"; resetTimer writes the same value back, both in memory and in
     * storage.
     */
    private static long timerStartTime = -1L;
    private static long timerEndTime = -1L;
    private static long cachedTime = 0L;
    private static boolean pendingFlag = false;
    private static boolean checkedFlag = false;
    private static boolean shownFlag = false;
    private static boolean handledFlag = false;
    private static boolean timerActive = false;
    private static boolean overrideFlag = false;
    private static boolean activeFlag = true;
    private static boolean restartFlag = false;
    private static final Executor backgroundExecutor = new ExecutorBuilder().build();
    /**
     * Captured when the class loads, so it records first use of Utility rather than the time of
     * any later call.
     */
    private static final long appStartTimeMillis = System.currentTimeMillis();
    private boolean airplaneModeSaved = false;
    boolean handled = false;

    private Utility() {
    }

    // Truncates the log file once it grows beyond 50000 bytes
    private static void clearLogFileIfLarge(String filesPath) {
        PrintWriter out = null;
        try {
            // The parameter shadows the static filesPath; logFileName begins with "/", so the two
            // join into one full path.
            String name = filesPath + logFileName;

            File f = new File(name);
            if (f.exists() && f.length() > 50000) {
                // Opening a PrintWriter on an existing path empties the file, so closing it
                // straight away leaves a zero-length log in place of the old one.
                out = new PrintWriter(name);
            }
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static String getRateWithGooglePlayCampaign(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing campaign maps to "", so callers can always append the result to a key;
            // with "" they read the plain base key.
            return spref.getString("keyRateWithGooglePlayCampaign", null) == null ? "" : spref.getString("keyRateWithGooglePlayCampaign", null);
        } catch (Exception ex) {
            logError("setHasRatedWithGooglePlay:", "Utility", ex);
        }
        return "";
    }

    public static boolean getPrivacySetting(Context context, PrivacySettings privacySettings) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            // Both a missing value and a read failure count as enabled.
            return spref.getBoolean(privacySettings.type, true);
        } catch (Exception ex) {
            Utility.logError("getPrivacySettings:", "Utility", ex);
        }
        return true;
    }

    public static boolean hideSettingInFullScreen(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("hideSettingsIcon", false);
        } catch (Exception ex) {
            Utility.logError("hideSettingInFullScreen:", "Utility", ex);
        }
        return false;
    }

    public static boolean isAccessModeA(Context context) {
        String currentPermissionVersion = getPermissionVersion(context);
        // Calling equalsIgnoreCase on the literal gives false for a null version instead of
        // throwing.
        if ("A".equalsIgnoreCase(currentPermissionVersion)) {
            return true;
        }
        return false;
    }

    public static void setAccessMode(Context context, int accessMode) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putInt("access_mode", accessMode);
            edit.apply();
        } catch (Exception ex) {
            Utility.logError("setAccessMode:", "Utility", ex);
        }
    }

    public static void setOverrideFlag(boolean flag) {
        overrideFlag = flag;
    }

    public static void setMinimumRateDays(Context context, long setMinimumRateDays) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = spref.edit();
            editor.putLong("minimum_rate_days", setMinimumRateDays);
            // commit writes synchronously, unlike the apply used by most setters here.
            editor.commit();
        } catch (Exception ex) {
            Utility.logError("setDefaultWhitelistJSON:", "Utility", ex);
        }
    }

    public static void setUserEmailSaved(Context context, boolean emailSaved) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putBoolean("userEmailSaved", emailSaved);
            edit.apply();
        } catch (Exception ex) {
            Utility.logError("setUserEmailSaved:", "Utility", ex);
        }
    }

    public static void clearCategoryRewardTimeMinutes(Context context, String category) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            // The key is built from the category text, so a null category becomes the key
            // "category_reward_time_null".
            edit.remove("category_reward_time_" + category);
            edit.apply();
        } catch (Exception ex) {
            logError("clearCategoryRewardTimeMinutes:", "Utility", ex);
        }
    }

    public static boolean hasRatedWithGooglePlay(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag is stored per campaign; with campaign "x" the key is
            // "keyHasRatedWithGooglePlayx".
            return spref.getBoolean("keyHasRatedWithGooglePlay" + getRateWithGooglePlayCampaign(context), false);
        } catch (Exception ex) {
            logError("getHasRatedWithGooglePlay:", "Utility", ex);
        }
        return false;
    }

    public static String getProductId(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            // The key ends with a space, and any writer must use the exact same string.
            return spref.getString("KEY_INAPP_PRODUCT_ID ", "");
        } catch (Exception ex) {
            Utility.logError("getProductId:", "Utility", ex);
        }
        return "";
    }

    public static boolean isAgeSignalRequired(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("ageSignalRequired", false);
        } catch (Exception ex) {
            Utility.logError("isAgeSignalRequired:", "Utility", ex);
        }
        return false;
    }

    public static boolean isPremium(Context context) {
        return isPremiumVersion(context, true);
    }

    public static void setActiveVoucherName(Context context, String activeVoucherName) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            // This key also ends with a space and must match its readers character for character.
            edit.putString("KEY_INAPP_VOUCHER ", activeVoucherName);
            edit.commit();
        } catch (Exception ex) {
            Utility.logError("setActiveVoucherName:", "Utility", ex);
        }
    }

    public static void setInAppOrderJson(Context context, String inAppOrderJson) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putString("inAppOrderJSON", inAppOrderJson);
            edit.apply();
        } catch (Exception ex) {
            Utility.logError("setInAppSubscriptionNotificationFailed:", "Utility", ex);
        }
    }

    public static void setMonthlySubscriptionFddSku(Context context, String sku) {
        try {
            // A null or blank SKU is ignored, and the earlier stored value stays.
            if (sku != null && !sku.trim().isEmpty()) {
                SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = spref.edit();
                edit.putString("kp_inapp_mo_sub_sku_fdd", sku);
                edit.apply();
                Utility.logVerbose("inaapp::setMonthlySubscriptionInAppSKU::" + sku, "Utility");
            }
        } catch (Exception e) {
            Utility.logError("setPremiumVersion:", "Utility", e);
        }
    }

    public static void setIsEmailVerified(Context context, boolean emailVerified) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putBoolean("userEmailVerified", emailVerified);
            edit.apply();
        } catch (Exception ex) {
            Utility.logError("setUserEmailVerified:", "Utility", ex);
        }
    }

    public static void clearPreferences(Context context) {
        // Clears every key in the store returned by getCriticalSettings; apply returns before the
        // write has finished.
        getCriticalSettings(context).edit().clear().apply();
    }

    public static boolean isImmersiveMode(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("immersive_mode", false);
        } catch (Exception e) {
            Utility.logError("getImmersiveMode:", "Utility", e);
        }
        return false;

    }

    public static boolean isRateWithGooglePlay(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            // The campaign suffix is read through appContext rather than the given context, so it
            // depends on setAppContext having run; if it has not, the lookup fails inside
            // getRateWithGooglePlayCampaign and the suffix is "".
            return spref.getBoolean("keyRateWithGooglePlay" + getRateWithGooglePlayCampaign(appContext), true);
        } catch (Exception e) {
            Utility.logError("getRateWithGooglePlay:", "Utility", e);
        }
        // Both a missing value and a read failure count as true.
        return true;
    }

    public static boolean isAlwaysStartOnReboot(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("alwaysAutoStart", false);
        } catch (Exception e) {
            Utility.logError("isAlwaysStartOnReboot:", "Utility", e);
        }
        return false;

    }

    public static boolean isPremiumVersion(Context context, boolean forUpsell) {
        boolean premium;
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            premium = spref.getBoolean("premiumVersion", false);
        } catch (Exception e) {
            Utility.logError("isPremiumVersion:", "Utility", e);
            premium = false;
        }
        // The stored flag, isSupported, or an active trial (only when forUpsell) each count as
        // premium; a failed read still leaves the other two checks.
        return premium || isSupported(context) || (forUpsell && isLicenseTrialActive(context));
    }

    public static void setAdSupportedVersion(Context context, boolean isSupported) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            spref.edit().putBoolean("keyAdsSupportedVersion", isSupported).apply();
        } catch (Exception e) {
            Utility.logError("setAdSupportedVersion:", "Utility", e);
        }
    }

    public static void setInAppSubscriptionNotificationFailed(Context context, boolean flag) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putBoolean("inAppSubscriptionNotificationFailed", flag);
            edit.apply();
        } catch (Exception ex) {
            Utility.logError("setInAppSubscriptionNotificationFailed:", "Utility", ex);
        }
    }

    public static void setMonthlySubscriptionSku(Context context, String sku) {
        try {
            // A null or blank SKU is ignored, and the earlier stored value stays.
            if (sku != null && !sku.trim().isEmpty()) {
                SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = spref.edit();
                edit.putString("kp_inapp_mo_sub_sku", sku);
                edit.apply();
                Utility.logVerbose("inaapp::setMonthlySubscriptionInAppSKU::" + sku, "Utility");
            }
        } catch (Exception e) {
            Utility.logError("setPremiumVersion:", "Utility", e);
        }
    }

    protected static void activateTimer() {
        timerActive = true;
    }

    public static String getInAppOrderJson(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getString("inAppOrderJSON", "");
        } catch (Exception ex) {
            Utility.logError("isInAppSubscriptionNotificationFailed:", "Utility", ex);
        }
        return "";
    }

    public static Uri getReferrer(AppCompatActivity activity) {
        try {
            // Any failure returns null, so callers must be able to handle a null referrer.
            return activity.getReferrer();
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isAlwaysStartWifi(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("alwaysStartWifi", false);
        } catch (Exception e) {
            Utility.logError("isAlwaysStartWiFi:", "Utility", e);
        }
        return false;

    }

    public static boolean isRecentAppsEnabled(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("recentTasksEnabled", false);

        } catch (Exception ex) {
            Utility.logError("isRecentAppsEnabled:", "Utility", ex);
        }
        return false;
    }

    public static void setAdsCacheEnabled(Context context, boolean adsCacheEnabled) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putBoolean("keyAdsCacheEnabled", adsCacheEnabled);
            edit.commit();
        } catch (Exception ex) {
            Utility.logError("setAdsCacheEnabled:", "Utility", ex);
        }
    }

    public static void setInstallReported(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putBoolean("installReported",true);
            edit.apply();
        } catch (Exception ex) {
            logError("setInstallReported:", "Utility", ex);
        }
    }

    public static void setOnboardingV3EnabledIfUnset(Context context, boolean enabled) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            // Only the first call stores a value; later calls leave it unchanged even when they
            // pass a different one.
            if (!spref.contains("keyOnboardingV3Enabled")) {
                SharedPreferences.Editor edit = spref.edit();
                edit.putBoolean("keyOnboardingV3Enabled", enabled);
                edit.apply();
            }
        } catch (Exception ex) {
            Utility.logError("setOnboardingV3EnabledIfUnset:", "Utility", ex);
        }
    }

    public static void setWallpaperCategory(Context context, String wallpaperCategory) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putString("wallpaperCategory", wallpaperCategory);
            edit.apply();
        } catch (Exception ex) {
            Utility.logError("setWallpaperCategory:", "Utility", ex);
        }
    }

    protected static void resetCachedTime() {
        cachedTime = 0;
    }

    public static long getInstalledDate(Context context) {
        // Taken before the read, so a missing value and a failure both report the current time,
        // which makes the app look newly installed.
        long now = System.currentTimeMillis();
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getLong("installDateValue", now);
        } catch (Exception ex) {
            Utility.logError("getInstalledDate:", "Utility", ex);
        }
        return now;
    }

    public static String getRemoteControlWebUrl(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            // The default carries the KPWEB_TOKEN placeholder that injectWebToken replaces.
            return spref.getString("key_remote_control_url",
                    "https://app.vendor.example/login?idToken=KPWEB_TOKEN");
        } catch (Exception ex) {
            ErrorLogger.logException("getRemoteControlWebUrl:", "Utility", ex);
        }
        return "https://app.vendor.example/login?idToken=KPWEB_TOKEN";
    }

    public static boolean isAmazonMarket() {
        // Exact, case-sensitive match on the public, mutable marketName.
        if (Utility.marketName.equals("amazon_market")) {
            return true;
        }
        return false;
    }

    public static boolean isRemoteControlEnabled(Context context) {
        PinLockIntegration pinLockIntegration = (PinLockIntegration)
                IntegrationsHolder.getIntegration(IntegrationsHolder.IntegrationType.KPRC);
        // With no KPRC integration registered, remote control counts as disabled.
        return pinLockIntegration != null && pinLockIntegration.isEnabled(context);
    }

    public static void setAgeSignalRequired(Context context, boolean value) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putBoolean("ageSignalRequired", value);
            edit.commit();
        } catch (Exception ex) {
            Utility.logError("setAgeSignalRequired:", "Utility", ex);
        }
    }

    public static void setInternetBlockResetDone(Context context, boolean before) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putBoolean("internet_block_reset_done", before);
            edit.apply();
        } catch (Exception ex) {
            logError("setInternetBlockResetDone:", "Utility", ex);
        }

    }

    // Remembers the airplane mode state once, before it gets changed
    private void saveOrgAirplaneMode(Context context) {
        try {
            if (!airplaneModeSaved) {
                // The flag is set before the read, so a failed read is not retried and
                // orgAirplaneMode keeps its previous value.
                airplaneModeSaved = true;
                // A value of 1 means airplane mode is on; a missing setting reads as 0, which
                // counts as off.
                orgAirplaneMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1;
            }
        } catch (Exception ex) {
            logError("setOrgAirplaineMode:", "Utility", ex);
        }
    }

    public static void setWallpaperFrequencyToNeverIfNotSet(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            String wallpaperFrequency = spref.getString("kids_wallpaper_cycle", "");
            // A missing value and a stored empty string both count as unset.
            if (TextUtils.isEmpty(wallpaperFrequency)) {
                SharedPreferences.Editor edit = spref.edit();
                edit.putString("kids_wallpaper_cycle", "0");
                edit.apply();
            }
        } catch (Exception ex) {
            logError("setWallpaperFrequencyToNeverIfNotSet:", "Utility", ex);
        }
    }

    // Removes the premium-only settings on a background thread
    private static void clearPremiumFeatures(Context context) {
        // Runs on a new single-thread executor, so the method returns before any key has been
        // removed.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // Each key must match the one its writer uses exactly, including "cutomAppTitle".
                String[] premiumKeys = {"permanentTimerLockStatus", "runInBackground", "alwaysAutoStart",
                        "enableDeviceAdmin", "cutomAppTitle", "keepAlive", "bruteForce", "kp_service_interval_2",
                        "CATEGORY_MODE", "start_page_options", "app_title_text_color", "hideSettingsIcon",
                        "app_icon_stretch", "app_name_size", "app_icon_size_i", "app_icon_layout_type",
                        "key_grownUpModeOnExit_v2", "kids_wallpaper_cycle", "kids_select_wallpaper"};
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                for (String key : premiumKeys) {
                    edit.remove(key);
                }
                // The removals are only staged at this point and reach storage at commit, after
                // this call, so anything reset reads from these preferences still shows the old
                // values.
                FeatureReset.reset(context);
                edit.commit();
            } catch (Exception ex) {
                // Failures are only logged; the caller is never told about them.
                logError("clearPremiumFeatures::", "Utility", ex);
            }
        });
    }

    public static int getInterval(Context context) {
        int interval = 0;
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            interval = spref.getInt("kp_service_interval_2", 0);
        } catch (Exception ex) {
            Utility.logError("getInterval:", "Utility", ex);
        }
        // A stored 0, a missing value and a read failure all lead to the core-based default.
        if (interval == 0) {
            // Without a saved value the interval depends on the number of cores
            int cores = Runtime.getRuntime().availableProcessors();
            // For example, 1 core gives 1000, 2 cores give 800, and 4 or 8 cores give 500.
            if (cores == 0 || cores == 1) {
                return 1000;
            }
            if (cores == 2) {
                return 800;
            }
            return 500;
        }
        return interval;
    }

    public static String injectWebToken(String url, String token) {
        // Every occurrence is replaced; the token is used as a regex replacement string, so any
        // "$" or "\" in it has special meaning.
        return url.replaceAll("KPWEB_TOKEN", token);
    }

    public static boolean isAppManagerSpotlightShown(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("isAppManagerSpotlightShown", false);
        } catch (Exception ex) {
            logError("isAppManagerSpotlightShown:", "Utility", ex);
        }
        return false;
    }

    public static boolean isRemoteRestricted(Context context) {
        try {
            // Only a real premium state exempts the install here; forUpsell is false, so an active
            // trial does not.
            if (isPremiumVersion(context, false)) {
                return false;
            }

            // Installs that started on version 667 or older are never restricted
            String appVersion = getOrgAppVersion(context);
            // A null or non-numeric original version throws and is caught below, which leaves the
            // install unrestricted.
            int vId = Integer.parseInt(appVersion);
            if (vId <= 667) {
                return false;
            }
        } catch (Exception ex) {
            // Failures in the premium or version checks return false without being logged.
            return false;
        }

        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("remoteRestricted", false);
        } catch (Exception e) {
            Utility.logError("isPremiumVersion:", "Utility", e);
        }
        return false;
    }

    public static void setAgeSignalStatus(Context context, int ageSignalStatus) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putInt("ageSignal", ageSignalStatus);
            edit.commit();
        } catch (Exception ex) {
            Utility.logError("setAgeSignalStatus:", "Utility", ex);
        }
    }

    public static void setIsAdminDevice(Context context, int isAdminDevice) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putInt("isAdminDevice", isAdminDevice);
            edit.commit();
        } catch (Exception ex) {
            Utility.logError("setIsAdminDevice:", "Utility", ex);
        }
    }

    // Remembers the Wi-Fi state once, before it gets changed
    private static void saveOrgInternetMode(Context context) {
        try {
            // Unlike saveOrgAirplaneMode, the flag is set only after a successful read, so a
            // failed read is tried again on the next call.
            if (!orgInternetModeSaved) {
                logVerbose("setOrgInternetMode:", "Utility");
                // Stores the Wi-Fi state as it was before any change, so it can be restored later.
                orgWifiMode = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
                logVerbose("orgWifiMode::" + orgWifiMode, "Utility");
                orgInternetModeSaved = true;
            }
        } catch (Exception ex) {
            logError("setOrgInternetMode:", "Utility", ex);
        }
    }

    public static void setWallpaperId(Context context, int wallpaperId) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putInt("wallpaperId", wallpaperId);
            edit.apply();
        } catch (Exception ex) {
            Utility.logError("setWallpaperId:", "Utility", ex);
        }
    }

    protected static void resetTimer(Context context) {
        // In-memory state is cleared first, then -1 is saved for both times so that stored state
        // matches it.
        timerActive = false;
        resetCachedTime();
        timerStartTime = -1L;
        timerEndTime = -1L;
        saveTimerStartTime(context, -1L);
        saveTimerEndTime(context, timerEndTime);
        setTimerRunning(false);
    }

    public static int getIsAdminDevice(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            // 0 is returned both when the value was never set and when reading it fails.
            return spref.getInt("isAdminDevice", 0);
        } catch (Exception ex) {
            Utility.logError("getIsAdminDevice:", "Utility", ex);
        }
        return 0;
    }

    public static boolean isRemoteControlWebViewEnabled(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("keyRemoteControlWebEnabled",
                    false);
        } catch (Exception ex) {
            Utility.logError("getRemoteControlWebViewEnabled:", "Utility", ex);
        }
        return false;
    }

    public static boolean hasAppUsagePermission(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("key_app_usage_perm_granted", false);
        } catch (Exception ex) {
            Utility.logError("checkAppUsagePermission:", "Utility", ex);
        }
        return false;
    }

    public static boolean isRemoteShowBanner(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("remoteShowBanner", false);
        } catch (Exception ex) {
            Utility.logError("isRemoteShowBanner:", "Utility", ex);
        }
        return false;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setFlagSet(boolean flag) {
        Utility.extraFlag = flag;
    }

    public static void setWallpaperSetTime(Context context, long millis) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putLong("wallpaperSetTime", millis);
            edit.apply();
        } catch (Exception ex) {
            logError("setWallpaperSetTime:", "Utility", ex);
        }
    }

}
