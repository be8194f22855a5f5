/*
 * Preference changes and clicks here start system settings screens, dialogs and background tasks,
 * and the answers come back through onActivityResult under request codes 1, 101, 502 and 503.
 * onActivityCreated attaches click and change listeners to whichever keys the loaded resource
 * contains and starts PluginsLoadTask. onResume re-reads system and account state into the
 * checkboxes and starts the reporting-status loads, and onSharedPreferenceChanged acts on values
 * after they are stored. Premium-only toggles share the inner PremiumPreferenceListener, which the
 * sibling listener classes extend. The lockOnRestartPending flag ties the lock-on-restart dialogs
 * to onPause, which calls resetLockOnRestartPref while that flow is unfinished.
 */
package settings;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.WallPaperManagerActivity;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.activities.onboarding.TimePickerDialogFragment;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import app.deviceadmin.DeviceAdminHelper;

import app.util2.AutoStartScheduler;

import com.dalnolor.zentaza.model.ZentaZaPlugin;

import preferences.BasePreferenceFragment;

import app.insets.WebHelper;

import vpn.EventLogger;
import vpn.VpnConsentManager;

/**
 * Settings screen built from the preference resource named in the arguments. It mirrors several
 * preferences into state outside the preference file: launcher, alarms, device admin, VPN consent
 * and reporting. It reacts through per-preference listeners and through the shared-preference
 * listener, which onResume registers and onPause removes.
 */
