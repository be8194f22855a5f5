package com.dalnolor.zentaza;

import logging.ErrorLogger;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.inapp.LicenseStatusDialogFragment;
import plugin.PluginInfo;
import provider.ProviderContract;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers over the default SharedPreferences. Most getters catch any exception, log it and
 * return their fallback, so a failed read looks the same as an unset key. In several getters the
 * local fallback and the preference default differ, so a missing key and a failed read can give
 * different answers.
 */
public class Utility {
    private final static String RATING_CAMPAIGN_KEY="keyRateWithGooglePlayCampaign";

    private static boolean initialized;

    private static final String AUTO_START = "autoStart";
    private static final String RATE_WITH_GOOGLE = "keyRateWithGooglePlay";
    public static final String APP_LAUNCH_COUNT = "app_launch_count";
    private static final String KPKEY_LICNECED_VALID_SUBSCRIPTION = "validSubscription";
    private static final String KPKEY_CATEGORIES_SETUP = "categories_setup";
    private static final String KPKEY_INAPP_PRODUCT_ID = "KEY_INAPP_PRODUCT_ID ";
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
     * Once the stored count is above this within one window, the auto start flag is no longer set
     * until the window runs out.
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

    private static Context appContext;
    private static String cachedDeviceId;


    /**
     * Counts one launch per call and persists the result, so calling it more than once per launch
     * counts extra launches. Example: a stored count of 19 and a first launch 16 days ago give 20
     * launches and more than 15 days, so it returns true and both values are stored back as 0.
     */
    public static boolean shouldShowUpgradeBanner(Context appContext) {
        try{
            long launches=getAppLaunchCount(appContext);
            long firstLaunchDate=getFirstLaunchDateAfterUpgrade(appContext);
            // The current launch is counted before the threshold check.
            launches+=1;
            // Zero means no first launch is recorded yet, so this launch starts the 15 day period.
            if(firstLaunchDate==0){
                firstLaunchDate=System.currentTimeMillis();
            }
            boolean show=false;
            // 15L * 24 * 60 * 60 * 1000 = 1,296,000,000 ms. The long literal keeps the product
            // from overflowing int. Both conditions must hold.
            if ((launches>= 20) && (System.currentTimeMillis() >= (firstLaunchDate + (15L * 24 * 60 * 60 * 1000)))) {
                show=true;
                //reset after banner is shown
                launches=0;
                firstLaunchDate=0;
            }
            // Written on every call, not only when the banner is shown.
            setAppLaunchAfterUpgradeBannerShow(appContext,launches);
            setFirstLaunchDateAfterUpgrade(appContext,firstLaunchDate);
            return show;

        }
        catch(Exception e)
        {
            // On error the counters are left as stored and no banner is shown.
            logError("shouldShowUpgradeBanner","Utility",e);
        }
        return false;
    }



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
     * On the first call the value is seeded from the premium state and saved. Later calls read the
     * saved value, so a later change in premium status does not change it.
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
        // Tasks count as enabled when the key is missing and when the read fails.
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
     * Records the auto start flag but limits repeated starts. Starts are counted inside a fixed
     * window that begins at the first start after the previous window ran out. Clearing the flag
     * (false) always writes it and leaves the counter alone.
     */
    protected static void setAutoStartFlag(Context context, boolean autoStart) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (autoStart) {
                logVerbose("AutoStartFlag::" + autoStart, "Utility");
                long start_time = preferences.getLong(AUTO_START_TIME_STAMP, 0);
                int count = preferences.getInt(AUTO_START_COUNT, 0);
                // A missing timestamp reads as 0, so the first call always opens a new window.
                if ((System.currentTimeMillis() - start_time) < AUTOSTART_EVAL_TIME) {
                    logVerbose("AutoStartFlag::within autoStartEvalTime::" + (System.currentTimeMillis() - start_time), "Utility");
                    // The count is checked before it is incremented. The flag is refused only once
                    // it is already above 800.
                    if (count > AUTOSTART_COUNT_LIMIT) {
                        logVerbose("AutoStartFlag::flag not set::" + count, "Utility");
                        editor.putInt(AUTO_START_COUNT, 0);
                        // Returns before apply, so nothing from this call is written and
                        // AUTO_START keeps its earlier value.
                        return;
                    }
                    logVerbose("AutoStartFlag::restartCount::" + count, "Utility");
                    editor.putInt(AUTO_START_COUNT, (count + 1));
                } else {
                    // A new window starts here. The count restarts at 0 and the timestamp is set
                    // to now, and this start still sets the flag.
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
            // commit writes synchronously, so the value is stored before this returns.
            editor.commit();
        } catch (Exception e) {
            Utility.logError("setIsSharedDevice:", "Utility", e);
        }
    }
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

    public static boolean isPortraitOrLargeScreen(Context context) {
        // Landscape gives true only on large or extra large screens.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return isLargeScreen(context);
    }


