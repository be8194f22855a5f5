/*
 * Builds the list of settings entries and shows it in a NavigatorFragment placed in the
 * settings_v2_content container. The fragment is created only on a fresh start; after recreation
 * the fragment manager's restored one is kept. The license receiver is registered in onResume and
 * unregistered in onPause. Both onResume and that receiver go through loadLicenseDetail, which
 * refreshes the license and then updates the upgrade notice on the fragment. Leaving through
 * onBackPressed starts ZentaZaService when the lock is enabled, and sets result 999 when the
 * launching intent carries EXTRA_EXIT_APP as true.
 */
package com.dalnolor.zentaza.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.zentaza.ContactActivity;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.PermissionActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.SecuritySettingsActivity;
import com.dalnolor.zentaza.TimeLockActivity;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.backup.CloudBackupActivity;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.inapp.LicenseRefresher;
import com.dalnolor.zentaza.model.NavigatorModel;
import com.dalnolor.zentaza.RatingPrompter;
import com.dalnolor.zentaza.RatingDialog;
import com.dalnolor.zentaza.remotecontrol.onboarding_wizard.WizardActivity;
import com.dalnolor.zentaza.scheduler.calendar.CalendarActivity;
import com.dalnolor.zentaza.tasks.TasksParentActivity;

import java.util.ArrayList;
import java.util.List;

import settings.ZentaZaPrefsActivity;

import ui.BaseActivity;
import ui.ServiceRegistry;
import app.base.NavigatorFragment;
import health.HealthStatusTracker;

