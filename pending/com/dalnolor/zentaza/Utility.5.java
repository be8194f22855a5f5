package com.dalnolor.zentaza;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import common.ExecutorBuilder;
import common.PreferenceStore;
import common.ReportingClient;
import story.StoryLanguageResolver;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.PinLockIntegration;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Static helpers over the default shared preferences, device services and logging. Most methods
 * catch every exception, report it, and return a fixed fallback, so callers never see a throw.
 */
public class Utility {
    private static Context appContext;
    private static String authToken;
    /**
     * -1 means "not yet loaded"; getLockMilliseconds replaces it with the stored value on first
     * successful read.
     */
    private static long lockSetTime = -1;
    public static String marketName = "android_market";
    public static final String appVersionId = String.valueOf(2);
    /**
     * -1 means "not yet loaded"; getLockUsedTime caches the stored lockUsedTime here and never
     * re-reads it afterwards.
     */
    private static long cachedLong = -1;
    /**
     * Start mark for the current lock-usage interval; 0 means no interval has started, and
     * updateLockUsedTime treats it that way.
     */
    private static long cachedTime = 0;
    public static String filesPath = "/data/data/com.dalnolor.zentaza/files";
    private static final Utility instance = new Utility();
    private static boolean cachedFlag2;
    /**
     * Holds whatever setJsonCache last stored; "{}" until then.
     */
    private static String emptyJson = "{}";
    private static boolean reportingEnabled = true;

