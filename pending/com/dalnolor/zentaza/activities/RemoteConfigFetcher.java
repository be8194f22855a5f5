/*
 * Fetches a set of flags, strings and one JSON document from Firebase Remote Config and copies
 * each value into the app's Utility store. The constructor keeps only a weak reference to the
 * context, so a fetch that finishes after the context is gone stores nothing. fetchConfig applies
 * a settings object and the map from buildDefaults, then starts the fetch on a one-shot executor.
 * The completion listener reads every key and hands it to a matching Utility setter. Failures in
 * setup or in the listener are logged and never thrown to the caller.
 */
package com.dalnolor.zentaza.activities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dalnolor.zentaza.Utility;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteConfigFetcher {


    /**
     * Held weakly so a pending fetch does not keep the context alive; the listener reads it only
     * after the fetch completes and skips all storing when it has been cleared.
     */
    private WeakReference<Context> contextRef;

    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    public RemoteConfigFetcher(Context context) {
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.d();
        contextRef = new WeakReference<>(context);
    }

    /**
     * Builds the fallback map handed to remoteConfig before each fetch. Only the keys put here get
     * fallbacks from this class; keys the listener also reads, such as kp_show_discount_banner,
     * kp_show_upgrade_banner and the subscription and lifetime SKU keys, have no entry in this
     * map.
     */
    private HashMap<String, Object> buildDefaults() {

        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("kp_settings_restricted", false);

        defaults.put("kp_show_subscription", false);

        defaults.put("kp_show_free_trial", false);

        defaults.put("kp_enable_rating_prompt", false);

        // This fixed default is applied on every fetch, and whatever value is read for the key is
        // later written through Utility.setMasterPin.
        defaults.put("kp_master_pin", "<MASTER_PIN>");

        defaults.put("kp_onboarding_purchaseplan", false);

        defaults.put("kp_show_websites_tab", false);

        defaults.put("kp_show_new_purchase_screen", false);

        // Default for the device settings key: JSON with a version field and a manufactures array
        // whose entries hold config items with permission objects (id, title, desc and, for some,
        // a package and activity name). It is kept as one string and passed on unparsed.
        String defaultCriticalSetting = "{\"version\":1,\"manufactures\":[{\"name\":\"xiaomi\",\"config\":[{\"name\":\"generic_xiaomi_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.miui.securitycenter\",\"activity_name\":\"com.miui.permcenter.autostart.AutoStartManagementActivity\"}]}]},{\"name\":\"oppo\",\"config\":[{\"name\":\"generic_oppo_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.coloros.safecenter\",\"activity_name\":\"com.coloros.safecenter.permission.startup.StartupAppListActivity\"}]}]},{\"name\":\"vivo\",\"config\":[{\"name\":\"generic_vivo_device\",\"permissions\":[{\"id\":\"appsettings\",\"title\":\"App Critical Settings\",\"desc\":\"Enable All App Critical Settings except System app for efficiency.\"},{\"id\":\"auto_start_management\",\"title\":\"Auto Start Management\",\"desc\":\"Allow Kids Place to start on boot.\",\"package_name\":\"com.vivo.permissionmanager\",\"activity_name\":\"com.vivo.permissionmanager.activity.BgStartUpManagerActivity\"}]}]}]}";
        defaults.put("kp_device_critical_settings_v1", defaultCriticalSetting);

        return defaults;
    }


    /**
     * Each call reapplies the settings and defaults, then starts its own fetch with its own
     * executor; the method returns before any value is stored.
     */
    public void fetchConfig() {
        try {
            // The same value goes into the settings builder below and, unless the check further
            // down resets it, into the fetch call.
            long cacheExpiration = 3600;


            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .b(cacheExpiration).a();
            // Settings and defaults are applied before the fetch starts, so they are in place
            // before the listener reads any key.
            remoteConfig.a(configSettings);
            remoteConfig.a(buildDefaults());
            // Developer mode fetches without caching
            if (remoteConfig.c().a().c()) {
                // Only the fetch call sees the 0; the settings object was already built with 3600.
                cacheExpiration = 0;

            }


            // Every call creates its own single-thread executor and passes it along with the
            // completion listener, which shuts it down once it runs.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            // The listener is attached to the task returned for the chosen cacheExpiration, and
            // all reading and storing happens inside it.
            remoteConfig.a(cacheExpiration).a(executor,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void a(@NonNull Task<Void> task) {
                            // shutdown stops the executor from taking new tasks but lets this
                            // running callback finish, after which its single thread can end.
                            executor.shutdown();
                            // When task.e() is false, the else branch only logs a warning and
                            // stores nothing, so values stored by an earlier fetch stay in place.
                            if (task.e()) {
                                try {
                                    // Fetch successful. Activate the fetched values so they
                                    // are available to the app.
                                    remoteConfig.b();
                                    Context context = contextRef.get();
                                    if (context != null) {
                                        // Each key is read and passed straight to its Utility
                                        // setter; an exception at any key skips all later keys,
                                        // while keys already written stay stored.
                                        boolean kp_settings_restricted = remoteConfig.a("kp_settings_restricted");
                                        Utility.setSettingsRestricted(context, kp_settings_restricted);

                                        boolean kp_show_discount_banner = remoteConfig.a("kp_show_discount_banner");
                                        Utility.setShowDiscountBanner(context, kp_show_discount_banner);

                                        boolean kp_show_subscription = remoteConfig.a("kp_show_subscription");
                                        Utility.setShowSubscription(context, kp_show_subscription);

                                        boolean kp_show_free_trial = remoteConfig.a("kp_show_free_trial");
                                        Utility.setShowFreeTrial(context, kp_show_free_trial);

                                        String kp_inapp_mo_sub_sku = remoteConfig.b("kp_inapp_mo_sub_sku");
                                        Utility.setMonthlySubscriptionSku(context, kp_inapp_mo_sub_sku);

                                        String kp_inapp_yr_sub_sku = remoteConfig.b("kp_inapp_yr_sub_sku");
                                        Utility.setYearlySubscriptionSku(context, kp_inapp_yr_sub_sku);

                                        boolean kp_enable_rating_prompt = remoteConfig.a("kp_enable_rating_prompt");
                                        Utility.setRatingPromptEnabled(context, kp_enable_rating_prompt);

                                        String kp_master_pin = remoteConfig.b("kp_master_pin");
                                        Utility.setMasterPin(context, kp_master_pin);

                                        boolean kp_onboarding_purchaseplan = remoteConfig.a("kp_onboarding_purchaseplan");
                                        Utility.setOnboardingPurchasePlan(context, kp_onboarding_purchaseplan);

                                        boolean kp_show_websites_tab = remoteConfig.a("kp_show_websites_tab");
                                        Utility.setShowWebsitesTab(context, kp_show_websites_tab);

                                        boolean kp_show_new_purchase_screen = remoteConfig.a("kp_show_new_purchase_screen");
                                        Utility.setShowNewPurchaseScreen(context, kp_show_new_purchase_screen);

                                        String kw_inapp_mo_sub_sku = remoteConfig.b("kw_inapp_mo_sub_sku");
                                        Utility.setKwMonthlySubscriptionSku(context, kw_inapp_mo_sub_sku);

                                        String kw_inapp_yr_sub_sku = remoteConfig.b("kw_inapp_yr_sub_sku");
                                        Utility.setKwYearlySubscriptionSku(context, kw_inapp_yr_sub_sku);

                                        String kw_inapp_lifetime_sku = remoteConfig.b("kw_inapp_lifetime_sku");
                                        Utility.setKwLifetimeSku(context, kw_inapp_lifetime_sku);

                                        String kp_inapp_lifetime_sku = remoteConfig.b("kp_inapp_lifetime_sku");
                                        Utility.setLifetimeSku(context, kp_inapp_lifetime_sku);

                                        boolean kp_show_upgrade_banner = remoteConfig.a("kp_show_upgrade_banner");
                                        Utility.setShowUpgradeBanner(context, kp_show_upgrade_banner);

                                        // Unlike the setters above, this one is called without the
                                        // context.
                                        String remoteCriticalSettingBasedOnManufacturer = remoteConfig.b("kp_device_critical_settings_v1");
                                        Utility.setDeviceCriticalSettings(remoteCriticalSettingBasedOnManufacturer);
                                        Utility.logVerbose("Config fetched!", "RemoteConfigFetcher");
                                    }
                                } catch (Exception e) {
                                    Utility.logError("Firebase Remote config failed", "RemoteConfigFetcher", e);
                                }

                            } else {
                                Utility.logWarning("Firebase Remote config failed", "RemoteConfigFetcher");

                            }
                        }
                    });

        } catch (Exception e) {
            // Catches failures during setup and scheduling only; errors inside the listener are
            // handled by its own catch block.
            Utility.logError("Firebase Remote config  failed", "RemoteConfigFetcher", e);
        }
    }
}