    /**
     * -1 when the key is unset or the read fails.
     */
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
     * The override getters return null when no override is stored. The matching non-override
     * getters fall back to a built-in SKU instead.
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
     * True for any active network that is connected. The network type is not checked. False when
     * the service is missing, when there is no active network, or on error.
     */
    public static boolean isWifiOn(Context context) {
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
     * Premium users never get the free trial. An exception from the premium check is ignored and
     * the stored preference decides.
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


    /**
     * Always returns false.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }
    /**
     * A missing key gives true through the preference default. Only a failed read gives false.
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
                if (Utility.isFirebaseUser(parentActivity)) {
                    LicenseStatusDialogFragment dialogFragment = new LicenseStatusDialogFragment();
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
     * Returns 0 for the comfortable layout, which is also the default when nothing is stored, and
     * 1 for any other stored string. Nothing here is caught, so resource or preference errors
     * reach the caller.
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
     * A missing key gives true. A failed read gives false.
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



    private static boolean hasCachedFlag = false;
    private static boolean cachedFlag = false;
    /**
     * Caches isTimerLockEnabled for the life of the process on the first call. Nothing here clears
     * the cache, so later changes to that setting are not seen. The two fields are not
     * synchronized.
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
            editor.putBoolean(RATE_WITH_GOOGLE, value);
            // A null reason leaves any earlier campaign value stored.
            if(reason!=null)
                editor.putString(RATING_CAMPAIGN_KEY, reason);
            editor.commit();
        } catch (Exception e) {
            logError("setRateWithGooglePlay:", "Utility", e);
        }
    }

    /**
     * Unlike showFreeTrial, an exception from the premium check gives false here.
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


    public static int getAppIconSize(Context context) {
        // The default comes from resources outside the try, so a missing resource throws to the
        // caller.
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
    public static boolean isWebsitesTabShown(Context context){
        boolean show=false;
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            show = preferences.getBoolean(SHOW_WEBSITES_TAB_KEY, false);
        } catch (Exception e) {
            logError("getShowWebsitesTab:", "Utility", e);
            show = false;
        }
        // Shown only when the preference is on and the plugin is available. The plugin check runs
        // even when the read failed.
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
     * Stores whether the remote control package is installed in the static flag. Any failure
     * stores false.
     */
    public static void cacheRemoteControlInstalled(Context context) {
        try {
            initialized = isPackageInstalled("com.dalnolor.zentaza.remotecontrol", context);
        } catch (Exception e) {
            logError("setLicencedVersion:", "Utility", e);
            initialized = false;
        }
    }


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
     * Reads column 0 of the first row of the flag provider. Boolean.parseBoolean gives true only
     * for "true" in any case. No row, a null value, a null cursor or any exception gives false.
     */
    public static boolean readProviderFlag(Context c) {
        ContentResolver mResolver = null;
        boolean x = false;
        try {
            mResolver = c.getContentResolver();
            Cursor cursor = mResolver.query(ProviderContract.FLAG_URI, null,
                    null, null, null);
            if (cursor.moveToNext()) {
                x = Boolean.parseBoolean(cursor.getString(0));
            }
            cursor.close();
        }catch(Exception e){}
        return x;
    }


    /**
     * A zero in the after-upgrade counter, whether unset or stored as 0, falls back to the overall
     * launch count.
     */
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
            if (Utility.getLicenseEndDate(context) == null || Utility.getLicenseEndDate(context).equalsIgnoreCase(""))
                return true;
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date date = simpleDateFormat.parse(Utility.getLicenseEndDate(context));
            Date now = new Date();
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
            ErrorLogger.log("setRemoteControlWebUrl:", "Utility", e);
        }
    }

    public static boolean isRateEventEligible(Context mContext) {
        try {
            if (!RatingDialog.shouldPromptRating(mContext)) {
                return false;
            }
            // Eligible only when the rating prompt is allowed and neither rate event 2 nor rate
            // event 1 is recorded.
            if(!hasRateEvent(mContext,2)&&!hasRateEvent(mContext,1)){
                return true;
            }

        } catch (Exception e) {
            logError("getRateEventCounter:", "Utility", e);

        }
        return false;

    }



    public static String getProductId() {
        return cachedDeviceId;
    }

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

   public static String getStartPageOptions(Context context) {
        // "1" when the key is unset or the read fails.
        String options = "1";
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            options = preferences.getString(START_PAGE_OPTIONS_KEY, "1");
        } catch (Exception e) {
            logError("displaySelectUserActivityOnStartup:", "Utility", e);
        }
        return options;
    }



    public static boolean isLargeScreen(Context context) {
        // Masks the size bits of the layout. 3 and 4 are the LARGE and XLARGE size classes of
        // Configuration. The context argument is not used.
        int screenSize = ScreenConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenSize == 0x00000003
                || screenSize == 0x00000004);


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


    public static void setLifetimeSubSkuOverride(Context context, String sku) {
        try {
            // A null or blank SKU is ignored, so an existing override cannot be cleared through
            // this method.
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

}
