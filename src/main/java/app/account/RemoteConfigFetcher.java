/*
 * Pulls app settings from Firebase Remote Config and copies each value into the app's local
 * settings through Utility setters, so the rest of the app reads stored values instead of querying
 * the remote service. A caller builds an instance with a Context and calls fetch. fetch registers
 * in-code defaults, starts fetchAndActivate, and on success applies flags, numbers, strings,
 * purchase SKUs, wallpaper and whitelist JSON, story catalog downloads and image preloading on a
 * background executor thread. A deep link can also supply plain SKUs right away through
 * onDeepLink, which sets a static flag so the next onAppStart runs a full fetch.
 */
package app.account;

import app.common.AppLog;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalnolor.zentaza.StoriesCatalogDownloadWorker;
import com.dalnolor.zentaza.Utility;
import com.zentaza.stories.characters.ImagePreloader;
import app.media.Analytics;
import com.dalnolor.zentaza.wallpaper.KPWallpaperManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import config.FetchSettings;

/**
 * Each instance holds only a weak Context and the shared Remote Config instance. The static
 * members carry the deep-link state and the SKU helpers that both the deep-link path and the fetch
 * path use.
 */
public class RemoteConfigFetcher {
    private static final String LOG_TAG = "RemoteConfigFetcher";
    /**
     * Remote Config keys for the FDD SKU variants. applyFddSkus reads each one and passes any
     * non-empty value to its own Utility setter. The plain counterparts are written inline in
     * applyPlainSkus and lack the _fdd suffix.
     */
    private static final String FDD_MONTHLY_SKU = "kp_inapp_mo_sub_sku_fdd";
    private static final String FDD_YEARLY_SKU = "kp_inapp_yr_sub_sku_fdd";
    private static final String FDD_KW_MONTHLY_SKU = "kw_inapp_mo_sub_sku_fdd";
    private static final String FDD_KW_YEARLY_SKU = "kw_inapp_yr_sub_sku_fdd";
    private static final String FDD_KW_LIFETIME_SKU = "kw_inapp_lifetime_sku_fdd";
    private static final String FDD_KP_LIFETIME_SKU = "kp_inapp_lifetime_sku_fdd";

    /**
     * Weak, so a fetch still in flight does not keep an Activity or other Context alive. The
     * listener resolves it only when the fetch completes.
     */
    private WeakReference<Context> contextRef;


    /**
     * getInstance returns the shared instance for the default Firebase app, so settings and
     * defaults set through any fetcher apply app-wide. It is called when the object is
     * constructed, so construction needs Firebase to be initialized.
     */
    private FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Static and in memory only, so it is shared by all instances and lost if the process ends
     * before onAppStart runs. onDeepLink sets it; onAppStart reads it and clears it.
     */
    private static boolean pendingDeepLink = false;
    /**
     * Stores the given Context weakly. Any Context works, but if it is collected before the fetch
     * completes, nothing is applied.
     */
    public RemoteConfigFetcher(Context context) {
        contextRef = new WeakReference<Context>(context);
    }


