package app.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;

import app.device.WebHelper;
import app.sync.SaveToServerTask;
import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;

/**
 * Settings screen for device admin, remote critical actions, reporting and battery optimisation.
 * It reacts to preference changes only while registered as listener: from onResume to onPause, or
 * after a cancelled 9908 result.
 */
public class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Key strings must equal the stored preference keys exactly, including this one's spelling.
     * findPreference returns null for any mismatch.
     */
    private static final CharSequence KEY_ENABLE_REMOTE_CRITICAL_ACTIONS = "enableRemoteCritialActions";
    private static final CharSequence KEY_ENABLE_DEVICE_ADMIN = "enableDeviceAdmin";
    private static final CharSequence KEY_ENABLE_REPORTING = "enableReporting";
    private static final CharSequence KEY_IGNORE_BATTERY_OPTIMIZATION = "ignoreBatteryOptimization";
    private DeviceAdminHelper adminHelper;
    private CheckBoxPreference adminPref;
    private CheckBoxPreference remoteActionPref;
    private CheckBoxPreference reportingPref;
    private CheckBoxPreference batteryPref;
    private boolean pendingAction = false;
    /**
     * Request code for the battery settings screen. onActivityResult also checks 1 (device admin)
     * and 9908.
     */
    private int batteryRequestCode = 123;

    private String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    private int permissionRequestCode = 555;

    /**
     * The cast assumes the holder returns a KpIntegration for the KP type.
     */
    protected void startIntegration() {
        KpIntegration integration = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
        integration.syncSettings(getActivity());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preference objects exist only after this call. The fields are looked up later, in
        // onResume.
        addPreferencesFromResource(ResIdsSecond.firstResId);
    }

    /**
     * A tick is never kept directly: the box is unticked and a confirmation dialog is shown.
     * Unticking fires the change listener again, which finds the box unchecked and does nothing.
     */
    private void handleRemoteCriticalAction() {
        try {
            if (remoteActionPref != null && remoteActionPref.isChecked()) {
                remoteActionPref.setChecked(false);
                showRemoteCriticalDialog();
            }
        } catch (Exception e) {
            AppLog.logError("handleRemoteCriticalActionPref", "PrefsActivity", e);
        }
    }

    /**
     * Mirrors the checkbox into local state, the reporting service and the server. ReportTask gets
     * 1 when enabled and 0 when disabled.
     */
    private void handleReportingPref() {
        try {
            if (reportingPref != null) {
                if (reportingPref.isChecked()) {
                    AppLog.setCriticalEnabled(getAppContext(), true);
                    AppLog.startReportingService(getAppContext());
                    AppLog.sendToServer("ReportingEnabled", getAppContext());
                    new ReportTask().execute(1);
                } else {
                    AppLog.setCriticalEnabled(getAppContext(), false);
                    AppLog.refreshRemoteState(getAppContext());
                    AppLog.sendToServer("ReportingDisabled", getAppContext());
                    new ReportTask().execute(0);
                }
            }
        } catch (Exception e) {
            AppLog.logError("handleRemoteCriticalActionPref", "PrefsActivity", e);
        }
    }

    /**
     * The checkbox toggles before this click listener runs, so handleDeviceAdminToggle sees the new
     * state.
     */
    private void bindAdminPreferenceClick() {
        if (findPreference(KEY_ENABLE_DEVICE_ADMIN) != null)
            findPreference(KEY_ENABLE_DEVICE_ADMIN).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    handleDeviceAdminToggle();
                    AppLog.sendToServer("EnableDeviceAdminClicked", getAppContext());
                    return true;
                }
            });
    }

    /**
     * Checked asks for confirmation before requesting admin. Unchecked syncs settings first, then
     * drops admin rights.
     */
    private void handleDeviceAdminToggle() {
        try {
            if (adminPref != null && adminPref.isChecked()) {
                showEnableDeviceAdminDialog();
            } else {
                runSyncTask();
                adminHelper.disableDeviceAdmin();
                AppLog.sendToServer("DisableDeviceAdmin", getAppContext());
            }

        } catch (Exception e) {

        }
    }

    /**
     * Creates a new task on each call, since an AsyncTask instance can execute only once.
     */
    private void runSyncTask() {
        SaveToServerTask task = new SaveToServerTask(getAppContext());
        task.execute(0, 0, 0);
    }

    /**
     * Cancelling re-runs the check, which finds the box already unticked. Only OK starts the
     * integration sync, and the box stays unticked either way.
     */
    private void showRemoteCriticalDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.remote_critical_title)
                .setMessage(R.string.remote_critical_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handleRemoteCriticalAction();
                    }
                })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                startIntegration();

                            }
                        }).show();

    }

    /**
     * Requires the fragment to be attached; otherwise getActivity() is null and this throws.
     */
    private Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * While unregistered, changes made here, including those in onActivityResult, do not reach the
     * handlers.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);

        } catch (Exception e) {
            AppLog.logError("error onPause", "PrefsActivity", e);
        }
    }

    /**
     * Each button has its own listener. OK opens the system admin request with request code 1;
     * Cancel syncs, then unticks the box.
     */
    public void showEnableDeviceAdminDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(android.R.string.dialog_alert_title)
                    .setMessage(ResIdsThird.firstResId)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                    // Launch the activity to have the user enable our admin.
                                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminHelper.getAdminComponent());
                                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation_text));
                                    startActivityForResult(intent, 1);
                                    AppLog.sendToServer("EnableDeviceAdminAccepted", getAppContext());
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    runSyncTask();
                                    adminPref.setChecked(false);
                                    AppLog.sendToServer("EnableDeviceAdminRejected", getAppContext());
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                    // Launch the activity to have the user enable our admin.
                                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminHelper.getAdminComponent());
                                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation_text));
                                    startActivityForResult(intent, 1);
                                    AppLog.sendToServer("EnableDeviceAdminAccepted", getAppContext());
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    runSyncTask();
                                    adminPref.setChecked(false);
                                    AppLog.sendToServer("EnableDeviceAdminRejected", getAppContext());
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .create()
                    .show();
            // Sent as soon as the dialog is shown, before any button is pressed.
            AppLog.sendToServer("EnableDeviceAdminDialog", getAppContext());
        } catch (Exception e) {
            AppLog.logError("enableDeviceAdmin", "PrefsActivity", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
                AppLog.sendToServer("EnableDeviceAdminSuccess", getAppContext());
                if (adminPref != null)
                    adminPref.setChecked(false);
            }

            // Granted: the box is ticked and disabled, matching what onResume shows while the
            // exemption holds.
            if (requestCode == batteryRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    batteryPref.setChecked(true);
                    batteryPref.setEnabled(false);
                    AppLog.setIgnoreBatteryOptimization(getAppContext(), true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    batteryPref.setChecked(false);
                    AppLog.setIgnoreBatteryOptimization(getAppContext(), false);
                }
            }

            // Re-registers right away instead of waiting for onResume. Unregistering first leaves
            // exactly one registration.
            if (requestCode == 9908 && resultCode == Activity.RESULT_CANCELED) {
                SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
                prefs.unregisterOnSharedPreferenceChangeListener(this);
                prefs.registerOnSharedPreferenceChangeListener(this);

            }


        } catch (Exception e) {
            AppLog.logError("onActivityResult", "PrefsActivity", e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Rebuilt on every resume. The click listener bound next reads adminPref only when
            // clicked, so binding before the lookups is fine.
            adminHelper = new DeviceAdminHelper(getAppContext());
            bindAdminPreferenceClick();

            adminPref = (CheckBoxPreference) findPreference(KEY_ENABLE_DEVICE_ADMIN);
            remoteActionPref = (CheckBoxPreference) findPreference(KEY_ENABLE_REMOTE_CRITICAL_ACTIONS);
            reportingPref = (CheckBoxPreference) findPreference(KEY_ENABLE_REPORTING);
            batteryPref = (CheckBoxPreference) findPreference(KEY_IGNORE_BATTERY_OPTIMIZATION);

            // State comes from the system, so the box matches admin status even if it changed
            // elsewhere. A missing adminPref throws here and skips the rest of this block.
            if (adminHelper.isAdminActive()) {
                adminPref.setChecked(true);
            } else {
                adminPref.setChecked(false);
            }

            if (batteryPref != null) {
                String packageName = getActivity().getPackageName();
                PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    batteryPref.setChecked(true);
                    batteryPref.setEnabled(false);
                } else {
                    batteryPref.setChecked(false);
                }
            }


            // From API 23 the reporting entry is removed, so its handler no longer fires from this
            // screen.
            if (AppSession.sdkVersion >= 23) {
                if (reportingPref != null)
                    getPreferenceScreen().removePreference(reportingPref);
            }

        } catch (Exception e) {
            AppLog.logError("error removing internet preference", "PrefsActivity", e);
        }

        // Outside the try, so the listener is registered even when setup above failed.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Programmatic setChecked calls made while registered also land here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences
                                                  sharedPreferences, String key) {
        if (key.equals(KEY_ENABLE_REMOTE_CRITICAL_ACTIONS)) {
            handleRemoteCriticalAction();
        } else if (key.equals(KEY_ENABLE_REPORTING)) {
            handleReportingPref();
        } else if (key.equals(KEY_IGNORE_BATTERY_OPTIMIZATION)) {
            // Settings open only when the exemption is not already held; the sync runs either way.
            boolean isIgnored = AppLog.isBatteryOptimizationIgnored(getAppContext());
            if (!isIgnored) {
                openBatteryOptimizationSettings();
            }
            runSyncTask();
        }

    }

    /**
     * getAppContext runs on the background thread, so the fragment must still be attached then.
     */
    class ReportTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            WebHelper webHelper = new WebHelper(getAppContext());
            webHelper.updateReporting(params[0]);
            return null;
        }
    }

    /**
     * Ticked opens the system request for this package, with data "package:<name>". Unticked opens
     * display settings. Both return under batteryRequestCode.
     */
    private void openBatteryOptimizationSettings() {
        try {
            if (batteryPref != null) {

                if (batteryPref.isChecked()) {
                    String packageName = getActivity().getPackageName();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivityForResult(intent, batteryRequestCode);
                } else {
                    String packageName = getActivity().getPackageName();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivityForResult(intent, batteryRequestCode);
                }
            }
        } catch (Exception ex) {
            AppLog.logError("ignoreBatteryPref", "PrefsActivity", ex);
        }
    }


}
