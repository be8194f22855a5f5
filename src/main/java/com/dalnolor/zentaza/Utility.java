/*
 * Holds most of the app's settings as static getters and setters over the default
 * SharedPreferences. Most of them wrap the read or write in a try block that logs through logError
 * and falls back to a fixed default. A separate critical_settings file holds the
 * permission-resolution flags. From the stored flags it works out licence, trial and purchase
 * state: applyLicenseDetails writes them, and isPaidUser, isLicensed and isPremiumVersion read
 * them. It also checks the PIN with a lockout that grows after repeated failures. Timer-lock usage
 * lives in static cache fields that saveTimeUsage, prepareTimerLock and resetLockTimers move to
 * and from storage. Log writes and Crashlytics calls run in submit order on one background thread,
 * and setAppContext and initFilesPath must run early, because logging and several reads use the
 * stored appContext and filesPath.
 */
package com.dalnolor.zentaza;

import app.insets.ExecutorProvider;
import app.insets.UsageStatsHelper;
import com.dalnolor.zentaza.utils.Setting;
import license.LicenseData;
import com.dalnolor.zentaza.wallpaper.KPWallpaperManager;
import util.PreferenceStore;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.PinLockIntegration;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.activities.launcher.AppColorScheme;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;
import com.dalnolor.zentaza.inapp.InAppStore;
import com.dalnolor.zentaza.inapp.InAppStoreProvider;
import com.dalnolor.zentaza.inapp.LicenseRegistry;
import com.dalnolor.zentaza.inapp.LicenseStatusDialog;
import com.dalnolor.zentaza.model.AuthenticationMode;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.wallpaper.KPWallpaperCategory;
import com.dalnolor.zentaza.wallpaper.Wallpaper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONObject;
import common.LetterIconFactory;
import common.ReportingClient;
import control.LockController;
import license.LicenseData;
import plugin.PluginInfo;
import provider.ProviderContract;
import reporting.ReportingServiceScheduler;
import settings.DeepLinkRouter;
import story.StoryLanguageResolver;

/**
 * The deprecation warnings suppressed here come from the calls to
 * android.preference.PreferenceManager, NetworkInfo and WifiManager throughout the class.
 */
@SuppressWarnings("deprecation")
public class Utility {


    /**
     * The privacy switches. Each one's type string is its preference key, and getPrivacySetting
     * reads that key with true as the default, so both switches stay on until they are stored off.
     */
    public enum PrivacySettings {
        crashReporting("crashReporting"),
        analytics("analytics");

        final String type;

        PrivacySettings(String type) {
            this.type = type;
        }
    }
    private static String cachedDeviceId;
    /**
     * Airplane mode as it was before the app changed anything. saveOrgAirplaneMode captures it
     * once, from the airplane_mode_on system setting.
     */
    private static boolean orgAirplaneMode;
    private static final String deviceModel = Build.MODEL;
    /**
     * Gates logVerbose. While false, verbose messages are dropped before any timestamp is
     * formatted.
     */
    public static boolean debugEnabled = false;
    private static boolean enabledByDefault = true;
    /**
     * Chooses the link that buildStoreUrl, getMarketUrl and getMarketLinkWithReferrer return.
     * "amazon_market" and "samsung_market" pick those stores' links, and any other value picks the
     * Play link.
     */
    public static String marketName = "android_market";
    public static int defaultMode = 1;
    /**
     * The text "2", used as the CATEGORY_MODE default that getCategoryMode parses to an int.
     */
    public static final String appVersionId = String.valueOf(2);
    public static String defaultCount = "100";
    public static String defaultLimitB = "100";
    public static final Integer[] secretCodeKeys = {14, 12, 10, 8};
    /**
     * The single instance that getInstance hands out. The instance methods (lock handling,
     * airplane and Wi-Fi state, version saving) run on it.
     */
    private static final Utility instance = new Utility();
    /**
     * Set once saveOrgInternetMode has captured the Wi-Fi state, so later calls keep the first
     * value.
     */
    private static boolean orgInternetModeSaved = false;
    /**
     * Wi-Fi enabled state from before any change. It reads true until saveOrgInternetMode has
     * stored the real value.
     */
    private static boolean orgWifiMode = true;
    /**
     * Directory of the log file. initFilesPath replaces this default with the app's actual files
     * directory.
     */
    public static String filesPath = "/data/data/com.dalnolor.zentaza/files";
    /**
     * Appended directly to the directory to form the log path, which is why it starts with a
     * slash.
     */
    public static String logFileName = "/kidsplacelog.txt";
    /**
     * Turned on by reportException when it is called with testing set.
     */
    private static boolean debug = false;
    protected static String facebookUrl = "http://m.facebook.com/profile.php?id=100000000000000";
    public static String supportEmail = "support@vendor.example";
    /**
     * -1 marks that no timer is running. resetTimer puts both fields back to -1.
     */
    private static long timerStartTime = -1L;
    private static long timerEndTime = -1L;
    private static boolean pendingFlag = false;
    private static boolean checkedFlag = false;
    private static boolean shownFlag = false;
    private static boolean handledFlag = false;
    private static boolean timerActive = false;
    private static boolean overrideFlag = false;
    private static boolean activeFlag = true;
    private static boolean restartFlag = false;
    private static final long appStartTimeMillis = System.currentTimeMillis();
    /**
     * Instance flag, so that saveOrgAirplaneMode reads the airplane state only on the first call
     * made on this instance.
     */
    private boolean airplaneModeSaved = false;
    boolean handled = false;

    private Utility() {
    }

    // Truncates the log file once it grows beyond 50000 bytes
    private static void clearLogFileIfLarge(String filesPath) {
        PrintWriter out = null;
        try {
            String name = filesPath + logFileName;

            File f = new File(name);
            if (f.exists() && f.length() > 50000) {
                // Opening a PrintWriter on an existing file truncates it to zero length, and that
                // is how the log is emptied. Nothing is written, and the finally block closes the
                // writer.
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

    /**
     * Returns the stored rating campaign name, or "" when none is stored or the read fails.
     * Callers append the result to the rated and rate-choice keys, so each campaign gets its own
     * pair of flags.
     */
    public static String getRateWithGooglePlayCampaign(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getString("keyRateWithGooglePlayCampaign", null) == null ? "" : spref.getString("keyRateWithGooglePlayCampaign", null);
        } catch (Exception ex) {
            logError("setHasRatedWithGooglePlay:", "Utility", ex);
        }
        return "";
    }

    /**
     * A missing key and a failed read both answer true, so crash reporting and analytics stay on
     * until the user turns them off.
     */
    public static boolean getPrivacySetting(Context context, PrivacySettings privacySettings) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean(privacySettings.type, true);
        } catch (Exception ex) {
            Utility.logError("getPrivacySettings:", "Utility", ex);
        }
        return true;
    }