    /**
     * Builds the in-code defaults for setDefaultsAsync; Remote Config returns these for keys the
     * server has not supplied. Keys that fetch reads but that are absent here, such as
     * kp_show_discount_banner, kp_stories and every SKU key, fall back to the library's static
     * defaults of false, 0 or an empty string. A new map is built on each call. Numbers are stored
     * as Integer and read back with getLong.
     */
    private HashMap<String, Object> defaultValues() {
        HashMap<String, Object> defaultValues = new HashMap<>();
        defaultValues.put("kp_settings_restricted", true);
        defaultValues.put("kp_show_subscription", true);
        defaultValues.put("kp_show_free_trial", true);
        defaultValues.put("kp_enable_rating_prompt", true);
        defaultValues.put("kp_min_rate_days", 3);
        defaultValues.put("kp_master_pin", "MASTER_PIN");
        defaultValues.put("kp_onboarding_purchaseplan", false);
        defaultValues.put("kp_onboarding_purchaseplan_kp_suite_v2", true);
        defaultValues.put("kp_show_websites_tab", false);
        defaultValues.put("kp_show_videos_tab", false);
        // Same JSON text that fetch writes before it starts the network call, so the stored value
        // matches whether the remote key is missing or the fetch never completes. If one copy is
        // edited, the other must be edited to match, or the two paths will disagree.
        defaultValues.put("kp_device_critical_settings_v1", "{\"version\":1,\"manufactures\":[{\"name\":\"xiaomi\",\"config\":[{\"name\":\"generic_xiaomi_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+3.json\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.miui.securitycenter\",\"activity_name\":\"com.miui.permcenter.autostart.AutoStartManagementActivity\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+4.json\"}]}]},{\"name\":\"oppo\",\"config\":[{\"name\":\"generic_oppo_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+3.json\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.coloros.safecenter\",\"activity_name\":\"com.coloros.safecenter.permission.startup.StartupAppListActivity\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+4.json\"}]}]},{\"name\":\"vivo\",\"config\":[{\"name\":\"generic_vivo_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+3.json\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.vivo.permissionmanager\",\"activity_name\":\"com.vivo.permissionmanager.activity.BgStartUpManagerActivity\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+4.json\"}]}]}]}");
        defaultValues.put("kp_startup_delay_seconds", 5);
        defaultValues.put("kp_kprc_enabled", true);
        defaultValues.put("kp_rate_with_google_play", true);
        defaultValues.put("kp_grown_up_mode_enabled", true);
        defaultValues.put("kp_task_enabled", true);
        // Uses defaultWhitelist, so this default and any other caller of that method share one
        // JSON array string.
        defaultValues.put("kp_whitelist", defaultWhitelist());
        defaultValues.put("kp_permission_version", "B");
        defaultValues.put("kp_onboarding_manage_apps", "B");
        defaultValues.put("kp_default_trial_days", 7);
        defaultValues.put("kp_show_upgrade_banner", false);
        defaultValues.put("kp_should_show_ads_on_trial_expiry", true);
        defaultValues.put("kp_force_upgrade", false);
        defaultValues.put("kp_display_ads", true);
        defaultValues.put("kp_kprc_web_url", "https://app.vendor.example/login?idToken=KPWEB_TOKEN");
        defaultValues.put("kp_kprc_web_url_debug", "https://qa.app.vendor.example/login?idToken=KPWEB_TOKEN");
        defaultValues.put("kp_ads_cache", false);
        // Read with getLong, so when the server sends nothing this default reaches
        // setFirstDayDiscountPercent as -1L.
        defaultValues.put("kp_first_day_discount_percent", -1);
        defaultValues.put("kp_fdd_enabled", true);
        // Parsed by KPWallpaperManager.saveWallpaperConfig inside its own try block in fetch. A
        // value it cannot handle is logged there, and the later steps still run.
        defaultValues.put("kp_wallpapers_v1", "{\"default_category_kid\":\"stories\",\"default_category_young\":\"cars\",\"categories\":[{\"title\":{\"default\":\"Stories\"},\"wallpapers\":[{\"id\":1,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F1_thunmb.jpeg?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F1.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":2,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F2_thumb.jpeg?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F2.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":3,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F3_thumb.jpeg?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F3.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":4,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F4_thumb.jpeg?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F4.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":5,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F5_thumb.jpeg?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fstories%2F5.webp?alt=media&token=DOWNLOAD_TOKEN\"}],\"id\":\"stories\"},{\"title\":{\"default\":\"Playground\"},\"wallpapers\":[{\"id\":1,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F1_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F1.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":2,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F2_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F2.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":3,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F3_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F3.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":4,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F4_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F4.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":5,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F5_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fplayground%2F5.webp?alt=media&token=DOWNLOAD_TOKEN\"}],\"id\":\"playground\"},{\"title\":{\"default\":\"Animals\"},\"wallpapers\":[{\"id\":1,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Felephant_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Felephant.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":2,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Fcat_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Fcat.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":3,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Fclown_fish_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Fclown_fish.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":4,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Fdog_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Fdog.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":5,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Fhamster_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Fhamster.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":6,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Frabbit_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fpets%2Frabbit.webp?alt=media&token=DOWNLOAD_TOKEN\"}],\"id\":\"animals\"},{\"title\":{\"default\":\"Cars\"},\"wallpapers\":[{\"id\":1,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F1_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F1.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":2,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F2_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F2.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":3,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F3_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F3.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":4,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F4_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F4.webp?alt=media&token=DOWNLOAD_TOKEN\"},{\"id\":5,\"thumb\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F5_thumb.webp?alt=media&token=DOWNLOAD_TOKEN\",\"image\":\"https://firebasestorage.googleapis.com/v0/b/storage.vendor.example/o/zentaza-wallpapers%2Fcars%2F5.webp?alt=media&token=DOWNLOAD_TOKEN\"}],\"id\":\"cars\"},{\"title\":{\"default\":\"Kids Place Classics\"},\"wallpapers\":[{\"id\":1,\"thumb\":\"file:///android_asset/wallpapers/1_thumb.webp\",\"image\":\"file:///android_asset/wallpapers/1.webp\"},{\"id\":2,\"thumb\":\"file:///android_asset/wallpapers/2_thumb.webp\",\"image\":\"file:///android_asset/wallpapers/2.webp\"},{\"id\":3,\"thumb\":\"file:///android_asset/wallpapers/3_thumb.webp\",\"image\":\"file:///android_asset/wallpapers/3.webp\"},{\"id\":4,\"thumb\":\"file:///android_asset/wallpapers/4_thumb.webp\",\"image\":\"file:///android_asset/wallpapers/4.webp\"},{\"id\":5,\"thumb\":\"file:///android_asset/wallpapers/5_thumb.webp\",\"image\":\"file:///android_asset/wallpapers/5.webp\"}],\"id\":\"classic\"}]}");
        defaultValues.put("kp_deprecation_page", "https://vendor.example/upcoming-feature-changes-kids-place-and-safe-browser");
        defaultValues.put("kp_onboarding_show_new_account", false);
        defaultValues.put("kp_onboarding_v3_enabled", true);
        defaultValues.put("kp_age_signal_required", false);
        return defaultValues;
    }

