package com.dalnolor.zentaza;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;

import control.LockController;
import platform.PlatformChecks;
import storage.SecurePreferences;
import storage.StoredSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utility {

    private static boolean startUpDone;

    private static Context appContext;

    /**
     * Compared against "LAUNCH_ON_DEVICE_REBOOT" in the usage-access check.
     */
    private static String launchMode = "LAUNCH";

    private static boolean airplaneModeHandled;

    private static boolean airplaneModeState;

    private static String emptyJson = "{}";

    public static String marketName = "android_market";

    public static int locationIndex = 1;

    private static final Utility instance = new Utility();

    private static boolean initialized = false;

    private static boolean enabled = true;

    public static String filesPath = "/data/data/com.dalnolor.zentaza/files";

    public static String logFileName = "/kidsplacelog.txt";

    private static boolean resetPending = false;

    public static String supportEmail = "support@mail.example";

    /**
     * Holds -1 until setLockTime stores a value. It is persisted as lockSetTime.
     */
    private static long lockSetTime = -1L;

    /**
     * Holds -1 until setLockElapsed stores a value, and it is kept in memory only.
     */
    private static long lockElapsed = -1L;

    private static long cachedTime = 0L;

    private static boolean timerLockActive = false;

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
     * This holds only from API 22 upwards, and only while the check flag is set and stored
     * settings exist but are empty.
     */
    public static boolean isUsageAccessNeeded(Context context) {
        return AndroidVersion.sdkInt > 21 && checkAppUsagePermission(context)
                && StoredSettings.get(context) != null && StoredSettings.get(context).isEmpty();
    }

    /**
     * Returns "" when the file is absent or cannot be read. logFileName starts with "/", so the
     * directory is passed without a trailing slash: filesPath gives ".../files/kidsplacelog.txt".
     */
    public static String readLogFile(String directory) {
        String path = directory + logFileName;
        String content = "";
        BufferedInputStream stream = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                // The buffer is sized from the file length cast to int, and the bytes are decoded
                // with the platform default charset.
                byte[] bytes = new byte[(int) file.length()];
                stream = new BufferedInputStream(new FileInputStream(path));
                stream.read(bytes);
                content = new String(bytes);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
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
     * The referrer is appended only for the default market name and a Play link. Otherwise the
     * link is returned unchanged, null included. It is joined with "&", so "...?id=pkg" becomes
     * "...?id=pkg&referrer=<encoded>".
     */
    public static String getMarketLinkWithReferrer(String packageName, String referrer) {
        String link = getMarketLink(packageName, true);
        return marketName.equals("android_market") && link != null && link.contains("play.google.com")
                ? link + "&referrer=" + encodeUrl(referrer)
                : link;
    }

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

    protected static boolean isLocked() {
        return locked;
    }

    /**
     * The broadcast goes out only when the KPRC integration is present or isReady() holds.
     * setPackage limits delivery to this app's own package.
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
     * A bad or missing license day count is logged and the remaining fields are still applied. A
     * missing licenseState or endDate throws to the outer handler, so the fields after it are left
     * unchanged.
     */
    public static void setLicenseDetails(org.json.simple.JSONObject object, Context context) {
        try {
            try {
                setLicenseDays(context, Integer.parseInt(object.get("license").toString()));
            } catch (Exception e) {
                Utility.logError("setLicenseDetails::setLicenseDayd::" + object.toJSONString(), "Utility", e);
            }
            // Only state 2 marks the license active. Every other value, including 0 or a negative
            // one, marks it inactive.
            if (Integer.parseInt(object.get("licenseState").toString()) == 2) {
                setLicenseActive(context, true);
            } else {
                setLicenseActive(context, false);
            }
            String endDate = object.get("endDate").toString();
            // An empty end date leaves the stored one unchanged.
            if (endDate != null && !endDate.isEmpty()) {
                setLicenseEndDate(context, endDate);
            }
        } catch (Exception e) {
            // A null object ends up here too, because the inner handler calls toJSONString on it.
            // It is therefore logged without the JSON.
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
     * API 29 and above only asks whether usage access is held, and API 20 and below never needs
     * it. On 21 to 28 it is needed only when the check flag is set and stored settings are empty.
     * Any other path, including an exception, returns false.
     */
    public static boolean isAppStatsPermissionNeeded(Context context) {
        //Check supported Android Versions
        try {
            if (AndroidVersion.sdkInt >= 29) {
                return !Utility.hasUsageStatsAccess(context);
            } else if (AndroidVersion.sdkInt <= 20) {
                return false;

            } else if (Utility.checkAppUsagePermission(context) && StoredSettings.get(context) != null && StoredSettings.get(context).isEmpty()) {

                // A launch on device reboot never asks for usage access, even with empty settings.
                if (Utility.launchMode != null && Utility.launchMode.equals("LAUNCH_ON_DEVICE_REBOOT") && StoredSettings.get(context).isEmpty()) {
                    return false;
                }

                return !Utility.hasUsageStatsAccess(context);
            } else if (AndroidVersion.sdkInt > 20 && StoredSettings.get(context) != null && !StoredSettings.get(context).isEmpty() && !Utility.hasAppUsagePermission(context)) {

                // Settings are already stored but the permission was never recorded, so it is
                // recorded as granted without asking.
                Utility.setAppUsagePermissionGranted(context, true);
                return false;
            }
        } catch (Exception e) {
            reportException("appStatsPermissionNeeded", "Utility", e, true);
            // The check flag is cleared after a failure, so later calls on 21 to 28 skip the
            // branch that reads it.
            setCheckAppUsagePermission(context, false);
        }
        return false;
    }

    public static String getExitPin(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getString("kp_exit_pin", "9358");
        } catch (Exception e) {
            Utility.logError("getExitPin:", "Utility", e);
        }
        return "9358";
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

    private void refreshLockState(Context context) {
        // Here the stored airplane setting is applied with 1. The restore path uses 0.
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
            // The pattern is 24-hour local time in the default time zone. "" is returned if
            // formatting fails.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    public static void setFirstLaunchDateAfterUpgrade(Context context, long date) {
        try {
            SharedPreferences.Editor prefs = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            prefs.putLong(
                    "firstLaunchDateAfterUpgrade", date);
            // commit writes synchronously, so the value is on disk before this returns. The
            // apply-based setters return before the write finishes.
            prefs.commit();
        } catch (Exception e) {
            Utility.logError("setFirstLaunchDateAfterUpgradeShow:", "Utility", e);
        }
    }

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

    protected static boolean isTimerLockEnabled(Context context) {
        boolean timerLockEnabled = false;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            timerLockEnabled = prefs.getBoolean("timerLockEnabled", false);
            // The in-memory flag is mirrored only on a successful read. After a failure it keeps
            // its previous value while false is returned.
            setTimerLockEnabledFlag(timerLockEnabled);
        } catch (Exception e) {
            logError("isTimerLockClearOnExit:", "Utility", e);
        }

        return timerLockEnabled;
    }

    /**
     * The cast to DecimalFormat assumes the default locale's number format is one.
     * setParseBigDecimal makes parse return a BigDecimal, so the cast in the return holds. With a
     * German default locale "1.234,5" gives 1234.5, and with a US one "1,234.5" does.
     * ParseException is thrown only when the text does not start with a number, and trailing text
     * is ignored.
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

    protected static boolean isPhoneCallsAllowed(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // An unset key allows calls, but a failed read returns false.
            return prefs.getBoolean("allowPhoneCall", true);
        } catch (Exception e) {
            Utility.logError("isPhonoeCallsAllowed:", "Utility", e);
        }
        return false;
    }

    public static String getFirebaseToken(Context context) {
        String token;
        try {
            token = new SecurePreferences(context).getString("qw98765434q142", "");
        } catch (Exception e) {
            try {
                Utility.logError("getFirbeaseToken:", "Utility", e);
            } catch (Exception e1) {
            }
            // A read failure yields null, while a missing key yields "". Both count as missing in
            // the refresh check below.
            token = null;
        }
        // The cast at the refresh call needs the application context to be an Application.
        // Otherwise no refresh is attempted and the stored token is returned as is.
        if (context != null && context.getApplicationContext() instanceof Application) {
            try {
                // The expiry is an epoch time in milliseconds, with -1 when none is stored. The
                // 300000 ms margin is five minutes, so an expiry of 1,000,000 starts refreshing
                // from 700,000 onwards.
                long expiry = getFirebaseTokenExpiry(context);
                // refresh when the token is missing, has no expiry or expires within five minutes
                if ((token == null || token.isEmpty() || expiry == -1L || System.currentTimeMillis() >= expiry - 300000L)
                        && isLoggedIn(context)) {
                    KPFirebaseUser.refreshToken((Application) context.getApplicationContext(), null);
                }
            } catch (Exception e) {
                Utility.logError("getFirbeaseToken: refresh check failed", "Utility", e);
            }
        }
        // This returns the token read above, never a refreshed one. A call that starts a refresh
        // still returns the old, empty or null value.
        return token;
    }

    public static String getMonthlySubscriptionSkuFdd(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // Unlike the other SKU getters there is no fallback SKU. null means unset or
            // unreadable.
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

    /**
     * Always false.
     */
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

    public static long getFirebaseTokenExpiry(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // -1 means no expiry stored, and the token check treats that as needing a refresh.
            return prefs.getLong("firebase_token_expiry", -1L);
        } catch (Exception e) {
            Utility.logError("getFirebaseTokenExpirty:", "Utility", e);
        }
        return -1L;
    }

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
        return PlatformChecks.isSupported(context);
    }

    public static void setPermissionResolved(Context context, String key, boolean resolved) {
        try {
            // The flag goes into the separate permission preferences, not the default ones, and is
            // committed synchronously.
            getPermissionPreferences(context).edit().putBoolean(key, resolved).commit();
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
     * The static field is set before the write, so the in-memory value holds even if persisting
     * fails. apply writes asynchronously.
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
     * A disabled lock state is always cleared. An enabled one is set only when apply is true, the
     * enabled flag holds and it is not already set. Exceptions are dropped, so a failed update
     * leaves the state as it was.
     */
    protected static void updateLockStateIfNeeded(Context context, boolean apply) {
        try {
            if (!isLockStateEnabled(context)) {
                updateLockState(context, false);
                return;
            }
            if (enabled && !isLockStateSet(context) && apply) {
                updateLockState(context, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The key is built from appContext, not the passed context. While appContext is null the
     * lookup throws and true is returned.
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
     * Airplane mode is restored with 0 only when not already handled, and the lock state is
     * reapplied only while enabled.
     */
    public static void restoreDeviceStates(Context context) {
        if (!airplaneModeHandled) {
            updateAirplaneMode(context, 0);
        }
        boolean enabled = Utility.enabled;
        if (enabled) {
            updateLockState(context, enabled);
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
            // -1 means unset or unreadable, which keeps it distinct from a real 0 percent.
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

    public static boolean isKpTasksPluginEnabled(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // The same key rule applies as for the stories plugin, with the ":tasks" suffix. It
            // falls back to true on failure.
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
     * The in-memory flag is updated only after the edit succeeds. If the edit throws, the flag
     * keeps its old value.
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
            // 0 means no date stored yet.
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
     * The permanent or the regular lock is cleared only while locked. The request flag reset and
     * the controller refresh happen even when nothing was locked.
     */
    protected static void releaseLock(Context context) {
        if (isLocked()) {
            if (isPermanentLock(context)) {
                clearPermanentLock(context);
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

}