public class ZentaZaPrefsActivity extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "ZentaZaPrefsActivity";
    /**
     * The keys are CharSequence because androidx findPreference takes a CharSequence key.
     */
    private static final CharSequence EXIT_APP_KEY = "ExitApp";
    private static final CharSequence CHANGE_VOLUME_KEY = "ChangeVolume";
    private static final CharSequence DEVICE_SETTING_KEY = "DeviceSetting";
    /**
     * This is the same key as the literal used for the premium change listener in
     * onActivityCreated, so both listeners end up on one checkbox.
     */
    private static final CharSequence ENABLE_DEVICE_ADMIN_KEY = "enableDeviceAdmin";


    /**
     * This is a flag indicating that the lock on restart pref has been previously turned on and pending
     * until user continues out of the "not lock on restart" confirmation dialog
     */
    private boolean lockOnRestartPending = false;

    /**
     * Assigned at the end of onActivityCreated. Until then, handleDeviceAdminToggle and the result for request
     * code 1 see null here.
     */
    private DeviceAdminHelper deviceAdminHelper;
    /**
     * Assigned at the end of onActivityCreated and read by showDeviceAdminDialog,
     * handleDeviceAdminToggle and the request code 1 result. onActivityCreated also declares a
     * local with the same name, which shadows this field there.
     */
    private CheckBoxPreference deviceAdminPref;
    /**
     * Stays null when the loaded resource has no enableReporting key. Below sdk 23 the preference
     * is removed from first_category, but this field still refers to it, so the reporting tasks
     * keep reading and setting it.
     */
    private CheckBoxPreference reportingPref;

    /**
     * Looked up in onActivityCreated before PluginsLoadTask starts. The task's onPreExecute,
     * onProgressUpdate and onPostExecute all write titles or entries into it.
     */
    private PreferenceCategory pluginCategory;
    /**
     * Set when the plugin task is started and set back to null by that task's onPostExecute.
     */
    private PluginsLoadTask pluginsTask;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * both reporting runnables are posted through it.
     */
    private Handler handler = new Handler();
    /**
     * Posted from onSharedPreferenceChanged for enableReporting. It starts ReportingSaveTask on
     * the thread pool, so the save does not wait behind tasks on AsyncTask's default serial
     * executor.
     */
    private Runnable saveReportingRunnable = new Runnable() {
        @Override
        public void run() {
            new ReportingSaveTask().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
    /**
     * Posted from onResume, which also starts a ReportingLoadTask directly on the default
     * executor, so each resume starts two loads.
     */
    private Runnable loadReportingRunnable = new Runnable() {
        @Override
        public void run() {
            new ReportingLoadTask().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
    /**
     * When non-null, onResume resizes the list view to its full measured height.
     */
    private ScrollView scrollView;

    /**
     * Shown by onSharedPreferenceChanged when airplaneMode becomes checked on sdk JELLY_BEAN_MR1
     * or later. Both cancel and OK call resetAirplaneModePref. The unchecked value re-enters
     * onSharedPreferenceChanged for airplaneMode, but the dialog does not reopen because the box
     * is now unchecked.
     */
    private void showAirplaneModeNotSupported() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.airplaneModeTitle)
                .setMessage(R.string.airplane_mode_not_available)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resetAirplaneModePref();

                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        resetAirplaneModePref();
                    }
                })
                .show();
    }

    /**
     * Yes keeps lockOnRestart checked and clears the pending flag, so onPause leaves the
     * preference alone. Cancel first resets the preference, then clears the flag. Closing the
     * dialog without a button runs neither branch, so the flag stays set and onPause resets the
     * preference later.
     */
    private void showLockOnRestartDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lockOnRestart_conf_title)
                .setMessage(R.string.lockOnRestart_conf)
                .setPositiveButton(R.string.yesBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            lockOnRestartPending = false;

                        } catch (Exception e2) {
                            //nothing to handle
                        }
                    }
                })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            resetLockOnRestartPref();
                            lockOnRestartPending = false;
                        } catch (Exception e2) {
                            //nothing to handle
                        }
                    }
                })
                .show();
    }

    /**
     * Shown instead of the confirmation when no account is configured. Yes opens account setup and
     * leaves lockOnRestartPending set, so onPause unchecks the preference if the account is still
     * missing. Cancel falls through to the normal confirmation dialog.
     */
    private void showLockOnRestartEmailDialog() {
        // No dialog is built while the activity is finishing or restricted, and
        // lockOnRestartPending stays set in both cases.
        if (getActivity().isFinishing())
            return;
        if (getActivity().isRestricted())
            return;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lockOnRestart_email_conf_title)
                .setMessage(R.string.lockOnRestart_email_conf)
                .setPositiveButton(R.string.yesBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            // The explicit intent uses the application context. startActivity is
                            // the fragment's own, so it throws when the fragment is detached, and
                            // that exception ends in the empty catch.
                            Intent i = new Intent();
                            i.setClass(getActivity().getApplicationContext(), AccountSetupActivity.class);
                            startActivity(i);
                        } catch (Exception e2) {
                            //nothing to handle
                        }
                    }
                })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            showLockOnRestartDialog();
                        } catch (Exception e2) {
                            //nothing to handle
                        }
                    }
                })
                .show();

    }

    /**
     * Loads plugins off the main thread and adds one checkbox per plugin to pluginCategory as each
     * one is published. onPostExecute then links those entries with showPluginOnHomeScreen in both
     * directions. onPreExecute runs first and sets homeScreenPref, packageManager and pluginList,
     * which the later callbacks rely on.
     */
    private class PluginsLoadTask extends AsyncTask<Void, ZentaZaPlugin, Void> {
        SharedPreferences prefs;
        CheckBoxPreference homeScreenPref;
        private Context context;
        /**
         * Counts the published entries. It is written in doInBackground and read in onPostExecute,
         * which AsyncTask runs after the background work completes.
         */
        private int count;
        /**
         * Holds every plugin checkbox created in onProgressUpdate. Both listeners set in
         * onPostExecute iterate this list.
         */
        private ArrayList<CheckBoxPreference> pluginList;
        CheckBoxPreference currentPluginPref;
        PackageManager packageManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            homeScreenPref = (CheckBoxPreference) findPreference("showPluginOnHomeScreen");

            pluginCategory.setTitle(R.string.loading_zentaza_plugins);

            prefs = PreferenceManager.getDefaultSharedPreferences
                    (ZentaZaPrefsActivity.this.getActivity());
            packageManager = getActivity().getPackageManager();
            count = 0;
            pluginList = new ArrayList<CheckBoxPreference>();

        }

        /**
         * The context given here is the one used on the background thread for loading plugins and
         * for the two feature checks.
         */
        public PluginsLoadTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Each plugin goes to onProgressUpdate on the main thread, where its checkbox is
            // created. The two internal entries are keyed by the app package name plus ":stories"
            // or ":tasks", for example <package>:tasks, and carry a string resource as their
            // label.
            ArrayList<ZentaZaPlugin> plugins = ZentaZaPlugin.loadPlugins(context);
            for (ZentaZaPlugin pluginInfo : plugins) {
                publishProgress(pluginInfo);
                count++;
            }

            if (Utility.isKpStoriesPluginEnabled(context)) {
                publishProgress(new ZentaZaPlugin(context.getPackageName() + ":stories", R.string.stories_title));
                count++;
            }
            if (Utility.isTasksEnabled(context)) {
                publishProgress(new ZentaZaPlugin(context.getPackageName() + ":tasks", R.string.tasks));
                count++;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(ZentaZaPlugin... values) {
            super.onProgressUpdate(values);
            // values holds the single item passed to each publishProgress call, so only index 0 is
            // read.
            ZentaZaPlugin kiddoInfo = values[0];
            String xPluginName = kiddoInfo.getPackageName();
            currentPluginPref = new CheckBoxPreference(context);
            // Internal entries and web fallbacks carry a string resource title (label); installed
            // plugins take the label of their resolved activity.
            if (kiddoInfo.label != 0)
                currentPluginPref.setTitle(kiddoInfo.label);
            else {
                ResolveInfo ri = kiddoInfo.getResolveInfo();
                currentPluginPref.setTitle(ri.loadLabel(packageManager).toString());
            }
            // The key is the plugin package name or the internal ":stories"/":tasks" key. Once the
            // entry is added to the screen, its checked state is stored under that key.
            currentPluginPref.setKey(xPluginName);
            // set enable if homepage pref is checked
            currentPluginPref.setEnabled(homeScreenPref.isChecked());
            pluginList.add(currentPluginPref);

            // The checked state is set before the entry is added to the category, from the master
            // checkbox's state at that moment.
            currentPluginPref.setChecked(homeScreenPref.isChecked());
            pluginCategory.addPreference(currentPluginPref);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pluginCategory.setTitle(R.string.settings_plugins_header);
            // When nothing was published, showPluginOnHomeScreen stays disabled because there is
            // nothing it could switch.
            homeScreenPref.setEnabled(count > 0);

            // A change listener runs before the new value is applied, so isChecked still holds the
            // old state. Unchecking the master (old value true) disables and unchecks every plugin
            // entry. Checking it (old value false) enables and checks them all. Returning true
            // lets the master store its new value.
            homeScreenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
                    for (CheckBoxPreference pref : pluginList) {
                        // if checked then disable else enabled allow to change
                        pref.setEnabled(!checkBoxPreference.isChecked());
                        pref.setChecked(!checkBoxPreference.isChecked());

                    }
                    return true;
                }
            });

            for (CheckBoxPreference currentPluginPreference : pluginList) {

                // Each entry flips itself here before the framework applies the same value, so the
                // tally below already counts the new state. setChecked on the master does not call
                // the master's change listener, so this does not loop back into the handler above.
                currentPluginPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        CheckBoxPreference currentPlugin = (CheckBoxPreference) preference;
                        currentPlugin.setChecked(!currentPlugin.isChecked());
                        int tickCount = 0;
                        for (int i = 0; i < pluginList.size(); i++) {
                            CheckBoxPreference pref = pluginList.get(i);
                            if (pref.isChecked()) {
                                tickCount++;
                            }
                        }

                        // Worked example with three entries where one is checked: unchecking it
                        // gives tickCount 0 and unchecks the master. Any tally from 1 up to the
                        // list size checks the master.
                        if (tickCount == 0) {
                            homeScreenPref.setChecked(false);
                        } else if (tickCount > 0 && tickCount <= pluginList.size()) {
                            homeScreenPref.setChecked(true);
                        } else {
                            homeScreenPref.setChecked(false);
                        }

                        return true;
                    }
                });
            }
            // Cleared after the category is complete, so pluginsTask refers to a task only while
            // it is still running.
            ZentaZaPrefsActivity.this.pluginsTask = null;
        }
    }

    /**
     * Returning false means the click never stores a vpnConsent value. updateVpnConsentPref sets
     * the checkbox from VpnConsentManager.needsConsent after the consent flow and on every resume.
     */
    private boolean onVpnConsentChanged(Preference preference, Object newValue) {
        Boolean enabled = (Boolean) newValue;
        onVpnToggled(enabled);
        return false;
    }

    private void onAutoStartTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // -1 means auto start was turned off
        if (hourOfDay == -1) {
            Toast.makeText(timePicker.getContext(), getString(R.string.auto_start_is_now_disabled), Toast.LENGTH_LONG).show();
        }
        // The chosen time, including the -1 sentinel, always goes to AutoStartScheduler, so
        // disabling uses the same save-and-schedule path as enabling.
        AutoStartScheduler.INSTANCE.saveAndSchedule(timePicker.getContext(), hourOfDay, minute);
    }

    /**
     * The picker is prefilled only when a stored hour exists, meaning the hour is not -1.
     * Otherwise the dialog keeps its own default time. Returning false tells the framework the
     * click was not consumed, so its own click handling continues.
     */
    private boolean onAutoStartClicked(Preference preference) {
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        if (Utility.getAutoStartHour(requireContext()) != -1) {
            dialog.setHour(Utility.getAutoStartHour(requireContext()));
            dialog.setMinute(Utility.getAutoStartMinute(requireContext()));
        }

        dialog.setListener((timePicker, hourOfDay, minute) -> onAutoStartTimeSet(timePicker, hourOfDay, minute));
        dialog.show(getParentFragmentManager(), "");
        return false;
    }

    /**
     * isChecked is the state captured the last time onResume ran, and only picks which hint to show. The
     * user changes the Google app's state on its system details page, and onResume resyncs the checkbox
     * from the package state afterwards.
     */
    private boolean onGoogleAppPrefClicked(boolean isChecked, String packageName, Preference preference) {
        CharSequence message;
        if (isChecked) {
            message = getContext().getString(R.string.enable_google_prompt);
        } else {
            message = getContext().getString(R.string.disbale_google_prompt);
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        // Opens the system app-details page for packageName through a chooser with no title. That
        // page is where the user enables or disables the package.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        Intent chooser = Intent.createChooser(intent, null);
        startActivity(chooser);
        return false;
    }

    /**
     * Receives the user's answer from the consent dialog, and false does nothing. A non-null
     * intent from getConsentIntent means the system still has to ask, and the answer returns as
     * request 503. A null intent means consent already exists, so it is recorded and the checkbox
     * is synced at once.
     */
    private void requestVpnConsent(boolean enable) {
        if (enable) {
            if (getActivity() != null) {
                Intent intent = VpnConsentManager.getConsentIntent(getActivity());
                if (intent != null) {
                    EventLogger.logEventKeyValues("VpnConsentSystemPromptShown", new String[]{"source", "settings"});
                    startActivityForResult(intent, 503);
                } else {
                    EventLogger.logEventKeyValues("VpnConsentAlreadyGranted", new String[]{"source", "settings"});
                    VpnConsentManager.markConsentGranted(getActivity());
                    updateVpnConsentPref();
                }
            }
        }
    }

    /**
     * Turning VPN off is not done here: the system VPN settings page opens and the method returns.
     * Turning it on shows the premium pitch to non-premium users. Premium users get the consent
     * dialog, whose answer goes to requestVpnConsent.
     */
    private void onVpnToggled(boolean enable) {
        Context context = getActivity();

        // getActivity is null when the fragment is detached, and nothing is started then.
        if (context == null) return;

        if (!enable) {
            try {
                startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
            } catch (Exception ex) {
                Utility.logError("open vpn settings", TAG, ex);
            }
            return;
        }

        boolean isPaid = Utility.isPremiumUser(context.getApplicationContext());
        if (!isPaid) {
            PremiumBottomSheetDialog.Companion.create(R.drawable.remote_control_pitch, getString(R.string.kprc), getString(R.string.kprcs_desc), TAG, Utility.isPaidUser(requireContext()), false).show(getParentFragmentManager(), TAG);
        } else
            VpnConsentManager.showConsentDialog(getParentFragmentManager(), "settings", enabled -> requestVpnConsent(enabled));
    }

    /**
     * Any failure to start the wallpaper screen is logged, so a click never throws out of the
     * listener.
     */
    private void showWallpaperChooser() {
        try {
            Intent i = new Intent(getContext(), WallPaperManagerActivity.class);
            startActivity(i);
        } catch (Exception e) {
            Utility.logError("showWallpaperChooser", TAG, e);
        }
    }

    /**
     * A checked box means consent is no longer needed. This is the only place in this class that
     * sets the vpnConsent checkbox, because its change listener rejects user changes.
     */
    private void updateVpnConsentPref() {
        CheckBoxPreference consentPref = (CheckBoxPreference) findPreference("vpnConsent");
        if (consentPref != null && getActivity() != null) {
            consentPref.setChecked(!VpnConsentManager.needsConsent(getActivity()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Below sdk 23 the reporting checkbox is taken out of first_category. Lookup or cast
        // failures are logged and setup continues with the other preferences.
        try {
            reportingPref = (CheckBoxPreference) findPreference("enableReporting");
            if (GlobalDataHolder.sdkVersion < 23) {
                if (reportingPref != null) {
                    PreferenceCategory category = (PreferenceCategory) findPreference("first_category");
                    if (category != null) {
                        category.removePreference(reportingPref);
                    }
                }
            }
        } catch (Exception e) {
            Utility.logError("error disabling reporting preferences", TAG, e);
        }

        // Each listener below is attached only if its key exists, because one fragment class is
        // built from whichever preference resource the arguments name.
        Preference changePrefs = findPreference(CHANGE_VOLUME_KEY);
        if (changePrefs != null) {
            try {
                changePrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {

                        startActivity(new Intent(
                                Settings.ACTION_SOUND_SETTINGS));
                        return true;
                    }
                });
            } catch (Exception e) {
                Utility.logError("error launching system preferences", TAG, e);
            }
        }

        Preference exitPref = findPreference(EXIT_APP_KEY);
        if (exitPref != null) {
            try {
                exitPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {


                        // LockManager.exitApp runs before LaunchActivity is started. Both calls
                        // use getActivity, so they depend on the fragment being attached when the
                        // click happens.
                        LockManager.exitApp(getActivity().getApplicationContext(), getActivity().getPackageManager());


                        Intent i = new Intent();
                        i.setClass(getActivity().getApplicationContext(), LaunchActivity.class);
                        startActivity(i);
                        return true;
                    }
                });
            } catch (Exception e) {
                Utility.logError("error exiting app", TAG, e);
            }
        }

        Preference wallpaperPref = findPreference("select_wallpaper");
        if (wallpaperPref != null) {
            wallpaperPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showWallpaperChooser();
                    return true;
                }
            });
        }

        // The premium-only toggles from here to keepAlive each get a PremiumPreferenceListener
        // subclass. For a non-premium user, every one of them rejects the change and opens the
        // premium screen.
        Preference runInBackgroundPref = findPreference("runInBackground");
        if (runInBackgroundPref != null) {
            try {
                runInBackgroundPref.setOnPreferenceChangeListener(new RunInBackgroundListener(this));
            } catch (Exception e) {
                Utility.logError("error launcherSetting preferences", TAG, e);
            }
        }

        Preference permanentTimerPref = findPreference("permanentTimerLockStatus");
        if (permanentTimerPref != null) {
            try {
                permanentTimerPref.setOnPreferenceChangeListener(new PermanentTimerListener(this));
            } catch (Exception e) {
                Utility.logError("error advanceTimerSetting preferences", TAG, e);
            }

        }

        Preference bruteForcePref = findPreference("bruteForce");
        if (bruteForcePref != null) {
            try {
                bruteForcePref.setOnPreferenceChangeListener(new BruteForceListener(this));
            } catch (Exception e) {
                Utility.logError("error bruteForceSetting preferences", TAG, e);
            }
        }

        // This local shadows the field of the same name, which is assigned at the end of this
        // method. The same preference also gets a click listener from setupDeviceAdminListener.
        Preference deviceAdminPref = findPreference("enableDeviceAdmin");
        if (deviceAdminPref != null) {
            try {
                deviceAdminPref.setOnPreferenceChangeListener(new DeviceAdminListener(this));
            } catch (Exception e) {
                Utility.logError("error deviceAdminSetting preferences", TAG, e);
            }

        }

        Preference alwaysAutoStartPref = findPreference("alwaysAutoStart");
        if (alwaysAutoStartPref != null) {
            try {
                alwaysAutoStartPref.setOnPreferenceChangeListener(new AutoStartListener(this));
            } catch (Exception e) {
                Utility.logError("error launching alwaysAutoStartSetting preferences", TAG, e);
            }
        }

        Preference keepAlivePref = findPreference("keepAlive");
        if (keepAlivePref != null) {
            try {
                keepAlivePref.setOnPreferenceChangeListener(new KeepAliveListener(this));
            } catch (Exception e) {
                Utility.logError("error keepAliveSetting preferences", TAG, e);
            }
        }

        // Every change is accepted and only triggers a toast saying a restart is needed. Nothing
        // else in this class reacts to onesignalNotifications.
        Preference oneSignalPref = findPreference("onesignalNotifications");
        if (oneSignalPref != null) {
            try {
                oneSignalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.onesignal_app_restart, Toast.LENGTH_LONG).show();

                        } catch (Exception e2) {
                            //nothing to handle
                        }
                        return true;
                    }

                });
            } catch (Exception e) {
                Utility.logError("error onesignalNotifications preferences", TAG, e);
            }
        }

        // The state comes from PowerManager, not from the stored value. An app that is already
        // exempt shows checked and disabled, since there is nothing left to request. Otherwise the
        // box is enabled and unchecked. onResume repeats this so that a grant made elsewhere shows
        // up.
        CheckBoxPreference ignoreBatteryOptimizationPref = (CheckBoxPreference) findPreference("ignoreBatteryOptimization");
        if (ignoreBatteryOptimizationPref != null) {
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                ignoreBatteryOptimizationPref.setEnabled(true);
                ignoreBatteryOptimizationPref.setChecked(false);
            } else {
                ignoreBatteryOptimizationPref.setEnabled(false);
                ignoreBatteryOptimizationPref.setChecked(true);
            }

            ignoreBatteryOptimizationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Utility.requestIgnoreBatteryOptimization(getActivity(), preference);
                    return true;
                }
            });
        }

        // The listener always returns false, so the box changes only through updateVpnConsentPref.
        Preference vpnConsentPref = findPreference("vpnConsent");
        if (vpnConsentPref != null) {
            vpnConsentPref.setOnPreferenceChangeListener((preference, newValue) -> onVpnConsentChanged(preference, newValue));
        }

        try {
            // allowInternet is removed only on sdk 8 or lower. A missing key or category ends in
            // the logged catch.
            if (GlobalDataHolder.sdkVersion <= 8) {
                CheckBoxPreference allowInternetPref = (CheckBoxPreference) findPreference("allowInternet");
                PreferenceCategory category = (PreferenceCategory) findPreference("first_category");
                category.removePreference(allowInternetPref);
            }
        } catch (Exception e) {
            Utility.logError("error removing internet preference", TAG, e);
        }

        //Launching plugins load task
        pluginCategory = (PreferenceCategory) findPreference("plugInHeaderKey");
        if (pluginCategory != null) {
            // The task is started only after pluginCategory is looked up, because every callback
            // of the task writes into that category.
            pluginsTask = (PluginsLoadTask) new PluginsLoadTask(getContext()).execute();
        }


        // If the DeviceAdminHelper constructor throws, neither the device admin click listener nor
        // the deviceAdminPref field is set.
        try {
            deviceAdminHelper = new DeviceAdminHelper(getActivity().getApplicationContext());
            setupDeviceAdminListener();

            this.deviceAdminPref = (CheckBoxPreference) findPreference(ENABLE_DEVICE_ADMIN_KEY);
        } catch (Exception e) {
            Utility.logError("error removing internet preference", TAG, e);
        }
    }

    /**
     * Each request code is checked in turn. An exception in any branch ends the method and is
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {


            if (requestCode == 1) {
                // This runs for every request code 1 result, accepted or not, before the result
                // code is checked.
                GlobalDataHolder.setLaunchingApp(false);

                // if canceled, toggle back
                if (resultCode != Activity.RESULT_OK) {
                    if (deviceAdminPref != null) {
                        deviceAdminPref.setChecked(false);
                    }
                }

            }

            if (requestCode == 502) {
                CheckBoxPreference ignoreBatteryOptimizationPref = (CheckBoxPreference) findPreference("ignoreBatteryOptimization");
                // Mirrors only the returned result code, not a fresh check of the exemption; onResume
                // re-reads the actual state when it next runs.
                ignoreBatteryOptimizationPref.setChecked(resultCode == Activity.RESULT_OK);
            }

            // A granted result is recorded. In either case the checkbox is re-read from
            // needsConsent, so a denial leaves it unchecked while consent is still needed.
            if (requestCode == 503) {
                boolean granted = resultCode == Activity.RESULT_OK;
                EventLogger.logEventKeyValues(
                        "VpnConsentSystemPromptResult",
                        new String[]{"source", "settings",
                                "result", granted ? "granted" : "denied"}
                );
                if (granted) {
                    VpnConsentManager.markConsentGranted(getActivity());
                }
                updateVpnConsentPref();
            }

            // Uncheck the brightness lock if the write-settings permission was not granted.
            if (requestCode == 101) {
                // Only a refusal is acted on; a grant leaves the checkbox as the user set it. The
                // return simply ends the method early.
                if (!Settings.System.canWrite(getActivity())) {
                    CheckBoxPreference brightnessPref = (CheckBoxPreference) findPreference("lockBrightnessControl");
                    brightnessPref.setChecked(false);
                    return;
                }
            }


        } catch (Exception e) {
            Utility.logError("onActivityResult", TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The preference resource comes from the arguments under extra_prefernce_resource.
        // requireArguments throws when no arguments were set, and a missing key yields 0.
        int resId = requireArguments().getInt("extra_prefernce_resource", 0);
        addPreferencesFromResource(resId);
    }


    /**
     * Unchecks lockOnRestart only when isFirebaseUser is false; otherwise the preference stays
     * checked. While the listener is registered, the stored false re-enters
     * onSharedPreferenceChanged, where handleLockOnRestartChanged ignores an unchecked box. A
     * missing preference or detached fragment ends in the logged catch.
     */
    public void resetLockOnRestartPref() {
        try {
            CheckBoxPreference lockOnRestartPref = (CheckBoxPreference) this.findPreference("lockOnRestart");
            if (!Utility.isFirebaseUser(getActivity().getApplicationContext()))
                lockOnRestartPref.setChecked(false);
        } catch (Exception e) {
            Utility.logError("disableLockOnRestartSetting", TAG, e);
        }

    }

    /**
     * OK starts the system add-device-admin screen for the helper's admin component with an
     * explanation, and its result comes back as request 1. Cancel unchecks the box. Closing the
     * dialog without a button leaves the box checked.
     */
    public void showDeviceAdminDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(R.string.device_admin_explanation_text);

        android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Launch the activity to have the user enable our admin.  
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                deviceAdminHelper.getAdminComponent());
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                getString(R.string.device_admin_info_text));
                        startActivityForResult(intent, 1);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Nothing to do, just toggle back the checkbox
                        deviceAdminPref.setChecked(false);
                        break;
                }
            }
        };

        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);

        builder.create().show();
    }

    /**
     * The click listener sits on the same preference as the premium change listener. Returning
     * true marks the click as handled.
     */
    private void setupDeviceAdminListener() {
        if (findPreference(ENABLE_DEVICE_ADMIN_KEY) != null) {
            findPreference(ENABLE_DEVICE_ADMIN_KEY).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    handleDeviceAdminToggle();
                    return true;
                }
            });
        }
    }

    /**
     * This runs from the click listener, which androidx calls after the checkbox has toggled
     * through its change listener, so isChecked is already the state the premium check accepted.
     * Checked opens the explanation dialog; unchecked disables the admin. Failures are dropped
     * without logging.
     */
    private void handleDeviceAdminToggle() {
        try {
            if (deviceAdminPref != null && deviceAdminPref.isChecked())
                showDeviceAdminDialog();
            else
                deviceAdminHelper.disableDeviceAdmin();
        } catch (Exception e) {
            //just catch
        }
    }

    /**
     * Only a checked box starts the flow. The flag is set before any dialog, so leaving the screen
     * mid-flow makes onPause reset the preference. When isFirebaseUser is true the confirmation
     * shows directly; otherwise the account prompt comes first.
     */
    private void handleLockOnRestartChanged() {
        CheckBoxPreference cb = (CheckBoxPreference) findPreference("lockOnRestart");
        if (cb != null && cb.isChecked()) {
            lockOnRestartPending = true;
            if (Utility.isFirebaseUser(getActivity().getApplicationContext()))
                showLockOnRestartDialog();
            else {
                showLockOnRestartEmailDialog();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering first means that the reset below does not re-enter
            // onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

            if (lockOnRestartPending) {
                resetLockOnRestartPref();
            }
        } catch (Exception e) {
            Utility.logError("onPause", TAG, e);
        }
    }

    /**
     * Passes the preference's title and summary as EXTRA_TITLE and EXTRA_CONTENT_TEXT. Either
     * extra is null when the preference has no such text.
     */
    protected void openPremiumScreen(Preference preference) {
        Intent intent = new Intent(getActivity(), InAppStartUpActivity.class);
        intent.putExtra("EXTRA_TITLE", preference.getTitle());
        intent.putExtra("EXTRA_CONTENT_TEXT", preference.getSummary());
        getActivity().startActivity(intent);
    }

    /**
     * This is an inner class, so it reaches getActivity and openPremiumScreen of its fragment. The
     * change is accepted only for premium users; others get the premium screen, and the checkbox
     * keeps its value. The event is logged on every attempt, paid or not, and a logging failure
     * does not alter the result.
     */
    class PremiumPreferenceListener implements Preference.OnPreferenceChangeListener {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean isPaid = Utility.isPremiumUser(getActivity().getApplicationContext());
            if (!isPaid)
                openPremiumScreen(preference);

            try {
                Utility.logEvent("/PremiumPreference/" + preference.getKey());
            } catch (Exception e) {
                Utility.logError("PremiumPreferenceChangeListener::onPreferenceChange", TAG, e);
            }
            return isPaid;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {


            // Registering before the syncs below means any setChecked here that changes a stored
            // value also reaches onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            CheckBoxPreference cb = (CheckBoxPreference) findPreference("lockOnRestart");
            if (cb != null) {
                // The box is overwritten with Utility's lock-on-restart setting. If this turns the
                // stored value from false to true, onSharedPreferenceChanged runs
                // handleLockOnRestartChanged and the dialogs start again.
                cb.setChecked(Utility.getLockOnRestartSetting(getContext()));
            }

            updateVpnConsentPref();

            // The pending flag is cleared only when this screen has homeButtonLocked, so a screen
            // built without that key leaves the flag for later. Checking the box also reaches
            // onSharedPreferenceChanged for homeButtonLocked.
            if (GlobalDataHolder.homeButtonLockPending) {
                CheckBoxPreference homeBtnPref = (CheckBoxPreference) this.findPreference("homeButtonLocked");
                if (homeBtnPref != null) {
                    GlobalDataHolder.homeButtonLockPending = false;
                    homeBtnPref.setChecked(true);
                }
            }
            if (this.scrollView != null) {
                View childView = getListView();
                // Integer.MAX_VALUE >> 2 is 536870911, which fits the 30 size bits of a
                // MeasureSpec and is far larger than any list. With AT_MOST the list reports its
                // full content height, and that height then replaces its layout height.
                int height = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
                childView.measure(View.MeasureSpec.UNSPECIFIED, height);
                ViewGroup.LayoutParams params = childView.getLayoutParams();
                params.height = childView.getMeasuredHeight();
                childView.setLayoutParams(params);
            }

            CheckBoxPreference ignoreBatteryOptimizationPref = (CheckBoxPreference) findPreference("ignoreBatteryOptimization");
            if (ignoreBatteryOptimizationPref != null && getActivity() != null) {
                String packageName = getActivity().getPackageName();
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    ignoreBatteryOptimizationPref.setEnabled(true);
                    ignoreBatteryOptimizationPref.setChecked(false);
                } else {
                    ignoreBatteryOptimizationPref.setEnabled(false);
                    ignoreBatteryOptimizationPref.setChecked(true);
                }
            }

            Preference autoStartPref = findPreference("autoStartKp");
            if (autoStartPref != null) {
                // Auto start can be edited only while LockManager reports the lock activity as
                // disabled. The click listener is set again on every resume.
                autoStartPref.setEnabled(!LockManager.isLockActivityEnabled(requireContext()));
                autoStartPref.setOnPreferenceClickListener(preference -> onAutoStartClicked(preference));
            }

            CheckBoxPreference blockGoogleAppPref = (CheckBoxPreference) findPreference("blockGoogleAppPlace");
            if (blockGoogleAppPref != null) {
                Context ctx = getContext();
                if (ctx != null) {
                    PackageManager packageManager = ctx.getPackageManager();

                    // Voice-command handlers are queried with MATCH_DISABLED_COMPONENTS so that
                    // disabled components are also returned. The first package whose name contains
                    // com.google is used. When no such package is found, the checkbox is removed
                    // from its parent.
                    List<ResolveInfo> ql = packageManager.queryIntentActivities(
                            new Intent(Intent.ACTION_VOICE_COMMAND),
                            PackageManager.MATCH_DEFAULT_ONLY | PackageManager.MATCH_DISABLED_COMPONENTS);

                    String packageName = null;
                    for (ResolveInfo info : ql) {
                        if (info.activityInfo.packageName.contains("com.google")) {
                            packageName = info.activityInfo.packageName;
                            break;
                        }

                    }
                    if (packageName == null) {
                        blockGoogleAppPref.getParent().removePreference(blockGoogleAppPref);
                    } else {
                        int s = packageManager.getApplicationEnabledSetting(packageName);
                        // checked when the Google app is not enabled
                        boolean isChecked = !(s == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || s == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                        // For example, COMPONENT_ENABLED_STATE_DISABLED_USER gives a checked box,
                        // while DEFAULT or ENABLED gives an unchecked one.
                        blockGoogleAppPref.setChecked(isChecked);
                        // Copied to effectively final locals for the lambda. The click keeps using
                        // the state read here until onResume runs again.
                        boolean finalIsChecked = isChecked;
                        String finalPackageName = packageName;
                        blockGoogleAppPref.setOnPreferenceClickListener(preference -> onGoogleAppPrefClicked(finalIsChecked, finalPackageName, preference));

                    }
                }
            }

            // Together with the handler post below, this starts two loads: one on the serial
            // executor and one on the thread pool. Each load that returns a non-null status sets
            // the checkbox, so the later one decides.
            new ReportingLoadTask().execute();

            handler.post(loadReportingRunnable);

        } catch (Exception e) {
            Utility.logError("onResume", TAG, e);
        }
    }

    /**
     * Called from both exits of showAirplaneModeNotSupported. A missing preference is logged under
     * the dialog's name.
     */
    protected void resetAirplaneModePref() {
        try {
            CheckBoxPreference cb = (CheckBoxPreference) this.findPreference("airplaneMode");
            cb.setChecked(false);
        } catch (Exception e) {
            Utility.logError("displayAirplaneModeNotSupportedPrompt", TAG, e);
        }
    }

    /**
     * Runs after a value is stored, so isChecked read here already reflects the new value. The
     * keys are tested one after another with no else, and airplaneMode is handled by two blocks:
     * first the state update, then the unsupported dialog.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals("airplaneMode"))
            Utility.getInstance().updateAirplaneModeState(getActivity().getApplicationContext());
        if (key.equals("childLockValue")) {

            Utility.getInstance().handleChildLockSettingChange(getActivity().getApplicationContext());
        }
        if (key.equals("homeButtonLocked")) {
            Utility.getInstance().handleHomeBtnLockSettingChange(getActivity().getApplicationContext());
        }

        // lockOnRestart changes reach this point from the user, from the resync in onResume and
        // from resetLockOnRestartPref while the listener is registered. Only a checked value
        // starts the dialogs.
        if (key.equals("lockOnRestart"))
            handleLockOnRestartChanged();

        if (key.equals("airplaneMode")) {

            // On sdk JELLY_BEAN_MR1 or later, checking airplaneMode shows the unsupported dialog,
            // which unchecks it again.
            if (GlobalDataHolder.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((CheckBoxPreference) findPreference("airplaneMode")).isChecked()) showAirplaneModeNotSupported();

        }
        if (key.equals("lockBrightnessControl") && ((CheckBoxPreference) findPreference("lockBrightnessControl")).isChecked()) {
            // The current brightness is captured before any permission request. Without write
            // permission, the system page opens and its answer is checked as request 101.
            GlobalDataHolder.setCurrentBrightness(getActivity());
            // Request the WRITE_SETTINGS permission if it is not granted yet.

            if (!Settings.System.canWrite(getActivity())) {
                // Launch the settings app so the user can grant permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI makes the write-settings page open for this app.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 101);
            }
        }

        // The checked state drives three things: a posted save, the local reporting flag and the
        // reporting service. The save task reads reportingPref only when it runs, so it sends the
        // state at that time rather than the state at posting.
        if (key.equals("enableReporting")) {
            try {
                if (reportingPref != null) {
                    handler.post(saveReportingRunnable);

                    if (reportingPref.isChecked()) {
                        Utility.setReportingEnabled(getContext(), true);
                        Utility.startReportingService(getContext());
                        Utility.logEvent("ReportingEnabled");
                    } else {
                        Utility.setReportingEnabled(getContext(), false);
                        Utility.stopReportingService(getContext());
                        Utility.logEvent("ReportingDisabled");
                    }
                }
            } catch (Exception ce) {
                Utility.logError("handleRemoteCriticalActionPref", TAG, ce);
            }
        }


    }

    /**
     * Fetches the remote reporting status off the main thread. Only the exact string "1" checks
     * the box; any other non-null value unchecks it, and null (no activity, or a logged failure)
     * leaves it unchanged.
     */
    class ReportingLoadTask extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            String enabled = null;
            try {
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    WebHelper client = new WebHelper(getActivity().getApplicationContext());
                    enabled = client.getReportingStatus();
                }
            } catch (Exception cex) {
                Utility.logError("Failed to update reporting", TAG, cex);
            }

            return enabled;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                super.onPostExecute(result);
                // setChecked stores the value. While the listener is registered, a changed value
                // reaches onSharedPreferenceChanged, which posts a save and starts or stops the
                // reporting service to match.
                if (reportingPref != null && getActivity() != null && !getActivity().isFinishing()) {
                    if (result.equals("1")) {
                        reportingPref.setChecked(true);
                    } else {
                        reportingPref.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Sends 1 or 0 according to reportingPref when the task runs. With no activity or no
     * reportingPref it sends nothing, and any failure is only logged.
     */
    class ReportingSaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                if (getActivity() != null && getActivity().getApplicationContext() != null && reportingPref != null) {
                    WebHelper client = new WebHelper(getActivity().getApplicationContext());
                    if (reportingPref.isChecked()) {
                        client.setReportingEnabled(1);
                    } else {
                        client.setReportingEnabled(0);
                    }
                }
            } catch (Exception cex) {
                Utility.logError("Failed to update reporting", TAG, cex);
            }

            return null;
        }


    }

}