    /**
     * Returns a JSON array of strings as text. fetch parses the kp_whitelist value with JSONArray
     * before storing it, so this text must stay a valid JSON array or the whitelist step fails and
     * is skipped.
     */
    public static String defaultWhitelist() {
        return "[\"com.google.android.GoogleCamera\",\"com.lge.ipservice\",\"com.huawei.android.internal.app\",\"system:ui\",\"com.android.packageinstaller\",\"com_android_systemui\"]";
    }

    /**
     * Does nothing unless onDeepLink ran earlier in this process. In that case it clears the flag
     * and runs one full fetch with the Application as context.
     */
    public static void onAppStart(Application app) {
        if (pendingDeepLink) {
            // The flag is cleared before the fetch, so a fetcher that throws does not leave the
            // flag set and cause a retry on every later call.
            pendingDeepLink = false;
            // Construction calls FirebaseRemoteConfig.getInstance, which throws if Firebase is not
            // initialized. That exception, and any other from fetch setup, is swallowed here
            // without logging.
            try {
                (new RemoteConfigFetcher(app)).fetch();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the six FDD keys from ds in a fixed order and passes each non-empty value to its
     * matching Utility setter. For example, if ds returns an empty string for
     * kw_inapp_yr_sub_sku_fdd, setYearlySubSkuFdd is not called. getSource is used only to print
     * the backing class name in the verbose log.
     */
    private static void applyFddSkus(Context context, ConfigSource ds) {
        String fddSubscriptionSkus = ds.getString(FDD_MONTHLY_SKU);
        // TextUtils.isEmpty is true for both null and an empty string, so a source that lacks a
        // key and one that sends it blank are handled the same way: the setter call is skipped.
        if(!TextUtils.isEmpty(fddSubscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +FDD_MONTHLY_SKU+" value:"+ fddSubscriptionSkus,LOG_TAG);
            Utility.setMonthlySubscriptionFddSku(context,fddSubscriptionSkus);
        }
        fddSubscriptionSkus = ds.getString(FDD_YEARLY_SKU);
        if(!TextUtils.isEmpty(fddSubscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +FDD_YEARLY_SKU+" value:"+ fddSubscriptionSkus,LOG_TAG);
            Utility.setYearlySubscriptionSkuFdd(context,fddSubscriptionSkus);
        }
        fddSubscriptionSkus = ds.getString(FDD_KW_MONTHLY_SKU);
        if(!TextUtils.isEmpty(fddSubscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +FDD_KW_MONTHLY_SKU+" value:"+ fddSubscriptionSkus,LOG_TAG);
            Utility.setMonthlySubSkuFdd(context,fddSubscriptionSkus);
        }
        fddSubscriptionSkus = ds.getString(FDD_KW_YEARLY_SKU);
        if(!TextUtils.isEmpty(fddSubscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +FDD_KW_YEARLY_SKU+" value:"+ fddSubscriptionSkus,LOG_TAG);
            Utility.setYearlySubSkuFdd(context,fddSubscriptionSkus);
        }
        fddSubscriptionSkus = ds.getString(FDD_KW_LIFETIME_SKU);
        if(!TextUtils.isEmpty(fddSubscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +FDD_KW_LIFETIME_SKU+" value:"+ fddSubscriptionSkus,LOG_TAG);
            Utility.setLifetimeSubSkuOverride(context,fddSubscriptionSkus);
        }
        fddSubscriptionSkus = ds.getString(FDD_KP_LIFETIME_SKU);
        if(!TextUtils.isEmpty(fddSubscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +FDD_KP_LIFETIME_SKU+" value:"+ fddSubscriptionSkus,LOG_TAG);
            Utility.setLifetimeInAppSkuFdd(context,fddSubscriptionSkus);
        }
    }

    /**
     * Follows the same skip-if-empty pattern as applyFddSkus for the six non-FDD keys. This is the
     * only SKU pass the deep-link path runs, so a deep link can set only these six keys.
     */
    private static void applyPlainSkus(Context context, ConfigSource ds) {
        String subscriptionSkus = ds.getString("kp_inapp_mo_sub_sku");
        if(!TextUtils.isEmpty(subscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +"kp_inapp_mo_sub_sku"+" value:"+ subscriptionSkus,LOG_TAG);
            Utility.setMonthlySubscriptionSku(context,subscriptionSkus);
        }
        subscriptionSkus = ds.getString("kp_inapp_yr_sub_sku");
        if(!TextUtils.isEmpty(subscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +"kp_inapp_yr_sub_sku"+" value:"+ subscriptionSkus,LOG_TAG);
            Utility.setYearlySubscriptionSku(context,subscriptionSkus);

        }
        subscriptionSkus = ds.getString("kw_inapp_mo_sub_sku");
        if(!TextUtils.isEmpty(subscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +"kw_inapp_mo_sub_sku"+" value:"+ subscriptionSkus,LOG_TAG);
            Utility.setMonthlySubSku(context,subscriptionSkus);
        }
        subscriptionSkus = ds.getString("kw_inapp_yr_sub_sku");
        if(!TextUtils.isEmpty(subscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +"kw_inapp_yr_sub_sku"+" value:"+ subscriptionSkus,LOG_TAG);
            Utility.setYearlySubSku(context,subscriptionSkus);
        }
        subscriptionSkus = ds.getString("kw_inapp_lifetime_sku");
        if(!TextUtils.isEmpty(subscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +"kw_inapp_lifetime_sku"+" value:"+ subscriptionSkus,LOG_TAG);
            Utility.setLifetimeSubSku(context,subscriptionSkus);
        }
        subscriptionSkus = ds.getString("kp_inapp_lifetime_sku");
        if(!TextUtils.isEmpty(subscriptionSkus)) {
            Utility.logVerbose("SKU from source: "+ ds.getSource().getClass().getSimpleName()+" for key:" +"kp_inapp_lifetime_sku"+" value:"+ subscriptionSkus,LOG_TAG);
            Utility.setLifetimeInAppSku(context,subscriptionSkus);
        }
    }

    /**
     * Runs both SKU passes against the activated Remote Config, plain keys first and FDD keys
     * second. Each pass wraps config in its own FirebaseConfigSource.
     */
    private static void applyAllSkus(Context context, FirebaseRemoteConfig config) {
        applyPlainSkus(context, new FirebaseConfigSource(config));
        applyFddSkus(context, new FirebaseConfigSource(config));
    }

    /**
     * Applies plain SKUs from the deep-link URI at once, before any fetch, and arms the flag for
     * onAppStart. In the later fetch, applyPlainSkus runs again with remote values, so any plain
     * SKU key the server sends non-empty is passed to the same setter after the deep-link value
     * was.
     */
    public static void onDeepLink(Context context, Uri data) {
        pendingDeepLink = true;
        DeepLinkConfigSource ps = new DeepLinkConfigSource(data);
        applyPlainSkus(context, ps);
    }

    /**
     * Starts an asynchronous fetch and returns at once; all values are applied later on a
     * single-thread executor. Exceptions during setup are logged by the outer catch, and task
     * failures are logged inside the listener.
     */
    public void fetch() {
        try {
            // Writes the built-in device-critical-settings JSON before any network work, so a
            // value is set even if the fetch fails or the Context is gone. A successful fetch
            // calls the same setter again with the remote value. This setter takes no Context.
            Utility.setDeviceCriticalSettings("{\"version\":1,\"manufactures\":[{\"name\":\"xiaomi\",\"config\":[{\"name\":\"generic_xiaomi_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+3.json\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.miui.securitycenter\",\"activity_name\":\"com.miui.permcenter.autostart.AutoStartManagementActivity\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+4.json\"}]}]},{\"name\":\"oppo\",\"config\":[{\"name\":\"generic_oppo_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+3.json\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.coloros.safecenter\",\"activity_name\":\"com.coloros.safecenter.permission.startup.StartupAppListActivity\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+4.json\"}]}]},{\"name\":\"vivo\",\"config\":[{\"name\":\"generic_vivo_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+3.json\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.vivo.permissionmanager\",\"activity_name\":\"com.vivo.permissionmanager.activity.BgStartUpManagerActivity\",\"animation_url\":\"https://cdn.vendor.example/lottieanimation/Permission+4.json\"}]}]}]}");
            // Passes 2 * 3600 = 7200 as the minimum fetch interval.
            FetchSettings configSettings = new FetchSettings.Builder()
                    .setMinimumFetchInterval(2 * 3600).build();
            firebaseConfig.setConfigSettingsAsync(configSettings);
            // Defaults are registered before fetchAndActivate, so reads in the listener fall back
            // to them for keys the server lacks. Neither this task nor the settings task above is
            // awaited before the fetch starts.
            firebaseConfig.setDefaultsAsync(defaultValues());
            // A dedicated one-thread executor keeps the listener's many settings writes, JSON
            // parsing and enqueue calls off the main thread. A new executor is created on every
            // fetch call and shut down by the listener.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The listener ignores the Boolean result and checks only isSuccessful. As a result,
            // every value is reapplied on each successful run, even when nothing changed on the
            // server.
            firebaseConfig.fetchAndActivate().addOnCompleteListener(executor, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // shutdown does not interrupt the running task, so this callback still
                            // completes. The executor's thread can end afterwards because no
                            // further tasks will be accepted.
                            executor.shutdown();
                            if (task.isSuccessful()) {
                                try {
                                    firebaseConfig.activate();
                                    // The weak reference is resolved only here. If the Context was
                                    // collected while the fetch ran, no setting is applied and
                                    // nothing is logged.
                                    Context context = contextRef.get();
                                    if (context != null) {
                                        // Each getter returns the server value if present,
                                        // otherwise the in-code default, otherwise the library's
                                        // static default of false, 0 or an empty string.
                                        Utility.setSettingsRestricted(context, firebaseConfig.getBoolean("kp_settings_restricted"));
                                        // kp_show_discount_banner has no in-code default, so
                                        // without a server value this passes false.
                                        Utility.setShowDiscountBanner(context, firebaseConfig.getBoolean("kp_show_discount_banner"));
                                        Utility.setShowSubscription(context, firebaseConfig.getBoolean("kp_show_subscription"));
                                        Utility.setShowFreeTrial(context, firebaseConfig.getBoolean("kp_show_free_trial"));
                                        Utility.setRatingPromptEnabled(context, firebaseConfig.getBoolean("kp_enable_rating_prompt"));
                                        Utility.setMasterPin(context, firebaseConfig.getString("kp_master_pin") );
                                        Utility.setShowOnboardingPurchasePlan(context, firebaseConfig.getBoolean("kp_onboarding_purchaseplan"));
                                        Utility.setShowOnboardingPurchasePlanSuiteV2(context, firebaseConfig.getBoolean("kp_onboarding_purchaseplan_kp_suite_v2"));
                                        // kpsb_proxy_prod_key has no in-code default, so this
                                        // receives an empty string when the server has none.
                                        Utility.setProxyProdKey(context,firebaseConfig.getString("kpsb_proxy_prod_key"));
                                        Utility.setShowWebsitesTab(context, firebaseConfig.getBoolean("kp_show_websites_tab"));
                                        Utility.setShowVideosTab(context, firebaseConfig.getBoolean("kp_show_videos_tab"));
                                        Utility.setShowUpgradeBanner(context, firebaseConfig.getBoolean("kp_show_upgrade_banner"));
                                        // Integer defaults come back through getLong; for example,
                                        // kp_min_rate_days defaults to 3 and arrives here as 3L.
                                        Utility.setMinimumRateDays(context, firebaseConfig.getLong("kp_min_rate_days"));
                                        Utility.setFirstDayDiscountPercent(context,firebaseConfig.getLong("kp_first_day_discount_percent"));
                                        Utility.setFddEnabled(context,firebaseConfig.getBoolean("kp_fdd_enabled"));
                                        // Replaces the JSON written at the top of fetch with the
                                        // remote value. When the server sends nothing, the value
                                        // is the identical in-code default text.
                                        Utility.setDeviceCriticalSettings(firebaseConfig.getString("kp_device_critical_settings_v1"));
                                        Utility.setKprcEnabled(context,firebaseConfig.getBoolean("kp_kprc_enabled"));
                                        Utility.setStartupDelay(context,firebaseConfig.getLong("kp_startup_delay_seconds"));
                                        // Two keys feed one call.
                                        // kp_rate_with_google_play_campaign has no in-code
                                        // default, so the second argument is an empty string
                                        // unless the server sets it.
                                        Utility.setRateWithGooglePlay(context,firebaseConfig.getBoolean("kp_rate_with_google_play"),firebaseConfig.getString("kp_rate_with_google_play_campaign"));
                                        Utility.setGrownUpModeEnabled(context,firebaseConfig.getBoolean("kp_grown_up_mode_enabled"));
                                        Utility.setTasksEnabled(context,firebaseConfig.getBoolean("kp_task_enabled"));
                                        Utility.setShowNewAccountOnboarding(context,firebaseConfig.getBoolean("kp_onboarding_show_new_account"));
                                        Utility.setOnboardingV3EnabledIfUnset(context,firebaseConfig.getBoolean("kp_onboarding_v3_enabled"));
                                        Utility.setAdsCacheEnabled(context,firebaseConfig.getBoolean("kp_ads_cache"));
                                        Utility.setPermissionVersion(context,firebaseConfig.getString("kp_permission_version"));
                                        Utility.setManageAppsPermissionVersion(context,firebaseConfig.getString("kp_onboarding_manage_apps"));
                                        Utility.setShowAdsOnTrialExpiry(context,firebaseConfig.getBoolean("kp_should_show_ads_on_trial_expiry"));
                                        Utility.setDefaultTrialDays(context,firebaseConfig.getLong("kp_default_trial_days"));
                                        // Goes to AppLog rather than Utility. The key has no
                                        // in-code default, so an empty string is passed when the
                                        // server omits it.
                                        AppLog.setSendGridApiKey(context,firebaseConfig.getString("send_grid_api_key"));
                                        Utility.setForceUpgrade(context,firebaseConfig.getBoolean("kp_force_upgrade"));
                                        Utility.setDisplayAds(context,firebaseConfig.getBoolean("kp_display_ads"));
                                        Utility.setRemoteControlWebUrl(context,firebaseConfig.getString("kp_kprc_web_url"));
                                        Utility.setDeprecationPage(context,firebaseConfig.getString("kp_deprecation_page"));
                                        // No SKU key has an in-code default, so only keys the
                                        // server actually sends reach the setters; the others read
                                        // as empty and are skipped.
                                        applyAllSkus(context, firebaseConfig);
                                        // The wallpaper and whitelist steps each have their own
                                        // try block, so bad JSON in either one is logged and the
                                        // stories, preloading and age-signal steps still run. An
                                        // exception from any step outside these blocks goes to the
                                        // outer catch and skips everything after it.
                                        try {
                                            KPWallpaperManager.INSTANCE.saveWallpaperConfig(context, firebaseConfig.getString("kp_wallpapers_v1"));
                                        } catch (Exception e) {
                                            Utility.logError("Failed to set wallpaperConfig", LOG_TAG, e);
                                        }
                                        try {
                                            // Parsing and then re-serializing confirms the value
                                            // is a JSON array; an object or malformed text throws,
                                            // and setDefaultWhitelistJson is not called. The
                                            // stored string is JSONArray's own serialization, so
                                            // its spacing and escaping can differ from the remote
                                            // text.
                                            JSONArray jsonArray = new JSONArray(firebaseConfig.getString("kp_whitelist"));
                                            Utility.setDefaultWhitelistJson(context,jsonArray.toString());
                                        } catch (Exception e) {
                                            Utility.logError("Failed to set whitelistJSON", LOG_TAG, e);
                                        }
                                        // kp_stories has no in-code default, so this passes false
                                        // when the server omits it.
                                        Utility.setStoriesEnabled(context,firebaseConfig.getBoolean("kp_stories"));

                                        // Enqueue a story catalog download for each configured language
                                        String[] languages = {"en", "es", "de", "fr"};
                                        // Catalog keys are the language code appended to a fixed
                                        // prefix; for example, "es" reads
                                        // kp_stories_catalog_v2_es.
                                        for (String lang : languages) {
                                            String catalogJson = firebaseConfig.getString("kp_stories_catalog_v2_" + lang);
                                            // These keys have no in-code defaults, so a language
                                            // the server does not configure yields an empty string
                                            // and no download is enqueued for it. Each configured
                                            // language gets its own enqueue call with its JSON and
                                            // code.
                                            if (!TextUtils.isEmpty(catalogJson)) {
                                                StoriesCatalogDownloadWorker.enqueue(context, catalogJson, lang);
                                            }
                                        }

                                        // Runs after the catalog enqueue calls, and only when the
                                        // Analytics check returns true for this Context.
                                        if (Analytics.INSTANCE.shouldPreloadStoryCharacters(context)) {
                                            ImagePreloader.preload(context);
                                        }

                                        // Applied last among the values. If an earlier step
                                        // outside the inner try blocks throws, control jumps to
                                        // the outer catch and this setter is not called on that
                                        // run.
                                        Utility.setAgeSignalRequired(context, firebaseConfig.getBoolean("kp_age_signal_required"));

                                        // Logged only when every step in this block completed
                                        // without reaching the outer catch.
                                        Utility.logVerbose("Config fetched!", LOG_TAG);
                                    }
                                } catch (Exception e) {
                                    // Catches exceptions from any read or setter above. Nothing
                                    // here undoes the setter calls that had already run before the
                                    // exception.
                                    Utility.logError("Firebase Remote config failed", LOG_TAG, e);
                                }
                            } else {
                                // The fetch task failed, so no exception is attached to the log.
                                // The only settings written on this run are the device-critical
                                // JSON, config settings and defaults set before the task started.
                                Utility.logError("Firebase Remote config failed", LOG_TAG);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Catches exceptions thrown while setting up, from setDeviceCriticalSettings through
            // listener registration. Exceptions raised later inside the listener are handled
            // there, not here.
            Utility.logError("Firebase Remote config  failed", LOG_TAG, e);
        }
    }
}