/**
 * Settings hub. It hosts one NavigatorFragment built from the entries below. While visible it keeps
 * license details current, and on every resume it asks ZentaZaService to stop.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * A new receiver is created on every onResume and unregistered in onPause, so this field only
     * ever holds the most recent instance.
     */
    private BroadcastReceiver licenseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup steps share this one catch. A failure in any step skips the remaining ones,
        // such as the toolbar, fragment or upgrade screen, and only logs a verbose message. The
        // screen tracking after the try still runs.
        try {
            setContentView(R.layout.settings_v2);

            View permissionBubble = findViewById(R.id.permission_bubble);

            // Logs an event and records the opening with HealthStatusTracker before starting
            // PermissionActivity.
            permissionBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.logEvent("HealthStatusFromSettings");
                    HealthStatusTracker.onHealthStatusOpened(SettingsActivity.this);
                    Intent intent = new Intent(SettingsActivity.this, PermissionActivity.class);
                    startActivity(intent);
                }
            });


            setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
            // This relies on setSupportActionBar above having installed the toolbar. If the
            // toolbar view is absent, the resulting exception falls to the outer catch.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            // Only on a fresh start, so a restored activity does not get a second
            // NavigatorFragment. The third argument is the EXTRA_NAVIGATE_TO_SETTINGS extra, which
            // is -1 when the intent lacks it.
            if (savedInstanceState == null) {
                NavigatorFragment f = NavigatorFragment
                        .newInstance(buildNavigatorModels(), R.id.settings_v2_content, getIntent().getIntExtra("EXTRA_NAVIGATE_TO_SETTINGS", -1));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_v2_content, f)
                        .commit();
            }

            // Only on API 35 and up. contentRoot is padded on all four sides by the system bar
            // insets, and status bar icons are switched to the dark style for a light background.
            if (Build.VERSION.SDK_INT >= 35) {
                try {
                    final View contentRoot = findViewById(R.id.contentRoot);
                    ViewCompat.setOnApplyWindowInsetsListener(contentRoot, (v, insets) -> {
                        Insets system =
                                insets.getInsets(WindowInsetsCompat.Type.systemBars());

                        v.setPadding(
                                system.left,
                                system.top,   // status bar
                                system.right,
                                system.bottom
                        );

                        // Returning CONSUMED stops the insets from being dispatched to child
                        // views, so they are not padded a second time.
                        return WindowInsetsCompat.CONSUMED;
                    });
                    WindowInsetsControllerCompat controller =
                            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

                    controller.setAppearanceLightStatusBars(true);
                } catch (Exception e) {
                    // An insets failure is only logged, and the rest of onCreate continues.
                    Utility.logError("Failed to apply insets", "SettingsActivity", e);
                }
            }
            ServiceRegistry.getInstance().init(getApplicationContext());
            // Clearing the action afterwards means later reads of getIntent in this activity no
            // longer see ACTION_UPGRADE.
            if ("ACTION_UPGRADE".equals(getIntent().getAction())) {
                showUpgrade();
                getIntent().setAction("");
            }
            // The returned flag is ignored here.
            showRatePromptIfNeeded();
        } catch (Exception ex) {
            Utility.logVerbose("Settings Activity Exception " + ex.getMessage(), "SettingsActivity");
        }
        // onCreate already runs on the UI thread, so runOnUiThread runs this event at once instead
        // of posting it.
        runOnUiThread(() -> trackSettingsScreen());
    }

    private void trackSettingsScreen() {
        Utility.logEvent("KP_Settings");
    }

    /**
     * Returns the entries in display order. Three entries are conditional: tasks, when
     * Utility.isTasksEnabled is true; remote control, when a KPRC integration is registered and
     * the wizard class loads; and rate, when canShowRateOption is true. Every entry whose extras
     * carry extra_prefernce_resource opens ZentaZaPrefsActivity with that preference XML.
     */
    private ArrayList<NavigatorModel> buildNavigatorModels() {
        // This is read once. Manage users, advanced security and user interface copy it into
        // enabled, so they are flagged premium only for premium users. Wallpaper, timers,
        // remote control and cloud backup are always flagged.
        boolean isPremiumUser = Utility.isPremiumUser(this);
        ArrayList<NavigatorModel> list = new ArrayList<>();
        // This entry and the general settings entry both open zentaza_preferences. They differ
        // only in icon and title, and only this one sets enabled explicitly.
        NavigatorModel model = new NavigatorModel(R.drawable.ic_action_select_apps, R.string.menu_appPicker, ZentaZaPrefsActivity.class);
        Bundle args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.zentaza_preferences);
        model.extras = args;
        model.enabled = false;
        list.add(model);

        list.add(new NavigatorModel(R.drawable.ic_action_select_websites, R.string.settings_websites, WhiteListActivity.class));
        list.add(new NavigatorModel(R.drawable.ic_action_select_videos, R.string.settings_videos, WhiteListActivity.class));
        model = new NavigatorModel(R.drawable.ic_kp_settings, R.string.firstCategoryTitle, ZentaZaPrefsActivity.class);
        args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.zentaza_preferences);
        model.extras = args;
        list.add(model);
        // When this entry is absent, every later entry moves up one position.
        if (Utility.isTasksEnabled(this)) {
            list.add(new NavigatorModel(R.drawable.ic_tasks, R.string.settings_tasks, TasksParentActivity.class));
        }
        // With no KPRC integration the entry is skipped. A ClassNotFoundException only prints a
        // stack trace, and the list continues without the entry.
        if (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC) != null) {
            try {
                // Loads the remote control wizard before offering its entry
                Class.forName(WizardActivity.class.getName());
                model = new NavigatorModel(R.drawable.ic_remote_control_settings, R.string.KPRemoteControlTitle, WizardActivity.class);
                model.enabled = true;
                model.countC = R.drawable.remote_control_pitch;
                model.countA = R.string.kprc;
                model.countB = R.string.kprcs_desc;
                list.add(model);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Opens ZentaZaPrefsActivity with wallpaper_preferences. It uses the same countC, countA
        // and countB values as the user interface entry.
        model = new NavigatorModel(R.drawable.ic_wallpaper_settings, R.string.menu_wallpaper, ZentaZaPrefsActivity.class);

        model.enabled = true;
        model.label = "WallpaperSettings";
        model.countC = R.drawable.ui_settings;
        model.countA = R.string.interface_customization;
        model.countB = (R.string.interface_customization_detail);


        args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.wallpaper_preferences);
        model.extras = args;
        list.add(model);

        // The timer entry and the screen time controls entry below set identical countC, countA
        // and countB values, but they open different activities.
        model = new NavigatorModel(R.drawable.ic_action_alarms, R.string.menu_lock_now, TimeLockActivity.class);

        model.enabled = true;
        model.label = "TempTimer";
        model.countC = R.drawable.timer_pitch;
        model.countA = R.string.restrict_usage;
        model.countB = (R.string.restrict_usage_detail);

        list.add(model);
        model = new NavigatorModel(R.drawable.ic_screen_time_control, R.string.screen_time_controls, CalendarActivity.class);

        model.enabled = true;
        model.label = "ScreenTimerSettings";
        model.countC = R.drawable.timer_pitch;
        model.countA = R.string.restrict_usage;
        model.countB = (R.string.restrict_usage_detail);

        list.add(model);
        // Opens LoginActivity with both extra_manage_users and extra_finish_silently set to true.
        model = new NavigatorModel(R.drawable.ic_action_group, R.string.menu_manage_user, LoginActivity.class);
        model.enabled = isPremiumUser;
        model.label = "ManageUser";
        model.countC = R.drawable.remote_control_pitch;
        model.countA = R.string.multiple_profiles;
        model.countB = (R.string.multiple_profiles_detail);
        args = new Bundle();
        args.putBoolean("extra_manage_users", true);
        args.putBoolean("extra_finish_silently", true);
        model.extras = args;
        list.add(model);


        model = new NavigatorModel(R.drawable.ic_advanced_security, R.string.settings_advance, ZentaZaPrefsActivity.class);
        model.enabled = isPremiumUser;
        model.label = "AdvancedSecuritySettings";
        model.countC = R.drawable.advanced_settings;
        model.countA = R.string.advanced_security_controls;
        model.countB = (R.string.advanced_security_controls_detail);
        args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.zentaza_advanced_preferences);
        model.extras = args;
        list.add(model);
        // Differs from the wallpaper entry in its icon, title, label, enabled value and preference
        // XML.
        model = new NavigatorModel(R.drawable.ic_ui_settings, R.string.user_interface_settings, ZentaZaPrefsActivity.class);
        model.enabled = isPremiumUser;
        model.label = "UserInterfaceSettings";
        model.countC = R.drawable.ui_settings;
        model.countA = R.string.interface_customization;
        model.countB = (R.string.interface_customization_detail);
        args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.user_interface_preferences);
        model.extras = args;
        list.add(model);

        model = new NavigatorModel(R.drawable.ic_cloud_circle_black_48dp, R.string.preferences_cloud, CloudBackupActivity.class);

        model.enabled = true;
        model.label = "CloudBackup";
        model.countC = R.drawable.remote_control_pitch;
        model.countA = R.string.cloud_backup;
        model.countB = R.string.cloud_backup_desc;

        list.add(model);
        // Entries built with the three-argument constructor alone keep the constructor's defaults
        // for enabled, label and the count fields.
        list.add(new NavigatorModel(R.drawable.baseline_perm_identity_black_48dp, R.string.manage_account, AccountSetupActivity.class));

        model = new NavigatorModel(R.drawable.ic_baseline_perm_device_information_24px, R.string.privacy, ZentaZaPrefsActivity.class);

        args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.privacy_preferences);
        model.extras = args;
        list.add(model);
        list.add(new NavigatorModel(R.drawable.ic_pin_settings, R.string.security, SecuritySettingsActivity.class));
        list.add(new NavigatorModel(R.drawable.ic_action_email, R.string.menu_contactUs, ContactActivity.class));
        list.add(new NavigatorModel(R.drawable.ic_license, R.string.license_status, InAppStartUpActivity.class));
        model = new NavigatorModel(R.drawable.ic_plugin_settings, R.string.settings_plugins_header, ZentaZaPrefsActivity.class);
        args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.kids_place_plugin_preferences);
        model.extras = args;
        list.add(model);

        // Share, rate and exit entries have a null target class.
        list.add(new NavigatorModel(R.drawable.ic_share_black_48dp, R.string.menu_app_invite, null));
        // This check runs only while the list is being built, which happens once per fresh start
        // of the activity.
        if (canShowRateOption()) {
            list.add(new NavigatorModel(R.drawable.ic_action_important, R.string.rateZentaZaDashboard, null));
        }
        list.add(new NavigatorModel(R.drawable.ic_sign_out_alt, R.string.menu_exit, null));
        return list;
    }


    @Override
    protected void onResume() {
        // Everything after super.onResume shares one catch that is empty. A failure in
        // requestStop, the rating prompt or registration silently skips the steps that follow it.
        try {
            super.onResume();
            ZentaZaService.requestStop();
            RatingPrompter.showRatingPrompt(this, "Settings");
            // Paired with registerLicenseReceiver(false) in onPause. Each resume registers a fresh
            // receiver.
            registerLicenseReceiver(true);

            loadLicenseDetail();
        } catch (Exception e) {
        }
    }

    /**
     * Called from onResume and from every license-updated broadcast. fetchLicenseDetail runs only
     * when LicenseRefresher invokes the callback.
     */
    private void loadLicenseDetail() {
        LicenseRefresher.refreshLicense(getApplicationContext(), () -> fetchLicenseDetail());
    }

    /**
     * Errors are logged rather than thrown, because this runs from a callback after the refresh.
     */
    private void fetchLicenseDetail() {
        try {
            // The container can hold another fragment after navigating inside settings. Only a
            // NavigatorFragment is refreshed.
            if (getSupportFragmentManager().findFragmentById(R.id.settings_v2_content) instanceof NavigatorFragment) {
                NavigatorFragment f = (NavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.settings_v2_content);
                if (f != null) {
                    f.updateUpgradeNotice();
                }
            }
        } catch (Exception ex) {
            Utility.logError("SettingsActivity fetchLicenseDetail Error: ", "SettingsActivity", ex);
        }
    }

    /**
     * Returns true only when the rating dialog was shown. An exception is swallowed and treated as
     * not shown.
     */
    private boolean showRatePromptIfNeeded() {
        try {
            if (RatingDialog.shouldShowRating(this)) {
                RatingDialog.create(this).show(getSupportFragmentManager(), "");
                Utility.logEvent("AskForRatePrompt");
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * With true, a new receiver is created and registered for the license-updated action through
     * LocalBroadcastManager, so only broadcasts from within this app reach it. With false, the
     * current receiver is unregistered if one exists. The field keeps its reference afterwards.
     */
    private void registerLicenseReceiver(boolean isRequired) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            if (isRequired) {
                licenseReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        loadLicenseDetail();
                    }
                };
                localBroadcastManager.registerReceiver(licenseReceiver, new IntentFilter("com.dalnolor.zentaza.UpdateKPSubscriptionLicenseUpdated"));
            } else if (licenseReceiver != null) {
                localBroadcastManager.unregisterReceiver(licenseReceiver);
            }
        } catch (Exception e) {
            Utility.logError("Error registering license broadcast", "SettingsActivity", e);
        }
    }


    private boolean canShowRateOption() {
        return RatingDialog.shouldShowRatingDashboard(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the container's first fragment is not a NavigatorFragment, the fragment manager call
        // below runs and the activity stays open. Otherwise Up acts like back.
        if (item.getItemId() == android.R.id.home) {
            // getFragments lists the fragments currently added. If it is empty, the code falls
            // through to onBackPressed.
            List<Fragment> frags = getSupportFragmentManager().getFragments();
            if (frags != null && !frags.isEmpty()) {
                Fragment firstFrag = frags.get(0);
                if (!(firstFrag instanceof NavigatorFragment)) {
                    getSupportFragmentManager().popBackStack();
                    return true;
                }
            }
            // Reached when the first fragment is a NavigatorFragment. Up then goes through the
            // same lock and result handling as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The upgrade screen is opened from onCreate, and a failure is logged so that creation can
     * continue.
     */
    private void showUpgrade() {
        try {
            Utility.showUpgradeScreen(this);
        } catch (Exception e) {
            Utility.logError("showUpgrade", "SettingsActivity", e);
        }
    }

    /**
     * Starts ZentaZaService with an explicit intent restricted to this package. Any exception from
     * startService is ignored.
     */
    private void startZentaZaService() {
        try {
            Intent zentaZaService = new Intent(getApplicationContext(), ZentaZaService.class).setPackage(getPackageName());
            if (zentaZaService != null) {
                startService(zentaZaService);
            }
        } catch (Exception ex) {

        }
    }


    @Override
    protected void onPause() {
        try {
            super.onPause();
            Utility.logVerbose("onPause", "SettingsActivity");
            // Unregistering here means license broadcasts stop triggering refreshes while the
            // activity is paused.
            registerLicenseReceiver(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The service is started before leaving only when the lock is enabled.
        if (LockManager.isLockEnabled(this)) {
            startZentaZaService();
        }
        try {
            Intent intent = getIntent();
            // Result 999 is set only when the launching intent has EXTRA_EXIT_APP set to true.
            // Otherwise the result is left untouched.
            if (intent.getBooleanExtra("EXTRA_EXIT_APP", false)) {
                setResult(999);
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }
}
