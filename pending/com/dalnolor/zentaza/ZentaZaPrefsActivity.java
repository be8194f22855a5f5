/*
 * Builds a settings screen from an XML resource, wires click actions for sound settings and
 * exiting the app, and fills a plugin category with one checkbox per launchable app found by a
 * background task. While the activity is resumed, it listens for shared-preference changes and
 * reacts to a few specific keys. Checking "lockOnRestart" opens a chain of confirmation dialogs. A
 * pending flag records whether the final confirmation is still unanswered, so onPause can act on
 * it. PluginLoadTask prepares state in onPreExecute, finds apps in the background, adds each
 * checkbox in onProgressUpdate, and restores the header title and wires the home-screen toggle in
 * onPostExecute.
 */
package com.dalnolor.zentaza;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import app.launcher.LaunchableApp;

import com.dalnolor.zentaza.activities.AccountSetupActivity;

import java.util.ArrayList;

@Deprecated
public class ZentaZaPrefsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Holds the running plugin loader; set in onCreate and set back to null by the task itself in
	 * onPostExecute.
	 */
	private PluginLoadTask pluginLoadTask;
	/**
	 * Keys passed to findPreference; when no preference in the XML has the key, the lookup returns
	 * null and the listener setup below is skipped.
	 */
	private static final CharSequence exitAppKey = "ExitApp";
	private static final CharSequence changeVolumeKey = "ChangeVolume";
	private final static CharSequence deviceSettingKey = "DeviceSetting";
	private PreferenceCategory pluginHeaderCategory;

	/**
	 * True from the moment the lock-on-restart confirmation is shown until the user answers Yes or
	 * Cancel; if the activity pauses while it is still true, onPause calls
	 * disableLockOnRestartSetting.
	 */
	private boolean lockOnRestartPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		addPreferencesFromResource(R.xml.zentaza_preferences);
		// Cached because PluginLoadTask retitles this category and adds checkboxes to it from its
		// UI-thread callbacks.
		pluginHeaderCategory = (PreferenceCategory) findPreference("plugInHeaderKey");
		Preference prefChangeVolume = findPreference(changeVolumeKey);
		if (prefChangeVolume != null) {
			try {

				prefChangeVolume
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {

							@Override
							public boolean onPreferenceClick(Preference preference) {
								// Opens the system sound settings screen; returning true marks the
								// click as handled.
								startActivity(new Intent(
										android.provider.Settings.ACTION_SOUND_SETTINGS));
								return true;
							}
						});
			} catch (Exception e) {
				Utility.j4("error launching system preferences",
						"ZentaZaPrefsActivity", e);
			}

		}

		Preference exitPreference = findPreference(exitAppKey);
		if (exitPreference != null) {
			try {

				exitPreference
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {

							@Override
							public boolean onPreferenceClick(Preference preference) {
								// After LockManager.exitApp runs with the application context and
								// package manager, LaunchActivity is started as the next screen.
								LockManager.exitApp(getApplicationContext(),
										getPackageManager());
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										LaunchActivity.class);
								startActivity(intent);
								return true;
							}
						});
			} catch (Exception e) {
				Utility.j4("error exiting app", "ZentaZaPrefsActivity", e);
			}

		}

		try {
			// On SDK level 8 or lower, the "allowInternet" checkbox is removed from
			// "first_category". Because the task start shares this try block, an exception during
			// the removal also skips starting PluginLoadTask.
			if (GlobalDataHolder.sdkVersion <= 8) {
				CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("allowInternet");
				PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("first_category");
				preferenceCategory.removePreference(checkBox);

			}
			// execute() returns the task itself, so the cast stores the same instance that is now
			// running.
			pluginLoadTask = (PluginLoadTask) new PluginLoadTask().execute();
		} catch (Exception e) {

			Utility.j4("error removing internet preference",
					"ZentaZaPrefsActivity", e);
		}
	}

	/**
	 * These static accessors take the activity as a parameter; PluginLoadTask and the dialog
	 * listeners reach the activity's private state through them.
	 */
	private static PreferenceCategory getPluginHeaderCategory(
			ZentaZaPrefsActivity zentaZaPrefsActivity) {
		return zentaZaPrefsActivity.pluginHeaderCategory;
	}

	private static void setPluginLoadTask(
			ZentaZaPrefsActivity zentaZaPrefsActivity,
			PluginLoadTask pluginLoadTask) {
		zentaZaPrefsActivity.pluginLoadTask = pluginLoadTask;
	}

	private static void setLockOnRestartPending(
			ZentaZaPrefsActivity zentaZaPrefsActivity, boolean b) {
		zentaZaPrefsActivity.lockOnRestartPending = b;
	}

	/**
	 * Unchecks "lockOnRestart" only when Utility.U3 returns false for the application context, and
	 * otherwise leaves it as it is. A missing preference makes setChecked throw, and the exception
	 * is logged through Utility.j4.
	 */
	private void disableLockOnRestartSetting() {
		try {
			CheckBoxPreference pref = (CheckBoxPreference) this
					.findPreference("lockOnRestart");
			if (Utility.U3(this.getApplicationContext())) {
				// do nothing
			} else {
				pref.setChecked(false);
			}

		} catch (Exception ex) {
			Utility.j4("disableLockOnRestartSetting", "ZentaZaPrefsActivity",
					ex);
		}

	}

	private static void disableLockOnRestart(
			ZentaZaPrefsActivity zentaZaPrefsActivity) {
		zentaZaPrefsActivity.disableLockOnRestartSetting();
	}

	/**
	 * Unchecking persists the value, so the change listener fires again for "airplaneMode". The
	 * dialog is not shown again because the box is now unchecked.
	 */
	protected void resetAirplaneModePreference() {
		try {
			CheckBoxPreference pref = (CheckBoxPreference) this
					.findPreference("airplaneMode");

			pref.setChecked(false);

		} catch (Exception ex) {
			Utility.j4("displayAirplaneModeNotSupportedPrompt",
					"ZentaZaPrefsActivity", ex);
		}

	}

	private void showAirplaneModeNotAvailableDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ZentaZaPrefsActivity.this);
		// Both the cancel path and the OK button reset the checkbox, so it ends unchecked however
		// the dialog is closed.
		builder.q(R.string.airplaneModeTitle)
				.f(R.string.airplane_mode_not_available)
				.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						resetAirplaneModePreference();
					}

				})
				.setPositiveButton(R.string.ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						resetAirplaneModePreference();
					}
				}).r();

	}

	private void showLockOnRestartConfirm() {

		// Set before the dialog appears so that a pause before any answer still runs
		// disableLockOnRestartSetting from onPause.
		lockOnRestartPending = true;
		AlertDialog.Builder adb = new AlertDialog.Builder(
				ZentaZaPrefsActivity.this);
		adb.q(R.string.lockOnRestart_conf_title)
				.f(R.string.lockOnRestart_conf)
				.setPositiveButton(R.string.yesBtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Yes keeps the checkbox as it is and only clears the pending
								// flag; exceptions here are swallowed.
								try {

									dialog.dismiss();
									ZentaZaPrefsActivity
											.setLockOnRestartPending(
													ZentaZaPrefsActivity.this,
													false);
								} catch (Exception ex) {
								}
							}
						})
				.setNegativeButton(R.string.cancelBtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// Cancel routes through disableLockOnRestartSetting, which
									// unchecks the box only when Utility.U3 returns false, then
									// clears the pending flag.
									dialog.dismiss();
									ZentaZaPrefsActivity
											.disableLockOnRestart(ZentaZaPrefsActivity.this);
									ZentaZaPrefsActivity
											.setLockOnRestartPending(
													ZentaZaPrefsActivity.this,
													false);

								} catch (Exception ex) {
								}
							}
						}).r();

	}

	private void showLockOnRestartEmailConfirm() {

		// The dialog is built only while the activity is not finishing and not restricted;
		// otherwise nothing is shown and the checkbox stays checked. This path does not set the
		// pending flag itself.
		if (!this.isFinishing() && !this.isRestricted()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.q(R.string.lockOnRestart_email_conf_title)
					.f(R.string.lockOnRestart_email_conf)
					.setPositiveButton(R.string.yesBtn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										dialog.dismiss();

										Intent intent = new Intent();
										intent.setClass(
												getApplicationContext(),
												AccountSetupActivity.class);
										// Yes leaves this screen for AccountSetupActivity with the
										// checkbox still checked.
										startActivity(intent);
									} catch (Exception ex) {

									}

								}
							})
					.setNegativeButton(R.string.cancelBtn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										dialog.dismiss();

										// Cancel falls back to the plain confirmation, which sets
										// the pending flag.
										showLockOnRestartConfirmAgain(ZentaZaPrefsActivity.this);

									} catch (Exception ex) {

									}
								}

							}).r();

		}
	}

	private static void showLockOnRestartConfirmAgain(
			ZentaZaPrefsActivity zentaZaPrefsActivity) {
		zentaZaPrefsActivity.showLockOnRestartConfirm();
	}

	/**
	 * The background step only enumerates apps; each checkbox is created on the UI thread in
	 * onProgressUpdate.
	 */
	private class PluginLoadTask extends
			AsyncTask<Void, LaunchableApp, Void> {

		CheckBoxPreference showOnHomeScreenPreference;
		/**
		 * Incremented on the background thread and read in onPostExecute to decide whether the
		 * home-screen toggle is usable.
		 */
		private int pluginCount;
		PackageManager packageManager;
		SharedPreferences prefs;
		/**
		 * Kept so the home-screen toggle's listener can enable or disable every plugin checkbox at
		 * once.
		 */
		private ArrayList<CheckBoxPreference> pluginPreferences;

		@Override
		protected Void doInBackground(Void... arg0) {
			// load the plugins
			ArrayList<LaunchableApp> mAllAppsList = LaunchableApp
					.findLaunchableApps(ZentaZaPrefsActivity.this);

			// Each app is published on its own, so its checkbox can appear while the scan
			// continues; with no apps, pluginCount stays 0.
			for (LaunchableApp app : mAllAppsList) {
				publishProgress(app);
				pluginCount++;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(LaunchableApp... values) {
			super.onProgressUpdate(values);
			// publishProgress is always called with a single app, so only the first element is
			// read.
			LaunchableApp appInfo = values[0];
			ResolveInfo info = appInfo.getResolveInfo();
			String key = appInfo.getPackageName();

			CheckBoxPreference pref = new CheckBoxPreference(
					ZentaZaPrefsActivity.this);
			// Uses the app's own title when it has one, otherwise the label loaded from its
			// ResolveInfo.
			if (appInfo.hasTitle) {
				pref.setTitle(appInfo.title);
			} else {
				pref.setTitle(info.loadLabel(packageManager).toString());
			}
			// Keyed by package name, so each plugin's checked state is stored under that name in
			// the default shared preferences.
			pref.setKey(key);
			// The enabled state matches the home-screen toggle as it is when this checkbox is
			// added.
			if (showOnHomeScreenPreference.isChecked()) {
				pref.setEnabled(true);
			} else {
				pref.setEnabled(false);
			}
			pluginPreferences.add(pref);
			// Defaults to true, so a plugin with no stored value appears checked.
			pref.setChecked(prefs.getBoolean(key, true));

			ZentaZaPrefsActivity.getPluginHeaderCategory(
					ZentaZaPrefsActivity.this).addPreference(pref);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Looked up on the UI thread before doInBackground starts; onProgressUpdate and
			// onPostExecute both use it without a null check.
			showOnHomeScreenPreference = (CheckBoxPreference) ZentaZaPrefsActivity.this
					.findPreference("showPluginOnHomeScreen");
			ZentaZaPrefsActivity.getPluginHeaderCategory(
					ZentaZaPrefsActivity.this).setTitle(
					R.string.loading_zentaza_plugins);

			prefs = PreferenceManager
					.getDefaultSharedPreferences(ZentaZaPrefsActivity.this);
			packageManager = ZentaZaPrefsActivity.this.getPackageManager();
			// Resets the count and the list so each run starts empty.
			pluginCount = 0;
			pluginPreferences = new ArrayList<CheckBoxPreference>();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ZentaZaPrefsActivity.getPluginHeaderCategory(
					ZentaZaPrefsActivity.this).setTitle(
					R.string.settings_plugins_header);
			// Enabled only when at least one app was found; for example, zero apps leaves it
			// disabled.
			showOnHomeScreenPreference.setEnabled(pluginCount > 0);
			showOnHomeScreenPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							CheckBoxPreference pref = (CheckBoxPreference) preference;
							for (CheckBoxPreference p : pluginPreferences) {
								// The change listener runs before the new value is stored, so
								// isChecked() still returns the old state and its negation is the
								// new one. For example, unchecked going to checked gives false,
								// and every plugin checkbox is enabled.
								p.setEnabled(!pref.isChecked());
							}
							return true;
						}
					});
			// Clearing the field marks that no load is running anymore.
			ZentaZaPrefsActivity.setPluginLoadTask(
					ZentaZaPrefsActivity.this, null);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered here and registered again in onResume, so preference changes made while
		// paused are not handled by this activity.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		try {
			// An unanswered lock-on-restart confirmation is treated like Cancel when the screen
			// pauses.
			if (lockOnRestartPending) {
				disableLockOnRestartSetting();
			}
			Utility.o4(this.getApplicationContext());
		} catch (Exception ex) {
			Utility.j4("onPause", "ZentaZaPrefsActivity", ex);
		}

	}

	/***
	 * On resuming the activity we register for preference changes
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		ZentaZaService.L();

		// Set up a listener whenever a key changes

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	/***
	 * Handle preference change
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Each key is tested on its own; "airplaneMode" can both call q2 and trigger the dialog
		// below.
		if (key.equals("airplaneMode")) {
			Utility.h().q2(getApplicationContext());
		}
		if (key.equals("childLockValue")) {
			Utility.h().r2(getApplicationContext());
		}
		if (key.equals("homeButtonLocked")) {
			Utility.h().s2(getApplicationContext());
		}
		if (key.equals("lockOnRestart")) {
			checkLockOnRestart();
		}

		// On SDK 17 or higher, checking airplane mode shows a dialog, and closing that dialog
		// unchecks the box again.
		if (key.equals("airplaneMode")
				&& GlobalDataHolder.sdkVersion >= 17
				&& ((CheckBoxPreference) this.findPreference(key)).isChecked())

		{
			// on android 4.2 and above, this isn't possible. show the user a
			// nice dialog

			showAirplaneModeNotAvailableDialog();

		}

	}

	/***
	 * Asks for confirmation once the lock on restart setting gets checked
	 */
	private void checkLockOnRestart() {
		// Acts only when the box is now checked, so unchecking shows no dialog. Utility.U3 picks
		// between the direct confirmation and the email confirmation, which leads either to
		// account setup or back to the direct confirmation.
		CheckBoxPreference locOnRestartPreference = (CheckBoxPreference) this
				.findPreference("lockOnRestart");
		if (locOnRestartPreference != null) {
			if (locOnRestartPreference.isChecked()) {

				if (Utility.U3(getApplicationContext())) {
					showLockOnRestartConfirm();
				} else {
					showLockOnRestartEmailConfirm();
				}

			}
		}
	}
}