    public static long getPinFailedTime(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getLong("pinFailedTime", 0l);
        } catch (Exception e) {
            reportError("setPinFailedCounter:" , "Utility", e);
        }
        return 0l;
    }

    /**
     * Returns null only when no user email is stored. On any failure it returns the token from the
     * last success, or null if there never was one, so a stale token can come back.
     */
    public static String fetchToken(Context c) {

        try {
            // getUserEmail is read twice, here and for the request; both reads go through
            // PreferenceStore.
            if (TextUtils.isEmpty(getUserEmail(c))) return null;
            ReportingClient rc = new ReportingClient(c);
            JsonObject response = rc.requestToken(getUserEmail(c), "");
            // The token is only taken from result.ak. An error body is checked separately, and any
            // other shape is just logged.
            if (response != null && !response.i()) {
                if(response.t("result") != null && !response.t("result").i()) {
                    JsonObject result = response.u("result");
                    if(result != null && !result.i()) {
                        authToken = result.t("ak").g();
                    } else {
                        logError("getTokenFromServer: key was null", "Utility");
                    }
                } else if (response.t("error") != null && !response.t("error").i()) {
                    try {
                        // An error message that mentions "token" marks the user as needing a
                        // Firebase sign-in. A missing "message" throws and is reported by the
                        // inner catch, not the outer one.
                        if (response.u("error").v("message").g().contains("token")) {
                            KPFirebaseUser.setRequiresFirebaseSignIn((Application) c.getApplicationContext());
                        }
                    } catch (Exception e) {
                        reportError("exception during error handling", "Utility", e);
                    }
                }  else {
                    logError("getTokenFromServer: key was null", "Utility");
                }
            } else {
                logError("getTokenFromServer: response null", "Utility");
            }
        } catch (Exception e) {
            reportError("getTokenFromServer:", "Utility", e);
        }
        return authToken;

    }

    public static boolean isFirstTime(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("firstTime", true);
        } catch (Exception e) {
            reportError("getKPSBToken:", "Utility", e);
        }
        return true;
    }

    public static boolean isWifiOn2(Context c) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null when there is no Wi-Fi interface; the resulting
            // exception is caught and reported as false. This checks "connected", not "enabled".
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                return true;
            }
        } catch (Exception e) {
            reportError("isWifiOn:", "Utility", e);
        }
        return false;
    }

    public static boolean setDeviceAdminEnabled(Context c, boolean enable) {
        try {
            PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("enableDeviceAdmin", enable).apply();
            // The requested value is returned whether or not the write succeeded.
            return enable;
        } catch (Exception e) {
            reportError("setDeviceAdminEnabled:", "Utility", e);
        }
        return enable;
    }


    public static void setTimerLockClearOnExit(boolean timerFlag, Context c) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("timerLockEnabled", timerFlag);
            editor.apply();
            // Runs only after the preference write is queued, and gets the same flag; if the write
            // throws it is skipped.
            setPendingSync(timerFlag);
        } catch (Exception e) {
            reportError("setTimerLockClearOnExit:", "Utility", e);
        }
    }


    public static void setShowAdsOnTrialExpiry(final Context context, boolean value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyShowAdsOnTrialExpiry", value).apply();
        } catch (Exception e) {
            reportError("setShowAdsOnTrialExpiry:", "Utility", e);
        }
    }



    public static void logMessageWithContext(String s, Context c) {
        try {
            trackEventWithValues(sanitizeName(s),  new String[] {""});
        } catch (Exception e) {
            logError("trackThings", "Utility");
        }
    }


    public static long getAutoStartSkipTime(Context c) {
        try {
            // -1 means no skip time has been stored.
            return PreferenceManager.getDefaultSharedPreferences(c).getLong("auto_start_skip_time", -1);
        } catch (Exception e) {
            reportError("setAutoStartMinute:", "Utility", e);
        }
        return -1;
    }


    protected static long getLastUsedDate(Context c) {
        // With no stored value the current time is returned, so a first read looks like "used just
        // now".
        long currentDate = System.currentTimeMillis();
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getLong("lastUsedDateValue", currentDate);
        } catch (Exception e) {
            reportError("getLastUsedDate:", "Utility", e);
        }
        return currentDate;
    }

    public static int getUsageCounter(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getInt("usageCounter", 0);
        } catch (Exception e) {
            reportError("getUsageCounter:", "Utility", e);
        }
        return 0;
    }

    public static boolean isForceUpgrade(Context c) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("keyForceUpgrade", false);
        } catch (Exception e) {
            reportError("isForceUpgrade:", "Utility", e);
        }
        return false;
    }

    public static boolean isKprcIntegrated(Context context){
        PinLockIntegration pinLockIntegration = (PinLockIntegration) IntegrationsHolder.getIntegration(IntegrationsHolder.IntegrationType.KPRC);
        // False when no KPRC integration is registered, as well as when it has no PIN.
        if(pinLockIntegration != null && pinLockIntegration.hasPin(context)){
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
            reportError("setDeviceAdminLinked:", "Utility", e);
        }
    }

    public static void setLifetimeInAppSkuFdd(Context c, String sku) {
        try {
            // Null or blank SKUs are ignored and leave any earlier stored value in place.
            if (sku == null || sku.trim().isEmpty()) return;
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
            e.putString("kp_inapp_lifetime_sub_sku_fdd", sku);
            e.apply();
            logVerbose("inaapp::setZentazaLifetimeInAppSKU::" + sku, "Utility");
        } catch (Exception e) {
            reportError("setDalnolorLifetimeInAppSKU Error:", "Utility", e);
        }
    }

    public static void setShowFreeTrial(Context c, boolean flag) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
            editor.putBoolean("kp_show_free_trial", flag);
            editor.apply();
        } catch (Exception e) {
            reportError("setShowFreeTrial:", "Utility", e);
        }
    }


    public static void unlockHomeButton(Context context) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("homeButtonLocked", false);
            editor.apply();
        } catch (Exception e) {
            reportError("unLockHomeButton:", "Utility", e);
        }
    }

    public static String getBrowserKey(Context c) {
        try {
            // The stored default applies when the key is absent. If the read throws, the result is
            // "" instead.
            return PreferenceManager.getDefaultSharedPreferences(c).getString("kp_browser_key", "9358");
        } catch (Exception e) {
            reportError("getBrowserKey:", "Utility", e);
        }
        return "";
    }

    public static Long getLastUserId(Context c) {
        // Boxed but never null; 0 when unset or on error.
        Long id = Long.valueOf(0);
        try {
            id = PreferenceManager.getDefaultSharedPreferences(c).getLong("last_user_id", 0L);
        } catch (Exception e) {
            reportError("getLastUserId:", "Utility", e);
        }
        return id;
    }

    public static String getUserEmail(Context c) {
        try {
            return new PreferenceStore(c).getString("userEmail", "");
        } catch (Exception e) {
            reportError("getUserEmail:", "Utility", e);
        }
        return "";
    }


    public static void killApp(Context c, ActivityManager activityManager, String packageName) {
        try {
            // The caller's own package is never killed, and a null manager or name does nothing.
            if (packageName != null && activityManager != null && !packageName.equals(c.getPackageName())) {
                activityManager.killBackgroundProcesses(packageName);
            }
        } catch (Exception e) {
            reportError("killApp:", "Utility", e);
        }
    }

    public static void setJsonCache(String json) {
        emptyJson = json;
    }

    public static void setLifetimeInAppSku(Context c, String sku) {
        try {
            // Null or blank SKUs are ignored and leave any earlier stored value in place.
            if (sku == null || sku.trim().isEmpty()) return;
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
            e.putString("kp_inapp_lifetime_sub_sku", sku);
            e.apply();
            logVerbose("inaapp::setZentazaLifetimeInAppSKU::" + sku, "Utility");
        } catch (Exception e) {
            reportError("setDalnolorLifetimeInAppSKU Error:", "Utility", e);
        }
    }

    /**
     * Sets whether grown-up mode is shown on exit.
     */
    public static void setShowGrownUpModeOnExit(Context c, boolean flag) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("key_grownUpModeOnExit_v2", flag);
            // commit() writes synchronously, so the value is on disk before this returns.
            editor.commit();
        } catch (Exception e) {
            reportError("setShowGrownUpModeOnExit:", "Utility", e);
        }
    }


    protected static void updateAirplaneMode(Context context, int airPlaneMode) {
        try {
            // Only acts when AndroidVersion.sdkInt is below 17. From API 17 the setting lives in
            // Settings.Global and ordinary apps cannot write it, so on newer devices this method
            // does nothing.
            if (AndroidVersion.sdkInt < 17) {
                // update system settings
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, airPlaneMode);

                // update apps
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                // Only 1 maps to state=true; any other value broadcasts false.
                if (airPlaneMode == 1) {
                    intent.putExtra("state", true);
                } else {
                    intent.putExtra("state", false);

                }

                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            reportError("updateAirplaneMode:", "Utility", e);
        }
    }



    public static Set<String> getBrowserPackages(PackageManager pm) {
        Set<String> browserPackages = new HashSet<String>();
        try {
            // Both schemes are queried, so apps that handle only one of them are still counted;
            // the set removes duplicates.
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



    public static String getLocale() {
        String locale = "en-US";
        try {
            locale = Locale.getDefault().toString();
            // Keeps letters, digits and - _ . ~ %. For example "sr_RS_#Latn" becomes "sr_RS_Latn",
            // and "en_US" is unchanged.
            locale = locale.replaceAll("[^a-zA-Z0-9-_.~%]", "");
        } catch (Exception e) {
        }
        return locale;
    }

    public static String getAppVersionCode(Context c) {
        PackageInfo pinfo;
        try {
            // Looks up the fixed package name rather than c.getPackageName(); returns null if that
            // package is not installed.
            pinfo = c.getPackageManager().getPackageInfo(
                    "com.dalnolor.zentaza", PackageManager.GET_META_DATA);
            if (pinfo != null) {
                String version = "" + pinfo.versionCode;
                return version;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static boolean isGrownUpModeEnabled(Context c) {
        try {
            // Defaults to true when unset, but an exception while reading yields false.
            return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("keyGrownUpModeEnabled", true);
        } catch (Exception e) {
            reportError("isGrownUpModeEnabled:", "Utility", e);
        }
        return false;
    }

    public static void killAllProcesses(Context c) {
        try {
            final ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                logVerbose("onDestory:killingProcess", "Utility");
                // Kills this package's background processes first, then its own process; nothing
                // after killProcess runs.
                am.killBackgroundProcesses(c.getPackageName());
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception an) {
            an.printStackTrace();
        }
    }

    public static void setDeviceId(Context context, String deviceId) {
        try {
            new PreferenceStore(context).putString("kw_device_id", deviceId);
        } catch (Exception e) {
            reportError("setDeviceId:", "Utility", e);
        }
    }

    public static void setProfileName(Context context, String requestedName) {
        StoryLanguageResolver.setProfileName(context, requestedName);
    }

    /**
     * Sets whether the Launcher Selection Help tip should be shown or not.
     */
    public static void setShowLauncherHelp(Context c, boolean isSet) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("SHOW_LAUNCHER_HELP", isSet);
            editor.commit();
        } catch (Exception e) {
            reportError("setShowLauncherHelp:", "Utility", e);
        }
    }

    public static void sendOneSignalTag(String key, String value) {
        try {
            if (KidsLauncher.getPushTagSender() != null) {
                KidsLauncher.getPushTagSender().sendTag(key, value);
            }
        } catch (Exception e) {
            reportError("sendOneSignalTag:", "Utility", e);
        }
    }

    public static int getCategoryMode(Context context) {
        try {
            // CATEGORY_MODE is stored as a string. The default is appVersionId ("2"), and a
            // non-numeric stored value falls to the catch and returns 2.
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CATEGORY_MODE", Utility.appVersionId));
        } catch (Exception e) {
            reportError("getCategoryMode:", "Utility", e);
        }
        return 2;
    }

    protected static long getLockUsedStart() {
        return cachedTime;
    }

    public static String getProductId2(Context context) {
        try {
            // A missing productId key or unparseable JSON throws and ends in the catch, so the
            // result is null.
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
            reportError("isHomeButtonLocked:", "Utility", e);
        }
        return false;
    }

    private void onHomeButtonLockEnabled(Context context) {
        try {
            // The application context lets the toast outlive the calling activity.
            Toast.makeText(context.getApplicationContext(), R.string.lockEnableMsg, Toast.LENGTH_SHORT).show();
            enableChildLock(context.getApplicationContext());
        } catch (Exception e) {
            reportError("handleHomeBtnLockSettingChange ", "Utility", e);
        }
    }


    public static void setDeviceRegistered(Context context, boolean flag) {

        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("deviceRegistered", flag);
            editor.commit();
        } catch (Exception e) {
            reportError("setDeviceId:", "Utility", e);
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
            reportError("setShowNewAccountDuringOnboarding:", "Utility", e);
        }
    }


    protected static void updateLockUsedTime(Context context) {
        logVerbose("updateLockUsedTime called", "Utility");

        // On the first call there is no start mark, so one is set now and this call adds roughly
        // zero.
        if (getLockUsedStart() == 0) {
            setLockDuration(System.currentTimeMillis());
        }

        // Adds the time since the last mark to the stored total, then moves the mark to now.
        // Example: mark 1000, now 4000, total 500 gives elapsed 3000 and a new total of 3500.
        long time = System.currentTimeMillis() - getLockUsedStart();
        setLockElapsed(getLockUsedTime(context) + time);
        setLockDuration(System.currentTimeMillis());
    }

    public static int getCategoryRewardTimeMinutes(Context context, String category) {
        try {
            // One key per category; a null category reads "category_reward_time_null".
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("category_reward_time_" + category, 0);
        } catch (Exception e) {
            reportError("getCategoryRewardTimeMinutes:", "Utility", e);
        }
        return 0;
    }

    public static long getLockMilliseconds(Context context) {
        // Loaded once per process. If the read throws, the -1 stays and the next call retries.
        if (lockSetTime == -1) {
            try {
                lockSetTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("lockSetTime", 0);
                // Any stored positive lock time also switches the restriction on as a side effect
                // of this getter.
                if (lockSetTime > 0) {
                    setRestrictionActive(true);
                }
            } catch (Exception e) {
                reportError("getLockMilliseconds:", "Utility", e);
            }
        }
        return lockSetTime;
    }

    public static String getWallpaperCategory(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("wallpaperCategory", "zentaza.wallpaper.classic");
        } catch (Exception e) {
            reportError("getWallpaperCategory:", "Utility", e);
        }
        return "zentaza.wallpaper.classic";
    }

    public static boolean isInAppSubscriptionNotificationFailed(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inAppSubscriptionNotificationFailed", false);
        } catch (Exception e) {
            reportError("isInAppSubscriptionNotificationFailed:", "Utility", e);
        }
        return false;
    }

    private void onHomeButtonLockDisabled(Context context) {
        try {
            Toast.makeText(context.getApplicationContext(), R.string.lockDisableMsg, Toast.LENGTH_SHORT).show();
            disableLock(context);
        } catch (Exception e) {
            reportError("handleHomeBtnLockSettingChange ", "Utility", e);
        }
    }


    public static void setDeviceUserAgeRange(Context c, int ageRange) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("deviceUserAgeRange", ageRange);
            editor.commit();
        } catch (Exception e) {
            reportError("setDeviceUserAgeRange:", "Utility", e);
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
            reportError("setShowPurchaseDuringOnboarding:", "Utility", e);
        }
    }

    protected static void setMobileDataEnabled(Context context, boolean enable) {
        try {
            // Toggles Wi-Fi through WifiManager, and only when the connected state differs from
            // the request. Wi-Fi that is on but not connected still gets setWifiEnabled(true).
            if ((enable && !isWifiOn2(context)) || (!enable && isWifiOn2(context))) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(enable);
            }
        } catch (Exception e) {
            reportError("setMobileDataEnabled::wifi_data", "Utility", e);
        }
    }

    public static Utility getInstance() {
        return instance;
    }

    public static boolean getLockOnRestartSetting(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lockOnRestart", false);
        } catch (Exception e) {
            reportError("getLockOnRestartSetting:", "Utility", e);
        }
        return false;
    }

    public static int getWallpaperCycleFrequency(Context context) {
        try {
            // Stored as a string. Unset or non-numeric values both end as 2.
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("kids_wallpaper_cycle", "2"));
        } catch (Exception e) {
            reportError("getWallpaperCycleFrequency:", "Utility", e);
        }
        return 2;
    }

    protected static boolean isInstallReported(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("installReported", false);
        } catch (Exception e) {
            reportError("isInstallReported:", "Utility", e);
        }
        return false;
    }

    public static boolean isLockNotificationBar(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("lockNotificationBar", true);
        } catch (Exception e) {
            reportError("lockNotificationBar:", "Utility", e);
        }
        return true;
    }

    public static void setDisplayAds(Context c, boolean flag) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
            editor.putBoolean("kp_display_ads", flag);
            editor.apply();
        } catch (Exception e) {
            reportError("setDisplayAds:", "Utility", e);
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
            reportError("setShowPurchaseDuringOnboardingKpSuite:", "Utility", e);
        }
    }

    public static boolean checkPackageAllowed(String pkgName, Context context) {
        boolean isPackageAllowed = Utility.validatePin(pkgName, context, true, true, false);
        return isPackageAllowed;
    }

    public static void setReportingEnabled(Context c, boolean flag) {
        try {
            // The in-memory flag changes before the write, so it takes effect for this process
            // even if saving fails.
            reportingEnabled = flag;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("enableReporting", flag);
            editor.commit();
        } catch (Exception e) {
            reportError("SetReportingEnabled:", "Utility", e);
        }
    }

    private static SharedPreferences getCriticalSettings(Context context) {
        // A separate private preference file, not the default one the other helpers use.
        return context.getSharedPreferences("critical_settings", Context.MODE_PRIVATE);
    }

    public static long getLockUsedTime(Context context) {
        if (cachedLong == -1) {
            try {
                cachedLong = PreferenceManager.getDefaultSharedPreferences(context).getLong("lockUsedTime", 0);
            } catch (Exception e) {
                reportError("getLockUsedTime:", "Utility", e);
            }
        }
        return cachedLong;
    }

    /**
     * @return Returns int for wallpaper ID, if set.
     */
    public static int getWallpaperId(Context context) {
        try {
            // 1 when no wallpaper ID has been stored.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wallpaperId", 1);
        } catch (Exception e) {
            reportError("getWallpaperId:", "Utility", e);
        }
        return 1;
    }

    protected static boolean isInternetAllowed(Context context) {
        try {
            // Defaults to true when unset, but an exception while reading yields false.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allowInternet", true);
        } catch (Exception e) {
            reportError("isInternetAllowed:", "Utility", e);
        }
        return false;
    }

    // Logs an error to logcat, Crashlytics and the log file when error logging is enabled.
    public static void logError(String message, String tag) {
        try {
            // The whole body is skipped when error logging is disabled for appContext, and any
            // exception is swallowed, so logging never throws into the caller.
            if (isErrorLoggingEnabled(appContext)) {
                Log.e(tag, message);
                // The Crashlytics call runs on the background executor, so it never blocks the
                // caller.
                backgroundExecutor.execute(() -> FirebaseCrashlytics.getInstance().c("6 " + tag + " " + message));
                writeLogFile(Utility.filesPath, Utility.getCurrentTimestamp() + ": " + tag + ": " + message);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Static fields initialise in source order, so this is still null while the fields above are
     * being set; nothing there may log.
     */
    private static final Executor backgroundExecutor = new ExecutorBuilder().build();
}