    /**
     * Off unless stored. clearPremiumFeatures removes this key, so losing premium brings the
     * settings icon back in full screen.
     */
    public static boolean hideSettingInFullScreen(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("hideSettingsIcon", false);
        } catch (Exception ex) {
            Utility.logError("hideSettingInFullScreen:", "Utility", ex);
        }
        return false;
    }

    /**
     * True only for permission version "A", ignoring case. getPermissionVersion defaults to "B",
     * so this answers false until setPermissionVersion stores "A".
     */
    public static boolean isAccessModeA(Context context) {
        String currentPermissionVersion = getPermissionVersion(context);
        if ("A".equalsIgnoreCase(currentPermissionVersion)) {
            return true;
        }
        return false;
    }

    /**
     * getAccessMode reads the stored value back and answers 0 while none is stored.
     */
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

    /**
     * Committed synchronously. getMinimumRateDays reads it back and defaults to 3 days.
     */
    public static void setMinimumRateDays(Context context, long setMinimumRateDays) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = spref.edit();
            editor.putLong("minimum_rate_days", setMinimumRateDays);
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

    /**
     * Removing the key makes getCategoryRewardTimeMinutes answer 0 for this category again, and
     * addCategoryRewardTimeMinutes then counts up from 0.
     */
    public static void clearCategoryRewardTimeMinutes(Context context, String category) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.remove("category_reward_time_" + category);
            edit.apply();
        } catch (Exception ex) {
            logError("clearCategoryRewardTimeMinutes:", "Utility", ex);
        }
    }

    /**
     * The flag key carries the current campaign as a suffix. A rating recorded under one campaign
     * therefore stops counting once setRateWithGooglePlay stores a new campaign name.
     */
    public static boolean hasRatedWithGooglePlay(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("keyHasRatedWithGooglePlay" + getRateWithGooglePlayCampaign(context), false);
        } catch (Exception ex) {
            logError("getHasRatedWithGooglePlay:", "Utility", ex);
        }
        return false;
    }

    /**
     * The key ends with a space, matching KPKEY_INAPP_PRODUCT_ID, which setProductId writes. Both
     * must keep the exact spelling for the value to be found.
     */
    public static String getProductId(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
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

    /**
     * Premium in the upsell sense: an active licence trial counts here, unlike
     * isPremiumVersion(context, false).
     */
    public static boolean isPremium(Context context) {
        return isPremiumVersion(context, true);
    }

    /**
     * The key "KEY_INAPP_VOUCHER " ends with a space, and getActiveVoucherName reads the same
     * spelling.
     */
    public static void setActiveVoucherName(Context context, String activeVoucherName) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = spref.edit();
            edit.putString("KEY_INAPP_VOUCHER ", activeVoucherName);
            edit.commit();
        } catch (Exception ex) {
            Utility.logError("setActiveVoucherName:", "Utility", ex);
        }
    }

    /**
     * Stores the raw order JSON. getInAppOrderJson returns it unchanged, and getProductId2 parses
     * its productId field.
     */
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

    /**
     * Null or blank SKUs are ignored, so a stored SKU is never replaced by nothing. The value goes
     * to the kp_ monthly first-day-discount key that getMonthlySubscriptionSkuFdd reads.
     */
    public static void setMonthlySubscriptionFddSku(Context context, String sku) {
        try {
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

    /**
     * Clears only the critical_settings file, which holds the permission-resolved flags. The
     * default preferences are left untouched.
     */
    public static void clearPreferences(Context context) {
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

    /**
     * The campaign suffix is looked up through appContext rather than the passed context. While
     * appContext is null, that lookup fails inside getRateWithGooglePlayCampaign, which answers
     * "", and the key without a suffix is read. The default is true.
     */
    public static boolean isRateWithGooglePlay(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getBoolean("keyRateWithGooglePlay" + getRateWithGooglePlayCampaign(appContext), true);
        } catch (Exception e) {
            Utility.logError("getRateWithGooglePlay:", "Utility", e);
        }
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

    /**
     * Combines three sources: the stored premium flag, isSupported, and, only when forUpsell is
     * set, an active licence trial. A failed read counts as not premium, but the other two checks
     * still run.
     */
    public static boolean isPremiumVersion(Context context, boolean forUpsell) {
        boolean premium;
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            premium = spref.getBoolean("premiumVersion", false);
        } catch (Exception e) {
            Utility.logError("isPremiumVersion:", "Utility", e);
            premium = false;
        }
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

    /**
     * Writes the kp_ monthly key that getMonthlySubscriptionSku reads. setMonthlySubSku writes the
     * separate kw_ key, and calculateExpiryDate accepts either. Blank SKUs are ignored.
     */
    public static void setMonthlySubscriptionSku(Context context, String sku) {
        try {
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

    /**
     * Sets only the in-memory flag. resetTimer and setTimerRunning(false) clear it.
     */
    protected static void activateTimer() {
        timerActive = true;
    }

    /**
     * Answers "" when nothing is stored. getProductId2 then fails to parse it and answers null.
     */
    public static String getInAppOrderJson(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getString("inAppOrderJSON", "");
        } catch (Exception ex) {
            Utility.logError("isInAppSubscriptionNotificationFailed:", "Utility", ex);
        }
        return "";
    }

    /**
     * Any exception from the activity answers null instead of reaching the caller.
     */
    public static Uri getReferrer(AppCompatActivity activity) {
        try {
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

    /**
     * isInstallReported reads this flag. isNewInstall stays true until it is set.
     */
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

    /**
     * Writes only when the key is absent, so a value stored earlier wins over this one.
     * isOnboardingV3Enabled answers true until something is stored.
     */
    public static void setOnboardingV3EnabledIfUnset(Context context, boolean enabled) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            if (!spref.contains("keyOnboardingV3Enabled")) {
                SharedPreferences.Editor edit = spref.edit();
                edit.putBoolean("keyOnboardingV3Enabled", enabled);
                edit.apply();
            }
        } catch (Exception ex) {
            Utility.logError("setOnboardingV3EnabledIfUnset:", "Utility", ex);
        }
    }

    /**
     * getWallpaperCategory defaults to zentaza.wallpaper.classic. rotateWallpaper does not rotate
     * the KPWallpaperManager.CLASSIC category.
     */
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

    /**
     * A start mark of 0 means there is none. updateLockUsedTime then starts counting from the
     * moment it is called.
     */
    protected static void resetCachedTime() {
        cachedTime = 0;
    }

    /**
     * Falls back to the current time when no install date is stored, so a missing date reads as
     * "installed now". setFirstTimeSetting stores the real date.
     */
    public static long getInstalledDate(Context context) {
        long now = System.currentTimeMillis();
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getLong("installDateValue", now);
        } catch (Exception ex) {
            Utility.logError("getInstalledDate:", "Utility", ex);
        }
        return now;
    }

    /**
     * The default address carries the KPWEB_TOKEN placeholder, which injectWebToken replaces with
     * a real token before use.
     */
    public static String getRemoteControlWebUrl(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            return spref.getString("key_remote_control_url",
                    "https://app.vendor.example/login?idToken=KPWEB_TOKEN");
        } catch (Exception ex) {
            logError("getRemoteControlWebUrl:", "Utility", ex);
        }
        return "https://app.vendor.example/login?idToken=KPWEB_TOKEN";
    }

    public static boolean isAmazonMarket() {
        if (Utility.marketName.equals("amazon_market")) {
            return true;
        }
        return false;
    }

    /**
     * False when no KPRC integration is registered or when it reports itself disabled. The cast
     * assumes the object registered for KPRC is a PinLockIntegration.
     */
    public static boolean isRemoteControlEnabled(Context context) {
        PinLockIntegration pinLockIntegration = (PinLockIntegration)
                IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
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
            // The instance flag is set before the read, so a read that fails is not tried again on
            // a later call.
            if (!airplaneModeSaved) {
                airplaneModeSaved = true;
                // Reads the airplane_mode_on system setting. 1 means on, and any other value, or a
                // missing setting (default 0), means off.
                orgAirplaneMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1;
            }
        } catch (Exception ex) {
            logError("setOrgAirplaineMode:", "Utility", ex);
        }
    }

    /**
     * Only an empty or missing frequency is replaced by "0". isReminderDue never finds a frequency
     * of 0 due, so rotateWallpaper then does nothing.
     */
    public static void setWallpaperFrequencyToNeverIfNotSet(Context context) {
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            String wallpaperFrequency = spref.getString("kids_wallpaper_cycle", "");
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
        // Runs on the shared background executor, so the method returns before any key has been
        // removed.
        backgroundExecutor.execute(() -> {
            try {
                // Keys of the premium-only settings. Removing them sends each one back to its
                // getter's default: kids_wallpaper_cycle back to "2" (hourly rotation),
                // hideSettingsIcon to false and start_page_options to "1".
                String[] premiumKeys = {"permanentTimerLockStatus", "runInBackground", "alwaysAutoStart",
                        "enableDeviceAdmin", "cutomAppTitle", "keepAlive", "bruteForce", "kp_service_interval_2",
                        "CATEGORY_MODE", "start_page_options", "app_title_text_color", "hideSettingsIcon",
                        "app_icon_stretch", "app_name_size", "app_icon_size_i", "app_icon_layout_type",
                        "key_grownUpModeOnExit_v2", "kids_wallpaper_cycle", "kids_select_wallpaper"};
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                for (String key : premiumKeys) {
                    edit.remove(key);
                }
                // The wallpaper is reset for the age range first, because the key removals above
                // only take effect at the commit that follows.
                KPWallpaperManager.INSTANCE.setWallpaperForAgeRange(context);
                // commit writes synchronously on the executor thread, so the removals are on disk
                // once the task has finished.
                edit.commit();
            } catch (Exception ex) {
                logError("clearPremiumFeatures::", "Utility", ex);
            }
        });
    }

    /**
     * A stored interval of 0, or no stored interval, means the value is chosen from the CPU count.
     * clearPremiumFeatures removes the key, which brings back the CPU-based value.
     */
    public static int getInterval(Context context) {
        int interval = 0;
        try {
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
            interval = spref.getInt("kp_service_interval_2", 0);
        } catch (Exception ex) {
            Utility.logError("getInterval:", "Utility", ex);
        }
        if (interval == 0) {
            // Without a saved value the interval depends on the number of cores
            int cores = Runtime.getRuntime().availableProcessors();
            // One core, or a report of 0, gives 1000; two cores give 800; three or more give 500.
            // An eight-core device, for example, gets 500.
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

    /**
     * replaceAll treats the placeholder as a regular expression and the token as a replacement
     * string. A $ or backslash in the token is therefore read as a group reference or an escape.
     */
    public static String injectWebToken(String url, String token) {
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

    /**
     * Premium users are never restricted. Others are restricted only when their install version is
     * known and above the cut-off and the stored remoteRestricted flag is set. For example,
     * orgAppVersion "700" with the flag set answers true.
     */
    public static boolean isRemoteRestricted(Context context) {
        try {
            if (isPremiumVersion(context, false)) {
                return false;
            }

            // Installs that started on version 667 or older are never restricted
            String appVersion = getOriginalAppVersion(context);
            // Integer.parseInt throws for an empty or non-numeric version, which lands in the
            // catch and answers false. saveCurrentAppVersion stores orgAppVersion at the first
            // save.
            int vId = Integer.parseInt(appVersion);
            if (vId <= 667) {
                return false;
            }
        } catch (Exception ex) {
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

    /**
     * getAgeSignalStatus reads this back and answers -1 while nothing is stored.
     */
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
            // Only the first call captures the state. Later calls leave orgWifiMode alone, so it
            // keeps the value from before any change.
            if (!orgInternetModeSaved) {
                logVerbose("setOrgInternetMode:", "Utility");
                // Reads whether Wi-Fi is enabled, not whether it is connected. setWifiEnabled, by
                // contrast, decides on the connected state.
                orgWifiMode = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
                logVerbose("orgWifiMode::" + orgWifiMode, "Utility");
                // The flag is set after the read, so a read that throws leaves it unset and the
                // next call tries again. saveOrgAirplaneMode works the other way round.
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

    /**
     * Puts the timer back into its idle state in memory and in storage: both times return to the
     * -1 sentinel, the usage start mark to 0 and the running flag to off. The stored values use
     * apply, so the disk write finishes later.
     */
    protected static void resetTimer(Context context) {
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

    /**
     * Must run before logging and before the reads that go through appContext (reward time,
     * trial-expiry ads, the stories and tasks plugin keys). Until it runs, logError writes
     * nothing.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setFlagSet(boolean flag) {
        Utility.extraFlag = flag;
    }

    /**
     * Marks when the wallpaper was last set. isReminderDue measures the rotation interval from
     * this time.
     */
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
	/**
	 * Application context shared by the static helpers. It is null until setAppContext runs.
	 */
	private static Context appContext;
	private static boolean extraFlag = false;
	/**
	 * Cached reporting switch. isReportingEnabled uses it as the read's default and overwrites it
	 * with the stored value, and setReportingEnabled updates it before storing.
	 */
	private static boolean reportingEnabled = true;
	private static boolean isDebugMode = false;

	/**
	 * Returns the secure ANDROID_ID from Settings.Secure. If anything in the try block throws, the
	 * catch reads ANDROID_ID again, and if that read also fails the result is null.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
					+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
					+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
					+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
					+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
					+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
			String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			deviceId = m_szAndroidID;
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
			String id = m_szDevIDShort + m_szAndroidID + m_szWLANMAC;

			MessageDigest m = null;
			try {
				m = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			m.update(id.getBytes(), 0, id.length());
			byte p_md5Data[] = m.digest();

			String m_szUniqueID = new String();
			for (int i = 0; i < p_md5Data.length; i++) {
				int b = (0xFF & p_md5Data[i]);
				if (b <= 0xF)
					m_szUniqueID += "0";
				m_szUniqueID += Integer.toHexString(b);
			}
			m_szUniqueID = m_szUniqueID.toUpperCase();

		} catch (Exception e) {
			logError("getDeviceId", "Utility", e);
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception em) {
			}
		}
		return deviceId;
	}

	/**
	 * The key "KEY_INAPP_IS_FOREVER " ends with a space, exactly as in setIsForeverLicense. Both
	 * must keep that spelling.
	 */
	public static boolean getIsForeverLicense(Context context) {
		boolean isForever = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);

			isForever = sp.getBoolean("KEY_INAPP_IS_FOREVER ", false);
		} catch (Exception ex) {
			logError("getIsForeverLicense:", "Utility", ex);
		}
		return isForever;
	}

	public static boolean getRemoteLocked(Context context) {
		boolean isLocked = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);

			isLocked = sp.getBoolean("key_remote_locked", false);
		} catch (Exception ex) {
			logError("getRemoteLocked:", "Utility", ex);
		}
		return isLocked;
	}

	/**
	 * Off by default. setAutoApproveEnabled writes it and resets the approval sequence when the
	 * switch turns on.
	 */
	public static boolean isAutoApproveEnabled(Context context) {
		boolean isAuto = false;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isAuto = sp.getBoolean("keyAutoApproveEnabled", false);
		} catch (Exception ex) {
			logError("isAutoApproveEnabled:", "Utility", ex);
		}
		return isAuto;
	}

	/**
	 * The cached field serves as the read's default, so a missing key or a failed read returns the
	 * last known value instead of a fixed one. It starts as true.
	 */
	public static boolean isReportingEnabled(Context context) {

		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			reportingEnabled = sp.getBoolean("enableReporting", reportingEnabled);
		} catch (Exception ex) {
			logError("isReportingEnabled:", "Utility", ex);
		}
		return reportingEnabled;
	}

	/**
	 * Committed synchronously. It stores the launch counter that shouldShowUpgradeBanner advances,
	 * and getAppLaunchCount falls back to app_launch_count while this counter is 0.
	 */
	public static void setAppLaunchAfterUpgradeBannerShow(Context context, long upgradeBannerShow) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putLong("appLaunchesAfterUpgradeShow", upgradeBannerShow);
			editor.commit();

		} catch (Exception ex) {
			logError("setAppLaunchAfterUpgradeBannerShow:", "Utility", ex);
		}
	}

	public static void setIsAppManagerSpotlightShown(Context context, boolean spotlightShown) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("isAppManagerSpotlightShown", spotlightShown);
			editor.apply();

		} catch (Exception ex) {
			logError("setIsAppManagerSpotlightShown:", "Utility", ex);
		}
	}

	/**
	 * isPasswordAuthenticationAvailable reads the same authFirebaseProvider key.
	 * setIsFirebaseUser(false) clears it.
	 */
	public static void setPasswordAuthenticationAvailable(Context context, boolean value) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("authFirebaseProvider", value);
			editor.apply();

		} catch (Exception ex) {
			logError("setPasswordAuthenticationAvailable:", "Utility", ex);
		}
	}

	public static void setWallpaperUri(Context context, String uri) {
		try {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("wallpaperUriv2", uri);
			// Stamps the set time through a separate edit before this edit is applied, so
			// isReminderDue restarts its interval with each new wallpaper.
			Utility.setWallpaperSetTime(context, System.currentTimeMillis());
			editor.apply();

		} catch (Exception ex) {

			logError("setPin:", "Utility", ex);
		}
	}

	/**
	 * Instance helper behind onHomeButtonLockDisabled and handleChildLockSettingChange. It
	 * disables the lock activity component through LockManager.
	 */
	private void disableLock(Context context) {
		try {
			LockManager.disableLockActivity(context, context.getPackageManager());
		} catch (Exception ex) {
			logError("disableLock:", "Utility", ex);
		}
	}

	public static int getIsSharedDevice(Context context) {
		int isShared = 0;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);

			isShared = sp.getInt("isSharedDevice", 0);
		} catch (Exception ex) {
			logError("getIsSharedDevice:", "Utility", ex);
		}
		return isShared;
	}

	/**
	 * -1 means nothing has been reported yet. The nested try only guards the logging call itself.
	 */
	public static long getReportedTime(Context context) {
		long time = -1;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			time = sp.getLong("time_reported", -1);
		} catch (Exception em) {
			try {
				logError("getReportedTime:", "Utility", em);
			} catch (Exception ex) {
				logError("getReportedTime:", "Utility", ex);
			}
		}

		return time;
	}

	/**
	 * A missing PowerManager counts as ignored (true), while an exception answers false. The check
	 * is made for this app's own package.
	 */
	public static boolean isBatteryOptimizationIgnored(Activity context) {
		boolean ignoreOptimization = false;
		String myPackage = "";
		PowerManager pm = null;
		try {
			myPackage = context.getPackageName();
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				ignoreOptimization = pm.isIgnoringBatteryOptimizations(myPackage);
			} else {
				return true;
			}
		} catch (Exception ex) {
			Utility.logError("isBatteryOptimizationEnabled ", "Utility", ex);
		}
		return ignoreOptimization;
	}


	public static boolean isSchedulerMigrated(Context context) {
		boolean isMigrated = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isMigrated = sp.getBoolean("scheduler_migrated", false);
		} catch (Exception ex) {
			logError("setSchedulerMigrated:", "Utility", ex);
		}
		return isMigrated;
	}

	public static void setAppStoreSubscriptionStatus(Context context, boolean isValid) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("validAppStoreSubscription", isValid);
			editor.apply();

		} catch (Exception ex) {
			logError("setAppStoreSubscriptionStatus:", "Utility", ex);
		}
	}

	public static void setIsFirebaseUser(Context context, boolean isFirebaseUser) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("userIsFirebase", isFirebaseUser);
			editor.apply();

			// When the user is not a Firebase user, password authentication is also marked
			// unavailable. A stored DALNOLOR_ACCOUNT mode falls back to PIN, so the
			// authentication mode never stays on account sign-in for a non-Firebase user.
			if (!isFirebaseUser) {
				setPasswordAuthenticationAvailable(context, false);
				if (Utility.getAuthenticationMode(context) == AuthenticationMode.DALNOLOR_ACCOUNT) {
					Utility.setAuthenticationMode(context, AuthenticationMode.PIN);
				}
			}

		} catch (Exception ex) {
			logError("setIsFirebaseUser:", "Utility", ex);
		}
	}

	/**
	 * Committed synchronously. getPermissionVersion defaults to "B", and isAccessModeA becomes
	 * true only after "A" is stored here.
	 */
	public static void setPermissionVersion(Context context, String permissionVersion) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("keyPermissionVersion", permissionVersion);
			editor.commit();

		} catch (Exception ex) {
			logError("setPermissionVersion:", "Utility", ex);
		}
	}

	public static void setWhiteListedAppSetup(Context context, boolean isAppSetup) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("whiteListedAppSetup", isAppSetup);
			editor.apply();

		} catch (Exception ex) {
			logError("setPreInstalledAppsSetup:", "Utility", ex);
		}
	}

	public static boolean isStatusBarDisplayed(Context context) {
		boolean isDisplayed = true;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isDisplayed = sp.getBoolean("displayStatusBar", true);
		} catch (Exception ex) {
			logError("displayStatusBar:", "Utility", ex);
		}
		return isDisplayed;
	}

	/**
	 * Stored by setIsTrialActive, mainly from applyLicenseDetails. isPremiumVersion counts it only
	 * for upsell, while isPaidUser(context, true) always counts it.
	 */
	public static boolean isLicenseTrialActive(Context context) {
		boolean isActive = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isActive = sp.getBoolean("licenseTrialActive", false);
		} catch (Exception ex) {
			logError("getIsTrialActive:", "Utility", ex);
		}
		return isActive;
	}

	public static int getRewardTimeMinutes(Context context) {
		int rewardTime = 0;

		try {
			// Reads through appContext, so it answers 0 until setAppContext has stored a context:
			// the null context fails inside the try.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utility.appContext);
			rewardTime = sp.getInt("keyRewardTime", 0);
		} catch (Exception e) {
			logError("getRewardTimeMinutes:", "Utility", e);
		}
		return rewardTime;
	}

	/**
	 * Resolves the Play Store's billing bind intent. At least one matching service means billing
	 * is available, and any error answers false.
	 */
	public static boolean isInAppBillingAvailable(Context context) {
		boolean isAvailable = false;
		try {
			PackageManager pm = context.getPackageManager();
			Intent i = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			i.setPackage("com.android.vending");
			List<ResolveInfo> infoList = pm.queryIntentServices(i, 0);
			if (infoList != null && infoList.size() > 0)
				isAvailable = true;
		} catch (Exception ex) {
		}

		return isAvailable;
	}

	public static boolean isSecurityOverlayClose(Context context) {
		boolean showClose = true;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			showClose = sp.getBoolean("securityOverlayClose", true);
		} catch (Exception ex) {
			logError("isAdsCacheEnabled:", "Utility", ex);
		}
		return showClose;
	}

	/**
	 * Stores whether usage access has been granted. isAppStatsPermissionNeeded stores true once
	 * usage stats come back non-empty.
	 */
	public static void setAppUsagePermissionGranted(Context context, boolean isAppSetup) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("key_app_usage_perm_granted", isAppSetup);
			editor.apply();

		} catch (Exception ex) {
			logError("setCheckAppUsagePermission:", "Utility", ex);
		}
	}

	public static void setIsForeverLicense(Context context, boolean isForever) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("KEY_INAPP_IS_FOREVER ", isForever);
			editor.commit();

		} catch (Exception ex) {
			logError("setIsForeverLicense:", "Utility", ex);
		}
	}

	/**
	 * The PIN goes to PreferenceStore, not to the default preferences. getPin reads it from there
	 * and falls back to the built-in default PIN when none is stored.
	 */
	public static void setPinValue(Context context, String pinValue) {
		try {
			PreferenceStore preferenceStore = new PreferenceStore(context);
			preferenceStore.put("pinValue", pinValue);
		} catch (Exception ex) {
			logError("setPin:", "Utility", ex);
		}
	}

	public static void setWhiteListedAppsUpdated(Context context, boolean isAppUpdated) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("whiteListedAppUpdated", isAppUpdated);
			editor.apply();

		} catch (Exception ex) {
			logError("setWhiteListedAppsUpdated:", "Utility", ex);
		}
	}

	public static KidsApplication getLaunchableApplication(String packageName, Context context) {
		try {
			String filter = Intent.ACTION_MAIN;

			final Intent mainFilter = new Intent(filter);
			mainFilter.addCategory(Intent.CATEGORY_LAUNCHER);
			// The launcher activity list comes from GlobalDataHolder, and only entries whose package
			// matches are considered.
			List<ResolveInfo> infoList = GlobalDataHolder.getInstance(context).getLauncherActivities(context);

			ResolveInfo info = null;
			for (final ResolveInfo appInfo : infoList) {
				// Package names are compared ignoring case, and the first launcher activity found
				// for the package is used.
				if (appInfo.activityInfo.packageName.equalsIgnoreCase(packageName)) {
					info = appInfo;
					break;
				}
			}

			if (info != null) {
				KidsApplication app = new KidsApplication(context,
						info, 0, -2);
				app.setTitle(info.loadLabel(context.getPackageManager()));
				app.className = info.activityInfo.name;
				app.packageName = info.activityInfo.packageName;
				// Starts the app in a new task and resets that task if needed, the way a home
				// screen launches apps.
				app.setActivity(context, new ComponentName(app.packageName,
								app.className),
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				return app;
			}
		} catch (Exception e) {
		}
		// Null when the package has no launcher activity in the cached list, or when any step
		// fails.
		return null;
	}

	/**
	 * A shortcut with an empty default. A missing bool setting therefore answers "0", a missing
	 * int setting "0", and a missing string setting "".
	 */
	public static String getPreferenceValue(Context context, Setting preference) {
		return getPreferenceValueOrDefault(context, preference, "");
	}

	private static boolean isBiometricAuthEnabled(Context context) {
		boolean isEnabled = false;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isEnabled = sp.getBoolean("biometric_auth", false);
		} catch (Exception ex) {
			logError("isBiometricAuthEnable:", "Utility", ex);
		}

		return isEnabled;
	}

	public static boolean isShowingTimerPopup(Context context) {
		boolean isShow = true;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isShow = sp.getBoolean("scheduler_show_popup", true);
		} catch (Exception ex) {
			logError("isShowingTimerPopup:", "Utility", ex);
		}
		return isShow;
	}

	/**
	 * Stores the mode's numeric value. getAuthenticationMode maps it back to a mode and may
	 * downgrade it.
	 */
	public static void setAuthenticationMode(Context context, AuthenticationMode mode) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			sp.edit().putInt("authentication_mode", mode.getValue())
					.apply();
		} catch (Exception ex) {
			logError("setAuthenticationMode:", "Utility", ex);
		}
	}

	public static void setIsNewUser(Context context, boolean isNewUser) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("is_new_user", isNewUser);
			editor.apply();

		} catch (Exception ex) {
			logError("setIsNewUser:", "Utility", ex);
		}
	}

	/**
	 * Also stamps the current time, and allowPinEntry measures the lockout from it. validatePin
	 * passes 0 after a match, which stamps the time as well.
	 */
	public static void setPinFailedCounter(Context context, int PinFailed) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putInt("pinFailed", PinFailed);
			editor.putLong("pinFailedTime", System.currentTimeMillis());
			editor.apply();

		} catch (Exception ex) {
			logError("setPinFailedCounter:", "Utility", ex);
		}
	}

	/**
	 * Writes the kp_ yearly first-day-discount key that getFirstDayDiscountSku reads. Null or
	 * blank SKUs return early, so the stored value stays.
	 */
	public static void setYearlySubscriptionSkuFdd(Context context, String sku) {
		try {
			if (sku == null || sku.trim().isEmpty()) {
				return;
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("kp_inapp_yr_sub_sku_fdd", sku);
			editor.apply();
			logVerbose("inaapp::setYearlySubscriptionInAppSKU::" + sku, "Utility");

		} catch (Exception ex) {
			logError("setPremiumVersion:", "Utility", ex);
		}
	}

	/**
	 * Logs only while the launcher instance exists. The price text goes under both "price" and
	 * "value", next to the currency code, and a failure is logged without the exception.
	 */
	public static void trackPurchase(String priceCurrency, String priceValue) {
		try {
			KidsLauncher launcher = KidsLauncher.getInstance();
			if (launcher != null) {
				Bundle params = new Bundle();
				params.putString("currency", priceCurrency);
				params.putString("price", priceValue);
				params.putString("value", priceValue);

				Utility.logEventBundle("purchase", params);
			}
		} catch (Exception ex) {
			Utility.logError(
					"firebasePurchaseEvent", "Utility");
		}
	}

	public static boolean getKeepScreenOnSetting(Context context) {
		boolean keepScreenOn = false;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			keepScreenOn = sp.getBoolean("keepHomeScreenOn", false);
		} catch (Exception ex) {
			Utility.logError("getKeepScreenOnSetting:", "Utility", ex);
		}
		return keepScreenOn;
	}

	/**
	 * Turns a stored setting into a string according to its declared type: string and secure as
	 * stored, bool as "1" or "0", int as decimal text, and any other type as "". The default
	 * string is parsed to the type first. Boolean.parseBoolean gives false for anything but "true"
	 * (any case), and an int default that does not parse becomes 0.
	 */
	public static String getPreferenceValueOrDefault(Context context, Setting preference, String defaultValue) {

		String retValue = "";

		try {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			if (preference.getType().equalsIgnoreCase("string") || preference.getType().equalsIgnoreCase("secure")) {
				retValue = sp.getString(preference.getKey(), defaultValue);
			} else if (preference.getType().equalsIgnoreCase("bool")) {
				// The initial true never survives, because Boolean.parseBoolean does not throw;
				// the parsed default always replaces it.
				boolean defaultBool = true;
				try {
					defaultBool = Boolean.parseBoolean(defaultValue);
				} catch (Exception ex1) {
				}

				// A bool setting stored as true answers "1". A missing one with the default "true"
				// also answers "1", and with the default "" it answers "0".
				retValue = String.valueOf(sp.getBoolean(preference.getKey(), defaultBool) ? 1 : 0);
			} else if (preference.getType().equalsIgnoreCase("int")) {
				int intDefaultvalue = 0;
				try {
					intDefaultvalue = Integer.parseInt(defaultValue);
				} catch (Exception ex1) {
				}
				retValue = String.valueOf(sp.getInt(preference.getKey(), intDefaultvalue));

			}
		} catch (Exception ex) {

			logError("isInstallReported:", "Utility", ex);
		}

		return retValue;
	}

	public static boolean isBrightnessControlLocked(Context context) {
		boolean isLocked = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isLocked = sp.getBoolean("lockBrightnessControl", false);
		} catch (Exception ex) {
			logError("isBrightnessControlLocked:", "Utility", ex);
		}
		return isLocked;
	}

	public static boolean isShowingTimerPopupChecked(Context context) {
		boolean isShow = true;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isShow = sp.getBoolean("scheduler_show_popup_ochecked", true);
		} catch (Exception ex) {
			logError("isShowingTimerPopup:", "Utility", ex);
		}
		return isShow;
	}

	public static void setAutoApproveEnabled(Context context, boolean isAutoApproveEnabled) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The old value is read before the write, so the sequence resets only on an off-to-on
			// change and not when an enabled switch is turned on again.
			boolean isEnabled = sp.getBoolean("keyAutoApproveEnabled", false);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("keyAutoApproveEnabled", isAutoApproveEnabled);
			// Restart the sequence when auto approve is switched on
			if (isAutoApproveEnabled && !isEnabled) {
				// -1 is also the value getAutoApproveLastSeq reports when nothing is stored, so
				// the sequence starts over as if none had been seen.
				editor.putInt("keyAutoApproveLastSeq", -1);
			}
			editor.commit();

		} catch (Exception ex) {
			logError("setAutoApproveEnabled:", "Utility", ex);
		}
	}

	public static void setIsPurchaseInfoSeen(Context context, boolean value) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("PREFERENCE_PURCHASE_INFO_SEEN", value);
			editor.commit();

		} catch (Exception ex) {
			logError("IsPurchaseInfoSeen:", "Utility", ex);
		}
	}

	public static void setPinHint(Context context, String hintValue) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("pinHintValue", hintValue);
			editor.apply();

		} catch (Exception ex) {

			logError("setPinHint:", "Utility", ex);
		}
	}

	/**
	 * Writes the kp_ yearly key that getYearlySubscriptionSku reads. Null or blank SKUs return
	 * early, so the built-in default or the earlier value stays.
	 */
	public static void setYearlySubscriptionSku(Context context, String sku) {
		try {

			if (sku == null || sku.trim().isEmpty()) {
				return;
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("kp_inapp_yr_sub_sku", sku);
			editor.apply();
			logVerbose("inaapp::setYearlySubscriptionInAppSKU::" + sku, "Utility");

		} catch (Exception ex) {
			logError("setPremiumVersion:", "Utility", ex);
		}
	}

	/**
	 * Null when no voucher is stored. The key ends with a space, as in setActiveVoucherName.
	 */
	public static String getActiveVoucherName(Context context) {
		String voucherName = null;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			voucherName = sp.getString("KEY_INAPP_VOUCHER ", null);
		} catch (Exception ex) {
			logError("getActiveVoucherName:", "Utility", ex);
		}
		return voucherName;
	}

	/**
	 * Answers "" when no end date is stored. isLicenseExpired counts "" as expired, and
	 * isTrialAvailable takes it to mean no licence or trial has ever existed.
	 */
	public static String getLicenseEndDate(Context context) {
		String licenseEndDate = "";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			licenseEndDate = sp.getString("licenseEndDate", "");
		} catch (Exception ex) {
			logError("getLicenseEndDate:", "Utility", ex);
		}
		return licenseEndDate;
	}

	/**
	 * Reads through appContext, so it answers the default true until setAppContext has run.
	 */
	public static boolean isShowAdsOnTrialExpiry(Context context) {
		boolean isShow = true;

		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utility.appContext);
			isShow = sp.getBoolean("keyShowAdsOnTrialExpiry", true);
		} catch (Exception e) {
			logError("getRewardTimeMinutes:", "Utility", e);
		}
		return isShow;
	}

	public static boolean isBrowserFilteringDefaultApplied(Context context) {
		boolean isDone = false;
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			isDone = sp.getBoolean("browserFilteringDefaultApplied", false);
		} catch (Exception ex) {
			logError("isBrowserFilteringDefaultApplied:", "Utility", ex);
		}
		return isDone;
	}

	public static boolean isShowingTimerUsage(Context context) {
		boolean isShow = true;
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			isShow = sp.getBoolean("scheduler_show_usage", true);
		} catch (Exception ex) {
			logError("isShowingTimerUsage:", "Utility", ex);
		}
		return isShow;
	}

	public static void setAutoApproveLastSeq(Context context, int seq) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			sp.edit().putInt("keyAutoApproveLastSeq", seq)
					.apply();
		} catch (Exception ex) {
			logError("setAutoApproveLastSeq:", "Utility", ex);
		}
	}

	public static void setIsSecurityInfoSeen(Context context, boolean value) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("PREFERENCE_SECURITY_INFO_SEEN", value);
			editor.commit();

		} catch (Exception ex) {
			logError("setIsSecurityInfoSeen:", "Utility", ex);
		}
	}

	public static void setPreInstalledAppsSetup(Context context, boolean isAppSetup) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("pre_installed_apps_setup", isAppSetup);
			editor.apply();

		} catch (Exception ex) {
			logError("setPreInstalledAppsSetup:", "Utility", ex);
		}
	}
    /**
     * Key under which setRateWithGooglePlay stores the campaign name that
     * getRateWithGooglePlayCampaign reads.
     */
    private final static String RATING_CAMPAIGN_KEY="keyRateWithGooglePlayCampaign";

    private static final String AUTO_START = "autoStart";
    /**
     * Prefix of the per-campaign rate-choice key; the campaign name is appended directly.
     */
    private static final String RATE_WITH_GOOGLE = "keyRateWithGooglePlay";
    public static final String APP_LAUNCH_COUNT = "app_launch_count";
    private static final String KPKEY_LICNECED_VALID_SUBSCRIPTION = "validSubscription";
    private static final String KPKEY_CATEGORIES_SETUP = "categories_setup";
    /**
     * The trailing space is part of the key and must match the literal that getProductId reads.
     */
    private static final String KPKEY_INAPP_PRODUCT_ID = "KEY_INAPP_PRODUCT_ID ";
    /**
     * The kw_ keys are a separate family from the kp_inapp_ literals used by the kp_ setters and
     * getters. getMonthlySubSku, getYearlySubSku, getLifetimeSubSku and the Suite fdd getters read
     * the kw_ ones.
     */
    private static final String KPKEY_INAPP_YR_SUB_SKU = "kw_inapp_yr_sub_sku";
    private static final String KPKEY_INAPP_MO_SUB_SKU = "kw_inapp_mo_sub_sku";
    private static final String KPKEY_INAPP_LIFETIME_SUB_SKU = "kw_inapp_lifetime_sub_sku";
    private static final String KPKEY_INAPP_YR_SUB_SKU_FDD = "kw_inapp_yr_sub_sku_fdd";
    private static final String KPKEY_INAPP_MO_SUB_SKU_FDD = "kw_inapp_mo_sub_sku_fdd";
    private static final String KPKEY_INAPP_LIFETIME_SUB_SKU_FDD = "kw_inapp_lifetime_sub_sku_fdd";
    private static final String ADS_SUPPORTED = "keyAdsSupportedVersion";
    protected static final String KPKEY_AGE_SIGNAL = "ageSignal";
    private static final String KPKEY_LICENCE_DROID_PLUGIN = "kprcIntegrationEnabled";
    public static final String KEY_SUBSCRIPTION_SHOWN = "kp_show_subscription";
    public static final String KEY_FREE_TRIAL_SHOWN = "kp_show_free_trial";
    public static final String KEY_ONBOARDING_KP_SUITE = "PREFERENCE_PURCHASE_DURING_ONBOARDING_KP_SUITE";
    private static final String KEY_PURCHASE_DURING_ONBOARDING = "PREFERENCE_PURCHASE_DURING_ONBOARDING";
    public static final String BROWSER_KEY = "kp_browser_key";
    private static final String SHOW_WEBSITES_TAB_KEY = "PREFERENCE_SHOW_WEBSITES_TAB";
    private static final String KPKEY_INSTALLED = "kp_installed";
    private static final String KPTIMERLOCK_CLEARONEXIT = "timerLockClearOnExit";
    private static final String KPTRIAL_USER = "kp_trial_expired_users";
    private static final String KP_REMOTE_CONTROL_WEB_URL = "key_remote_control_url";
    private static final String KEY_REMOTE_CONTROL_WEB_ENABLED = "keyRemoteControlWebEnabled";
    private static final String LICENSE_TRIAL_ACTIVE = "licenseTrialActive";
    private static final String KP_IS_SHARED_DEVICE = "isSharedDevice";
    private static final String KEY_APP_ICON_LAYOUT_TYPE = "app_icon_layout_type";
    private static final String KEY_APP_ICON_SIZE = "app_icon_size_i";
    private static final String KEY_TASKS_ENABLED = "keyTasksEnabled";
    private static final String KEY_TASKS_NUDGE_SHOWN = "keyTasksNudgeShown";
    private static final String KEY_PROMPT_FOR_ACCOUNT_CREATION = "keyPromptForAccountCreation";


    private static final String AUTO_START_HOUR = "auto_start_hour_2";
    private static final String AUTO_START_MINUTE = "auto_start_minute_2";
    private static final String AUTO_START_SKIP_TIME = "auto_start_skip_time";
    private static final String AUTO_START_TIME_STAMP = "autoStartTimeStamp";
    private static final String AUTO_START_COUNT = "autoStartCount";
    // window in which repeated auto starts are counted
    private static final long AUTOSTART_EVAL_TIME = 300000L;
    /**
     * Once more than this many starts have been counted inside one window, setAutoStartFlag
     * returns before the flag is written. 300000 ms is five minutes.
     */
    private static final int AUTOSTART_COUNT_LIMIT = 800;
    private static final String KEY_USER_SETUP_COMPLETE = "default_user_setup";

    private static final String KEY_GROWN_UP_MODE_ON_EXIT = "key_grownUpModeOnExit_v2";
    private static final String BRUTE_FORCE_SETTING = "bruteForce";
    private static final String KP_USER_ID = "userID";
    private static final String KP_PREMIUM_VERSION = "premiumVersion";
    private static final String SHOW_UPGRADE_BANNER = "showUpgradeBanner";
    private static final String APP_LAUNCHES_AFTER_UPGRADE_SHOW = "appLaunchesAfterUpgradeShow";


    private static String storedValue;
    private static String jsonCache = "{}";
    public static String defaultCountValue = "100";
    private static long cachedTimestamp = -1L;
    private static final long loadTime = System.currentTimeMillis();


    /**
     * Counts this launch and decides whether the upgrade banner is due, which needs at least 20
     * launches and at least 15 days since the first counted launch. For example, 19 stored
     * launches become 20; with the first launch 16 days ago the banner shows and both counters
     * start again at 0, while with only 10 days gone 20 is stored and the next launch checks
     * again.
     */
    public static boolean shouldShowUpgradeBanner(Context appContext) {
        try{
            // getAppLaunchCount reads the upgrade counter and, while that counter is 0, the
            // general app_launch_count instead. After a reset, counting therefore resumes from
            // app_launch_count.
            long launches=getAppLaunchCount(appContext);
            long firstLaunchDate=getFirstLaunchDateAfterUpgrade(appContext);
            launches+=1;
            // A first-launch date of 0 means none has been recorded, so this launch starts the
            // 15-day period.
            if(firstLaunchDate==0){
                firstLaunchDate=System.currentTimeMillis();
            }
            boolean show=false;
            // The long arithmetic gives 15 × 24 × 60 × 60 × 1000 = 1296000000 ms, which is 15
            // days.
            if ((launches>= 20) && (System.currentTimeMillis() >= (firstLaunchDate + (15L * 24 * 60 * 60 * 1000)))) {
                show=true;
                //reset after banner is shown
                launches=0;
                firstLaunchDate=0;
            }
            // Both values are written on every call, so the count grows by one per launch until
            // the banner shows.
            setAppLaunchAfterUpgradeBannerShow(appContext,launches);
            setFirstLaunchDateAfterUpgrade(appContext,firstLaunchDate);
            return show;

        }
        catch(Exception e)
        {
            logError("shouldShowUpgradeBanner","Utility",e);
        }
        return false;
    }



    /**
     * The ads-supported flag written by setAdSupportedVersion; false when unset or when the read
     * fails.
     */
    public static boolean getAdSupportedVersion(Context context) {
        boolean is_premium_version = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            is_premium_version = preferences.getBoolean(ADS_SUPPORTED, false);
        } catch (Exception e) {
            logError("getAdSupportedVersion:", "Utility", e);
        }
        return is_premium_version;
    }

    /**
     * "" when no user ID is stored. isSubscriptionUpdateEnabled turns true only once an ID is
     * stored.
     */
    public static String getUserId(Context context) {
        String user_id = "";
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            user_id = preferences.getString(KP_USER_ID, "");
        } catch (Exception e) {
            logError("getUserID:", "Utility", e);
        }
        return user_id;
    }

    /**
     * On the first read the setting is seeded with the opposite of isPremium and saved. Later
     * licence changes therefore do not alter it unless something writes the key again.
     */
    public static boolean getShowGrownUpModeOnExit(Context context) {
        boolean show_grown_up_mode_on_exit = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if(!preferences.contains(KEY_GROWN_UP_MODE_ON_EXIT)){
                show_grown_up_mode_on_exit = (!isPremium(context));
                setShowGrownUpModeOnExit(context, show_grown_up_mode_on_exit);
            }
            else{
                show_grown_up_mode_on_exit = preferences.getBoolean(KEY_GROWN_UP_MODE_ON_EXIT, false);
            }

        } catch (Exception e) {
            logError("getShowGrownUpModeOnExit:", "Utility", e);
        }
        return show_grown_up_mode_on_exit;
    }

    /**
     * Turns on the PIN lockout in allowPinEntry. It is off unless stored, and clearPremiumFeatures
     * removes it.
     */
    public static boolean isBruteForceEnabled(Context context) {
        boolean is_brute_force_enabled = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            is_brute_force_enabled = preferences.getBoolean(BRUTE_FORCE_SETTING, false);
        } catch (Exception e) {
            logError("KEY_BRUTE_FORCE_SETTING:", "Utility", e);
        }
        return is_brute_force_enabled;
    }

    public static boolean isTasksEnabled(Context context) {
        boolean is_tasks_enabled = true;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            is_tasks_enabled = preferences.getBoolean(KEY_TASKS_ENABLED, true);
        } catch (Exception e) {
            logError("isTasksEnabled:", "Utility", e);
            is_tasks_enabled = true;
        }
        return is_tasks_enabled;
    }

    /**
     * Turning the flag off always writes false. Turning it on counts starts in a five-minute
     * window: a start more than five minutes after the window's timestamp opens a new window
     * (count 0, timestamp now), and a start inside the window adds one to the count. A start that
     * finds more than 800 already counted returns early.
     */
    protected static void setAutoStartFlag(Context context, boolean autoStart) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (autoStart) {
                logVerbose("AutoStartFlag::" + autoStart, "Utility");
                long start_time = preferences.getLong(AUTO_START_TIME_STAMP, 0);
                int count = preferences.getInt(AUTO_START_COUNT, 0);
                if ((System.currentTimeMillis() - start_time) < AUTOSTART_EVAL_TIME) {
                    logVerbose("AutoStartFlag::within autoStartEvalTime::" + (System.currentTimeMillis() - start_time), "Utility");
                    if (count > AUTOSTART_COUNT_LIMIT) {
                        logVerbose("AutoStartFlag::flag not set::" + count, "Utility");
                        editor.putInt(AUTO_START_COUNT, 0);
                        // Returning here skips apply, so this call stores nothing and the
                        // autoStart flag keeps its earlier value.
                        return;
                    }
                    logVerbose("AutoStartFlag::restartCount::" + count, "Utility");
                    editor.putInt(AUTO_START_COUNT, (count + 1));
                } else {
                    editor.putInt(AUTO_START_COUNT, 0);
                    editor.putLong(AUTO_START_TIME_STAMP, System.currentTimeMillis());
                }
                editor.putBoolean(AUTO_START, autoStart);
            } else {
                editor.putBoolean(AUTO_START, autoStart);
            }
            editor.apply();
        } catch (Exception e) {
            logError("setAutoStartFlag:", "Utility", e);
        }
    }



    public static void setIsSharedDevice(Context context, int value) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KP_IS_SHARED_DEVICE, value);
            editor.commit();
        } catch (Exception e) {
            Utility.logError("setIsSharedDevice:", "Utility", e);
        }
    }
    /**
     * The stored premium flag. isPremiumVersion, isPaidUser and isOldUser read it.
     */
    public static void setPremiumVersion(Context context, boolean is_premium_version) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KP_PREMIUM_VERSION, is_premium_version);
            editor.apply();
        } catch (Exception e) {
            logError("setPremiumVersion:", "Utility", e);
        }
    }

    /**
     * Portrait is enough. In landscape, only a large or extra-large screen qualifies.
     */
    public static boolean isPortraitOrLargeScreen(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return isLargeScreen(context);
    }


    public static int getAgeSignalStatus(Context context) {
        int age = -1;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            age = preferences.getInt(KPKEY_AGE_SIGNAL, -1);
        } catch (Exception e) {
            logError("getAgeSignalStatus:", "Utility", e);
        }
        return age;
    }

    /**
     * Reads the kw_ lifetime first-day-discount key and answers null when none is stored.
     */
    public static String getLifetimeSubSkuOverride(Context context) {
        String sku = null;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            sku = preferences.getString(KPKEY_INAPP_LIFETIME_SUB_SKU_FDD, null);
        } catch (Exception e) {
            logError("getVendorLifetimeInAppSKU:", "Utility", e);
        }
        return sku;
    }


    public static boolean getShowPurchaseDuringOnboarding(Context context) {
        boolean show_purchase_during_onboarding= false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            show_purchase_during_onboarding = preferences.getBoolean(KEY_PURCHASE_DURING_ONBOARDING, false);
        } catch (Exception e) {
            logError("getShowPurchaseDuringOnboarding:", "Utility", e);
        }
        return show_purchase_during_onboarding;
    }


    /**
     * Uses the active NetworkInfo. A missing service, no active network or a failure all answer
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return connManager != null
                    && connManager.getActiveNetworkInfo() != null
                    && connManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            logError("isWifiOn:", "Utility", e);
        }
        return false;
    }



    public static boolean isTasksNudgeShown(Context context) {
        boolean is_tasks_nudge_shown = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            is_tasks_nudge_shown = preferences.getBoolean(KEY_TASKS_NUDGE_SHOWN, false);
        } catch (Exception e) {
            logError("isTasksNudgeShown:", "Utility", e);
        }
        return is_tasks_nudge_shown;
    }

    /**
     * Stored under auto_start_hour_2. getAutoStartHour reads it back, with -1 meaning unset.
     */
    public static void setAutoStartHour(Context context, int autoStartHour) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(AUTO_START_HOUR, autoStartHour);
            editor.apply();
        } catch (Exception e) {
            logError("setAutoStartHour:", "Utility", e);
        }
    }

    public static void setIsTrialActive(Context context, boolean isTrialActive) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(LICENSE_TRIAL_ACTIVE, isTrialActive);
            editor.commit();
        } catch (Exception e) {
            logError("setIsTrialActive:", "Utility", e);
        }
    }

    /**
     * Only applyLicenseDetails and setPurchasedSku store the product ID. The key constant ends
     * with a space, as in getProductId.
     */
    private static void setProductId(Context context, String sku) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KPKEY_INAPP_PRODUCT_ID, sku);
            editor.commit();
        } catch (Exception e) {
            logError("setProductId:", "Utility", e);
        }
    }

    /**
     * Premium users never see the free-trial offer. A failing premium check is ignored, and then
     * the stored flag decides.
     */
    public static boolean showFreeTrial(Context context) {
        boolean show_free_trial = false;
        try {
            if (isPremiumVersion(context, false)) {
                return false;
            }
        } catch (Exception e) {

        }
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            show_free_trial = preferences.getBoolean(KEY_FREE_TRIAL_SHOWN, false);
        } catch (Exception e) {
            logError("showFreeTiral:", "Utility", e);
        }
        return show_free_trial;
    }


    public static Context getAppContext() {
        return appContext;
    }


    /**
     * Falls back to the built-in suite lifetime SKU when none is stored under the kw_ key.
     */
    public static String getLifetimeSubSku(Context context) {
        String sku = "com.dalnolor.zentaza.suite.c";
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            sku = preferences.getString(KPKEY_INAPP_LIFETIME_SUB_SKU, "com.dalnolor.zentaza.suite.c");
        } catch (Exception e) {
            logError("getVendorLifetimeInAppSKU:", "Utility", e);
        }
        return sku;
    }

    public static boolean getShowPurchaseDuringOnboardingKpSuite(Context context) {
        boolean show_purchase_during_onboarding= true;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            show_purchase_during_onboarding = preferences.getBoolean(KEY_ONBOARDING_KP_SUITE, true);
        } catch (Exception e) {
            logError("getShowPurchaseDuringOnboardingKpSuite:", "Utility", e);
        }
        return show_purchase_during_onboarding;
    }


    public static boolean isFeatureDisabled() {
        return false;
    }
    /**
     * A missing key answers true and a failed read false. setTimerLockClearOnExit(Context,
     * boolean) writes the key.
     */
    protected static boolean isTimerLockClearOnExit(Context context) {
        boolean timerLockClearOnExit= false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            timerLockClearOnExit = preferences.getBoolean(KPTIMERLOCK_CLEARONEXIT, true);
        } catch (Exception e) {
            logError("isTimerLockClearOnExit:", "Utility", e);
        }
        return timerLockClearOnExit;
    }

    public static void setAutoStartMinute(Context context, int autoStartMinute) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(AUTO_START_MINUTE, autoStartMinute);
            editor.apply();
        } catch (Exception e) {
            logError("setAutoStartMinute:", "Utility", e);
        }
    }
    public static void setKpInstalled(Context context, boolean isInstalled) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KPKEY_INSTALLED, isInstalled);
            editor.commit();
        } catch (Exception e) {
            logError("setLastOnboardingStep:", "Utility", e);
        }
    }

    public static void setPromptedForAccountCreation(Context context,boolean prompted){
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            settings.edit().putBoolean(KEY_PROMPT_FOR_ACCOUNT_CREATION, prompted).apply();
        }catch(Exception e){
            logError("setPromptedForAccountCreation:", "Utility", e);
        }
    }



    /*
        Shows the license status dialog for Firebase users, otherwise opens AccountSetupActivity
     */
    public static void checkLicenseAndOpenSetup(FragmentActivity parentActivity) {

        try {
            if (parentActivity != null) {
                // A null activity does nothing. An account user sees the licence status dialog,
                // and anyone else is sent to AccountSetupActivity.
                if (Utility.isFirebaseUser(parentActivity)) {
                    LicenseStatusDialog dialogFragment = new LicenseStatusDialog();
                    dialogFragment.show(parentActivity.getSupportFragmentManager(), "LicenseStatus");
                } else {
                    Intent setupIntent = new Intent(parentActivity, AccountSetupActivity.class);
                    parentActivity.startActivity(setupIntent);
                }
            }
        } catch (Exception e) {
            logError("License update erro", "Utility", e);
        }
    }



    /**
     * Compares the stored value with localized resource strings: the comfortable label gives 0 and
     * any other stored value gives 1. There is no try block, so a failure reaches the caller.
     */
    public static int getAppIconLayoutType(Context context) {
        final String TYPE_COMFORTABLE = context.getString(R.string.app_icon_layout_comfortable);
        final String TYPE_COMPACT = context.getString(R.string.app_icon_layout_compact);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String layout_type = preferences.getString(KEY_APP_ICON_LAYOUT_TYPE, TYPE_COMFORTABLE);
        if (layout_type.equals(TYPE_COMFORTABLE)) {
            return 0;
        }
        return 1;
    }


    public static String getMonthlySubSkuOverride(Context context) {
        String sku = null;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            sku = preferences.getString(KPKEY_INAPP_MO_SUB_SKU_FDD, null);
        } catch (Exception e) {
            logError("getVendorMonthlySubInAppSKU:", "Utility", e);
        }
        return sku;
    }

    /**
     * A missing key answers true and a failed read false.
     */
    public static boolean getShowUpgradeBanner(Context context) {
        boolean show_upgrade_banner = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            show_upgrade_banner = preferences.getBoolean(SHOW_UPGRADE_BANNER, true);
        } catch (Exception e) {
            logError("getShowUpgradeBanner:", "Utility", e);
        }
        return show_upgrade_banner;
    }

    public static boolean isDefaultUserSetup(Context context) {
        boolean is_default_user_setup = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            is_default_user_setup = preferences.getBoolean(KEY_USER_SETUP_COMPLETE, false);
        } catch (Exception e) {
            logError("isDefaultUserSetup:", "Utility", e);
        }
        return is_default_user_setup;
    }



    /**
     * Memo for isLicensedCached. setTimerLockEnabledFlag fills both fields, and setImmersiveFlag
     * writes cachedFlag as well.
     */
    private static boolean hasCachedFlag = false;
    private static boolean cachedFlag = false;
    /**
     * Calls isTimerLockEnabled only until the memo is filled; after that it returns the memo.
     * setTimerLockStatus and isTimerLockEnabled keep the memo in step with storage.
     */
    public static boolean isLicensedCached(Context context) {
        if(hasCachedFlag) return cachedFlag;
        cachedFlag = isTimerLockEnabled(context);
        hasCachedFlag = true;
        return cachedFlag;
    }


    public static void setAutoStartSkipTime(Context context, long skipTime) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(AUTO_START_SKIP_TIME, skipTime);
            editor.apply();
        } catch (Exception e) {
            logError("setAutoStartMinute:", "Utility", e);
        }
    }



    public static void setKprcIntegrationEnabled(Context context, boolean enableDroid) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KPKEY_LICENCE_DROID_PLUGIN, enableDroid);
            editor.commit();
        } catch (Exception e) {
            logError("setKPRCIntegrationEnabled:", "Utility", e);
        }
    }



    /**
     * Saves the user's choice to rate with Google Play and, when given,
     * the campaign it came from.
     *
     * @param context : The activity context
     */
    public static void setRateWithGooglePlay(Context context, boolean value, String reason) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // With a reason, the flag is stored under that campaign and the reason becomes the
            // current campaign. Without one, it is stored under the current campaign. For example,
            // reason "spring" stores keyRateWithGooglePlayspring and makes "spring" the campaign.
            String campaign = reason != null ? reason : getRateWithGooglePlayCampaign(context);
            editor.putBoolean(RATE_WITH_GOOGLE + campaign, value);
            if(reason!=null)
                editor.putString(RATING_CAMPAIGN_KEY, reason);
            editor.commit();
        } catch (Exception e) {
            logError("setRateWithGooglePlay:", "Utility", e);
        }
    }

    /**
     * Premium users never see the subscription offer, and a failing premium check also answers
     * false.
     */
    public static boolean isSubscriptionShown(Context context) {
        boolean subscription_shown = false;
        try {
            if (isPremiumVersion(context, false)) {
                return false; //If user already has a premium version no need do the below check.
            }
        } catch (Exception e) {
            return false;
        }
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            subscription_shown = preferences.getBoolean(KEY_SUBSCRIPTION_SHOWN, false);
        } catch (Exception e) {
            logError("isPremiumVersion:", "Utility", e);
        }
        return subscription_shown;
    }


    /**
     * The default comes from the settings_default_app_size_i integer resource. That lookup sits
     * outside the try, so a missing resource throws to the caller.
     */
    public static int getAppIconSize(Context context) {
        int defaultAppSizeCode = context.getResources().getInteger(R.integer.settings_default_app_size_i);
        int size = defaultAppSizeCode;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            size = preferences.getInt(KEY_APP_ICON_SIZE, defaultAppSizeCode);
        } catch (Exception e) {
            logError("getGetAppIconSize:", "Utility", e);
        }
        return size;
    }


    public static String getMonthlySubSku(Context context) {
        String sku = "zentaza.suite.subscription.monthly.c";
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            sku = preferences.getString(KPKEY_INAPP_MO_SUB_SKU, "zentaza.suite.subscription.monthly.c");
        } catch (Exception e) {
            logError("getVendorMonthlySubInAppSKU:", "Utility", e);
        }
        return sku;
    }
    /**
     * Needs both the stored switch and a plugin that PluginInfo.isAvailable reports.
     */
    public static boolean isWebsitesTabShown(Context context){
        boolean show=false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            show = preferences.getBoolean(SHOW_WEBSITES_TAB_KEY, false);
        } catch (Exception e) {
            logError("getShowWebsitesTab:", "Utility", e);
            show = false;
        }
        return show && PluginInfo.isAvailable(context);
    }

    private static final String ENABLE_DEVICE_ADMIN = "enableDeviceAdmin";
    private static final String KEY_BROWSER_FILTERING_DEFAULT_APPLIED = "browserFilteringDefaultApplied";


    public static boolean isDeviceAdminEnabled(Context context) {
        boolean is_device_admin_enabled = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            is_device_admin_enabled = preferences.getBoolean(ENABLE_DEVICE_ADMIN, false);
        } catch (Exception e) {
            logError("isDeviceAdminEnabled:", "Utility", e);
        }
        return is_device_admin_enabled;
    }

    public static void setBrowserFilteringDefaultApplied(Context context, boolean applied) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putBoolean(KEY_BROWSER_FILTERING_DEFAULT_APPLIED, applied).apply();
        } catch (Exception e) {
            logError("setBrowserFilteringDefaultApplied:", "Utility", e);
        }
    }


    /**
     * Caches whether the remote-control companion package is installed. isReady and
     * notifyRemoteControlClient read this cache instead of asking the PackageManager each time.
     */
    public static void cacheRemoteControlInstalled(Context context) {
        try {
            initialized = isPackageInstalled("com.dalnolor.zentaza.remotecontrol", context);
        } catch (Exception e) {
            logError("setLicencedVersion:", "Utility", e);
            initialized = false;
        }
    }


    /**
     * The validSubscription flag, committed synchronously. isValidSubscription reads it back.
     */
    public static void setSubscriptionStatus(Context context, boolean status) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KPKEY_LICNECED_VALID_SUBSCRIPTION, status);
            editor.commit();
        } catch (Exception e) {
            logError("setSubscriptionStatus:", "Utility", e);
        }
    }


    /**
     * Reads the first column of the first row behind the provider's flag URI and parses it as a
     * boolean ("true" in any case). No row, a null cursor or any error answers false.
     */
    public static boolean readProviderFlag(Context c) {
        ContentResolver mResolver = null;
        boolean flag = false;
        try {
            mResolver = c.getContentResolver();
            Cursor cursor = mResolver.query(ProviderContract.FLAG_URI, null,
                    null, null, null);
            if (cursor.moveToNext()) {
                flag = Boolean.parseBoolean(cursor.getString(0));
            }
            cursor.close();
        }catch(Exception e){}
        return flag;
    }


    public static long getAppLaunchCount(Context context) {
        long launches = 0;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            launches = (preferences.getLong(APP_LAUNCHES_AFTER_UPGRADE_SHOW, 0));
            if(launches==0){
                launches = (preferences.getLong(APP_LAUNCH_COUNT, 0));
            }

        } catch (Exception e) {
            logError("getAppLaunchAfterUpgradeBannerShow:", "Utility", e);
        }
        return launches;
    }


    public static String getYearlySubSkuOverride(Context context) {
        String sku = null;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            sku = preferences.getString(KPKEY_INAPP_YR_SUB_SKU_FDD, null);
        } catch (Exception e) {
            logError("getVendorYearlySubInAppSKU:", "Utility", e);
        }
        return sku;
    }


    /**
     * Returns the fixed android_market name, whatever marketName holds.
     */
    public static String getMarketSource() {
        return "android_market";
    }
    private static final String DEVICE_ADMIN_LINKED = "deviceAdminLinked";

    public static boolean isDeviceAdminLinked(Context context) {
        boolean is_device_admin_linked = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            is_device_admin_linked = preferences.getBoolean(Utility.DEVICE_ADMIN_LINKED, false);
        } catch (Exception e) {
            logError("isDeviceAdminLinked:", "Utility", e);
        }
        return is_device_admin_linked;
    }

    /*
        returns true when the license/trial is expired
     */
    public static boolean isLicenseExpired(Context context) {
        try {
            // No stored end date counts as expired.
            if (Utility.getLicenseEndDate(context) == null || Utility.getLicenseEndDate(context).equalsIgnoreCase(""))
                return true;
            SimpleDateFormat simpleDateFormat;
            // End dates use yyyy-MM-dd'T'HH:mm:ss and are read in the device's default time zone.
            // A date that does not parse also lands in the catch and counts as expired.
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date date = simpleDateFormat.parse(Utility.getLicenseEndDate(context));
            Date now = new Date();
            // Expired only when now is strictly after the end, so the exact end moment still
            // counts as valid.
            if (now.after(date))
                return true;
            return false;
        } catch (Exception e) {

        }
        return true;
    }


    public static void setBrowserKey(Context context, String key) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(BROWSER_KEY, key);
            editor.apply();
        } catch (Exception e) {
            logError("setBrowserKey:", "Utility", e);
        }
    }



    /**
     * Committed synchronously. getUserId reads it, and isSubscriptionUpdateEnabled depends on it.
     */
    public static void setUserId(Context context, String userID) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KP_USER_ID, userID);
            editor.commit();
        } catch (Exception e) {
            logError("setUserID:", "Utility", e);
        }
    }



    public static void setRemoteControlWebUrl(Context context, String url) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KP_REMOTE_CONTROL_WEB_URL, url);
            editor.commit();
        } catch (Exception e) {
            logError("setRemoteControlWebUrl:", "Utility", e);
        }
    }

    /**
     * Eligible only when RatingDialog allows a prompt and neither rate event 1 nor rate event 2
     * has been saved. hasRateEvent answers true on a failed read, which also blocks the prompt.
     */
    public static boolean isRateEventEligible(Context mContext) {
        try {
            if (!RatingDialog.shouldPromptRating(mContext)) {
                return false;
            }
            if(!hasRateEvent(mContext,2)&&!hasRateEvent(mContext,1)){
                return true;
            }

        } catch (Exception e) {
            logError("getRateEventCounter:", "Utility", e);

        }
        return false;

    }



    /**
     * Returns the cachedDeviceId field and reads no preferences.
     */
    public static String getProductId() {
        return cachedDeviceId;
    }

    /**
     * Falls back to the built-in yearly suite SKU when none is stored under the kw_ key.
     */
    public static String getYearlySubSku(Context context) {
        String sku = "zentaza.suite.subscription.yearly.c";
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            sku = preferences.getString(KPKEY_INAPP_YR_SUB_SKU, "zentaza.suite.subscription.yearly.c");
        } catch (Exception e) {
            logError("getVendorYearlySubInAppSKU:", "Utility", e);
        }
        return sku;
    }

    /*
    key for start page options
     */
    private final static String START_PAGE_OPTIONS_KEY="start_page_options";

   /**
    * Stored as text, with "1" as the default. clearPremiumFeatures removes the key.
    */
   public static String getStartPageOptions(Context context) {
        String options = "1";
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            options = preferences.getString(START_PAGE_OPTIONS_KEY, "1");
        } catch (Exception e) {
            logError("displaySelectUserActivityOnStartup:", "Utility", e);
        }
        return options;
    }



    /**
     * Masks the size bits of screenLayout. Large and extra-large count; normal and small do not.
     */
    public static boolean isLargeScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);


    }


    public static boolean isTrialExpiredUser(Context context) {
        boolean isTrialUser = false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            isTrialUser = preferences.getBoolean(KPTRIAL_USER, false);
        } catch (Exception e) {
            logError("isTrialExpiredUser:", "Utility", e);
        }
        return isTrialUser;
    }
    public static void setCategoriesSetup(Context context, boolean setupComplete) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KPKEY_CATEGORIES_SETUP, setupComplete);
            editor.apply();
        } catch (Exception e) {
            logError("setCategoriesSetup:", "Utility", e);
        }
    }


    /**
     * Writes the kw_ lifetime first-day-discount key that getLifetimeSubSkuOverride and
     * getSuiteLifetimeSkuFdd read. Null or blank SKUs are ignored.
     */
    public static void setLifetimeSubSkuOverride(Context context, String sku) {
        try {
            if (sku != null && !sku.trim().isEmpty()) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(KPKEY_INAPP_LIFETIME_SUB_SKU_FDD, sku);
                editor.apply();
            }
        } catch (Exception e) {
            logError("setVendorLifetimeInAppSKU Error:", "Utility", e);
        }
    }

    public static void setRemoteControlWebViewEnabled(Context context, boolean value) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_REMOTE_CONTROL_WEB_ENABLED, value);
            editor.apply();
        } catch (Exception e) {
            logError("setRemoteControlWebViewEnabled:", "Utility", e);
        }
    }
	private static String cachedText;

	private static String cachedJson = "{}";

	private static boolean isReset = false;

	/**
	 * In-memory switch read by isBlockingEnabled and set by setBlockingEnabled. It is not stored.
	 */
	private static boolean blockingEnabled = false;

	/**
	 * True while getYearlySubscriptionSku returns a non-empty SKU. That getter has a built-in
	 * default, so the stored key need not exist.
	 */
	public static boolean hasYearlySubscription(Context c) {
		try {
			if (Utility.getYearlySubscriptionSku(c) != null
					&& !Utility.getYearlySubscriptionSku(c).isEmpty())
				return true;
		} catch (Exception e) {
			Utility.logError("showYearlySubscriptionInApp:", "Utility", e);
		}
		return false;
	}

	/**
	 * Per-app reward minutes, stored under app_reward_time_ followed by the package name; 0 when
	 * none.
	 */
	public static int getAppRewardTimeMinutes(Context c, String pkg) {
		int reward_time = 0;
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(c);
			reward_time = settings.getInt("app_reward_time_" + pkg, 0);// default
																		// is
																		// zero
																		// minutes
		} catch (Exception e) {
			Utility.logError("getAppRewardTimeMinutes:", "Utility", e);
		}
		return reward_time;
	}

	/**
	 * 1 while the service runs or the screen is off, otherwise 0. The status is also written to
	 * logcat as a warning banner.
	 */
	public static int getZentaZaStatus() {
		int active = 0;
		try {
			/*
			 * Check if the screen is off or ZentaZa service is running.
			 */
			if (ZentaZaService.isServiceRunning()
					|| ZentaZaService.isScreenOff())
				active = 1;
		} catch (Exception e) {
			Utility.logError("getZentaZaStatus:", "Utility", e);
		}
		Log.w("Utility", "===========================================");
		Log.w("Utility", "Kids Place Status: " + active);
		Log.w("Utility", "==========================================");
		return active;
	}

	/**
	 * In seconds; 5 when nothing is stored or the read fails.
	 */
	public static long getStartupDelaySeconds(Context context) {
		long result = 5; // Default 5 seconds.
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getLong("keyKpStartupDelaySeconds", 5);
		} catch (Exception e) {
			Utility.logError("getStartupDelay:", "Utility", e);
		}
		return result;
	}

	/**
	 * Is device registered
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDeviceRegistered(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("deviceRegistered", false);
		} catch (Exception e) {
			Utility.logError("getSource:", "Utility", e);
		}
		return result;
	}

	/**
	 * Was the user email saved
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUserEmailSaved(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("userEmailSaved", false);
		} catch (Exception e) {
			Utility.logError("isUserEmailSaved:", "Utility", e);
		}
		return result;
	}

	/**
	 * checkAppUsagePermission reads this switch, which defaults to true.
	 * isAppStatsPermissionNeeded turns it off after an exception.
	 */
	public static void setCheckAppUsagePermission(Context context,
												  boolean check) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("checkAppUsageAccessPermission", check);
			editor.apply();
		} catch (Exception e) {
			Utility.logError("setCheckAppUsagePermission:", "Utility", e);
		}
	}

	public static void setRemoteLocked(Context context, boolean remoteLocked) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("key_remote_locked", remoteLocked);
			editor.apply();
		} catch (Exception ex) {
			Utility.logError("setRemoteLocked:", "Utility", ex);
		}
	}

	/**
	 * Enables reporting through ReportingServiceScheduler, which does the scheduling.
	 */
	public static void startReportingService(Context context) {
		try {
			ReportingServiceScheduler.setEnabled(context, true);
		} catch (Exception e) {
			Utility.logError("startReportingService:", "Utility", e);
		}
	}

	/**
	 * The default title is the home_activityName string. A custom title stored under cutomAppTitle
	 * replaces it, and clearPremiumFeatures removes that key. A failure answers "".
	 */
	public static String getAppTitle(Context context) {
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			String title = context.getResources().getString(
					R.string.home_activityName);// Default
			title = sp.getString("cutomAppTitle", title);
			return title;
		} catch (Exception ex) {
			Utility.logError("getAppTitle:", "Utility", ex);
		}
		return "";
	}

	/**
	 * Reads the kp_ lifetime first-day-discount key that setLifetimeInAppSkuFdd writes; null when
	 * none.
	 */
	public static String getZentazaLifetimeInAppSku(Context context) {
		String subs_sku = null;
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			subs_sku = settings.getString("kp_inapp_lifetime_sub_sku_fdd",
					subs_sku);
		} catch (Exception ex) {
			Utility.logError("getBrightleafLifetimeInAppSKU:", "Utility", ex);
		}
		Utility.logVerbose("inaapp::getZentazaLifetimeInAppSKU::" + subs_sku,
				"Utility");
		return subs_sku;
	}

	/**
	 * Get the stored airplane mode setting.
	 * 
	 * @param context
	 * @return
	 */
	protected static boolean getStoredAirplaneModeSetting(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getBoolean("airplaneMode", false);
		} catch (Exception ex) {
			Utility.logError("getStoredAirplaineModeSetting:", "Utility", ex);
			return false;
		}
	}

	/**
	 * Low-RAM devices answer false. needsOverlayPermission depends on this, so those devices are
	 * never asked for the overlay permission.
	 */
	public static boolean hasEnoughRam(Context c) {
		ActivityManager am = (ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE);
		return !am.isLowRamDevice();
	}

	public static boolean isUserEmailVerified(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("userEmailVerified", false);
		} catch (Exception ex) {
			Utility.logError("isUserEmailVerified:", "Utility", ex);
		}
		return result;
	}

	/**
	 * Writes the kw_ monthly first-day-discount key that getMonthlySubSkuOverride and
	 * getSuiteMonthlySkuFdd read. Null or blank SKUs are ignored.
	 */
	public static void setMonthlySubSkuFdd(Context context,
										   String subs_sku) {
		try {
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_mo_sub_sku_fdd", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafYearlySubInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setRemoteRestricted(Context c, boolean isRestricted) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("remoteRestricted", isRestricted);
			editor.apply();
		} catch (Exception ex) {
			Utility.logError("setPremiumVersion:", "Utility", ex);
		}
	}

	public static void stopReportingService(Context context) {
		try {
			ReportingServiceScheduler.setEnabled(context, false);
		} catch (Exception e) {
			Utility.logError("stopReportingService Error: ", "Utility", e);
		}
	}

	/**
	 * Get the app title text color style
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppTitleTextColorStyle(Context context) {
		// The default is the auto style string. getTextColor compares the stored value with the
		// auto and dark resource strings.
		String default_style = context.getResources().getString(
				R.string.app_title_text_color_auto);
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getString("app_title_text_color", default_style);
		} catch (Exception ex) {
			Utility.logError("getAppTitleTextColorStyle:", "Utility", ex);
		}

		return default_style;
	}

	/**
	 * Reads kp_inapp_lifetime_sub_sku, the key setLifetimeInAppSku writes, with a built-in SKU as
	 * the default.
	 */
	public static String getZentazaLifetimeInAppSkuFdd(Context context) {
		String subs_sku = "com.brightleaf.zentaza.premium.f";
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			subs_sku = settings.getString("kp_inapp_lifetime_sub_sku",
					"com.brightleaf.zentaza.premium.f");
		} catch (Exception ex) {
			Utility.logError("getBrightleafLifetimeInAppSKU:", "Utility", ex);
		}
		Utility.logVerbose("inaapp::getZentazaLifetimeInAppSKU::" + subs_sku,
				"Utility");
		return subs_sku;
	}

	/**
	 * True when the JSON lacks autoRenewing or does not parse, so an unreadable order counts as
	 * renewing.
	 */
	public static boolean isSubAutoRenewing(String orderJson) {
		boolean autoRenewing = true;
		try {
			JSONObject json = new JSONObject(orderJson);
			autoRenewing = json.getBoolean("autoRenewing");
		} catch (Exception e) {
			Utility.logError("error parsing sub json", "Utility");
		}
		return autoRenewing;
	}

	public static boolean canDrawOverlays(Context context) {
		return Settings.canDrawOverlays(context);
	}

	protected static boolean isBlockingEnabled() {
		return blockingEnabled;
	}

	public static void setBlockingEnabled(boolean enabled) {
		blockingEnabled = enabled;
	}

	/**
	 * Writes the kw_ monthly key that getMonthlySubSku and calculateExpiryDate read. Null or blank
	 * SKUs are ignored.
	 */
	public static void setMonthlySubSku(Context context,
										String subs_sku) {
		try {
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_mo_sub_sku", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafYearlySubInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setRemoteShowBanner(Context c, boolean isVisible) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("remoteShowBanner", isVisible);
			editor.apply();
		} catch (Exception ex) {
			Utility.logError("setRemoteRestricted:", "Utility", ex);
		}
	}

	/**
	 * Sends the event to analytics and then lets RatingPrompter see it. While analytics is not set
	 * up, nothing is sent, not even to RatingPrompter.
	 */
	public static void logEventBundle(String eventName, Bundle eventBundle) {
		try {
			if (KidsLauncher.getAnalytics() != null) {
				KidsLauncher.getAnalytics().logEvent(eventName, eventBundle);
				RatingPrompter.onAnalyticsEvent(eventName, eventBundle);
			}
		} catch (Exception e) {
			Utility.logError("trackEvents", "Utility", e);
		}
	}

	/**
	 * Starts from PIN, or from PIN with fingerprint when biometric_auth is on, and uses that as
	 * the default for the stored mode. The stored int is then mapped back to a mode, and an
	 * unknown int keeps the default.
	 */
	public static AuthenticationMode getAuthenticationMode(Context context) {
		AuthenticationMode mode = AuthenticationMode.PIN;
		try {
			if (isBiometricAuthEnabled(context)) {
				mode = AuthenticationMode.PIN_AND_FINGERPRINT;
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			int mode_int = sp.getInt("authentication_mode", mode.getValue());
			for (AuthenticationMode m : AuthenticationMode.values()) {
				if (m.getValue() == mode_int) {
					mode = m;
				}
			}
			if (mode == AuthenticationMode.PIN_AND_FINGERPRINT) {
				// canAuthenticate returns 0 (BIOMETRIC_SUCCESS) only when weak biometrics can be
				// used. Any other answer downgrades the mode to PIN and stores it, so the next
				// read returns PIN without asking the BiometricManager again.
				if (androidx.biometric.BiometricManager.from(context).canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK) != 0) {
					mode = AuthenticationMode.PIN;
					// Save the mode.
					setAuthenticationMode(context, mode);
				}
			}
		} catch (Exception e) {
			Utility.logError("getAuthenticationMode:", "Utility", e);
		}
		return mode;
	}

	public static String getDeviceLanguage() {
		try {
			return Locale.getDefault().getLanguage();
		} catch (Exception e) {

		}
		return "en";
	}

	/**
	 * The auto style takes its color from the launcher color scheme. Dark uses AppTheme's
	 * textColorPrimary, and any other style uses textColorPrimaryInverse. Opaque black is the
	 * fallback for a missing attribute and for any failure.
	 */
	public static int getTextColor(Context context, AppColorScheme scheme) {
		int textColor = 0xFF000000;
		try {
			Resources resources = context.getResources();
			String textColorStyle = getAppTitleTextColorStyle(context);
			if (textColorStyle.equals(resources
					.getString(R.string.app_title_text_color_auto))) {
				textColor = scheme.getTextColor();
			} else {
				int attr = textColorStyle.equals(resources
						.getString(R.string.app_title_text_color_dark)) ? android.R.attr.textColorPrimary
						: android.R.attr.textColorPrimaryInverse;

				TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme,
						new int[] { attr });
				textColor = a.getColor(0, 0xFF000000);
				// The TypedArray is recycled right after the read, as the framework requires for
				// styled attributes.
				a.recycle();
			}
		} catch (Exception e) {
			Utility.logError("getTextCOlor", "Utility", e);
		}
		return textColor;
	}

	/**
	 * Do we need to ask for permission to draw over other apps
	 * 
	 * @param context
	 * @return
	 */
	public static boolean needsOverlayPermission(Context context) {
		// Asks only on devices that are not low-RAM and cannot yet draw overlays.
		return hasEnoughRam(context) && !canDrawOverlays(context);
	}

	public static boolean isValidSubscription(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("validSubscription", false);
		} catch (Exception ex) {
			Utility.logError("isValidSubscription:", "Utility", ex);
		}
		return result;
	}

	/**
	 * Committed under the same key that getDefaultTrialDays reads, which defaults to 7.
	 */
	public static void setDefaultTrialDays(Context context, long trialDays) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("keyDefaultTriaDays", trialDays);
			editor.commit();
		} catch (Exception ex) {
			Utility.logError("setDefaultTrialDays:", "Utility", ex);
		}
	}

	/**
	 * Writes the kw_ yearly first-day-discount key that getYearlySubSkuOverride and
	 * getSuiteYearlySkuFdd read. Null or blank SKUs are ignored.
	 */
	public static void setYearlySubSkuFdd(Context context,
										  String subs_sku) {
		try {
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_yr_sub_sku_fdd", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafYearlySubInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setReportedTime(Context context, long time) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("time_reported", time);
			editor.apply();
		} catch (Exception e) {
			Utility.logError("setReportedTime:", "Utility", e);
		}
	}

	/**
	 * Wraps the single value in a one-element array for trackEventWithValues.
	 */
	public static void trackEvent(String eventName, String optValue) {
		try {
			trackEventWithValues(eventName, new String[] { optValue });
		} catch (Exception e) {
			logError("trackEvents", "Utility");
		}
	}

	public static int getAutoApproveLastSeq(Context context) {
		int defaultValue = -1;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			defaultValue = mPrefs.getInt("keyAutoApproveLastSeq", -1);
		} catch (Exception ex) {
			Utility.logError("getAutoApproveLastSeq:", "Utility", ex);
		}
		return defaultValue;
	}

	/**
	 * Finds the package of the most recent usage event. On SDK 21 or lower, without the stored
	 * usage-permission flag, it answers null without querying.
	 */
	public static String getLastActivePackage(Context context) {
		String active = null;
		if (GlobalDataHolder.sdkVersion <= 21) {
			if (hasAppUsagePermission(context) == false)
				return null;
		}

		try {
			List<UsageEvents.Event> events = UsageStatsHelper.getUsageEvents(context);
			if (events.size() > 0) {
				// Sorts newest first by timestamp, so element 0 is the latest event.
				Collections.sort(events, new Comparator<UsageEvents.Event>() {
					@Override
					public int compare(UsageEvents.Event events, UsageEvents.Event events2) {
						if (events.getTimeStamp() < events2
								.getTimeStamp()) {
							return 1;
						}
						if (events.getTimeStamp() > events2
								.getTimeStamp()) {
							return -1;
						}
						return 0;
					}
				});
				active = events.get(0).getPackageName();
				events.clear();
			} else {
				// With no events, it falls back to the package that GlobalDataHolder last recorded
				// and logs that.
				active = GlobalDataHolder.getCurrentPackage();
				logError("Usage stats returned empty, returning active as "
						+ GlobalDataHolder.getCurrentPackage(), "Utility");
			}
		} catch (Exception ex) {
			// A failure is reported, and whatever active holds at that point is returned, null if
			// nothing was found yet.
			reportException("getLastActivePackage", "Utility", ex, true);
		}
		return active;
	}

	public static Drawable getLetterIcon(Context context, String label) {
		String title = "!";
		try {
			String lblLC = label.toLowerCase();
			if (lblLC.contains("http") || lblLC.contains("https")) {
				URL url = new URL(lblLC);
				lblLC = url.getHost();
				logVerbose("Host: " + lblLC, "StartPageGridAdapter");
				if (lblLC.startsWith("www.")) {
					lblLC = lblLC.substring(4);
				}
				logVerbose("Title: " + lblLC, "StartPageGridAdapter");
			} else {
				if (lblLC.startsWith("www.")) {
					lblLC = lblLC.substring(4);
				}
			}
			if (lblLC.length() > 0) {
				// First letter in upper case.
				title = String.valueOf(lblLC.toUpperCase().charAt(0));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return LetterIconFactory.getInstance().create(title, 0xFFC0C0C0);
	}

	/**
	 * Gate for logError's output: off unless the logging setting is on.
	 */
	public static boolean isErrorLoggingEnabled(Context c) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			result = mPrefs.getBoolean("logging", false);
		} catch (Exception ex) {
			Utility.logError("isErrorLoggingEnabled", "Utility", ex);
		}
		return result;
	}

	protected static boolean isVolumeControlLocked(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getBoolean("lockVolumeControl", false);
		} catch (Exception ex) {
			Utility.logError("isVolumeControlLocked:", "Utility", ex);
			return false;
		}
	}

	public static void setDefaultUserSetup(Context context, boolean didIt) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("default_user_setup", didIt);
			editor.apply();
		} catch (Exception se) {
			Utility.logError("setDefaultUserSetup:", "Utility", se);
		}
	}

	public static void setYearlySubSku(Context context,
									   String subs_sku) {
		try {
			if (subs_sku != null && !subs_sku.trim().isEmpty()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("kw_inapp_yr_sub_sku", subs_sku);
				editor.apply();
			}
		} catch (Exception ex) {
			Utility.logError("setBrightleafYearlySubInAppSKU Error:", "Utility", ex);
		}
	}

	public static void setSchedulerMigrated(Context context, boolean migrated) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("scheduler_migrated", migrated);
			editor.apply();
		} catch (Exception e) {
			Utility.logError("setSchedulerMigrated:", "Utility", e);
		}
	}

	/**
	 * Copies each map entry into the bundle as a string. A null or empty map sends the event
	 * without parameters, and nothing is sent while analytics is not set up.
	 */
	public static void trackEventWithParams(String eventName,
											Map<String, String> params) {
		try {
			if (KidsLauncher.getAnalytics() != null) {
				Bundle bundle = new Bundle();
				if (params != null && params.isEmpty() == false) {
					for (String key : params.keySet()) {
						bundle.putString(key, params.get(key));
					}
				}
				logEventBundle(eventName, bundle);
			}
		} catch (Exception e) {
			logError("trackEvents", "Utility");
		}
	}

	/**
	 * Purchase state 0 gets ten years from now. Otherwise, monthly SKUs (kp_ or kw_ key) add one
	 * month and yearly SKUs add one year, and an unknown SKU returns now. Outside state 0, subsId
	 * must not be null, since it is compared without a try.
	 */
	public static Date calculateExpiryDate(int purchaseState, String subsId,
			Context c) {
		Calendar cal = Calendar.getInstance();

		if (purchaseState == 0) {
			cal.add(Calendar.YEAR, 10);
		} else {
			if (subsId
					.equalsIgnoreCase(Utility.getMonthlySubscriptionSku(c))
					|| subsId.equalsIgnoreCase(Utility.getMonthlySubSku(c))) {
				cal.add(Calendar.MONTH, 1);
			} else if (subsId.equalsIgnoreCase(Utility
					.getYearlySubscriptionSku(c))
					|| subsId.equalsIgnoreCase(Utility.getYearlySubSku(c))) {
				cal.add(Calendar.YEAR, 1);
			}

		}

		return cal.getTime();
	}

	public static boolean isFirebaseUser(Context context) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			result = mPrefs.getBoolean("userIsFirebase", false);
		} catch (Exception e) {
			Utility.logError("isFirebaseUser:", "Utility", e);
		}
		return result;
	}

	/**
	 * True while no wallpaper URI has ever been stored, even though getWallpaperUri then returns
	 * the default URI.
	 */
	public static boolean hasNoWallpaper(Context context) {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return !mPrefs.contains("wallpaperUriv2");
	}

	/**
	 * Save the default whitelist json.
	 * 
	 * @param context
	 */
	public static void setDefaultWhitelistJson(Context context,
											   String jsonWhitelist) {
		try {
			// Compared, ignoring case, with the stored list or DeepLinkRouter's default. An equal
			// list changes nothing, so whiteListedAppUpdated is reset only when the list really
			// changes.
			if (jsonWhitelist.equalsIgnoreCase(getWhiteListJson(context)) == false) {
				// This is a different JSON, so mark the whitelisted apps as
				// not updated.
				setWhiteListedAppsUpdated(context, false);
				SharedPreferences policy_sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = policy_sp.edit();
				editor.putString("whitelist_json", jsonWhitelist);
				editor.commit();
			}
		} catch (Exception e) {
			Utility.logError("setDefaultWhitelistJSON:", "Utility", e);
		}
	}

	/**
	 * Sets the blocked flag that isInitialized answers from. getLockMilliseconds also sets it when
	 * a lock time is stored.
	 */
	protected static void setRestrictionActive(boolean active) {
		Utility.blocked = active;
	}

	public static void setServerResponseCode(Context context, String code) {
		try {
			SharedPreferences policy_sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = policy_sp.edit();
			editor.putString("serverResponseCode", code);
			editor.apply();
		} catch (Exception e) {
			Utility.logError("setServerResponseCode:", "Utility", e);
		}
	}

	/**
	 * The values go under "value" as a string array. Null or empty values send the event without
	 * that parameter.
	 */
	public static void trackEventWithValues(String eventName, String values[]) {
		try {
			if (KidsLauncher.getAnalytics() != null) {
				Bundle bundle = new Bundle();
				if (values != null && values.length > 0)
					bundle.putStringArray("value", values);
				logEventBundle(eventName, bundle);
			}
		} catch (Exception e) {
			logError("trackEvents", "Utility");
		}
	}

	public static int getAutoStartHour(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getInt("auto_start_hour_2", -1);
		} catch (Exception e) {
			Utility.logError("getAutoStartHour:", "Utility", e);
		}
		return -1;
	}

	/**
	 * -1 while no onboarding step is stored. setOnboardingStep writes the step.
	 */
	public static int getLastOnboardingStep(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getInt("onboardingStep_v2", -1);
		} catch (Exception e) {
			Utility.logError("getLastOnboardingStep:", "Utility", e);
		}
		return -1;
	}

	public static String getTimeZoneId(Context context) {
		try {
			return TimeZone.getDefault().getID();
		} catch (Exception ex) {

		}
		return "America/New_York";

	}

	public static boolean isFirstExperienceFeedbackPending(Context c) {
		boolean result = false;
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			result = mPrefs.getBoolean("keyFirstExpFeedbackPending",
					false);
		} catch (Exception e) {
			Utility.logError("isFirstExperienceFeedbackPending:", "Utility", e);
		}
		return result;
	}

	/**
	 * Needs both the WebView system feature and a CookieManager instance. Any exception answers
	 * false.
	 */
	public static boolean hasWebView(Context c) {
		try {
			if (c.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_WEBVIEW)) {
				if (CookieManager.getInstance() != null) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	public static void setDeprecationPage(Context context, String page) {
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("deprecation_page", page);
			editor.apply();
		} catch (Exception ex) {
			Utility.logError("setDeprecationPage Error:", "Utility", ex);
		}
	}

	/**
	 * Sets the isReset field. setTimerLockClearOnExit(boolean, Context) calls this with its timer
	 * flag.
	 */
	public static void setPendingSync(boolean needed) {
		Utility.isReset = needed;
	}

	/**
	 * Applies one setting, sent at install, according to its declared type. string and secure
	 * store the value unless it is null. bool stores true for "1" and false for "0" and ignores
	 * any other value. int parses the value, and a non-number throws before apply, so nothing is
	 * stored.
	 */
	public static void applyInstallSetting(Context context, Setting setInfo) {
		try {
			boolean commit = false;
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			if (setInfo.getType().equalsIgnoreCase("string")
					|| setInfo.getType().equalsIgnoreCase("secure")) {
				if (setInfo.getValue() != null) {
					editor.putString(setInfo.getKey(), setInfo.getValue());
					commit = true;
				}
			} else if (setInfo.getType().equalsIgnoreCase("bool")) {
				// For example, "0" sets remove and stores false, "1" sets both and stores true,
				// and "yes" sets neither, so the key is left alone.
				boolean remove = setInfo.getValue().equals("0");
				boolean bfalse = setInfo.getValue().equals("1");
				if (bfalse)
					remove = true;
				if (remove) {
					editor.putBoolean(setInfo.getKey(), bfalse);
					commit = true;
				}

			} else if (setInfo.getType().equalsIgnoreCase("int")) {
				editor.putInt(setInfo.getKey(), Integer.parseInt(setInfo.getValue()));
				commit = true;
			}
			if (commit) {
				editor.apply();
			}
		} catch (Exception e) {
			Utility.logError("setInstallReported:", "Utility", e);
		}
	}

	/**
	 * Same as logMessageWithContext with no context: the message becomes an analytics event name.
	 */
	public static void logMessage(String message) {
		logMessageWithContext(message, null);
	}

	public static int getAutoStartMinute(Context context) {
		try {
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return mPrefs.getInt("auto_start_minute_2", -1);
		} catch (Exception e) {
			Utility.logError("setAutoStartMinute:", "Utility", e);
		}
		return -1;
	}
    /**
     * Cached lock time; -1 means not read yet. getLockMilliseconds and setLockTime fill it.
     */
    private static long lockSetTime = -1;
    /**
     * Cached used time of the timer lock in milliseconds; -1 means not read yet. getLockUsedTime
     * fills it, and saveTimeUsage and prepareTimerLock overwrite it.
     */
    private static long cachedLong = -1;
    /**
     * Start mark of the current usage interval in milliseconds. 0 means none, which
     * updateLockUsedTime replaces with now.
     */
    private static long cachedTime = 0;
    /**
     * Set by setJsonCache and returned by getEmptyJson. It starts as an empty JSON object.
     */
    private static String emptyJson = "{}";

    /**
     * Time stamped with the last PIN failure count; 0 when none. allowPinEntry measures the
     * lockout from it.
     */
    public static long getPinFailedTime(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getLong("pinFailedTime", 0l);
        } catch (Exception e) {
            logError("setPinFailedCounter:" , "Utility", e);
        }
        return 0l;
    }

    /**
     * Asks the reporting server for a token for the stored email; with no email it answers null
     * without a request. On success, the token in result.ak replaces authToken. An error whose
     * message mentions token marks the account as needing a new sign-in. In every other case the
     * previous authToken is returned unchanged.
     */
    public static String fetchToken(Context c) {

        try {
            if (TextUtils.isEmpty(getUserEmail(c))) return null;
            ReportingClient rc = new ReportingClient(c);
            JsonObject response = rc.requestToken(getUserEmail(c), "");
            if (response != null && !response.isJsonNull()) {
                if(response.get("result") != null && !response.get("result").isJsonNull()) {
                    JsonObject result = response.getAsJsonObject("result");
                    if(result != null && !result.isJsonNull()) {
                        authToken = result.get("ak").getAsString();
                    } else {
                        logError("getTokenFromServer: key was null", "Utility");
                    }
                } else if (response.get("error") != null && !response.get("error").isJsonNull()) {
                    try {
                        if (response.getAsJsonObject("error").getAsJsonPrimitive("message").getAsString().contains("token")) {
                            KPFirebaseUser.setRequiresFirebaseSignIn((Application) c.getApplicationContext());
                        }
                    } catch (Exception e) {
                        logError("exception during error handling", "Utility", e);
                    }
                }  else {
                    logError("getTokenFromServer: key was null", "Utility");
                }
            } else {
                logError("getTokenFromServer: response null", "Utility");
            }
        } catch (Exception e) {
            logError("getTokenFromServer:", "Utility", e);
        }
        return authToken;

    }

    /**
     * Defaults to true for a missing key and on failure. setFirstTime writes it.
     */
    public static boolean isFirstTime(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("firstTime", true);
        } catch (Exception e) {
            logError("getKPSBToken:", "Utility", e);
        }
        return true;
    }

    /**
     * Only Wi-Fi counts, and only when connected. A missing Wi-Fi NetworkInfo throws inside the
     * try and answers false.
     */
    public static boolean isWifiConnected(Context c) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                return true;
            }
        } catch (Exception e) {
            logError("isWifiOn:", "Utility", e);
        }
        return false;
    }

    /**
     * Returns the requested value whether or not the write succeeded.
     */
    public static boolean setDeviceAdminEnabled(Context c, boolean enable) {
        try {
            PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("enableDeviceAdmin", enable).apply();
            return enable;
        } catch (Exception e) {
            logError("setDeviceAdminEnabled:", "Utility", e);
        }
        return enable;
    }


    /**
     * Writes timerLockEnabled and copies the flag into isReset through setPendingSync. The
     * overload taking (Context, boolean) writes timerLockClearOnExit instead.
     */
    public static void setTimerLockClearOnExit(boolean timerFlag, Context c) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("timerLockEnabled", timerFlag);
            editor.apply();
            setPendingSync(timerFlag);
        } catch (Exception e) {
            logError("setTimerLockClearOnExit:", "Utility", e);
        }
    }


    public static void setShowAdsOnTrialExpiry(final Context context, boolean value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyShowAdsOnTrialExpiry", value).apply();
        } catch (Exception e) {
            logError("setShowAdsOnTrialExpiry:", "Utility", e);
        }
    }



    /**
     * sanitizeName strips everything but letters and digits from the message to form the event
     * name, and the value is a single empty string.
     */
    public static void logMessageWithContext(String s, Context c) {
        try {
            trackEventWithValues(sanitizeName(s),  new String[] {""});
        } catch (Exception e) {
            logError("trackThings", "Utility");
        }
    }


    /**
     * -1 while no skip time is stored.
     */
    public static long getAutoStartSkipTime(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getLong("auto_start_skip_time", -1);
        } catch (Exception e) {
            logError("setAutoStartMinute:", "Utility", e);
        }
        return -1;
    }


    /**
     * Defaults to now, so a missing last-used date reads as used now. updateLastUsedDate relies on
     * this.
     */
    protected static long getLastUsedDate(Context c) {
        long currentDate = System.currentTimeMillis();
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getLong("lastUsedDateValue", currentDate);
        } catch (Exception e) {
            logError("getLastUsedDate:", "Utility", e);
        }
        return currentDate;
    }

    public static int getUsageCounter(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getInt("usageCounter", 0);
        } catch (Exception e) {
            logError("getUsageCounter:", "Utility", e);
        }
        return 0;
    }

    public static boolean isForceUpgrade(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("keyForceUpgrade", false);
        } catch (Exception e) {
            logError("isForceUpgrade:", "Utility", e);
        }
        return false;
    }

    public static boolean isKprcIntegrated(Context context){
        com.dalnolor.integrations.KpRcIntegration pinLockIntegration = IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
        // False when no KPRC integration is registered, as well as when it is not set up.
        if(pinLockIntegration != null && pinLockIntegration.isInstalled(context)){
            return true;
        } else {
            return false;
        }
    }

    public static void setDeviceAdminLinked(Context c, boolean isAdminLinked) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("deviceAdminLinked", isAdminLinked);
            editor.apply();
        } catch (Exception e) {
            logError("setDeviceAdminLinked:", "Utility", e);
        }
    }

    /**
     * Writes the kp_ lifetime first-day-discount key that getZentazaLifetimeInAppSku reads. Null
     * or blank SKUs are ignored.
     */
    public static void setLifetimeInAppSkuFdd(Context c, String sku) {
        try {
            if (sku == null || sku.trim().isEmpty()) return;
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
            e.putString("kp_inapp_lifetime_sub_sku_fdd", sku);
            e.apply();
            logVerbose("inaapp::setZentazaLifetimeInAppSKU::" + sku, "Utility");
        } catch (Exception e) {
            logError("setDalnolorLifetimeInAppSKU Error:", "Utility", e);
        }
    }

    public static void setShowFreeTrial(Context c, boolean flag) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
            editor.putBoolean("kp_show_free_trial", flag);
            editor.apply();
        } catch (Exception e) {
            logError("setShowFreeTrial:", "Utility", e);
        }
    }


    /**
     * Clears only the stored lock flag. The lock activity itself is switched by
     * setGrownUpModeEnabled and the lock handlers.
     */
    public static void unlockHomeButton(Context context) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("homeButtonLocked", false);
            editor.apply();
        } catch (Exception e) {
            logError("unLockHomeButton:", "Utility", e);
        }
    }

    /**
     * Falls back to a built-in key when none is stored. A failed read answers "" instead.
     */
    public static String getBrowserKey(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getString("kp_browser_key", "9358");
        } catch (Exception e) {
            logError("getBrowserKey:", "Utility", e);
        }
        return "";
    }

    public static Long getLastUserId(Context c) {
        Long id = Long.valueOf(0);
        try {
            id = PreferenceManager.getDefaultSharedPreferences(c).getLong("last_user_id", 0L);
        } catch (Exception e) {
            logError("getLastUserId:", "Utility", e);
        }
        return id;
    }

    /**
     * The email is kept in PreferenceStore, not in the default preferences; "" when none.
     * fetchToken and getFirebaseUserEmail use it.
     */
    public static String getUserEmail(Context c) {
        try {
            return new PreferenceStore(c).getString("userEmail", "");
        } catch (Exception e) {
            logError("getUserEmail:", "Utility", e);
        }
        return "";
    }


    /**
     * Never targets this app's own package. killBackgroundProcesses acts only on the package's
     * background processes.
     */
    public static void killApp(Context c, ActivityManager activityManager, String packageName) {
        try {
            if (packageName != null && activityManager != null && !packageName.equals(c.getPackageName())) {
                activityManager.killBackgroundProcesses(packageName);
            }
        } catch (Exception e) {
            logError("killApp:", "Utility", e);
        }
    }

    /**
     * Stores into emptyJson, which getEmptyJson returns.
     */
    public static void setJsonCache(String json) {
        emptyJson = json;
    }

    /**
     * Writes the kp_ lifetime key that getZentazaLifetimeInAppSkuFdd reads. Null or blank SKUs are
     * ignored.
     */
    public static void setLifetimeInAppSku(Context c, String sku) {
        try {
            if (sku == null || sku.trim().isEmpty()) return;
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
            e.putString("kp_inapp_lifetime_sub_sku", sku);
            e.apply();
            logVerbose("inaapp::setZentazaLifetimeInAppSKU::" + sku, "Utility");
        } catch (Exception e) {
            logError("setDalnolorLifetimeInAppSKU Error:", "Utility", e);
        }
    }

    /**
     * Sets whether grown-up mode is shown on exit.
     */
    public static void setShowGrownUpModeOnExit(Context c, boolean flag) {
        // Committed synchronously. getShowGrownUpModeOnExit then reads this value instead of
        // seeding it.
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("key_grownUpModeOnExit_v2", flag);
            editor.commit();
        } catch (Exception e) {
            logError("setShowGrownUpModeOnExit:", "Utility", e);
        }
    }


    protected static void updateAirplaneMode(Context context, int airPlaneMode) {
        try {
            // Only acts when GlobalDataHolder.sdkVersion is below 17. From API 17 the setting lives in
            // Settings.Global and ordinary apps cannot write it, so on newer devices this method
            // does nothing.
            if (GlobalDataHolder.sdkVersion < 17) {
                // update system settings
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, airPlaneMode);

                // update apps
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                // The broadcast's state extra mirrors the new value: 1 sends true and any other
                // value sends false.
                if (airPlaneMode == 1) {
                    intent.putExtra("state", true);
                } else {
                    intent.putExtra("state", false);

                }

                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            logError("updateAirplaneMode:", "Utility", e);
        }
    }



    /**
     * Collects every package that can open an http or https address. MATCH_ALL is passed so that
     * the query is not limited to default handlers.
     */
    public static Set<String> getBrowserPackages(PackageManager pm) {
        Set<String> browserPackages = new HashSet<String>();
        try {
            String[] possibleDeepLinks = {"http://www.example.com",
                    "https://www.example.com"};

            for (String s : possibleDeepLinks) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));

                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(browserIntent,
                        PackageManager.MATCH_ALL);

                for (ResolveInfo resolveInfo : resolveInfos) {
                    browserPackages.add(resolveInfo.activityInfo.packageName);
                }


            }
        } catch (Exception e) {
        }

        // Add the kid-safe browser explicitly.
        browserPackages.add("com.dalnolor.kidsafebrowser");
        return browserPackages;
    }



    /**
     * Locale.toString with every character outside letters, digits and -_.~% removed. For example,
     * sr_RS_#Latn becomes sr_RS_Latn, and en_US stays as it is.
     */
    public static String getLocale() {
        String locale = "en-US";
        try {
            locale = Locale.getDefault().toString();
            locale = locale.replaceAll("[^a-zA-Z0-9-_.~%]", "");
        } catch (Exception e) {
        }
        return locale;
    }

    /**
     * The versionCode of the fixed package, as text, or null when the package is not found.
     */
    public static String getAppVersionCode(Context c) {
        PackageInfo pinfo;
        try {
            pinfo = c.getPackageManager().getPackageInfo(
                    "com.dalnolor.zentaza", PackageManager.GET_META_DATA);
            if (pinfo != null) {
                return "" + pinfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * A missing key answers true and a failed read false.
     */
    public static boolean isGrownUpModeEnabled(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("keyGrownUpModeEnabled", true);
        } catch (Exception e) {
            logError("isGrownUpModeEnabled:", "Utility", e);
        }
        return false;
    }

    /**
     * Whether an exit keeps the process and only resets the cached values; unset, an exit ends the
     * process.
     */
    public static boolean keepProcessOnExit(Context c) {
        // Off unless stored, and a failed read also answers false.
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("keepProcessOnExit", false);
        } catch (Exception e) {
            logError("keepProcessOnExit:", "Utility", e);
        }
        return false;
    }

    /**
     * Kills this app's background processes and then its own process, so nothing placed after this
     * call runs.
     */
    public static void killAllProcesses(Context c) {
        try {
            final ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                logVerbose("onDestory:killingProcess", "Utility");
                am.killBackgroundProcesses(c.getPackageName());
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception an) {
            an.printStackTrace();
        }
    }

    /**
     * The device ID is kept in PreferenceStore under kw_device_id.
     */
    public static void setDeviceId(Context context, String deviceId) {
        try {
            new PreferenceStore(context).putString("kw_device_id", deviceId);
        } catch (Exception e) {
            logError("setDeviceId:", "Utility", e);
        }
    }

    public static void setProfileName(Context context, String requestedName) {
        StoryLanguageResolver.setProfileName(context, requestedName);
    }

    /**
     * Sets whether the Launcher Selection Help tip should be shown or not.
     */
    public static void setShowLauncherHelp(Context c, boolean isSet) {
        // Committed synchronously.
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("SHOW_LAUNCHER_HELP", isSet);
            editor.commit();
        } catch (Exception e) {
            logError("setShowLauncherHelp:", "Utility", e);
        }
    }

    /**
     * Forwards the push tag only when the launcher has a tag sender.
     */
    public static void sendOneSignalTag(String key, String value) {
        try {
            if (KidsLauncher.getPushTagSender() != null) {
                KidsLauncher.getPushTagSender().sendTag(key, value);
            }
        } catch (Exception e) {
            logError("sendOneSignalTag:", "Utility", e);
        }
    }

    /**
     * Stored as text and parsed. The default is appVersionId ("2"), and a non-numeric value
     * answers 2.
     */
    public static int getCategoryMode(Context context) {
        try {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CATEGORY_MODE", Utility.appVersionId));
        } catch (Exception e) {
            logError("getCategoryMode:", "Utility", e);
        }
        return 2;
    }

    protected static long getLockUsedStart() {
        return cachedTime;
    }

    /**
     * Reads productId from the stored order JSON. No JSON, invalid JSON or a missing productId
     * answers null, because getString throws for a missing key.
     */
    public static String getProductId2(Context context) {
        try {
            JSONObject lastKnownInAppSuccessJson = new JSONObject(getInAppOrderJson(context));
            if (lastKnownInAppSuccessJson.getString("productId") != null) {
                return lastKnownInAppSuccessJson.getString("productId");
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isHomeButtonLocked(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("homeButtonLocked", false);
        } catch (Exception e) {
            logError("isHomeButtonLocked:", "Utility", e);
        }
        return false;
    }

    /**
     * Shows the toast and then enables the lock. handleHomeBtnLockSettingChange posts it to the
     * main thread, because Toast needs a Looper.
     */
    private void onHomeButtonLockEnabled(Context context) {
        try {
            Toast.makeText(context.getApplicationContext(), R.string.lockEnableMsg, Toast.LENGTH_SHORT).show();
            enableChildLock(context.getApplicationContext());
        } catch (Exception e) {
            logError("handleHomeBtnLockSettingChange ", "Utility", e);
        }
    }


    public static void setDeviceRegistered(Context context, boolean flag) {

        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("deviceRegistered", flag);
            editor.commit();
        } catch (Exception e) {
            logError("setDeviceId:", "Utility", e);
        }
    }


    public static void setProfileNameValue(Context context, String name, String requestedName) {

        StoryLanguageResolver.setProfileNameValue(context, name, requestedName);
    }

    /**
     * Sets whether the new account dialog during onboarding should be shown, or not.
     */
    public static void setShowNewAccountOnboarding(Context context, boolean isEnabled) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("keyShowNewAccountOnboarding", isEnabled);
            editor.apply();
        } catch (Exception e) {
            logError("setShowNewAccountDuringOnboarding:", "Utility", e);
        }
    }


    /**
     * Adds the time since the start mark to the stored used time and moves the mark to now. For
     * example, 60000 ms used and a 10-second-old mark give lockElapsed 70000 and a fresh mark. The
     * result stays in lockElapsed until saveTimeUsage stores it.
     */
    protected static void updateLockUsedTime(Context context) {
        logVerbose("updateLockUsedTime called", "Utility");

        // Without a mark, the interval comes out as 0, so the first call only starts the counting.
        if (getLockUsedStart() == 0) {
            setCachedTime(System.currentTimeMillis());
        }

        long time = System.currentTimeMillis() - getLockUsedStart();
        setLockElapsed(getLockUsedTime(context) + time);
        setCachedTime(System.currentTimeMillis());
    }

    public static int getCategoryRewardTimeMinutes(Context context, String category) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("category_reward_time_" + category, 0);
        } catch (Exception e) {
            logError("getCategoryRewardTimeMinutes:", "Utility", e);
        }
        return 0;
    }

    /**
     * Read once and cached. A stored time above 0 also sets the restriction flag. A value of 0 is
     * cached too, so later calls skip the read until setLockTime changes it.
     */
    public static long getLockMilliseconds(Context context) {
        if (lockSetTime == -1) {
            try {
                lockSetTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("lockSetTime", 0);
                if (lockSetTime > 0) {
                    setRestrictionActive(true);
                }
            } catch (Exception e) {
                logError("getLockMilliseconds:", "Utility", e);
            }
        }
        return lockSetTime;
    }

    public static String getWallpaperCategory(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("wallpaperCategory", "zentaza.wallpaper.classic");
        } catch (Exception e) {
            logError("getWallpaperCategory:", "Utility", e);
        }
        return "zentaza.wallpaper.classic";
    }

    public static boolean isInAppSubscriptionNotificationFailed(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inAppSubscriptionNotificationFailed", false);
        } catch (Exception e) {
            logError("isInAppSubscriptionNotificationFailed:", "Utility", e);
        }
        return false;
    }

    private void onHomeButtonLockDisabled(Context context) {
        try {
            Toast.makeText(context.getApplicationContext(), R.string.lockDisableMsg, Toast.LENGTH_SHORT).show();
            disableLock(context);
        } catch (Exception e) {
            logError("handleHomeBtnLockSettingChange ", "Utility", e);
        }
    }


    public static void setDeviceUserAgeRange(Context c, int ageRange) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("deviceUserAgeRange", ageRange);
            editor.commit();
        } catch (Exception e) {
            logError("setDeviceUserAgeRange:", "Utility", e);
        }
    }

    public static void setProfileFlag(Context context, boolean flag) {
        StoryLanguageResolver.setProfileFlag(context, flag);
    }

    public static void setShowPurchaseDuringOnboarding(Context c, boolean flag) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PREFERENCE_PURCHASE_DURING_ONBOARDING", flag);
            editor.commit();
        } catch (Exception e) {
            logError("setShowPurchaseDuringOnboarding:", "Utility", e);
        }
    }

    /**
     * Changes Wi-Fi only when the connection state disagrees with the request: enabling while not
     * connected, or disabling while connected. Enabled but unconnected Wi-Fi is therefore asked to
     * enable again.
     */
    protected static void setWifiEnabled(Context context, boolean enable) {
        try {
            if ((enable && !isWifiConnected(context)) || (!enable && isWifiConnected(context))) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(enable);
            }
        } catch (Exception e) {
            logError("setMobileDataEnabled::wifi_data", "Utility", e);
        }
    }

    public static Utility getInstance() {
        return instance;
    }

    public static boolean getLockOnRestartSetting(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lockOnRestart", false);
        } catch (Exception e) {
            logError("getLockOnRestartSetting:", "Utility", e);
        }
        return false;
    }

    /**
     * Stored as text. In isReminderDue, 1 means a minute, 2 an hour, 3 a day and 4 a week. The
     * default and any unparsable value give 2.
     */
    public static int getWallpaperCycleFrequency(Context context) {
        try {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("kids_wallpaper_cycle", "2"));
        } catch (Exception e) {
            logError("getWallpaperCycleFrequency:", "Utility", e);
        }
        return 2;
    }

    protected static boolean isInstallReported(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("installReported", false);
        } catch (Exception e) {
            logError("isInstallReported:", "Utility", e);
        }
        return false;
    }

    public static boolean isLockNotificationBar(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("lockNotificationBar", true);
        } catch (Exception e) {
            logError("lockNotificationBar:", "Utility", e);
        }
        return true;
    }

    public static void setDisplayAds(Context c, boolean flag) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
            editor.putBoolean("kp_display_ads", flag);
            editor.apply();
        } catch (Exception e) {
            logError("setDisplayAds:", "Utility", e);
        }
    }

    public static void setProfileFlagAlt(Context context, boolean flag) {
        StoryLanguageResolver.setProfileFlagAlt(context, flag);
    }

    public static void setShowPurchaseDuringOnboardingKpSuite(Context c, boolean flag) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PREFERENCE_PURCHASE_DURING_ONBOARDING_KP_SUITE", flag);
            editor.commit();
        } catch (Exception e) {
            logError("setShowPurchaseDuringOnboardingKpSuite:", "Utility", e);
        }
    }

    /**
     * Checks against both the PIN and the exit PIN, shows the incorrect-PIN toast on failure, and
     * counts the failure.
     */
    public static boolean checkPin(String pin, Context context) {
        boolean isPinValid = Utility.validatePin(pin, context, true, true, false);
        return isPinValid;
    }

    /**
     * The static cache is updated before the write, so isReportingEnabled answers the new value at
     * once, even if the write fails.
     */
    public static void setReportingEnabled(Context c, boolean flag) {
        try {
            reportingEnabled = flag;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("enableReporting", flag);
            editor.commit();
        } catch (Exception e) {
            logError("SetReportingEnabled:", "Utility", e);
        }
    }

    /**
     * A separate preferences file for the permission-resolution flags, so clearPreferences and
     * checkSdkLevelChange can reset them without touching the other settings.
     */
    private static SharedPreferences getCriticalSettings(Context context) {
        return context.getSharedPreferences("critical_settings", Context.MODE_PRIVATE);
    }

    /**
     * Read once and then served from the cache. saveTimeUsage and prepareTimerLock update the
     * cache directly.
     */
    public static long getLockUsedTime(Context context) {
        if (cachedLong == -1) {
            try {
                cachedLong = PreferenceManager.getDefaultSharedPreferences(context).getLong("lockUsedTime", 0);
            } catch (Exception e) {
                logError("getLockUsedTime:", "Utility", e);
            }
        }
        return cachedLong;
    }

    /**
     * @return Returns int for wallpaper ID, if set.
     */
    public static int getWallpaperId(Context context) {
        // 1 when no wallpaper ID is stored or the read fails.
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wallpaperId", 1);
        } catch (Exception e) {
            logError("getWallpaperId:", "Utility", e);
        }
        return 1;
    }

    /**
     * A missing key allows internet, and a failed read blocks it.
     */
    public static boolean isInternetAllowed(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allowInternet", true);
        } catch (Exception e) {
            logError("isInternetAllowed:", "Utility", e);
        }
        return false;
    }

    // Logs an error to logcat, Crashlytics and the log file when error logging is enabled.
    public static void logError(String message, String tag) {
        try {
            // The whole body is skipped when appContext is not set or error logging is disabled
            // for it, and any exception is swallowed, so logging never throws into the caller.
            if (appContext != null && isErrorLoggingEnabled(appContext)) {
                Log.e(tag, message);
                // The Crashlytics log line runs on the background executor and carries 6, the
                // value of Log.ERROR, ahead of the tag and the message.
                backgroundExecutor.execute(() -> FirebaseCrashlytics.getInstance().log("6 " + tag + " " + message));
                // The first argument is the files directory, and the line is prefixed with a
                // millisecond timestamp.
                writeLogFile(Utility.filesPath, Utility.getCurrentTimestamp() + ": " + tag + ": " + message);
            }
        } catch (Exception e) {

        }
    }

    /**
     * One background thread runs the Crashlytics calls and the log-file writes, so they happen in
     * the order they were submitted and never on the caller's thread.
     */
    private static final Executor backgroundExecutor = new ExecutorProvider().getSingleThreadExecutor();
	/**
	 * While false, reportException returns at once.
	 */
	private static boolean crashReportingEnabled = true;
	// Grows with each locked-out PIN check and scales the lockout period
	public static int homeLockMode = 1;
	/**
	 * The last token from fetchToken or setToken. fetchToken returns it even when its own request
	 * fails.
	 */
	private static String authToken = null;

	/**
	 * Set by cacheRemoteControlInstalled and read by isReady.
	 */
	private static boolean initialized = false;
	private static boolean cachedFlag2 = false;

	protected static boolean isReady()
	{
		return  initialized;
	}

	/**
	 * Dropped unless debugEnabled is set. Messages go to logcat at verbose level with a timestamp.
	 */
	public static void logVerbose(String msg, String tag)
	{
		if(!debugEnabled) return ;

		Log.v(tag,getCurrentTimestamp()+": "+msg);
	}

	public static void trackEvent(double seconds, String category, String action, String label, Context appContext) {



	}

	/**
	 * Always reports with testing set, so every exception logged this way also turns on the debug
	 * field.
	 */
	public static void logError(String msg, String tag, Throwable tr) {

		reportException(msg,tag,tr, true);

	}

	/**
	 * Logs the message, hands the throwable to Crashlytics, then logs a text trace with the class,
	 * method and line of each frame followed by the raw stack trace. The Crashlytics call does not
	 * depend on the logging setting, but both logError calls write nothing unless error logging is
	 * on.
	 */
	public static void reportException(String msg, String tag, Throwable tr, boolean testing) {

		if(!crashReportingEnabled) return;



		// A failure anywhere in here is swallowed, so reporting never throws into the caller.
		try {


			logError(msg, "Utility");

			reportToCrashlytics(tr);

			StackTraceElement[] traces = tr.getStackTrace();

			int size = traces.length;

			StringBuilder traceBuilder = new StringBuilder();
			traceBuilder.append("\n"+"Exception Message:"+tr.getMessage()+"\n");
			for(int i =0; i < size; i++)
			{
				traceBuilder.append("Stack Trace Metadata:\n");
				traceBuilder.append(traces[i].getClassName()+"::");
				traceBuilder.append(traces[i].getMethodName()+"::");
				traceBuilder.append(traces[i].getLineNumber()+"::");
			}

			StringWriter pw = new StringWriter();

			tr.printStackTrace(new PrintWriter(pw));
			String stack = pw.toString();
			traceBuilder.append("\nRaw Stack Trace:"+stack+"\n*******END OF ERROR****\n");

			logError(traceBuilder.toString(),tag);
			
			// When testing is set, the debug field is turned on for the rest of the process.
			if(!debug && testing)
				debug =true;
		} catch (Exception ex) {

		}

	}

	/**
	 * Queued on the executor, so the caller does not wait for Crashlytics.
	 */
	public static void reportToCrashlytics(Throwable tr) {
		try {
			backgroundExecutor.execute(() -> FirebaseCrashlytics.getInstance().recordException(tr));
		} catch (Exception ex) {

		}
	}

	/**
	 * Writes the build display ID and the fingerprint, one per line, before each log entry.
	 */
	private static void writeDeviceInfo(FileWriter fw)
	{
		try
		{
		String buildDisplay = Build.DISPLAY +"\n";
		String buildFingerPrint = Build.FINGERPRINT +"\n";

			fw.write(buildDisplay + buildFingerPrint);

		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Queues the write. On the background thread the log is first truncated if it is larger than
	 * 50000 bytes, the message goes to Crashlytics' log, and then the build lines and the message
	 * are appended to filesPath plus logFileName.
	 */
	public static void writeLogFile(String msg, String formattedMessage)
	{
		backgroundExecutor.execute(() -> {
			clearLogFileIfLarge(filesPath);

			FirebaseCrashlytics.getInstance().log(formattedMessage);

			FileWriter fw = null;
			try {
				// The second argument true opens the file for appending.
				fw = new FileWriter(filesPath+logFileName,true);

				writeDeviceInfo(fw);

				fw.append(formattedMessage);

			} catch (FileNotFoundException e) {
				return;
			} catch (IOException e) {
				return;
			} finally {
				// Flush and close run even after a write error, and failures while closing are
				// ignored.
				if(fw != null)
				{
					try {
						fw.flush();
						fw.close();
					} catch (IOException e) {


					}
				}
			}
		});
	}

	public static void setDisplayWallpaper(Context context, boolean value) {
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("displayWallPaper", value);

			editor.apply();
		} catch (Exception ex) {
			logError("setDisplayWallpaper:", "Utility", ex);
		}
	}

	/**
	 * Committed synchronously. getLastOnboardingStep reads it back.
	 */
	public static void setOnboardingStep(Context context, int value) {
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("onboardingStep_v2", value);

			editor.commit();
		} catch (Exception ex) {
			logError("setLastOnboardingStep:", "Utility", ex);
		}
	}


	public static void setShowRatingsWhenLeave(Context context, boolean value) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("kp_remote_ratings", value);

			editor.apply();
		} catch (Exception ex) {

			logError("setShowRatingsWhenLeave:", "Utility", ex);

		}

	}


	/**
	 * bypass accepts without checking. Otherwise the PIN must equal the stored PIN or the exit
	 * PIN, and a null PIN fails. A failure can show a toast and add one to the failure counter; a
	 * match resets the counter to 0.
	 */
	public static boolean validatePin(String userPin, Context context, boolean showToast, boolean updateCounter, boolean bypass)
	{
		

		if(bypass)
		{
			return true;
		}

		try {
			if (userPin == null || (!userPin.equals(getPin(context)) && !userPin.equals(getExitPin(context)))) {
				if(showToast) {
					Toast.makeText(context, R.string.incorrect_pin, Toast.LENGTH_SHORT).show();
				}
				if(updateCounter) {
					// The counter is read and written back one higher, which also stamps the
					// failure time. allowPinEntry starts the lockout from three failures.
					setPinFailedCounter(context, getPinFailedCounter(context) + 1);
				}
				return false;
			} else {
				// The PIN matched, so it is accepted even if resetting the counter fails
				try {
					setPinFailedCounter(context, 0);
				} catch (Exception ex) {
					logError("validatePin", "Utility", ex);
				}
				return true;
			}
		} catch (Exception ex) {
			logError("validatePin", "Utility", ex);
			// An unexpected failure rejects the PIN.
			return false;
		}
	}

	public static boolean allowPinEntryWithToast(Context context) {
		return allowPinEntry(context, true);
	}

	/**
	 * Without brute-force protection, entry is always allowed. After three or more failures, entry
	 * is blocked until the last failure time plus homeLockMode × 2 minutes, and each such check
	 * raises homeLockMode by one, up to 6. For example, the first check after the third failure
	 * blocks for 2 minutes (factor 1), the next check uses 4 minutes, and from factor 6 on every
	 * check uses 12 minutes.
	 */
	public static boolean allowPinEntry(Context context, boolean showToast) {
		if (!isBruteForceEnabled(context)) {
			return true;
		}
		try {
			if (getPinFailedCounter(context) >= 3) {
				long lastFailedTime = getPinFailedTime(context);
				int lockoutFactor = homeLockMode;
				long lockedUntil = lastFailedTime + lockoutFactor * 120000L;
				if (lockoutFactor < 6) {
					homeLockMode = lockoutFactor + 1;
				}
				// While blocked, the toast names the end of the lockout in hh:mm a form.
				if (System.currentTimeMillis() < lockedUntil) {
					if (showToast) {
						Toast.makeText(context.getApplicationContext(),
								context.getResources()
								.getString(R.string.kp_pin_entry_restricted,
								new SimpleDateFormat("hh:mm a").format(new Date(lockedUntil))), Toast.LENGTH_LONG).show();
					}
					return false;
				}
				// The lockout has passed, so the counter restarts at 0, which also stamps a new
				// time. homeLockMode keeps its raised value.
				setPinFailedCounter(context, 0);
			}
		} catch (Exception ex) {
			// A failure here allows entry.
			logError("allowPinEntry", "Utility", ex);
		}
		return true;
	}

	/**
	 * Reads the current value through the passed context but writes through appContext, so
	 * setAppContext must have run. The new total is the old value plus value, so a negative value
	 * subtracts.
	 */
	public static void addAppRewardTimeMinutes(Context context, String pkgName, int value) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			int currentValue = getAppRewardTimeMinutes(context, pkgName);

			currentValue = currentValue + value;

			prefs.edit().putInt("app_reward_time_" + pkgName, currentValue).apply();

		} catch (Exception ex) {
			logError("addAppRewardTimeMinutes:", "Utility", ex);
		}

	}


	/**
	 * Same read-through-context, write-through-appContext pattern as addAppRewardTimeMinutes,
	 * under the category_reward_time_ key.
	 */
	public static void addCategoryRewardTimeMinutes(Context context, String category, int value) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			int currentValue = getCategoryRewardTimeMinutes(context, category);

			currentValue = currentValue + value;

			prefs.edit().putInt("category_reward_time_" + category, currentValue).apply();

		} catch (Exception ex) {
			logError("addCategoryRewardTimeMinutes:", "Utility", ex);
		}

	}


	/**
	 * The version last saved by saveCurrentAppVersion; "" before the first save.
	 */
	public static String getCurrentAppVersion(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String appVersion = prefs.getString("appVersion", "");

			return appVersion;
		}
		catch(Exception ex)
		{
			logError("getCurrentAppVersion:","Utility",ex);
			return "";
		}
	}

	public static boolean getLoginExpired(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean expired = prefs.getBoolean("firebase_login_expired", false);

			return expired;
		}
		catch(Exception ex)
		{
			logError("getLoginExpired:","Utility",ex);
			return false;
		}
	}

	/**
	 * 0 while no set time is stored, which isReminderDue treats as never due.
	 */
	public static long getWallpaperSetTime(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			long wallpaperSetTime = prefs.getLong("wallpaperSetTime",  0);

			return wallpaperSetTime;
		}
		catch(Exception ex)
		{
			logError("getWallpaperSetTime:","Utility",ex);
			return 0;
		}
	}


	public static boolean isInternetBlockResetDone(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean isReset = prefs.getBoolean("internet_block_reset_done", false);

			return isReset;
		}
		catch(Exception ex)
		{
			logError("isInternetBlockResetDone:","Utility",ex);
			return false;
		}
	}

	/**
	 * A second PIN that validatePin also accepts. getExitPin answers null while none is stored.
	 */
	public static void setExitPin(Context context, String value) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("kp_exit_pin", value);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setExitPin:","Utility",ex);
		}
	}


	/**
	 * Writes now only when more than a day has passed since the stored date, so the value moves at
	 * most once a day. A date stored 30 hours ago is updated, one stored 20 hours ago is left. A
	 * missing date reads as now, so the first call writes nothing.
	 */
	public static void updateLastUsedDate(Context context)
	{
		try
		{
			long prevDate = getLastUsedDate(context);

			long expectedLimit = prevDate + DateUtils.DAY_IN_MILLIS;

			if (expectedLimit < System.currentTimeMillis()) {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

				SharedPreferences.Editor editor = prefs.edit();

				editor.putLong("lastUsedDateValue", System.currentTimeMillis());

				editor.apply();

			}
		}
		catch(Exception ex)
		{
			logError("setLastUsedDateSetting:","Utility",ex);
		}
	}

	public static void setShowSubscription(Context context, boolean value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("kp_show_subscription", value);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setPremiumVersion:","Utility",ex);
		}
	}

	public static void setShouldShowUpgradeBanner(Context context, boolean value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("showUpgradeBanner", value);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setShouldShowUpgradeBanner:","Utility",ex);
		}
	}

	public static void setShowVideosTab(Context context, boolean value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("PREFERENCE_SHOW_VIDEOS_TAB", value);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setShowVideosTab:","Utility",ex);
		}
	}

	public static void setShowWebsitesTab(Context context, boolean value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("PREFERENCE_SHOW_WEBSITES_TAB", value);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setShowWebsitesTab:","Utility",ex);
		}
	}

	/**
	 * 7 days when none is stored or the read fails.
	 */
	public static long getDefaultTrialDays(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			long trialDays = prefs.getLong("keyDefaultTriaDays", 7);

			return trialDays;
		}
		catch(Exception ex)
		{
			logError("getDefaultTrialDays:","Utility",ex);
			return 7; //default value
		}
	}

	/**
	 * "B" when none is stored or the read fails.
	 */
	public static String getManageAppsPermissionVersion(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String version = prefs.getString("keyOnboardingManageAppsVersion", "B");

			return version;
		}
		catch(Exception ex)
		{
			logError("getManageAppsPermissionVersion:","Utility",ex);
			return "B";
		}
	}
	/**
	 * Reads the current value through getRewardTimeMinutes and writes through appContext, so both
	 * steps need setAppContext to have run.
	 */
	public static void addRewardTimeMinutes(Context context, int value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			int currentValue = getRewardTimeMinutes(context);

			currentValue = currentValue + value;

			prefs.edit().putInt("keyRewardTime", currentValue).apply();
		}
		catch(Exception ex)
		{
			logError("addRewardTimeMinutes:","Utility",ex);
		}

	}

	/**
	 * When no wallpaper has been stored, KPWallpaperManager.DEFAULT_WALLPAPER_URI is returned.
	 */
	public static String getWallpaperUri(Context context) {

		String resetPath = KPWallpaperManager.DEFAULT_WALLPAPER_URI;
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String wallpaperPath = prefs.getString("wallpaperUriv2",  resetPath);

			return wallpaperPath;
		}
		catch(Exception ex)
		{
			logError("getWallpaperUri:","Utility",ex);
			return resetPath;
		}
	}

	public static String getEmptyJson()
	{
		return emptyJson;
	}


	/**
	 * Reads the older wallpaperUri key, not wallpaperUriv2, and answers null when none is stored.
	 */
	public static String getWallpaperUriValue(Context context) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String path = prefs.getString("wallpaperUri",  null);

			return path;
		} catch (Exception ex) {
			logError("getPin:", "Utility", ex);
			return null;
		}
	}

	public static boolean isKpInstalled(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean isKpInstalled = prefs.getBoolean("kp_installed", false);

			return isKpInstalled;
		}
		catch(Exception ex)
		{
			logError("getLastOnboardingStep:","Utility",ex);
			return false; //default value
		}
	}

	public static int getDeviceUserAgeRange(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			int ageRange = prefs.getInt("deviceUserAgeRange", 0);

			return ageRange;
		}
		catch(Exception ex)
		{
			logError("getDeviceUserAgeRange:","Utility",ex);
			return 0;
		}
	}

	public static String getFirstDayDiscountSku(Context context) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String sku = prefs.getString("kp_inapp_yr_sub_sku_fdd", null);

			return sku;
		}
		catch(Exception ex)
		{
			logError("isPremiumVersion:","Utility",ex);
			return null;
		}
	}

    /**
     * Store link for this app's own package, chosen by marketName.
     */
    public static String getStoreUrl(boolean webUrl)
    {
        return buildStoreUrl(webUrl, "com.dalnolor.zentaza");

    }

    // Picks the store link that matches the configured market
    public static String buildStoreUrl(boolean webUrl, String packageName)
    {
        String marketUrl = "market://details?id=" + packageName;
        if (webUrl) {
            marketUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        String amazonUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        String samsungUrl = "samsungapps://ProductDetail/" + packageName;
        // The amazon_market and samsung_market builds get that store's link whatever webUrl says.
        // Otherwise, webUrl picks the https Play page over the market: link.
        if (marketName.equals("amazon_market")) {
            return amazonUrl;
        }
        if (marketName.equals("samsung_market")) {
            return samsungUrl;
        }
        return marketUrl;
    }

    /**
     * Makes the same choice as buildStoreUrl, with the arguments in the other order.
     */
    public static String getMarketUrl(String packageName, boolean webUrl)
    {
        String marketUrl = "market://details?id=" + packageName;
        if (webUrl) {
            marketUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        String amazonUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        String samsungUrl = "samsungapps://ProductDetail/" + packageName;
        if (marketName.equals("amazon_market")) {
            return amazonUrl;
        }
        if (marketName.equals("samsung_market")) {
            return samsungUrl;
        }
        return marketUrl;
    }

    /**
     * Falls back to DeepLinkRouter's default list when none is stored or the read fails.
     */
    public static String getWhiteListJson(Context context)
    {
		String defaultWhiteList = DeepLinkRouter.defaultWhiteList();
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			return prefs.getString("whitelist_json", defaultWhiteList);

		} catch (Exception ex) {
			logError("getWhiteListJSON:", "Utility", ex);
			return defaultWhiteList;
		}

    }

	/**
	 * The token is kept in PreferenceStore under a fixed key, and getFirebaseToken reads the same
	 * key.
	 */
	public static void setFirebaseToken(Context context, String tokenValue) {
		try
		{
			PreferenceStore pref = new PreferenceStore(context);

			String key = "qw98765434q142";

			pref.putString(key, tokenValue);

		}
		catch(Exception ex)
		{
			logError("setFirebaseToken:","Utility",ex);
		}
	}

	public static void setFirebaseUserId(Context context, String userId) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("firebase_user_id", userId);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("isInAppSubscriptionNotificationFailed:","Utility",ex);

		}
	}

	public static void setLastUserId(Context context, long userId) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong("last_user_id", userId);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setLastUserId:","Utility",ex);

		}
	}

	/**
	 * Milliseconds since the epoch. getFirebaseToken asks for a refresh within five minutes of
	 * this time.
	 */
	public static void setFirebaseTokenExpiry(Context context, long expiryTime) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong("firebase_token_expiry", expiryTime);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setFirebaseTokenExpirty:","Utility",ex);
		}
	}

    /**
     * Below SDK 21, a licence also sets the stored premium flag. The licensedVersion flag is then
     * written, and isLicensed combines it with the end date.
     */
    public static void setLicensedVersion(Context context, boolean licenced) {

		try
		{
			if(licenced && GlobalDataHolder.sdkVersion < 21)
			{
				setPremiumVersion(context, true);
			}
			if(!isSupported(appContext) && licenced)
			{
				setShowGrownUpModeOnExit(appContext, false);
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("licensedVersion", licenced);

			editor.apply();
		}
		catch(Exception ex)
		{
			logError("setLicencedVersion:","Utility",ex);
		}
    }

	public static void setFirstDayDiscountPercent(Context context, long value) {

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong("first_day_discount_percent", value);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setFirstDayDiscountPercent:","Utility",ex);
		}
	}

	/**
	 * Committed synchronously. applyLicenseDetails stores -1 when it finds no licence, and
	 * getLicenseDays and getTrialDaysLeft read the value with 0 as the default.
	 */
	public static void setLicenseDays(Context context,int days) {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("licenseDays", days);

			editor.commit();
		}
		catch(Exception ex)
		{
			logError("setLicenseDays:","Utility",ex);
		}
	}

	/**
	 * Turns a licence record from the server into stored licence state, then adjusts the timer
	 * lock, the KPRC integration and the premium settings, and hands the old and new state to
	 * LicenseRegistry. A null record with no stored end date clears everything. Otherwise,
	 * licensed starts as "more than 0 days left" and becomes true for a subscription or a forever
	 * licence. A dated record that is neither counts as a trial, which turns ads and the trial on
	 * while 0 or more days are left and is never counted as licensed.
	 */
	public static void applyLicenseDetails(LicenseData lr, Context context) {
		boolean licensed = false;
		boolean isSupported = false;
		String supportedLicensedAvailableState = "";
		boolean subscriptionStateFlag = false;
		boolean foreverLicenseFlag = false;
		String productId = "";
		try {
			// The previous state is captured before any write, so LicenseRegistry receives both
			// the old values and the new result.
			isSupported = Utility.isSupported(context);
			supportedLicensedAvailableState = Utility.getLicenseEndDate(context);
			foreverLicenseFlag = Utility.getIsForeverLicense(context);
			productId = Utility.getProductId(context);
			subscriptionStateFlag = Utility.isValidSubscription(context);

		} catch (Exception ex) {}
		try {
			if (lr == null && TextUtils.isEmpty (Utility.getLicenseEndDate(context))) {
				Utility.setLicenseDays(context, -1);
				Utility.setSubscriptionStatus(context, false);
				Utility.setIsForeverLicense(context, false);
				Utility.setLicenseEndDate(context, "");
				Utility.setProductId(context, "");
				Utility.setIsTrialActive(context, false);
				licensed = false;

			} else {
				// Days left, counting ten years past the end date for a forever licence. 2.5 days
				// left gives 2, so licensed; 0.5 days gives 0, so not licensed.
				int daysLeftForVoucher = Utility.daysRemaining
						(lr.getIsForever(), lr.getExpireAt());

				Utility.setLicenseDays(context, daysLeftForVoucher);
				if (daysLeftForVoucher > 0) {
					licensed = true;
				} else {
					licensed = false;
				}

				// getIsSubscribed must be numeric text. A non-number throws, and the outer catch
				// stops the rest of the update.
				if (Integer.parseInt(lr.getIsSubscribed()) == 1) {
					Utility.setSubscriptionStatus(context, true);
					licensed = true;
				} else {
					Utility.setSubscriptionStatus(context, false);
				}
				if (lr.getIsForever().equalsIgnoreCase("1")) {
					Utility.setIsForeverLicense(context, true);
					licensed = true;
				}

				String voucherEndDate = lr.getExpireAt();
				if (voucherEndDate != null && !voucherEndDate.isEmpty()) {
					Utility.setLicenseEndDate(context, voucherEndDate);
					//update the date. A license with value has been applied.
					if (lr.getIsForever().equalsIgnoreCase("0") &&
							lr.getIsSubscribed().equalsIgnoreCase("0")) {
						// A trial with exactly 0 days left still enables ads and the trial,
						// because this test is ≥ 0 while licensed needs more than 0.
						GlobalDataHolder.setAdsEnabled(daysLeftForVoucher >= 0);
						Utility.setIsTrialActive(context, daysLeftForVoucher >= 0);
						licensed = false;
					}
				}
			}
			try {
				// Licensed or ad-supported users get the timer lock unless they set one themselves
				if (licensed || GlobalDataHolder.adsEnabled) {
					if (!Utility.hasUserSetTimer(context)) {
						TimeLockActivity.applyAdvancedTimer(context, true);
					}
				} else {
					TimeLockActivity.applyAdvancedTimer(context, false);
				}

				if (!licensed) {
					// Without a licence and without ads, the KPRC integration is stopped.
					PinLockIntegration pli = (PinLockIntegration) (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC));
					if (pli != null && !GlobalDataHolder.adsEnabled) {
						pli.stop(context);
					}
				}
			} catch (Exception ex) {
				Utility.logError("failed to enable timer after premium", "Utility", ex);
			}

			// Only a licensed result stores the voucher name. An unlicensed result without ads
			// also has the premium settings removed in the background.
			if (licensed) {
				Utility.setLicensedVersion(context, true);
				Utility.setActiveVoucherName(context, lr.getVoucherName());
			} else {
				Utility.setLicensedVersion(context, false);
				if (!GlobalDataHolder.adsEnabled) {

					clearPremiumFeatures(context);
				}
			}

			if (lr != null) {
				// The record's product ID replaces the stored one, so getExpectedPlan follows the
				// server's product.
				setProductId(context, lr.getProductId());
			}

			// The alternate profile flag follows whether the in-app store is anything other than
			// the basic one.
			setProfileFlagAlt(context, !(InAppStoreProvider.getStore(context) instanceof InAppStore.Basic));
			LicenseRegistry.update(context,lr, licensed, isSupported, supportedLicensedAvailableState, foreverLicenseFlag,productId, subscriptionStateFlag);

		} catch (Exception ex) {
			Utility.logError("setLicenseDetails::", "Utility", ex);
		}
	}

    private static boolean startUpDone;

    /**
     * Read by isAppStatsPermissionNeeded: while it equals LAUNCH_ON_DEVICE_REBOOT, an empty usage
     * list does not ask for the permission.
     */
    private static String launchMode = "LAUNCH";

    private static boolean airplaneModeState;

    public static int locationIndex = 1;

    /**
     * Whether restoreDeviceStates and updateLockStateIfNeeded may turn Wi-Fi back on; starts true.
     */
    private static boolean enabled = true;

    private static boolean resetPending = false;

    /**
     * Used time that updateLockUsedTime computes and saveTimeUsage stores; -1 until first
     * computed.
     */
    private static long lockElapsed = -1L;

    /**
     * In-memory time-lock state set by setTimerLockActive.
     */
    private static boolean timerLockActive = false;

    /**
     * In-memory lock flag. setZentaZaLocked sets it, and clearLock clears it.
     */
    private static boolean locked = false;

    private static boolean lockRequested = false;

    public static void setSchedulerShowPopup(Context context, boolean value) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("scheduler_show_popup", value);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setShowingTimerPopup:", "Utility", e);
        }
    }

    /**
     * Usage access is needed above SDK 21 while checking is on and the usage query returns a list
     * that is non-null but empty.
     */
    public static boolean isUsageAccessNeeded(Context context) {
        return GlobalDataHolder.sdkVersion > 21 && checkAppUsagePermission(context)
                && UsageStatsHelper.queryUsageStats(context) != null && UsageStatsHelper.queryUsageStats(context).isEmpty();
    }

    /**
     * Reads the whole log file in the given directory into one string using the platform charset.
     * A missing file answers "".
     */
    public static String readLogFile(String directory) {
        String path = directory + logFileName;
        String content = "";
        BufferedInputStream stream = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                byte[] bytes = new byte[(int) file.length()];
                stream = new BufferedInputStream(new FileInputStream(path));
                stream.read(bytes);
                content = new String(bytes);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return content;
    }

    /**
     * Only the Play web link gets a referrer, URL-encoded; the links of other stores are returned
     * unchanged. A referrer a=b, for example, is appended as &referrer=a%3Db.
     */
    public static String getMarketLinkWithReferrer(String packageName, String referrer) {
        String link = getMarketUrl(packageName, true);
        return marketName.equals("android_market") && link != null && link.contains("play.google.com")
                ? link + "&referrer=" + encodeUrl(referrer)
                : link;
    }

    /**
     * Reads the kp_ yearly key, with the built-in yearly SKU as the default.
     */
    public static String getYearlySubscriptionSku(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getString("kp_inapp_yr_sub_sku", "zentaza.subscription.yearly.f");
        } catch (Exception e) {
            Utility.logError("isPremiumVersion:", "Utility", e);
        }

        return "zentaza.subscription.yearly.f";
    }

    public static boolean isLocked() {
        return locked;
    }

    /**
     * Sends the push-config broadcast to this app's own package only, and only when a KPRC
     * integration is registered or the companion was found installed.
     */
    public static void notifyRemoteControlClient(Context context) {
        if (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC) != null || isReady()) {
            try {
                Intent i = new Intent();
                i.setAction("dalnolor.kpsbcontrolpanel.PUSHDEVICECONFIG");
                i.setPackage(context.getPackageName());
                context.sendBroadcast(i);
            } catch (Exception e) {
                Utility.logError("notifyKPRemoteControlClient:", "Utility",
                        e);
            }
        }
    }

    public static void setFirstExperienceFeedbackPending(Context context, boolean pending) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("keyFirstExpFeedbackPending", pending);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setFirstExperienceFeedbackPending:", "Utility", e);
        }
    }

    /**
     * Applies a licence record in simple-JSON form. license gives the days, and a bad value there
     * is logged and skipped. licenseState 2 means licensed and anything else not. A non-empty
     * endDate is stored. A missing licenseState or endDate throws into the outer catch, which logs
     * the record.
     */
    public static void setLicenseDetails(org.json.simple.JSONObject object, Context context) {
        try {
            try {
                setLicenseDays(context, Integer.parseInt(object.get("license").toString()));
            } catch (Exception e) {
                Utility.logError("setLicenseDetails::setLicenseDayd::" + object.toJSONString(), "Utility", e);
            }
            if (Integer.parseInt(object.get("licenseState").toString()) == 2) {
                setLicensedVersion(context, true);
            } else {
                setLicensedVersion(context, false);
            }
            String endDate = object.get("endDate").toString();
            if (endDate != null && !endDate.isEmpty()) {
                setLicenseEndDate(context, endDate);
            }
        } catch (Exception e) {
            if (object != null) {
                Utility.logError("setLicenseDetails::" + object.toJSONString(), "Utility", e);
            } else {
                Utility.logError("setLicenseDetails", "Utility", e);
            }
        }
    }

    public static void setSchedulerShowPopupChecked(Context context, boolean value) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("scheduler_show_popup_ochecked", value);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setShowingTimerPopup:", "Utility", e);
        }
    }

    /**
     * From SDK 29 the answer is just whether the usage-stats app op is not allowed, and up to SDK
     * 20 it is never needed. In between, an empty usage list while checking is on leads to the
     * app-op check, except right after a reboot. A non-empty list shows that access works, so it
     * is stored as granted and the answer is false.
     */
    public static boolean isAppStatsPermissionNeeded(Context context) {
        //Check supported Android Versions
        try {
            if (GlobalDataHolder.sdkVersion >= 29) {
                return !Utility.hasUsageStatsAccess(context);
            } else if (GlobalDataHolder.sdkVersion <= 20) {
                return false;

            } else if (Utility.checkAppUsagePermission(context) && UsageStatsHelper.queryUsageStats(context) != null && UsageStatsHelper.queryUsageStats(context).isEmpty()) {

                if (Utility.launchMode != null && Utility.launchMode.equals("LAUNCH_ON_DEVICE_REBOOT") && UsageStatsHelper.queryUsageStats(context).isEmpty()) {
                    return false;
                }

                return !Utility.hasUsageStatsAccess(context);
            } else if (GlobalDataHolder.sdkVersion > 20 && UsageStatsHelper.queryUsageStats(context) != null && !UsageStatsHelper.queryUsageStats(context).isEmpty() && !Utility.hasAppUsagePermission(context)) {

                Utility.setAppUsagePermissionGranted(context, true);
                return false;
            }
        } catch (Exception e) {
            // An exception turns the check switch off, so checkAppUsagePermission answers false
            // afterwards.
            reportException("appStatsPermissionNeeded", "Utility", e, true);
            setCheckAppUsagePermission(context, false);
        }
        return false;
    }

    public static String getExitPin(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getString("kp_exit_pin", null);
        } catch (Exception e) {
            Utility.logError("getExitPin:", "Utility", e);
        }
        return null;
    }

    protected static boolean getMarketingOptIn(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("marketingOptIn", false);
        } catch (Exception e) {
            Utility.logError("getMarketingOptIn:", "Utility", e);
        }
        return false;
    }

    /**
     * Turns airplane mode on when it is stored as wanted and not yet handled. updateAirplaneMode
     * does nothing from SDK 17 on.
     */
    private void refreshLockState(Context context) {
        if (getStoredAirplaneModeSetting(context) && !airplaneModeHandled) {
            updateAirplaneMode(context, 1);
        }
    }

    public static boolean isTimerLockActive() {
        return timerLockActive;
    }

    private static String getCurrentDateTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Committed synchronously. 0 resets the period, and shouldShowUpgradeBanner then starts a new
     * one at the next launch.
     */
    public static void setFirstLaunchDateAfterUpgrade(Context context, long date) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putLong(
                    "firstLaunchDateAfterUpgrade", date);
            prefs.commit();
        } catch (Exception e) {
            Utility.logError("setFirstLaunchDateAfterUpgradeShow:", "Utility", e);
        }
    }

    /**
     * Committed synchronously. The text must use yyyy-MM-dd'T'HH:mm:ss for isLicenseExpired and
     * getFormattedDate to parse it.
     */
    public static void setLicenseEndDate(Context context, String endDate) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putString("licenseEndDate", endDate);
            prefs.commit();
        } catch (Exception e) {
            Utility.logError("setLicenseEndDate:", "Utility", e);
        }
    }

    public static void setSchedulerShowUsage(Context context, boolean value) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("scheduler_show_usage", value);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setShowingTimerUsage:", "Utility", e);
        }
    }

    public static boolean areCategoriesSetup(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("categories_setup", false);
        } catch (Exception e) {
            Utility.logError("areCategoriesSetup:", "Utility", e);
        }
        return false;
    }

    /**
     * Same key as setFDDEnabled, which commits instead of applying.
     */
    public static void setFddEnabled(Context context, boolean enabled) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fddEnabled", enabled).apply();
        } catch (Exception e) {
            Utility.logError("setFddEnabled:", "Utility", e);
        }
    }

    public static boolean isFddEnabled(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean(
                    "fddEnabled", true);
        } catch (Exception e) {
            Utility.logError("getFDDEnabled:", "Utility", e);
        }

        return true;
    }

    /**
     * 3 days when none is stored or the read fails.
     */
    public static long getMinimumRateDays(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getLong("minimum_rate_days", 3L);
        } catch (Exception e) {
            Utility.logError("getMinimumRateDays:", "Utility", e);
        }
        return 3L;
    }

    /**
     * Reads permanentTimerLockStatus and refreshes the in-memory copy that isLicensedCached
     * answers from.
     */
    public static boolean isTimerLockEnabled(Context context) {
        boolean timerLockEnabled = false;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            timerLockEnabled = prefs.getBoolean("permanentTimerLockStatus", false);
            setTimerLockEnabledFlag(timerLockEnabled);
        } catch (Exception e) {
            logError("isTimerLockEnabled:", "Utility", e);
        }

        return timerLockEnabled;
    }

    /**
     * Parses with the device locale's grouping and decimal marks into an exact BigDecimal: in a
     * German locale, "1.234,56" gives 1234.56. A ParseException reaches the caller.
     */
    public static BigDecimal parseLocalizedBigDecimal(String localizedString) throws ParseException {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        DecimalFormat df = (DecimalFormat) nf;
        df.setParseBigDecimal(true);
        return (BigDecimal) nf.parse(localizedString);
    }

    public static void setFirstTime(Context context, boolean first) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("firstTime", first);
            prefs.commit();
        } catch (Exception e) {
            Utility.logError("setKPSBToken:", "Utility", e);
        }
    }

    protected static void setCachedTime(long time) {
        cachedTime = time;
    }

    /**
     * In seconds. getStartupDelaySeconds defaults to 5.
     */
    public static void setStartupDelay(Context context, long delaySeconds) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putLong("keyKpStartupDelaySeconds", delaySeconds);
            prefs.commit();
        } catch (Exception e) {
            Utility.logError("setStartupDelay:", "Utility", e);
        }
    }

    /**
     * A missing key allows calls, and a failed read blocks them.
     */
    protected static boolean isPhoneCallsAllowed(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("allowPhoneCall", true);
        } catch (Exception e) {
            Utility.logError("isPhonoeCallsAllowed:", "Utility", e);
        }
        return false;
    }

    /**
     * Reads the stored token and, for an account user whose application context is an Application,
     * asks KPFirebaseUser to refresh it. The value returned is the one read before the refresh
     * request. For example, with an expiry 4 minutes ahead, 240000 ms is less than 300000 ms, so a
     * refresh is requested.
     */
    public static String getFirebaseToken(Context context) {
        String token;
        try {
            token = new PreferenceStore(context).getString("qw98765434q142", "");
        } catch (Exception e) {
            try {
                Utility.logError("getFirbeaseToken:", "Utility", e);
            } catch (Exception e1) {
            }
            token = null;
        }
        if (context != null && context.getApplicationContext() instanceof Application) {
            try {
                long expiry = getFirebaseTokenExpiry(context);
                // refresh when the token is missing, has no expiry or expires within five minutes
                if ((token == null || token.isEmpty() || expiry == -1L || System.currentTimeMillis() >= expiry - 300000L)
                        && isFirebaseUser(context)) {
                    KPFirebaseUser.refreshToken((Application) context.getApplicationContext(), null);
                }
            } catch (Exception e) {
                Utility.logError("getFirbeaseToken: refresh check failed", "Utility", e);
            }
        }
        return token;
    }

    /**
     * The kp_ monthly first-day-discount key; null when none is stored.
     */
    public static String getMonthlySubscriptionSkuFdd(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getString("kp_inapp_mo_sub_sku_fdd", null);
        } catch (Exception e) {
            Utility.logError("isPremiumVersion:", "Utility", e);
        }
        return null;
    }

    public static boolean isKidsSelectWallpaper(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("kids_select_wallpaper", true);
        } catch (Exception e) {
            Utility.logError("isKidsSelectWallpaper:", "Utility", e);
        }
        return true;
    }

    public static boolean isNotSupported() {
        return false;

    }

    public static void setLockOnRestart(Context context, boolean val) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("lockOnRestart", val);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setLockOnRestartSetting:", "Utility", e);
        }
    }

    public static void setTasksEnabled(Context context, boolean val) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("keyTasksEnabled", val);
            prefs.commit();
        } catch (Exception e) {
            Utility.logError("setTasksEnabled:", "Utility", e);
        }
    }

    public static boolean arePreInstalledAppsSetup(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("pre_installed_apps_setup", false);
        } catch (Exception e) {
            Utility.logError("arePreInstalledAppsSetup:", "Utility", e);
        }
        return false;
    }

    /**
     * -1 when no expiry is stored, which getFirebaseToken treats as needing a refresh.
     */
    public static long getFirebaseTokenExpiry(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getLong("firebase_token_expiry", -1L);
        } catch (Exception e) {
            Utility.logError("getFirebaseTokenExpirty:", "Utility", e);
        }
        return -1L;
    }

    /**
     * The kp_ monthly key, with the built-in monthly SKU as the default.
     */
    public static String getMonthlySubscriptionSku(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getString("kp_inapp_mo_sub_sku", "zentaza.subscription.monthly.f");
        } catch (Exception e) {
            Utility.logError("isPremiumVersion:", "Utility", e);
        }

        return "zentaza.subscription.monthly.f";
    }

    public static boolean isPlatformSupported(Context context) {
        return isSupported(context);
    }

    /**
     * Committed synchronously to the critical_settings file. isPermissionResolved reads it, and
     * checkSdkLevelChange clears the file.
     */
    public static void setPermissionResolved(Context context, String key, boolean resolved) {
        try {
            getCriticalSettings(context).edit().putBoolean(key, resolved).commit();
        } catch (Exception e) {
            Utility.logError("resolvePermission:", "Utility", e);
        }
    }

    public static void setForceUpgrade(Context context, boolean forceUpgrade) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("keyForceUpgrade", forceUpgrade).apply();
        } catch (Exception e) {
            Utility.logError("setForceUpgrade:", "Utility", e);
        }
    }

    /**
     * Updates the cache and the stored value together, so getLockMilliseconds answers the new time
     * without reading storage.
     */
    protected static void setLockTime(Context context, long lockSetTime) {
        Utility.lockSetTime = lockSetTime;
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putLong("lockSetTime", Utility.lockSetTime);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setLockTime:", "Utility", e);
        }
    }

    public static void setTasksNudgeShown(Context context, boolean shown) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("keyTasksNudgeShown", shown);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setTasksNudgeShown:", "Utility", e);
        }
    }

    public static boolean isWhiteListedAppSetup(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("whiteListedAppSetup", false);
        } catch (Exception e) {
            Utility.logError("arePreInstalledAppsSetup:", "Utility", e);
        }
        return false;
    }

    public static String getFirebaseUserId(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getString("firebase_user_id", null);
        } catch (Exception e) {
            Utility.logError("isInAppSubscriptionNotificationFailed:", "Utility", e);
        }
        return null;
    }

    /**
     * The version stored at the first saveCurrentAppVersion; "" before that. isRemoteRestricted
     * parses it.
     */
    private static String getOriginalAppVersion(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getString("orgAppVersion", "");
        } catch (Exception e) {
            Utility.logError("getCurrentAppVersion:", "Utility", e);
        }
        return "";
    }

    /**
     * When internet is not allowed, it asks setWifiEnabled to turn Wi-Fi off and stops. Otherwise
     * Wi-Fi is asked to turn on only when apply is set, the enabled field is true and Wi-Fi is not
     * connected. Errors are ignored.
     */
    protected static void updateLockStateIfNeeded(Context context, boolean apply) {
        try {
            if (!isInternetAllowed(context)) {
                setWifiEnabled(context, false);
                return;
            }
            if (enabled && !isWifiConnected(context) && apply) {
                setWifiEnabled(context, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The key is appContext's package name followed by :stories, so setAppContext must have run.
     * The plugin is on by default.
     */
    public static boolean isKpStoriesPluginEnabled(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean(appContext.getPackageName() + ":stories", true);
        } catch (Exception e) {
            Utility.logError("isKpStoriesPluginEnabled:", "Utility", e);
        }
        return true;
    }

    /**
     * Turns airplane mode off unless it has been handled (nothing happens from SDK 17 on), and
     * asks for Wi-Fi on while the enabled field is true.
     */
    public static void restoreDeviceStates(Context context) {
        if (!airplaneModeHandled) {
            updateAirplaneMode(context, 0);
        }
        boolean enabled = Utility.enabled;
        if (enabled) {
            setWifiEnabled(context, enabled);
        }
    }

    public static void setForgetPasswordWithAccount(Context context, boolean val) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("forgetWithKw", val);

            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setForgetPasswordWithAccount:", "Utility", e);
        }
    }

    protected static void setLockElapsed(long lockElapsed) {
        Utility.lockElapsed = lockElapsed;
    }

    /**
     * Writes timerLockClearOnExit, which isTimerLockClearOnExit reads.
     */
    protected static void setTimerLockClearOnExit(Context context, boolean clearOnExit) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("timerLockClearOnExit", clearOnExit);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setTimerLockClearOnExit:", "Utility", e);
        }
    }

    public static boolean isWhiteListedAppUpdated(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("whiteListedAppUpdated", false);
        } catch (Exception e) {
            Utility.logError("arePreInstalledAppsSetup:", "Utility", e);
        }
        return false;
    }

    public static long getFirstDayDiscountPercent(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getLong("first_day_discount_percent", -1L);
        } catch (Exception e) {
            Utility.logError("getFirstDayDiscountPercent:", "Utility", e);
        }
        return -1L;
    }

    public static boolean isPasswordAuthenticationAvailable(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("authFirebaseProvider", false);
        } catch (Exception e) {
            Utility.logError("getPasswordAuthenticationAvailable:", "Utility", e);
        }
        return false;
    }

    /**
     * Same pattern as isKpStoriesPluginEnabled, with the :tasks suffix.
     */
    public static boolean isKpTasksPluginEnabled(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean(appContext.getPackageName() + ":tasks", true);
        } catch (Exception e) {
            Utility.logError("isKpTasksPluginEnabled:", "Utility", e);
        }
        return true;
    }

    public static boolean isRunInBackground(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("runInBackground", false);
        } catch (Exception e) {
            logError("areExternalLaunchersAllowed:", "Utility", e);
        }

        return false;
    }

    public static void setGcmIdRegistered(Context context, boolean idRegistered) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("gcmIdRegistered", idRegistered);
            prefs.commit();
        } catch (Exception e) {
            Utility.logError("setDeviceId:", "Utility", e);
        }
    }

    /**
     * Stores the used time without touching cachedLong. saveTimeUsage updates both.
     */
    protected static void setLockUsedTime(Context context, long usedTime) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putLong("lockUsedTime", usedTime);
            prefs.apply();
        } catch (Exception e) {
            Utility.logError("setLockUsedTime:", "Utility", e);
        }
    }

    /**
     * Writes the permanent timer switch and its in-memory copy, so isLicensedCached follows at
     * once.
     */
    public static void setTimerLockStatus(Context context, boolean status) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putBoolean("permanentTimerLockStatus", status);
            prefs.apply();
            setTimerLockStatusFlag(status);
        } catch (Exception e) {
            Utility.logError("setTimerLockStatus:", "Utility", e);
        }
    }

    public static boolean isBlockInAppUnapprovedApp(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("blockInAppUnapprovedApp", false);
        } catch (Exception e) {
            Utility.logError("showCameraAppInMenu:", "Utility", e);
        }
        return false;
    }

    public static long getFirstLaunchDateAfterUpgrade(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getLong(
                    "firstLaunchDateAfterUpgrade", 0L);
        } catch (Exception e) {
            Utility.logError("getFirstLaunchDateAfterUpgradeShow:", "Utility", e);
        }

        return 0L;
    }

    public static String getPermissionVersion(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getString("keyPermissionVersion", "B");
        } catch (Exception e) {
            Utility.logError("getPermissionVersion:", "Utility", e);
        }
        return "B";
    }

    /**
     * Leaves the lock. A permanent timer lock is switched off in storage, and any other lock only
     * has its in-memory flag cleared. Either way, the lock request is dropped and LockController
     * re-evaluates.
     */
    protected static void releaseLock(Context context) {
        if (isLocked()) {
            if (isPermanentLock(context)) {
                setTimerLockStatus(context, false);
            } else {
                clearLock(context);
            }
        }
        lockRequested = false;
        LockController.getInstance(context).refresh();
    }

    public static boolean shouldShowRunInBackgroundLockMessage(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("runInBackgroundLockMessage", true);
        } catch (Exception e) {
            logError("runInBackgroundShowLockMessage:", "Utility", e);
        }

        return true;
    }
    /**
     * While true, the airplane-mode helpers leave airplane mode alone; starts false.
     */
    private static boolean airplaneModeHandled=false;

    /**
     * Restriction flag behind isInitialized. setRestrictionActive sets it, and resetFlags clears
     * it.
     */
    private static boolean blocked=false;

    private boolean airplaneChanged=false;

    boolean airplaneModeOn=false;
    /**
     * Acts only on a change. Before the new value is stored, the home-button lock is released and
     * the lock activity disabled; if that fails, the value is still committed.
     */
    public static void setGrownUpModeEnabled(Context ctx,boolean value){
        try{

            if(isGrownUpModeEnabled(ctx)!=value){
                try{
                    unlockHomeButton(ctx);
                    LockManager.disableLockActivity(ctx,ctx.getPackageManager());
                }catch(Exception e){
                    logError("Error occured while reverting homebutton lock","Utility",e);
                }
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor spe=sp.edit();
                spe.putBoolean("keyGrownUpModeEnabled",value);
                spe.commit();
            }
        }catch(Exception e){
            Utility.logError("setGrownUpModeEnabled:","Utility", e);
        }
    }

    /**
     * Should run before any log write, so that the log file lands in the app's actual files
     * directory.
     */
    public static void initFilesPath(Context ctx){
        filesPath=ctx.getFilesDir().getAbsolutePath();
    }

    /**
     * Writes cachedFlag, the same memo field that isLicensedCached returns.
     */
    public static void setImmersiveFlag(boolean value){
        cachedFlag=value;
    }

    // For paid licenses (isPaid other than "0") the end date lies ten years after the given date.
    public static int daysRemaining(String isPaid,String expiryDate){
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar cTrial=Calendar.getInstance();
        Calendar today=Calendar.getInstance();
        try{
            long daysLeft=0;
            // isPaid "0" measures up to the end date itself. An end date 36 hours away gives 1,
            // because the integer division truncates; 12 hours ago gives 0, and exactly 3 days ago
            // gives -3.
            if(isPaid.equalsIgnoreCase("0")) {
                cTrial.setTime(formatter.parse(expiryDate));
                daysLeft=cTrial.getTimeInMillis()-Calendar.getInstance().getTimeInMillis();
            }
            else{
                cTrial.setTime(formatter.parse(expiryDate));
                cTrial.add(Calendar.YEAR,10);
                daysLeft=cTrial.getTimeInMillis()-today.getTimeInMillis();
            }
            // 1000*60*60*24 = 86400000 fits in an int. A date that fails to parse ends in the
            // catch and answers 0, which applyLicenseDetails treats as not licensed.
            int days= (int) (daysLeft/(1000*60*60*24));
            return days;
        }catch(Exception pe){
            pe.printStackTrace();
        }
        return 0;
    }
    /**
     * A missing key answers true and a failed read false. setFirstTimeSetting writes it together
     * with the install date.
     */
    public static boolean getFirstTimeSetting(Context ctx){
        try{
            SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(ctx);
            return sp.getBoolean("firstTimeValue", true);
        }catch(Exception e){
            Utility.logError("getChildLockSetting:", "Utility", e);
        }
        return false;
    }

    /**
     * The PIN from PreferenceStore, with the built-in default PIN when none is stored, and "" on
     * failure.
     */
    public static String getPin(Context ctx){
        try{
            PreferenceStore sp=new PreferenceStore(ctx);
            String pin = sp.getString("pinValue", "4321");
            return pin;
        }catch(Exception e){
            Utility.logError("getPin:", "Utility", e);
        }
        return "";
    }

    /**
     * A stored 0, or no stored value, means the event has not happened. A failed read answers
     * true, which also blocks isRateEventEligible.
     */
    public static boolean hasRateEvent(Context ctx, int eventId){

        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            int value=sp.getInt("rate_event."+ eventId, 0);
            if(value==0){
                return false;
            }else{
                return true;
            }
        }catch(Exception e){
            logError("getRateEventCounter:","Utility",e);
        }
        return true;
    }

    public static boolean isOnboardingV3Enabled(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            return sp.getBoolean("keyOnboardingV3Enabled",true);
        }catch(Exception e){
            logError("isOnboardingV3Enabled:","Utility",e);
        }
        return true;
    }

    /**
     * Stores the event ID itself as the value. hasRateEvent counts any non-zero value as recorded.
     */
    public static void saveRateEventMode(Context ctx, int eventId){

        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe=sp.edit();
            spe.putInt("rate_event."+ eventId, eventId);
            spe.apply();
        }catch(Exception e){
            logError("saveRateEventMode:","Utility",e);
        }
    }

    /**
     * Committed under the current campaign suffix, so a new campaign needs a new rating.
     */
    public static void setHasRatedWithGooglePlay(Context ctx, boolean value) {

        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            String campaign = getRateWithGooglePlayCampaign(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("keyHasRatedWithGooglePlay"+campaign, value);
            spe.commit();
        } catch (Exception e) {
            logError("setHasRatedWithGooglePlay:", "Utility", e);
        }
    }

    public static void setLoginExpired(Context ctx, boolean value) {
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe=sp.edit();
            String key = "firebase_login_expired";
            spe.putBoolean(key, value);
            spe.apply();
        }catch(Exception e){
            logError("setLoginExpired:","Utility",e);
        }
    }

    /**
     * Updates the in-memory authToken first and then stores the token in PreferenceStore.
     * fetchToken returns the in-memory value.
     */
    public static void setToken(Context ctx, String value) {

        try {
            authToken=value;
            PreferenceStore sp = new PreferenceStore(ctx);
            String key = "qwe12431ewq";
            sp.putString(key, value);
        } catch (Exception e) {
            logError("setToken:", "Utility", e);
        }
    }

    /**
     * Switch for the usage-access checks. It stays on until setCheckAppUsagePermission turns it
     * off.
     */
    public static boolean checkAppUsagePermission(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            return sp.getBoolean("checkAppUsageAccessPermission",true);
        }catch(Exception e){
            logError("checkAppUsagePermission:","Utility",e);
        }
        return true;
    }

    /**
     * The default comes from the settings_default_app_name_size_i resource, read outside the try,
     * so a missing resource throws to the caller.
     */
    public static int getFontSize(Context ctx){

        int fontSize = ctx.getResources().getInteger(R.integer.settings_default_app_name_size_i);
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            fontSize = sp.getInt("app_name_size", fontSize);
        } catch (Exception e) {
            logError("getFontSize:", "Utility", e);
        }

        return fontSize;
    }

    public static int getPinFailedCounter(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            int pinFailedCounter=sp.getInt("pinFailed",0);
            return pinFailedCounter;
        }catch(Exception e){
            logError("setPinFailedCounter:","Utility",e);
        }
        return 0;
    }

    /**
     * Checks the usage-stats app op for this UID and package, and only MODE_ALLOWED counts. An
     * exception answers true.
     */
    public static boolean hasUsageStatsAccess(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Answers the blocked flag that setRestrictionActive and getLockMilliseconds set.
     */
    public static boolean isInitialized() {
        return blocked;
    }

    /**
     * Clears the start mark and writes the cached used time and lock time back to storage, so
     * memory and storage agree.
     */
    protected static void resetLockTimers(Context ctx) {
        resetCachedTime();
        setLockUsedTime(ctx,cachedLong);
        setLockTime(ctx,lockSetTime);
    }


    public static void lockHomeButton(Context ctx) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("homeButtonLocked", true);
            spe.apply();
        } catch (Exception e) {
            Utility.logError("unLockHomeButton:", "Utility", e);
        }
    }

    public static void setManageAppsPermissionVersion(Context ctx, String value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putString("keyOnboardingManageAppsVersion", value);
            spe.commit();
        } catch (Exception e) {
            logError("setManageAppsPermissionVersion:", "Utility", e);
        }
    }

    public static void setTrialExpiredUser(Context ctx, boolean value){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe=sp.edit();
            String key = "kp_trial_expired_users";
            spe.putBoolean(key, value);
            spe.apply();
        }catch(Exception e){
            logError("setTrialExpiredUser:","Utility",e);
        }
    }


    /**
     * Moves to the next wallpaper of the current category once the rotation interval has passed.
     * The classic category and a missing category are not rotated. The next index wraps: with 5
     * wallpapers, the one at index 4 is followed by index 0. An ID not found in the category
     * leaves the wallpaper as it is.
     */
    public static void rotateWallpaper(Context context){
        if(!isReminderDue(context))
            return;

        String cat = Utility.getWallpaperCategory(context);

        if(cat==null || cat.equals(KPWallpaperManager.CLASSIC)) return;

        int id = getWallpaperId(context);
        if(id>=0){
            List<KPWallpaperCategory> catArr = KPWallpaperManager.INSTANCE.getCategories(context);
            if(catArr!=null){
                for(KPWallpaperCategory cat1 : catArr){
                    if(cat.equals(cat1.getId())){

                        List<Wallpaper> ws = cat1.getWallpapers();
                        int pos = -1;
                        for(int i=0;i<cat1.getWallpapers().size();i++){
                            if(ws.get(i).getId()==id){
                                pos = i;
                                break;
                            }
                        }
                        if(pos!=-1){
                            pos++;
                            Wallpaper w = ws.get(pos % ws.size());
                            // setWallpaperUri also stamps the set time, so the next rotation waits
                            // a full interval again.
                            setWallpaperUri(context, w.getImage());
                            setWallpaperId(context, w.getId());
                        }
                        break;
                    }
                }
            }

        }
    }

    public static boolean getForgetPasswordWithCompanyAccount(Context ctx) {
        boolean forgetWithKw =true;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            forgetWithKw = sp.getBoolean("forgetWithKw", true);
        } catch (Exception e) {
            logError("getForgetPasswordWithCompanyAccount:", "Utility", e);
        }
        return forgetWithKw;
    }

    /**
     * Returns the built-in hint text when none is stored.
     */
    public static String getPinHint(Context ctx){
        String pinHintStr="";
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            pinHintStr=sp.getString("pinHintValue","Initial Pin is 4321");
        }catch(Exception e){
            Utility.logError("getPinHint:","Utility",e);
        }
        return pinHintStr;
    }

    /**
     * Any stored value, on or off, counts as the user's choice. applyLicenseDetails applies the
     * default timer only while the key is absent.
     */
    public static boolean hasUserSetTimer(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            String key = "permanentTimerLockStatus";
            return sp.contains(key);
        }catch(Exception e){
            logError("hasUserSetTimer:","Utility",e);
        }
        return false;
    }

    /**
     * True when the PackageManager knows the package. Only NameNotFoundException answers false;
     * any other exception still answers true.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        try{
            context.getPackageManager().getApplicationInfo(packagename,PackageManager.GET_META_DATA);
            logVerbose(packagename + " exists","Utility");
        } catch (PackageManager.NameNotFoundException e) {
            logVerbose(packagename + "does not exists","Utility");
            return false;
        }catch(Exception e){
        }
        return true;
    }

    public static void setFDDEnabled(Context ctx, boolean value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("fddEnabled", value);
            spe.commit();
        } catch (Exception e) {
            logError("seFDDEnabled:", "Utility", e);
        }
    }

    /**
     * Asks the system directly, with request code 502 for onActivityResult. If that intent cannot
     * start, a dialog offers the general battery-optimization settings instead. When the dialog
     * closes and the app is still optimized, the given preference is unchecked, so it must be a
     * CheckBoxPreference.
     */
    public static void requestIgnoreBatteryOptimization(final Activity activity, final Preference preference) {
        if (activity != null) {
            try {
                String packageName = activity.getPackageName();
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(intent, 502);
                } catch (Exception e) {
                    Utility.logError("Error enabling battery optimization","Utility", e);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.ignore_battery_optimization));
                    builder.setMessage(activity.getResources().getString(R.string.enable_higher_reliability_fail));
                    builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Utility.logError("Error while starting ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS","Utility", e);
                            }
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.cancelBtn), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!isBatteryOptimizationIgnored(activity)) {
                                if (preference != null) {
                                    ((CheckBoxPreference)(preference)).setChecked(false);
                                }
                            }
                        }
                    });
                    builder.create().show();
                }
            } catch (Exception er) {
                Utility.logError("setIgnoreBatteryOptimization Error ","Utility", er);
            }
        }
    }


    public static void setAlwaysAutoStartExplanationShown(Context ctx, boolean value){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe=sp.edit();
            String key = "manageAppsShown";
            spe.putBoolean(key, value);
            spe.apply();
        }catch(Exception e){
            logError("setAlwaysAutoStartExplainationShown:","Utility",e);
        }
    }

    /**
     * Reads the counter, adds one and writes it back with apply. getUsageCounter starts at 0.
     */
    public static void incrementUsageCounter(Context ctx) {
        try {
            int usageCounter = getUsageCounter(ctx);
            usageCounter++;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("usageCounter", usageCounter);
            spe.apply();
        } catch (Exception e) {
            logError("setUsageCounter:", "Utility", e);
        }
    }

    /**
     * Removes slashes, then every character that is not an ASCII letter or digit, so "Open/Home
     * page!" becomes "OpenHomepage". Null gives select_content.
     */
    private static String sanitizeName(String name){
        if(name!=null){
            return name.replace("/","").replaceAll("[^A-Za-z0-9]","");
        }
        return "select_content";
    }


    /**
     * Reformats the stored end date from yyyy-MM-dd'T'HH:mm:ss to US-English "MMMM dd, yyyy" text.
     * No end date, or one that does not parse, answers null.
     */
    public static String getFormattedDate(Context ctx){
        if(Utility.getLicenseEndDate(ctx)!=null&&!Utility.getLicenseEndDate(ctx).equalsIgnoreCase("")) {
            try {
                SimpleDateFormat sdfTrialMonth = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date licEnd = null;
                licEnd = date.parse(Utility.getLicenseEndDate(ctx));
                if (licEnd != null) {
                    return sdfTrialMonth.format(licEnd);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * The result is already percent-encoded (%3D for =, %26 for &), so it fits as one referrer
     * value. A null source becomes from_kp.
     */
    public static String buildUtmParams(String source){
        if(source==null) source = "from_kp";
        return "utm_source%3Dkidsplace_app%26utm_medium%3Dandroid_app%26utm_term%3D"+source+"%26utm_campaign%3D"+source;
    }


    /**
     * Needs a stored set time, then compares the time since it with the interval of the stored
     * frequency. Any other frequency, 0 included, is never due. With frequency 2, 59 minutes is
     * not due and 61 minutes is. The week case, 7*24*60*60*1000 = 604800000, still fits in an int.
     */
    private static boolean isReminderDue(Context ctx){
        long setTime = Utility.getWallpaperSetTime(ctx);
        if(setTime<=0){
            return false;
        }

        long diff = System.currentTimeMillis()-setTime;
        switch (getWallpaperCycleFrequency(ctx)){
            case 1: return diff >= 60*1000;
            case 2: return diff >= 60*60*1000;
            case 3: return diff >= 24*60*60*1000;
            case 4: return diff >= 7*24*60*60*1000;
        }
        return false;
    }
    /**
     * Reads the critical_settings file: false until setPermissionResolved stores true, and false
     * again after checkSdkLevelChange clears the file.
     */
    public static boolean isPermissionResolved(Context ctx,String permType){
        try {
            SharedPreferences sp = getCriticalSettings(ctx);
            return sp.getBoolean(permType, false);
        }catch(Exception e){
            Utility.logError("isPermissionResolved:", "Utility", e);
        }
        return false;
    }
    public static boolean isUserChangeAllowed(Context context){
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getBoolean("allowUserChange713", true);
        }catch(Exception e){
            Utility.logError("selectUserAllowed:", "Utility", e);
        }
        return true;
    }

    public static void setImmersiveMode(Context context,boolean enabled){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor spe=sp.edit();
            spe.putBoolean("immersive_mode",enabled);
            spe.apply();
        }catch(Exception e){
            logError("setAccessMode:","Utility",e);
        }
    }
    public static void setMarketingOptIn(Context context,boolean optin){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor spe=sp.edit();
            spe.putBoolean("marketingOptIn", optin);
            spe.apply();
        }catch(Exception e){
            logError("setMarketingOptIn:", "Utility", e);
        }
    }

    /**
     * Kept in PreferenceStore, and getUserEmail reads it from there.
     */
    public static void setUserEmail(Context context,String email){
        try{
            PreferenceStore sp=new PreferenceStore(context);
            sp.putString("userEmail", email);
        }catch(Exception e){
            logError("setUserEmail:", "Utility", e);
        }
    }


    /**
     * Clears the airplane change mark and the shared blocked flag that isInitialized reports.
     */
    public void resetFlags(){
        airplaneChanged=false;
        blocked=false;
    }

    /**
     * Captures the pre-change states before the lock changes anything: airplane mode only below
     * SDK 17, Wi-Fi always. Each is captured once.
     */
    public void applyLockSettings(Context context){

        if(GlobalDataHolder.sdkVersion<17){
            saveOrgAirplaneMode(context);
        }
        saveOrgInternetMode(context);
    }

    /**
     * Enables the lock activity component. When the current home launcher is some other class, it
     * then starts LockEnableActivity. With the system resolver as the home (no default chosen), a
     * home press is simulated; otherwise the current launcher class is passed along in the extras.
     * If that part fails, the lock activity is disabled again, so the component is not left
     * enabled.
     */
    public void enableChildLock(Context ctx){
        try {
            LockManager.enableLockActivity(ctx, ctx.getPackageManager());
            try {

                String selfClassName = LockManager.getLockActivityClass(ctx).getName();
                String homeLauncherClass = LockManager.getHomeLauncherClassName(ctx);
                if (homeLauncherClass != null && !homeLauncherClass.equals(selfClassName)) {
                    Intent lockActivity = new Intent(ctx, LockEnableActivity.class);
                    lockActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (homeLauncherClass.contains("ResolverActivity")) {
                        LockManager.simulateHomeButtonPress(ctx);
                    } else {
                        Bundle b = new Bundle();
                        b.putString("HomeLauncherClass", homeLauncherClass);
                        lockActivity.putExtras(b);
                    }
                    ctx.startActivity(lockActivity);
                }
            } catch (Exception e) {
                logError("onResume", "Utility", e);
                LockManager.disableLockActivity(ctx, ctx.getPackageManager());
            }
        }catch (Exception er){
            logError("enableChildLock","Utility",er);
        }
    }
    public boolean isToddlerLockEnabled(Context context){
        try{
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getBoolean("toddlerLockEnabled",false);
        }catch(Exception e){
            logError("isToddlerLockEnabled:", "Utility", e);
        }
        return false;
    }


    protected void onLockModeChanged(Context ctx, boolean fetchSettingsFromServer){

    }


    /**
     * Compares the stored version with the package's versionCode. On a change it stores the new
     * version, and at the first save it also stores it as orgAppVersion, the install version that
     * isRemoteRestricted uses. Returns true only when a change was stored.
     */
    protected boolean saveCurrentAppVersion(Context ctx){

        try{
            String orgVersion=getCurrentAppVersion(ctx);
            String newVersion=getAppVersionCode(ctx);
            if(!orgVersion.equals(newVersion)){
                SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor spe=sp.edit();
                spe.putString("appVersion",newVersion);
                if(orgVersion.equals("")){
                    spe.putString("orgAppVersion",newVersion);
                }
                spe.apply();
                return true;
            }

        }catch(Exception e){
            logError("setCurrentAppVersion:","Utility",e);
        }
        return false;
    }



    protected boolean getAutoStartFlag(Context ctx){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
            return sp.getBoolean("autoStart",false);
        }catch(Exception e){
            logError("getAutoStartFlag:","Utility",e);
        }
        return false;
    }

    /**
     * A missing key and a failed read both answer true, so the market is blocked by default.
     */
    public boolean isGoogleMarketPlaceBlocked(Context context){
        try{
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getBoolean("blockGoogleMarketPlace",true);
        }catch(Exception e){
            logError("isGoogleMarketPlaceBlocked:","Utility",e);
        }
        return true;
    }

    public boolean isLockEnabledSetting(Context context){
        return true;
    }


    public void updateAirplaneModeState(Context ctx){
        airplaneModeOn=Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,0)==1;

        // The stored setting is read once either way; its result is not used here.
        if((airplaneModeOn||!getStoredAirplaneModeSetting(ctx)||airplaneModeHandled)&&airplaneModeOn){
            getStoredAirplaneModeSetting(ctx);
        }
    }

    /**
     * Shows the matching toast, then enables or disables the lock activity according to
     * isLockEnabledSetting.
     */
    public void handleChildLockSettingChange(Context ctx) {
        try{
           if(isLockEnabledSetting(ctx)){
                Toast.makeText(ctx.getApplicationContext(), R.string.lockEnableMsg, Toast.LENGTH_SHORT).show();
                enableChildLock(ctx);
            }else{
                Toast.makeText(ctx.getApplicationContext(), R.string.lockDisableMsg,Toast.LENGTH_SHORT).show();
                disableLock(ctx);
            }
        }catch(Exception e){
            logError("handleChildLockSettingChange", "Utility", e);

        }
    }

    /**
     * Also records now as the install date that getInstalledDate returns.
     */
    protected void setFirstTimeSetting(Context ctx, boolean value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("firstTimeValue", value);
            spe.putLong("installDateValue", System.currentTimeMillis());
            spe.apply();
        } catch (Exception e) {
            logError("setFirstTimeSetting:", "Utility", e);
        }
    }


    /**
     * Posts to the main looper, because both handlers show a Toast and this method may be called
     * off the main thread.
     */
    public void handleHomeBtnLockSettingChange(final Context ctx) {

        try{
            if(isHomeButtonLocked(ctx)){
                new Handler(Looper.getMainLooper()).post(() -> onHomeButtonLockEnabled(ctx));
            }else{
                new Handler(Looper.getMainLooper()).post(() -> onHomeButtonLockDisabled(ctx));
            }
        }catch(Exception e){
            logError("handleHomeBtnLockSettingChange ","Utility",e);
        }

    }

    /**
     * Refreshes airplane mode first. Wi-Fi then follows internetMode unless airplane mode has been
     * handled.
     */
    public void applyInternetMode(Context ctx,boolean internetMode){
        refreshLockState(ctx);

        if(!airplaneModeHandled){

            logVerbose("handleInternetMode:", "Utility");
            setWifiEnabled(ctx, internetMode);
        }
    }

    public static boolean isSupported(Context ctx){
        return true;
    }

    /**
     * resetTimer stores -1 here to mean no timer, and prepareTimerLock stores the current time.
     */
    protected static void saveTimerStartTime(Context context, long time) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("timerStartTime", time).apply();
        } catch (Exception e) {
            logError("saveTimerStartTime:", "Utility", e);
        }
    }

    protected static void saveTimerEndTime(Context context, long time) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("timerEndTime", time).apply();
        } catch (Exception e) {
            logError("saveTimerEndTime:", "Utility", e);
        }
    }

    public static void setTimerRunning(boolean running) {
        timerActive = running;
    }

    /** In-memory mirror of the timer-lock preference that isLicensedCached answers from. */
    protected static void setTimerLockEnabledFlag(boolean enabled) {
        cachedFlag = enabled;
        hasCachedFlag = true;
    }

    /** In-memory mirror of the timer-lock status (the switch isTimerLockEnabled reads). */
    protected static void setTimerLockStatusFlag(boolean status) {
        setTimerLockEnabledFlag(status);
    }

    /**
     * Same key as isTimerLockEnabled, but without touching the in-memory copy.
     */
    protected static boolean isPermanentLock(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("permanentTimerLockStatus", false);
        } catch (Exception e) {
            logError("isPermanentLock:", "Utility", e);
        }
        return false;
    }

    /**
     * Clears only the in-memory lock; the stored timer switch stays as it is.
     */
    protected static void clearLock(Context context) {
        locked = false;
    }

    /**
     * Millisecond timestamp in the US locale, used as the prefix of log lines and verbose
     * messages.
     */
    public static String getCurrentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * Form encoding with UTF-8: spaces become +, and & and = are percent-encoded. On failure the
     * raw value is returned.
     */
    public static String encodeUrl(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** Size of an app grid item and of the grid's parent in dp, set by KidsLauncher at start. */
    public static String appGridItemSize;
    public static String appParentSize;

    /**
     * The app's cache directory, set by initCache.
     */
    private static java.io.File cacheDir;

    /** The child's age as stored by the age check; -1 while none is stored. */
    public static int getChildAge(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("childAge", -1);
        } catch (Exception e) {
            logError("getChildAge:", "Utility", e);
        }
        return -1;
    }

    public static boolean isLegacySettingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("legacySettingEnabled", false);
    }

    public static void setLegacySettingEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("legacySettingEnabled", enabled).apply();
    }

    public static boolean isMigratedSettingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("migratedSettingEnabled", false);
    }

    public static void setMigratedSettingEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migratedSettingEnabled", enabled).apply();
    }

    /** The app's cache folder; null until initCache. */
    public static java.io.File getCache() {
        return cacheDir;
    }

    public static void initCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    /** Records the SDK level the app runs on; after an OS update the permission checks run again. */
    public static void checkSdkLevelChange(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int last = prefs.getInt("lastSdkLevel", -1);
            if (last != GlobalDataHolder.sdkVersion) {
                prefs.edit().putInt("lastSdkLevel", GlobalDataHolder.sdkVersion).apply();
                // The first run only records the level. A real change, for example from 33 to 34,
                // clears the critical_settings file, so every permission counts as unresolved
                // again.
                if (last != -1) {
                    getCriticalSettings(context).edit().clear().apply();
                }
            }
        } catch (Exception e) {
            logError("checkSdkLevelChange:", "Utility", e);
        }
    }

    /** A set-up reminder is due while the default user has not been set up. */
    public static boolean isSetupReminderNeeded(Context context) {
        return !isDefaultUserSetup(context);
    }

    public static void scheduleSetupReminder(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setupReminderScheduled", true).apply();
    }

    public static boolean isReminderTimeResetPending(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("reminderTimeResetPending", true);
    }

    public static void setReminderTimeResetPending(Context context, boolean pending) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("reminderTimeResetPending", pending).apply();
    }

    public static void setReminderTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("reminderTime", time).apply();
    }

    public static void setZentaZaRunning(Context context, boolean running) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("zentaZaRunning", running).apply();
    }

    public static boolean isZentaZaRunning(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("zentaZaRunning", false);
    }

    public static void setHomeActive(Context context, boolean active) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("homeActive", active).apply();
    }

    /** Reports a screen (page) view to analytics, when analytics is on. */
    public static void trackPageView(String page, Context context) {
        Bundle params = new Bundle();
        params.putString("screen_name", page);
        logEventBundle("screen_view", params);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Whether the PIN has been sent to the server with the install record. */
    public static boolean isPinSaved(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pinSaved", false);
    }

    public static void setPinSaved(Context context, boolean saved) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pinSaved", saved).apply();
    }

    /** The keep-alive alarm setting ("keepAlive" in the settings). */
    public static boolean isAlarmEnabled(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keepAlive", false);
        } catch (Exception e) {
            logError("isAlarmEnabled:", "Utility", e);
        }
        return false;
    }

    /** Marks that the home lock was switched on from the onboarding flow. */
    public static void markOnboardingLockEnabled(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("onboardingLockEnabled", true).apply();
    }

    /** Logs a named analytics event without parameters. */
    public static void logEvent(String eventName) {
        logEventBundle(eventName, new Bundle());
    }

    // Licence and purchase state. Each answer comes from what the purchase and licence code stored
    // (setPremiumVersion, setLicensedVersion, setIsForeverLicense, setLicenseEndDate,
    // setSubscriptionStatus, setIsTrialActive); with nothing stored the user has not paid.

    /** A licence recorded by the licence server that is forever or has not reached its end date. */
    public static boolean isLicensed(Context context) {
        try {
            boolean licensed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("licensedVersion", false);
            // A licence counts when licensedVersion is set and the licence is either forever or
            // before its end date. A licence with no end date counts only if it is forever,
            // because isLicenseExpired treats a missing date as expired.
            return licensed && (getIsForeverLicense(context) || !isLicenseExpired(context));
        } catch (Exception e) {
            logError("isLicensed:", "Utility", e);
        }
        return false;
    }

    public static boolean isLicenseActive(Context context) {
        return isLicensed(context);
    }

    /** A recorded in-app purchase (premium flag), a valid subscription or a valid licence. */
    public static boolean isPaidUser(Context context) {
        boolean premium = false;
        try {
            premium = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("premiumVersion", false);
        } catch (Exception e) {
            logError("isPaidUser:", "Utility", e);
        }
        // Any one of the three is enough; an active trial alone does not count here.
        return premium || isValidSubscription(context) || isLicensed(context);
    }

    /** As isPaidUser; with includeTrial an active trial counts too. */
    public static boolean isPaidUser(Context context, boolean includeTrial) {
        return isPaidUser(context) || (includeTrial && isTrialActive(context));
    }

    public static boolean isPremiumUser(Context context) {
        return isPaidUser(context);
    }

    public static boolean isFreeVersion(Context context) {
        return !isPaidUser(context);
    }

    public static boolean isTrialActive(Context context) {
        return isLicenseTrialActive(context);
    }

    /** Premium features are open to paying users and during an active trial. */
    public static boolean isPremiumUnlocked(Context context) {
        return isPaidUser(context, true);
    }

    public static boolean isPremiumActive(Context context) {
        return isPremiumUnlocked(context);
    }

    public static boolean isPremiumActive(Context context, boolean includeTrial) {
        return isPaidUser(context, includeTrial);
    }

    /** A premium feature needs a purchase: the user neither pays nor has an active trial. */
    public static boolean requiresPremium(Context context) {
        return !isPremiumUnlocked(context);
    }

    /** A trial can be started while the user does not pay and has never had a licence or trial. */
    public static boolean isTrialAvailable(Context context) {
        // A stored end date, even a past one, shows that a licence or trial existed, so no new
        // trial is offered.
        return !isPaidUser(context) && !isTrialActive(context) && TextUtils.isEmpty(getLicenseEndDate(context));
    }

    public static boolean isPaymentRequired(Context context) {
        return requiresPremium(context);
    }

    /** The suite's lifetime SKU, read by getLifetimeSubSku. */
    public static void setLifetimeSubSku(Context context, String sku) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KPKEY_INAPP_LIFETIME_SUB_SKU, sku).apply();
        } catch (Exception e) {
            logError("setLifetimeSubSku:", "Utility", e);
        }
    }

    private static String deviceCriticalConfigJson;

    /** The device-critical settings (per maker and model) that the remote config delivers. */
    public static void setDeviceCriticalSettings(String json) {
        // Cached in memory at once and stored only when appContext is set.
        // getDeviceCriticalConfigJson reloads the stored copy while the cache is empty.
        deviceCriticalConfigJson = json;
        try {
            if (appContext != null) {
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("deviceCriticalConfig", json).apply();
            }
        } catch (Exception e) {
            logError("setDeviceCriticalSettings:", "Utility", e);
        }
    }

    public static String getDeviceCriticalConfigJson() {
        try {
            if (deviceCriticalConfigJson == null && appContext != null) {
                deviceCriticalConfigJson = PreferenceManager.getDefaultSharedPreferences(appContext).getString("deviceCriticalConfig", null);
            }
        } catch (Exception e) {
            logError("getDeviceCriticalConfigJson:", "Utility", e);
        }
        return deviceCriticalConfigJson;
    }

    /** Whether packages that are home apps get the launcher category (-3); on unless switched off. */
    public static boolean isLauncherCheckEnabled(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("launcherCheckEnabled", true);
        } catch (Exception e) {
            logError("isLauncherCheckEnabled:", "Utility", e);
        }
        return true;
    }

    /** Marks that the onboarding flow has reached the app set-up step. */
    public static void setOnboardingFlag(Context context, boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("onboardingSetupApps", flag).apply();
    }

    /** Usage access or the overlay permission is still missing (the PermissionActivity list). */
    public static boolean needsPermissions(Context context) {
        return isUsageAccessNeeded(context) || needsOverlayPermission(context);
    }

    /** A device-critical setting of this device's maker is not handled yet. */
    public static boolean needsAdditionalPermissions(Context context) {
        // True while DeviceCriticalSettingsController still lists at least one critical permission
        // for this device.
        return !com.dalnolor.zentaza.controllers.devicecritical.DeviceCriticalSettingsController.INSTANCE
                .getCriticalPermissions(context).isEmpty();
    }

    // Launch screen state (LaunchActivity).

    public static boolean isAccountPromptPending(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("accountPromptPending", false);
    }

    public static void setAccountPromptPending(Context context, boolean pending) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("accountPromptPending", pending).apply();
    }

    public static void setLaunched(Context context, boolean launched) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("launched", launched).apply();
    }

    public static void setLauncherState(Context context, int state) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("launcherState", state).apply();
    }

    public static void setOnboardingCancelled(Context context, boolean cancelled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("onboardingCancelled", cancelled).apply();
    }

    public static void setWallpaperMode(Context context, int mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wallpaperMode", mode).apply();
    }

    public static void setWallpaperStyle(Context context, String style) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wallpaperStyle", style).apply();
    }

    /** The locked screen offers its buttons (add app, settings, turn off); on unless switched off. */
    public static boolean isLauncherLockViewEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("launcherLockViewEnabled", true);
    }

    /** The buttons of the locked screen ask for the PIN first; on unless switched off. */
    public static boolean isPinCheckEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pinCheckEnabled", true);
    }

    /** When the PIN was last asked for at start; the install date until then. */
    public static long getLastPinTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("lastPinTime", getInstalledDate(context));
    }

    /** This install has not been reported to the server yet. */
    public static boolean isNewInstall() {
        return appContext != null && !isInstallReported(appContext);
    }

    public boolean isHomeLauncherClassSent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("homeLauncherClassSent", false);
    }

    /** The ad-supported version is active (set from the licence details). */
    public static boolean isAdsEnabled(Context context) {
        return GlobalDataHolder.adsEnabled;
    }

    // Remote config values (app.account.RemoteConfigFetcher writes them after each fetch).

    private static void putRemoteBoolean(Context context, String key, boolean value) {
        // Shared writer for the remote-config booleans. A failure is logged together with the key.
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            logError("putRemoteBoolean:" + key, "Utility", e);
        }
    }

    private static void putRemoteString(Context context, String key, String value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
        } catch (Exception e) {
            logError("putRemoteString:" + key, "Utility", e);
        }
    }

    public static void setSettingsRestricted(Context context, boolean value) {
        putRemoteBoolean(context, "kp_settings_restricted", value);
    }

    public static void setShowDiscountBanner(Context context, boolean value) {
        putRemoteBoolean(context, "kp_show_discount_banner", value);
    }

    public static void setRatingPromptEnabled(Context context, boolean value) {
        putRemoteBoolean(context, "kp_enable_rating_prompt", value);
    }

    public static void setMasterPin(Context context, String value) {
        putRemoteString(context, "kp_master_pin", value);
    }

    public static void setShowOnboardingPurchasePlan(Context context, boolean value) {
        putRemoteBoolean(context, "kp_onboarding_purchaseplan", value);
    }

    public static void setShowOnboardingPurchasePlanSuiteV2(Context context, boolean value) {
        putRemoteBoolean(context, "kp_onboarding_purchaseplan_kp_suite_v2", value);
    }

    public static void setProxyProdKey(Context context, String value) {
        putRemoteString(context, "kpsb_proxy_prod_key", value);
    }

    public static void setKprcEnabled(Context context, boolean value) {
        putRemoteBoolean(context, "kp_kprc_enabled", value);
    }

    public static void setShowUpgradeBanner(Context context, boolean value) {
        putRemoteBoolean(context, SHOW_UPGRADE_BANNER, value);
    }

    public static void setStoriesEnabled(Context context, boolean value) {
        putRemoteBoolean(context, "kp_stories", value);
    }

    /** Stories are off until the remote config turns them on. */
    public static boolean isStoriesEnabled(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kp_stories", false);
        } catch (Exception e) {
            logError("isStoriesEnabled:", "Utility", e);
        }
        return false;
    }

    /** The store this build links to for companion apps: "google_market", "amazon_market" or "samsung_market". */
    public static String appMarket = "google_market";

    /** Builds outside the Google store look for updates themselves; the store updates the others. */
    public static boolean isUpdateCheckEnabled() {
        return !"google_market".equals(appMarket);
    }

    /** Side margin of the apps grid in dp; 8 unless set. */
    public static int getGridMarginDp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("gridMarginDp", 8);
    }

    /** The browser companion is installed and its rating provider still asks for a rating. */
    public static boolean shouldShowKpsbFeedbackCard(Context context) {
        // Queries the browser companion's rating provider: the first row's rating_required column
        // must be non-zero. The cursor is closed by try-with-resources, and no row or any error
        // answers false.
        if (!isPackageInstalled("com.dalnolor.kidsafebrowser", context)) {
            return false;
        }
        try (android.database.Cursor cursor = context.getContentResolver()
                .query(app.insets.RatingContract.CONTENT_URI, new String[]{"rating_required"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0;
        } catch (Exception e) {
            logError("shouldShowKpsbFeedbackCard:", "Utility", e);
        }
        return false;
    }

    /** How app tiles in the lists are drawn: 0 (default) on their category colour, 1 on the icon's own colour. */
    public static int getIconBackgroundMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("iconBackgroundMode", 0);
    }

    /** App icons are drawn at their own size in the middle of the tile instead of filling it; off unless set. */
    public static boolean useCenteredIcons(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("centeredIcons", false);
    }

    /**
     * Whether internet is blocked ("Allow internet" off): the kids' home's resume passes its negation
     * to applyInternetMode, so Wi-Fi stays on while internet is allowed.
     */
    public static boolean isInternetBlocked(Context context) {
        return !isInternetAllowed(context);
    }

    /** Marks that the first-run flow has started; set again each time its screen is created. */
    public static void setOnboardingInProgress(Context context, boolean inProgress) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("onboardingInProgress", inProgress).apply();
    }

    public static void setOnboardingV3Completed(Context context, boolean completed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("onboardingV3Completed", completed).apply();
    }

    /** Days of licence left, as the licence refresh stored them (setLicenseDays). */
    public static int getTrialDaysLeft(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("licenseDays", 0);
    }

    /** Whether the grown-up confirmed the age selection; cleared when the store's age signal overrides it. */
    public static void setAgeSelectionConfirmed(Context context, boolean confirmed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ageSelectionConfirmed", confirmed).apply();
    }

    /** Device set-up choice: 0 this device is managed, 1 it manages another one (remote). */
    public static void setDeviceSetupMode(Context context, int mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("deviceSetupMode", mode).apply();
    }

    public static void setDeviceSetupStep(Context context, int step) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("deviceSetupStep", step).apply();
    }

    /** True until the device set-up screen has stored a choice. */
    public static boolean isDeviceSetupPending(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("deviceSetupMode", -1) == -1;
    }

    public static void setPinEmailEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pinEmailEnabled", enabled).apply();
    }

    public static void setParentEmailConfirmationSent(Context context, boolean sent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("parentEmailConfirmationSent", sent).apply();
    }

    /** Whether the time-limit step follows the app choice in the onboarding graph. */
    public static boolean isTimeLimitOnboardingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyOnboardingTimeLimitEnabled", true);
    }

    /** The block popup's headline: the app being started, by its title. */
    public static String getBlockPopupHeadline(Context context) {
        return context.getString(R.string.starting_app, getAppTitle(context));
    }

    /** Whether the block popup shows its close button only after its timeout; on unless switched off. */
    public static boolean isDelayedCloseEnabled(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("delayedCloseEnabled", true);
        } catch (Exception e) {
            logError("isDelayedCloseEnabled:", "Utility", e);
        }
        return true;
    }

    /** Whether the timer (scheduler) lock is on; the public form of isTimerLockEnabled. */
    public static boolean isSchedulerEnabled(Context context) {
        return isTimerLockEnabled(context);
    }

    /** Whether the timer overlay hides while a home screen is in front; on unless switched off. */
    public static boolean isHomeCheckEnabled(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("homeCheckEnabled", true);
        } catch (Exception e) {
            logError("isHomeCheckEnabled:", "Utility", e);
        }
        return true;
    }

    /** Adds the time since the last mark to the timer's used time and stores it (each pass and at shutdown). */
    public static void saveTimeUsage(Context context) {
        // updateLockUsedTime computes the new total in lockElapsed. The cache and storage then
        // both take that total, so getLockUsedTime answers it without a read.
        updateLockUsedTime(context);
        cachedLong = lockElapsed;
        setLockUsedTime(context, lockElapsed);
    }

    /** Time used counts again from now: a fresh start mark for the next saveTimeUsage. */
    public static void restartTimeUsage() {
        resetCachedTime();
    }

    /** Whether the kids' home switches Wi-Fi by each app's own setting ("allowInternetWifiToggle"). */
    public static boolean isWifiControlEnabled(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allowInternetWifiToggle", false);
        } catch (Exception e) {
            logError("isWifiControlEnabled:", "Utility", e);
        }
        return false;
    }

    /** Whether the Wi-Fi state from before any change has been kept (see saveWifiState). */
    public static boolean isWifiStateSaved(Context context) {
        return orgInternetModeSaved;
    }

    /** Keeps the Wi-Fi state from before any change, once, so that it can be restored. */
    public static void saveWifiState(Context context) {
        saveOrgInternetMode(context);
    }

    /** The access mode that setAccessMode stores; 0 while none is stored. */
    public static int getAccessMode(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("access_mode", 0);
        } catch (Exception e) {
            logError("getAccessMode:", "Utility", e);
        }
        return 0;
    }

    /** Whether the watchdog matches the top activity's package instead of the task's base one. */
    public static boolean useTopPackage(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useTopPackage", false);
        } catch (Exception e) {
            logError("useTopPackage:", "Utility", e);
        }
        return false;
    }

    /** Sets an app's reward minutes to the given value (addAppRewardTimeMinutes adds to them). */
    public static void setAppRewardTimeMinutes(Context context, String pkgName, int value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("app_reward_time_" + pkgName, value).apply();
        } catch (Exception e) {
            logError("setAppRewardTimeMinutes:", "Utility", e);
        }
    }

    /** Whether the warning before the time lock has been shown in this process. */
    public static boolean isTimeWarningShown() {
        return shownFlag;
    }

    public static void setTimeWarningShown() {
        shownFlag = true;
    }

    /** Sets the in-memory lock flag that isLocked answers from (the time lock is showing). */
    public static void setZentaZaLocked(boolean value) {
        locked = value;
    }

    /** A new timer starts with nothing used: the used time goes back to 0 and the start is now. */
    public static void prepareTimerLock(Context context) {
        // Clearing the start mark makes the next updateLockUsedTime count from its own call, and
        // the used time becomes 0 in memory and in storage.
        resetCachedTime();
        cachedLong = 0;
        lockElapsed = 0;
        setLockUsedTime(context, 0);
        saveTimerStartTime(context, System.currentTimeMillis());
    }

    /** Opens the purchase flow; SettingsActivity calls it for the ACTION_UPGRADE intent. */
    public static void showUpgradeScreen(Activity activity) {
        activity.startActivity(new Intent(activity, com.dalnolor.zentaza.inapp.InAppStartUpActivity.class));
    }
    /** Whether the plugin with this package name is switched on in the plugin settings, whose checkbox keys are package names. */
    public static boolean isPluginEnabled(String packageName, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(packageName, false);
    }
    /** Whether the settings list keeps its scroll events from the host activity (setting "ignore_scroll"). */
    public static boolean shouldIgnoreScroll(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ignore_scroll", false);
    }
    /** The app's own client server (PIN recovery mail); the "client_server_url" setting points it elsewhere, e.g. a server on this machine. */
    public static String getClientServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("client_server_url", "https://api.example/backend_new/public/api/kpclient/");
    }

    /** The premium pitch offers an upgrade (not a first purchase) to a user who already pays. */
    public static boolean getPremiumPitchOption(Context context) {
        return isPaidUser(context);
    }

    /** Whether a PIN is set; unless allowDefault, the built-in default PIN does not count. */
    public static boolean isPinConfigured(Context context, boolean allowDefault) {
        String pin = getPin(context);
        // Compared with the built-in default PIN that getPin returns when none is stored.
        return pin != null && !pin.isEmpty() && (allowDefault || !"4321".equals(pin));
    }

    /** Stores a setting that a companion app sends (PreferenceDataProvider) under its key and type. */
    public static void savePreference(Context context, app.insets.Preference2 preference) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String value = preference.getValue();
        // There is no try block: parse failures for int, long and float throw to the caller, and
        // nothing is applied. Boolean text other than "true" stores false, and any other type is
        // stored as text.
        switch (preference.getType()) {
            case "boolean": editor.putBoolean(preference.getKey(), Boolean.parseBoolean(value)); break;
            case "int": editor.putInt(preference.getKey(), Integer.parseInt(value)); break;
            case "long": editor.putLong(preference.getKey(), Long.parseLong(value)); break;
            case "float": editor.putFloat(preference.getKey(), Float.parseFloat(value)); break;
            default: editor.putString(preference.getKey(), value); break;
        }
        editor.apply();
    }

    /** Sets an analytics user property; skipped while analytics is not set up. */
    public static void setUserProperty(String name, String value) {
        try {
            if (KidsLauncher.getAnalytics() != null) {
                KidsLauncher.getAnalytics().setUserProperty(name, value);
            }
        } catch (Exception e) {
            logError("setUserProperty", "Utility", e);
        }
    }

    /** The query part that names the app whose settings the web settings page opens. */
    public static String getSettingsUrlAddOn(String packageName, boolean firstParameter) {
        return (firstParameter ? "?" : "&") + "app=" + encodeUrl(packageName);
    }

    /** The web control panel's settings page, with the add-on from getSettingsUrlAddOn. */
    public static String getSettingsUrl(boolean secure, String addOn) {
        return (secure ? "https" : "http") + "://app.vendor.example/settings" + addOn;
    }

    /** Web content filtering (the DNS filter) is a premium feature. */
    public static boolean isVpnFilterPermitted(Context context) {
        return isPremiumUser(context);
    }

    public static boolean hasShownBrowserDefaultWarning(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("browserDefaultWarningShown", false);
    }

    public static void setBrowserDefaultWarningShown(Context context, boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("browserDefaultWarningShown", shown).apply();
    }

    /** Package names of the installed applications. */
    public static Set<String> getInstalledPackages(PackageManager pm) {
        Set<String> packages = new HashSet<>();
        for (android.content.pm.ApplicationInfo info : pm.getInstalledApplications(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    /** The signed-in account's email (getUserEmail), or null when none is stored. */
    public static String getFirebaseUserEmail(Context context) {
        String email = getUserEmail(context);
        return TextUtils.isEmpty(email) ? null : email;
    }

    /** The account is known to the licence or purchase code: it pays, has a trial, or has had a licence. */
    public static boolean isListed(Context context) {
        return isPaidUser(context, true) || !TextUtils.isEmpty(getLicenseEndDate(context));
    }

    /** The plan of the stored purchase or licence: "kw" for a suite product, "kp" for any other, "" with none. */
    public static String getExpectedPlan(Context context) {
        // A stored product ID is classified by SkuMatcher. Without one, a forever licence, a valid
        // subscription or an active trial gives "kp".
        String sku = getProductId(context);
        if (!TextUtils.isEmpty(sku)) {
            return com.dalnolor.zentaza.inapp.SkuMatcher.isSuite(sku) ? "kw" : "kp";
        }
        boolean licence = getIsForeverLicense(context) || isValidSubscription(context) || isTrialActive(context);
        return licence ? "kp" : "";
    }

    /** A premium flag from an in-app purchase recorded before licences and product ids were stored. */
    public static boolean isOldUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("premiumVersion", false);
    }
    /** A watched ad may unlock kids mode only for an unpaid user of the ad-supported version. */
    public static boolean isWatchAdAvailable(Context context) {
        return isAdsEnabled(context) && !isPaidUser(context);
    }

    public static boolean shouldShowAdPromptTitle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kp_show_ad_prompt_title", true);
    }

    /** Recorded when the user asks to unlock kids mode by watching an ad. */
    public static void setAdUnlockRequested(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("kp_ad_unlock_requested", value).apply();
    }
    /** The stored licence or trial end date, or null when none is stored. */
    public static String getLicenseExpiryDate(Context context) {
        String endDate = getLicenseEndDate(context);
        return TextUtils.isEmpty(endDate) ? null : endDate;
    }
    /** The suite's first-day-discount SKUs (set by setYearlySubSkuFdd, setMonthlySubSkuFdd); the plain SKU when none is stored. */
    public static String getSuiteYearlySkuFdd(Context context) {
        // The fallback is evaluated on every call, so the plain kw_ SKU is read even when an fdd
        // SKU is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KPKEY_INAPP_YR_SUB_SKU_FDD, getYearlySubSku(context));
    }

    public static String getSuiteMonthlySkuFdd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KPKEY_INAPP_MO_SUB_SKU_FDD, getMonthlySubSku(context));
    }

    public static String getSuiteLifetimeSkuFdd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KPKEY_INAPP_LIFETIME_SUB_SKU_FDD, getLifetimeSubSku(context));
    }
    /** The SKU of the purchase that Play Billing reported as owned, read back by getProductId. */
    public static void setPurchasedSku(Context context, String sku) {
        setProductId(context, sku);
    }

    /** The last subscription SKU that the store listed with a price. */
    public static void setSubscriptionSku(Context context, String sku) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("kp_subscription_sku", sku).apply();
    }

    /** The subscription SKU stored by setSubscriptionSku, or null with none. */
    public static String getSubscriptionSku(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("kp_subscription_sku", null);
    }

    public static void setSubscriptionJson(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("kp_subscription_json", json).apply();
    }

    /** Whether the billing service answered in this process. */
    public static volatile boolean inAppBillingAvailable;

    public static void setInAppBillingAvailable(boolean available) {
        inAppBillingAvailable = available;
    }

    /** An owned purchase sends its SKU to the account's subscription record once the account is known. */
    public static boolean isSubscriptionUpdateEnabled(Context context) {
        return !TextUtils.isEmpty(getUserId(context));
    }

    /** A paying user opens the purchase screen to upgrade. */
    public static boolean isUpgrade(Context context) {
        return isPaidUser(context);
    }

    /** Records that Play Billing reported an owned in-app purchase. */
    public static void onInAppPurchaseFound(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("kp_inapp_purchase_found", true).apply();
        logEvent("InAppPurchaseFound");
    }
    /** A recorded licence; with includeTrial an active trial counts too. */
    public static boolean isLicensePurchased(Context context) {
        return isLicensed(context);
    }

    public static boolean isLicensePurchased(Context context, boolean includeTrial) {
        return isLicensed(context) || (includeTrial && isTrialActive(context));
    }

    /** A trial was started before: it is running or has expired. */
    public static boolean isTrialUsed(Context context) {
        return isTrialActive(context) || isTrialExpiredUser(context);
    }

    /** The original JSON of the last purchase Play Billing reported. */
    public static void savePurchaseData(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("kp_purchase_data", json).apply();
    }

    /** The stored purchase state, for the purchase log. */
    public static String getPurchaseStatus(Context context) {
        return "premium=" + isPaidUser(context) + " subscription=" + isValidSubscription(context)
                + " licensed=" + isLicensed(context) + " trial=" + isTrialActive(context) + " sku=" + getProductId(context);
    }

    /** A purchase JSON (Play Billing's original JSON) in the purchased state. */
    public static boolean isPlanActive(String purchaseJson) {
        try {
            // optInt gives -1 when purchaseState is missing. Only 0, Play Billing's purchased
            // state, counts.
            return new org.json.JSONObject(purchaseJson).optInt("purchaseState", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** A price as the device's locale writes it. */
    public static Number parseNumber(String text) throws java.text.ParseException {
        // Depends on the locale. The result is a Long for whole numbers and a Double otherwise,
        // and a ParseException reaches the caller.
        return java.text.NumberFormat.getInstance().parse(text);
    }
    /** The licence's days as the licence server last gave them (setLicenseDays). */
    public static int getLicenseDays(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("licenseDays", 0);
    }

    /** The original JSON of the last purchase (savePurchaseData), or "" with none. */
    public static String getPaymentData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("kp_purchase_data", "");
    }

    /** The end of the period that a subscription named planName (yearly or monthly) bought now runs to. */
    public static Date computeLastDate(int actionType, String planName, Context context) {
        Calendar calendar = Calendar.getInstance();
        // A plan name containing "year" in any case adds a year. Anything else, null included,
        // adds a month, counted from now.
        if (planName != null && planName.toLowerCase(Locale.US).contains("year")) {
            calendar.add(Calendar.YEAR, 1);
        } else {
            calendar.add(Calendar.MONTH, 1);
        }
        return calendar.getTime();
    }

    /** A purchase the licence server was not told about yet. */
    public static void setPendingPurchase(Context context, boolean pending) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("kp_pending_purchase", pending).apply();
    }

    public static void setSyncStarted(Context context, boolean started) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("kp_purchase_sync_started", started).apply();
    }

    /** The subscription record kept on the device: the subscribed flag ("1"/"0") and its date. */
    public static String createSubscriptionPayload(String subscribed, String date) {
        try {
            return new org.json.JSONObject().put("subscribed", subscribed).put("last_date", date).toString();
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    public static void saveSubscriptionPayload(Context context, String payload) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("kp_subscription_payload", payload).apply();
    }

    /** The last date of the recurring subscription, as the licence server gave it. */
    public static void setLastDate(Context context, String lastDate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("kp_subscription_last_date", lastDate).apply();
    }
    /** Owned purchases are consumed after they are recorded (a store testing switch; off). */
    public static boolean consumeEnabled;

    /**
     * Shared reader for these flags. A failed read answers the given default.
     */
    private static boolean getReportingFlag(Context context, String key, boolean def) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
        } catch (Exception e) {
            logError("getReportingFlag:" + key, "Utility", e);
        }
        return def;
    }

    private static void setReportingFlag(Context context, String key, boolean value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            logError("setReportingFlag:" + key, "Utility", e);
        }
    }

    public static boolean isTasksReminderEnabled(Context context) {
        return getReportingFlag(context, "tasksReminderEnabled", true);
    }

    public static boolean isCreateTasksWarningDismissed(Context context) {
        return getReportingFlag(context, "createTasksWarningDismissed", false);
    }

    public static void setCreateTasksWarningDismissed(Context context, boolean value) {
        setReportingFlag(context, "createTasksWarningDismissed", value);
    }

    public static boolean isRebootCheckDone(Context context) {
        return getReportingFlag(context, "rebootCheckDone", false);
    }

    public static void setRebootCheckDone(Context context, boolean value) {
        setReportingFlag(context, "rebootCheckDone", value);
    }

    public static void setUsageAccessSupported(Context context, boolean value) {
        setReportingFlag(context, "usageAccessSupported", value);
    }

    public static boolean isAdminDeviceVerified(Context context) {
        return getReportingFlag(context, "adminDeviceVerified", false);
    }

    public static void setAdminDeviceVerified(Context context, boolean value) {
        setReportingFlag(context, "adminDeviceVerified", value);
    }
    public static void saveUpdateResponseCode(Context context, String responseCode) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("updateResponseCode", responseCode).apply();
        } catch (Exception e) {
            logError("saveUpdateResponseCode:", "Utility", e);
        }
    }

    /**
     * Sets the time lock isTimerLockActive answers from: on once the timer's time is used up, off
     * when the timer is cleared or the lock screen is left with the PIN.
     */
    public static void setTimerLockActive(boolean active, Context context) {
        timerLockActive = active;
    }

    /**
     * Whether the watchdog leaves the foreground app alone: while the kids' home is being left for
     * grown-up mode (the exit flag that LockManager.exitApp and the grown-up screen set and a new
     * start of the kids' home clears; the home button then opens grown-up mode).
     */
    public static boolean isMonitoringSuspended(Context context) {
        return GlobalDataHolder.isExiting();
    }
}
