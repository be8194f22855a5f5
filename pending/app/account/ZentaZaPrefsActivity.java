/*
 * Drives a preference screen whose XML resource id X0 reads from R(). R0 attaches click and change
 * listeners to each key that is present, and s1 resyncs toggles with outside state. Premium-only
 * toggles use PremiumPreferenceListener subclasses, which reject changes from non-premium users
 * and open InAppStartUpActivity. Results come back to S0 by request code: 1 for device admin, 101
 * for write settings, 503 for the VPN prepare intent, and 502, which sets the battery optimization
 * box. Because s1 registers this object for shared preference changes and n1 unregisters it,
 * onSharedPreferenceChanged reacts only in between.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.WallPaperManagerActivity;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.activities.onboarding.TimePickerDialogFragment;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;
import app.deviceadmin.DeviceAdminHelper;
import app.insets.WebHelper;
import app.launcher.LaunchableApp;
import app.util2.AutoStartScheduler;
import app.base.r_2;
import vpn.VpnFilterManager;
import vpn.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class ZentaZaPrefsActivity extends r_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Preference keys looked up through C2 in R0 to attach click listeners.
	 */
	private final static CharSequence EXIT_APP_KEY = "ExitApp";

	private final static CharSequence CHANGE_VOLUME_KEY = "ChangeVolume";

	private final static CharSequence DEVICE_SETTING_KEY = "DeviceSetting";

   // key for Requesting for Device Admin
   private final static CharSequence ENABLE_DEVICE_ADMIN_KEY = "enableDeviceAdmin";

    /**
     * Category that PluginsLoadTask fills with one checkbox per entry. When C2 finds no
     * plugInHeaderKey, the task is never started.
     */
    private PreferenceCategory pluginsCategory;

	private ScrollView scrollView;

	/**
	 * The running plugin task, set back to null by its own onPostExecute.
	 */
	private PluginsLoadTask pluginsTask;

    /**
     * Created in R0 from the application context. updateDeviceAdminState and showDeviceAdminDialog
     * both depend on it.
     */
    private DeviceAdminHelper deviceAdminHelper;

    /**
     * Set when a checked lockOnRestart triggers a confirmation prompt and cleared by either button
     * of showLockOnRestartDialog. If it is still set when n1 runs, disableLockOnRestart is called.
     */
    private boolean lockOnRestartPending = false;

	/**
	 * Assigned before the SDK 23 removal check and never nulled there. The reporting tasks and
	 * listener therefore still read it after the preference leaves the screen.
	 */
	private CheckBoxPreference reportingPref;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper. The reporting runnables
	 * are posted through it.
	 */
	private Handler handler = new Handler();

    /**
     * Cached in R0 after the click listener is bound. S0 and updateDeviceAdminState check it for
     * null before use.
     */
    private CheckBoxPreference deviceAdminPref;

	/**
	 * Unchecking writes the preference, so onSharedPreferenceChanged fires again for airplaneMode.
	 * The box is now unchecked, so the dialog does not reopen. Failures such as a missing or
	 * non-checkbox preference are logged, not thrown.
	 */
	protected void disableAirplaneMode() {

		try {
			((CheckBoxPreference) C2("airplaneMode")).setChecked(false);
		} catch (Exception e) {
			Utility.logError("displayAirplaneModeNotSupportedPrompt",
					"ZentaZaPrefsActivity", e);
		}
	}

	/**
	 * Shown for a checked airplaneMode on SDK 17 or later. Both cancel and OK call
	 * disableAirplaneMode, so the option cannot stay checked there.
	 */
	private void showAirplaneModeUnsupportedDialog() {

		new AlertDialog.Builder(K())
				.setTitle(R.string.airplaneModeTitle)
				.setMessage(R.string.airplane_mode_not_available)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						disableAirplaneMode();
					}

				})
				.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								disableAirplaneMode();
							}
						}).show();

	}

	/**
	 * Confirms lockOnRestart: Yes keeps the value and Cancel calls disableLockOnRestart. Both
	 * buttons clear lockOnRestartPending, so n1 no longer acts on an answered prompt.
	 */
	private void showLockOnRestartDialog() {

		new AlertDialog.Builder(K())
				.setTitle(R.string.lockOnRestart_conf_title)
				.setMessage(R.string.lockOnRestart_conf)
				.setPositiveButton(R.string.yesBtn,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									dialog.dismiss();
									lockOnRestartPending = false;
								} catch (Exception e) {

								}
							}
						}).setNegativeButton(R.string.cancelBtn, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						try {
							dialog.dismiss();
							disableLockOnRestart();
							lockOnRestartPending = false;
						} catch (Exception e) {

						}
					}
				}).show();
	}

	/**
	 * Unchecks lockOnRestart only while no account is configured; with an account, the current
	 * value is kept. Reached from the cancel button and from n1.
	 */
	public void disableLockOnRestart() {
		try {
			CheckBoxPreference cPrefs = (CheckBoxPreference) C2("lockOnRestart");
			if (!Utility.isAccountConfigured(K()
					.getApplicationContext())) {
				cPrefs.setChecked(false);
			}

		} catch (Exception e) {
			Utility.logError("disableLockOnRestartSetting",
					"ZentaZaPrefsActivity", e);
		}
	}

	/**
	 * Used when lockOnRestart is checked without a configured account. It returns early when K()
	 * reports finishing or restricted, leaving lockOnRestartPending set for n1. Yes opens
	 * AccountSetupActivity but does not clear the pending flag, so if n1 runs before an account
	 * exists, the option is unchecked.
	 */
	private void showLockOnRestartEmailDialog() {
		if (K().isFinishing() || K().isRestricted()){
			return;
		}
		new AlertDialog.Builder(K())
				.setTitle(R.string.lockOnRestart_email_conf_title)
				.setMessage(R.string.lockOnRestart_email_conf)
				.setPositiveButton(R.string.yesBtn,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(K()
											.getApplicationContext(),
											AccountSetupActivity.class);
									s2(intent);
								} catch (Exception e) {

								}
							}
						}).setNegativeButton(R.string.cancelBtn, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						try {
							dialog.dismiss();
							// Declining the email setup falls back to the ordinary confirmation,
							// whose buttons settle the pending flag.
							showLockOnRestartDialog();
						} catch (Exception e) {

						}
					}
				}).show();
	}

	/**
	 * Runs on a click of enableDeviceAdmin and reads the checkbox state at that moment. Checked
	 * starts the explanation dialog, and unchecked calls deviceAdminHelper.disableDeviceAdmin. Any
	 * exception, including a null helper, is swallowed.
	 */
	private void updateDeviceAdminState() {
		try {
			if (deviceAdminPref != null && deviceAdminPref.isChecked()) {
				showDeviceAdminDialog();
			} else {
				deviceAdminHelper.disableDeviceAdmin();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Called for the lockOnRestart key. Only a checked box marks the prompt pending, and the
	 * prompt shown depends on whether an account is configured.
	 */
	private void onLockOnRestartChanged(){
		CheckBoxPreference cPrefs = (CheckBoxPreference) C2("lockOnRestart");
		if(cPrefs != null && cPrefs.isChecked()) {
			lockOnRestartPending = true;

			if (Utility.isAccountConfigured(

					K().getApplicationContext())) {
				showLockOnRestartDialog();
			} else {
				showLockOnRestartEmailDialog();
			}
		}
	}

    /**
     * Returning true from the click listener marks the click as handled. The change listener for
     * the same key is attached separately in R0.
     */
    private void bindDeviceAdminPreference() {
        if (C2(ENABLE_DEVICE_ADMIN_KEY) != null) {
            C2(ENABLE_DEVICE_ADMIN_KEY).setOnPreferenceClickListener(new OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    updateDeviceAdminState();
                    return true;
                }
            });
        }
    }

	/** Reacts to the VPN consent toggle. Returns false so Android never auto-applies the check. */
	private boolean onVpnConsentChanged(Preference preference, Object newValue) {
		// The cast relies on a Boolean value, as a checkbox supplies. The visible check state is
		// set later by refreshVpnConsentPref instead.
		onVpnConsentToggled((Boolean) newValue);
		return false;
	}

	/**
	 * Hour -1 is the disabled marker, the same value onAutoStartClicked tests. It shows a toast
	 * and is still passed to saveAndSchedule with the minute.
	 */
	private void onAutoStartTimeSet(final TimePicker view, int hour, int minute) {
		if (hour == -1) {
			Toast.makeText(view.getContext(), x0(R.string.auto_start_is_now_disabled), Toast.LENGTH_LONG).show();
		}
		AutoStartScheduler.instance.saveAndSchedule(view.getContext(), hour, minute);
	}

	/**
	 * The picker is preset to the stored hour and minute unless the stored hour is -1, in which
	 * case the fragment keeps its own defaults. Returning false leaves the click unhandled.
	 */
	private boolean onAutoStartClicked(Preference preference) {
		TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
		if (Utility.getAutoStartHour(Z1()) != -1) {
			timePickerDialogFragment.setHour(Utility.getAutoStartHour(Z1()));
			timePickerDialogFragment.setMinute(Utility.getAutoStartMinute(Z1()));
		}
		timePickerDialogFragment.setListener((timePicker, i, i1) -> onAutoStartTimeSet(timePicker, i, i1));
		timePickerDialogFragment.O2(k0(), "");
		return false;
	}

	/**
	 * Shows a toast asking the user to enable the package when disabled is true and to disable it
	 * otherwise, then opens its app details screen through a chooser. The check state is not
	 * changed here; the next s1 pass recomputes it from PackageManager.
	 */
	private boolean onGoogleAppClicked(boolean disabled, String voiceActivityPackageName, Preference preference) {
		Toast.makeText(U(), U().getString(disabled ? R.string.enable_google_prompt : R.string.disbale_google_prompt), Toast.LENGTH_LONG).show();
		final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", voiceActivityPackageName, null);
		intent.setData(uri);
		Intent choose = Intent.createChooser(intent, null);
		s2(choose);
		return false;
	}

	/**
	 * Called with the answer from the consent dialog; shows the system VPN prompt when it is still needed.
	 *
	 * @param positiveConsent true when the user agreed
	 */
	private void requestVpnConsent(boolean positiveConsent) {
		// A negative answer does nothing, leaving the toggle as refreshVpnConsentPref last set it.
		if (positiveConsent) {
			Context ctx = K();
			if (ctx == null) return;

			// When getVpnPrepareIntent returns null, the event is logged and the toggle refreshed
			// at once. Otherwise the intent is started with code 503, and S0 handles its result.
			Intent prepareIntent = VpnFilterManager.getVpnPrepareIntent(ctx);
			if (prepareIntent == null) {
				EventLogger.logEventKeyValues("VpnConsentAlreadyGranted", "source", "settings");
				VpnFilterManager.warnIfBrowserNotDefault(ctx);
				refreshVpnConsentPref();
			} else {
				EventLogger.logEventKeyValues("VpnConsentSystemPromptShown", "source", "settings");
				startActivityForResult(prepareIntent, 503);
			}
		}
	}

	/** Handles the VPN consent toggle: disabling opens VPN settings, enabling shows the consent dialog (premium only). */
	private void onVpnConsentToggled(boolean checked) {
		Context ctx = K();
		if (ctx == null) return;

		// Unchecking only opens the system VPN settings. onVpnConsentChanged returns false, so the
		// box stays checked until refreshVpnConsentPref sees the VPN as not prepared.
		if (!checked) {
			try {
				s2(new Intent(android.provider.Settings.ACTION_VPN_SETTINGS));
			} catch (Exception e) {
				Utility.logError("open vpn settings", "ZentaZaPrefsActivity", e);
			}
			return;
		}

		// Non-premium users get the premium sheet and nothing else. Premium users get
		// requestConsent, with requestVpnConsent as the callback for the dialog answer.
		if (!Utility.isPremiumUser(ctx.getApplicationContext())) {
			PremiumBottomSheetDialog.Companion.newInstance(R.drawable.remote_control_pitch,
					x0(R.string.kprc),
					x0(R.string.kprcs_desc),
					"ZentaZaPrefsActivity", Utility.getPremiumPromptOption(Z1()), false)
					.O2(k0(), "ZentaZaPrefsActivity");
		} else {
			VpnFilterManager.requestConsent(k0(),
					"settings",
					this::requestVpnConsent);
		}
	}

	/**
	 * A failure to start WallPaperManagerActivity is logged instead of thrown.
	 */
	private void launchWallpaperChooser() {
		try {

			Intent wallPaperIntent = new Intent(U(),
					WallPaperManagerActivity.class);
			s2(wallPaperIntent);

		} catch (Exception e) {
			Utility.logError("showWallpaperChooser",
					"ZentaZaPrefsActivity", e);
		}
	}

	/** Syncs the toggle with the VPN preparation state. */
	private void refreshVpnConsentPref() {
		// The double negation cancels out: the box is checked exactly when isVpnPrepared is true.
		// Runs from s1, after a 503 result, and when consent was already granted.
		CheckBoxPreference vpnPref = (CheckBoxPreference) C2("vpnConsent");
		if (vpnPref != null && K() != null) {

			boolean default_not_configured = !VpnFilterManager.isVpnPrepared(
					K());
			vpnPref.setChecked(!default_not_configured);
		}
	}

	/**
	 * Attaches listeners to each key the loaded XML contains, skipping missing keys through null
	 * checks. Most steps have their own try, so one failure does not stop the rest.
	 */
	@Override
	public void R0(Bundle bundle){

		super.R0(bundle);


		try {
			reportingPref = (CheckBoxPreference) C2("enableReporting");
			// Below SDK 23 the reporting checkbox is removed from first_category, but
			// reportingPref keeps the reference.
			if (GlobalDataHolder.sdkVersion < 23) {
				if (reportingPref != null) {
					PreferenceCategory parentCategory = (PreferenceCategory) C2("first_category");
					if(parentCategory != null) {
						parentCategory.removePreference(reportingPref);
					}

				}
			}
		} catch (Exception e) {
			Utility.logError("error disabling reporting preferences", "ZentaZaPrefsActivity", e);
		}


		Preference cPref = C2(CHANGE_VOLUME_KEY);
		if (cPref != null) {
			try {

				cPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						// Opens the system sound settings, and returning true marks the click as
						// handled.
						s2(new Intent(
								android.provider.Settings.ACTION_SOUND_SETTINGS));
						return true;
					}
				});
			} catch (Exception e) {
				Utility.logError(
						"error launching system preferences",
						"ZentaZaPrefsActivity", e);
			}
		}

		cPref = C2(EXIT_APP_KEY);
		if (cPref != null) {
			try {

				cPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						// exitApp receives the application context and package manager, and
						// LaunchActivity is started afterwards.
						LockManager.exitApp(K()
								.getApplicationContext(), K().getPackageManager());
						Intent intent = new Intent();
						intent.setClass(K().getApplicationContext(),
								LaunchActivity.class);
						s2(intent);
						return true;
					}
				});
			} catch (Exception e) {
				Utility.logError("error exiting app", "ZentaZaPrefsActivity", e);
			}
		}

		Preference selectWallpaperPref = C2("select_wallpaper");
		if (selectWallpaperPref != null) {
			selectWallpaperPref
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							launchWallpaperChooser();
							return true;
						}
					});
		}

		// Each premium-gated key gets its own PremiumPreferenceListener subclass, built with this
		// screen as the enclosing instance.
		Preference preference = C2("runInBackground");
		if (preference != null) {
			try {

				preference
						.setOnPreferenceChangeListener(new RunInBackgroundListener(this));
			} catch (Exception e) {
				Utility.logError("error launcherSetting preferences", "ZentaZaPrefsActivity", e);
			}
		}


		preference = C2("permanentTimerLockStatus");
		if (preference != null) {
			try {

				preference
						.setOnPreferenceChangeListener(new PermanentTimerListener(this));
			} catch (Exception e) {
				Utility.logError("error advanceTimerSetting preferences", "ZentaZaPrefsActivity", e);
			}
		}


		preference = C2("bruteForce");
		if (preference != null) {
			try {

				preference
						.setOnPreferenceChangeListener(new BruteForceListener(this));
			} catch (Exception e) {
				Utility.logError("error bruteForceSetting preferences", "ZentaZaPrefsActivity", e);
			}
		}


		preference = C2("enableDeviceAdmin");
		if (preference != null) {
			try {

				preference
						.setOnPreferenceChangeListener(new DeviceAdminListener(this));
			} catch (Exception e) {
				Utility.logError("error deviceAdminSetting preferences", "ZentaZaPrefsActivity", e);
			}
		}

		preference = C2("alwaysAutoStart");
		if (preference != null) {
			try {

				preference
						.setOnPreferenceChangeListener(new AlwaysAutoStartListener(this));
			} catch (Exception e) {
				Utility.logError("error launching alwaysAutoStartSetting preferences",
						"ZentaZaPrefsActivity", e);
			}
		}

		preference = C2("keepAlive");
		if (preference != null) {
			try {

				preference
						.setOnPreferenceChangeListener(new KeepAliveListener(this));
			} catch (Exception e) {
				Utility.logError("error keepAliveSetting preferences",
						"ZentaZaPrefsActivity", e);
			}
		}

		Preference onesignalkp = C2("onesignalNotifications");
		if (onesignalkp != null) {
			try{
				// Every change is accepted. The toast only shows the onesignal_app_restart text,
				// and a failing toast is ignored.
				onesignalkp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						try {
							Toast.makeText(K().getApplicationContext(), R.string.onesignal_app_restart, Toast.LENGTH_LONG).show();
						} catch (Exception ex) {

						}
						return true;
					}
				});
			} catch (Exception e) {
				Utility.logError("error onesignalNotifications preferences", "ZentaZaPrefsActivity", e);
			}

		}


		// While the app is not exempt from battery optimization, the box is enabled and unchecked.
		// Once exempt, it is disabled and checked, so it cannot be clicked again. s1 repeats this
		// on every pass.
		CheckBoxPreference cPrefs = (CheckBoxPreference) C2("ignoreBatteryOptimization");
		if (cPrefs != null) {
			String packageName = K().getPackageName();
			PowerManager powerManager = (PowerManager) K().getSystemService(Context.POWER_SERVICE);
			if (powerManager.isIgnoringBatteryOptimizations(packageName) == false) {
                cPrefs.setEnabled(true);
				cPrefs.setChecked(false);
			} else {
                cPrefs.setEnabled(false);
				cPrefs.setChecked(true);
			}

			cPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Utility handles the request. S0 sets this box from the result when request
					// code 502 returns.
					Utility.requestIgnoreBatteryOptimization(K(), preference);
					return true;
				}
			});
		}

		Preference vpnPref = C2("vpnConsent");
		if (vpnPref != null) {
			// onVpnConsentChanged always returns false, so a click never writes the value
			// directly.
			vpnPref.setOnPreferenceChangeListener((pref, newValue) -> onVpnConsentChanged(pref, newValue));
		}

		try {
			// At SDK 8 or lower allowInternet is removed. A missing category or preference throws
			// here and is logged.
			if (GlobalDataHolder.sdkVersion <= 8) {
				cPrefs = (CheckBoxPreference) C2("allowInternet");
				PreferenceCategory parentCategory = (PreferenceCategory) C2("first_category");
				parentCategory.removePreference(cPrefs);
			}
		} catch (Exception e) {
			Utility.logError("error removing internet preference", "ZentaZaPrefsActivity", e);
		}

		// The plugin task starts only when the category exists, because every callback of the task
		// writes into it.
		pluginsCategory = (PreferenceCategory) C2("plugInHeaderKey");
		if (pluginsCategory != null) {
			pluginsTask = (PluginsLoadTask) new PluginsLoadTask(U()).execute();
		}

        // The helper is created before the click listener is bound, and deviceAdminPref is cached
        // afterwards. Both are read only when a click or result arrives.
        try {
            deviceAdminHelper = new DeviceAdminHelper(K().getApplicationContext());
            bindDeviceAdminPreference();
            deviceAdminPref = (CheckBoxPreference) C2(ENABLE_DEVICE_ADMIN_KEY);
        } catch (Exception e) {
            Utility.logError("error removing internet preference", "ZentaZaPrefsActivity", e);
        }
	}

	/**
	 * Each request code is checked on its own, and any exception in these branches is logged.
	 */
	@Override
	public void S0(int requestCode, int resultCode, Intent data) {
		super.S0(requestCode, resultCode, data);
        try {
            // Code 1 is the device admin request from showDeviceAdminDialog. The launching flag is
            // cleared either way, and any result other than RESULT_OK unchecks the box.
            if (requestCode == 1) {
				GlobalDataHolder.setLaunchingApp(false);
                if (resultCode != Activity.RESULT_OK) {
                    if (deviceAdminPref != null) {
                        deviceAdminPref.setChecked(false);
                    }
                }
            }

			if (requestCode == 502) {

				// Code 502 mirrors the result: RESULT_OK checks the box and anything else unchecks
				// it.
				CheckBoxPreference cPrefs = (CheckBoxPreference) C2("ignoreBatteryOptimization");
				cPrefs.setChecked(resultCode == Activity.RESULT_OK);
			}

			if (requestCode == 503) {
				// For code 503 the result is only logged and used for the browser warning. The
				// toggle is re-read from the actual prepared state.
				boolean granted = resultCode == Activity.RESULT_OK;
				EventLogger.logEventKeyValues("VpnConsentSystemPromptResult", "source", "settings", "result", granted ? "granted" : "denied");
				if (granted) {
					VpnFilterManager.warnIfBrowserNotDefault(K());
				}
				refreshVpnConsentPref();
			}

			if (requestCode == 101) {
				// Code 101 follows the write-settings screen. Without the permission
				// lockBrightnessControl is unchecked; with it the box is left as is.
				if (!android.provider.Settings.System.canWrite(K())) {
					CheckBoxPreference cPrefs = (CheckBoxPreference) C2("lockBrightnessControl");
					cPrefs.setChecked(false);
				}
			}
		} catch (Exception e) {
			Utility.logError("onActivityResult", "ZentaZaPrefsActivity", e);
		}
	}

    /**
     * The resource id is the int stored under extra_prefernce_resource in R(), or 0 when that
     * entry is absent, and it is passed to z2.
     */
    @Override
    public void X0(Bundle savedInstanceState) {
        super.X0(savedInstanceState);
        int preferenceXml = R().getInt("extra_prefernce_resource", 0);
        z2(preferenceXml);
    }

    /**
     * OK starts the system add-admin screen with the helper's component and an explanation, using
     * code 1 so S0 can uncheck the box on refusal. Cancel unchecks it directly.
     */
    public void showDeviceAdminDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(K());

        builder.setTitle(android.R.string.dialog_alert_title);

        builder.setMessage(R.string.device_admin_explanation_text);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case Dialog.BUTTON_POSITIVE: {

                        Intent intent = new Intent(
                                DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                deviceAdminHelper.getAdminComponent());

                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                        x0(R.string.device_admin_info_text));


                        startActivityForResult(intent, 1);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        //STATE: CLICKED CANCEL
                        deviceAdminPref.setChecked(false);
                        break;
                    }


                }
            }

        };

        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);

        AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Base for premium-only toggles. Returning isPremiumUser lets Android keep the new value only
	 * for premium users, while others are sent to InAppStartUpActivity. The event is tracked
	 * either way; for key keepAlive the path is /PremiumPreference/keepAlive. It is an inner class
	 * so it can call K(), which is why subclasses construct it through an outer instance.
	 */
	class PremiumPreferenceListener implements
			OnPreferenceChangeListener {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean isPremiumUser = Utility.isPremiumUser(
					K().getApplicationContext());
			if (!isPremiumUser) {
				openPremiumInfo(preference);
			}

			try {
				Utility.trackEvent(
						"/PremiumPreference/" + preference.getKey(),
						K()
								.getApplicationContext());
			} catch (Exception ex) {
				Utility.logError(
						"PremiumPreferenceChangeListener::onPreferenceChange",
						"ZentaZaPrefsActivity", ex);
			}
			return isPremiumUser;
		}
	}

	/**
	 * Passes the preference's title and summary as EXTRA_TITLE and EXTRA_CONTENT_TEXT.
	 */
	protected void openPremiumInfo(Preference preference) {
		Intent dialogIntent = new Intent(K(),
				InAppStartUpActivity.class);
		dialogIntent.putExtra("EXTRA_TITLE", preference.getTitle());
		dialogIntent.putExtra("EXTRA_CONTENT_TEXT",
				preference.getSummary());

		K().startActivity(dialogIntent);

	}

	/**
	 * Unregisters the listener that s1 registered. If a lockOnRestart prompt is still unanswered,
	 * it then calls disableLockOnRestart.
	 */
	@Override
	public void n1() {
		super.n1();
		try {
			E2().getSharedPreferences()
					.unregisterOnSharedPreferenceChangeListener(this);

			if (lockOnRestartPending) {
				disableLockOnRestart();
			}
		} catch (Exception e) {
			Utility.logError("onPause", "ZentaZaPrefsActivity", e);
		}
	}

	/**
	 * Fires between s1 and n1 for changed keys, including writes from this screen's own setChecked
	 * calls. Several key tests are independent, so one key can trigger more than one block.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("airplaneMode")) {
			Utility.getInstance().updateAirplaneMode(
					K()
							.getApplicationContext());
		}

		if (key.equals("childLockValue")) {
			Utility.getInstance().updateChildLock(
					K()
							.getApplicationContext());
		}

		if (key.equals("homeButtonLocked")) {
			Utility.getInstance().updateHomeButtonLock(
					K()
							.getApplicationContext());
		}

		if (key.equals("lockOnRestart")) {
			onLockOnRestartChanged();
		}

		// On SDK 17 or later a checked airplaneMode gets the unsupported dialog, after
		// updateAirplaneMode has already run above.
		if (key.equals("airplaneMode")
				&& GlobalDataHolder.sdkVersion >= 17) {
			CheckBoxPreference cPrefs = (CheckBoxPreference) C2("airplaneMode");
			if (cPrefs.isChecked()) {
				showAirplaneModeUnsupportedDialog();
			}
		}

		CheckBoxPreference cPrefs = null;
		// Checking lockBrightnessControl captures the brightness first. Without write-settings
		// permission, it opens the permission screen with code 101 and returns, and S0 unchecks
		// the box if permission is still missing.
		if (key.equals("lockBrightnessControl")) {
			cPrefs = (CheckBoxPreference) C2("lockBrightnessControl");
			if (cPrefs.isChecked()) {
				GlobalDataHolder.captureBrightness(K());
				if (!Settings.System.canWrite(K())) {
					// Ask for permission to modify system settings
					Intent i = new Intent(
							android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						i.setData(Uri.parse("package:" + K().getPackageName()));

					startActivityForResult(i, 101);
					return;
				}
			}
		}

		if (key.equals("enableReporting")) {
			try {
				if (reportingPref != null) {
					// The server save is posted to run later on the thread pool. The local flag,
					// callbacks and tracking follow the checkbox state right away.
					handler.post(reportingSaveRunnable);

					if (reportingPref.isChecked()) {
						Utility.setReportingFlag(U(),
								true);
						Utility.onReportingEnabled(U());
						Utility.trackEvent("ReportingEnabled", U());
					} else {
						Utility.setReportingFlag(U(),
								false);
						Utility.onReportingDisabled(U());
						Utility.trackEvent("ReportingDisabled", U());
					}
				}
			} catch (Exception ex) {
				Utility.logError("handleRemoteCriticalActionPref",
						"ZentaZaPrefsActivity", ex);
			}
		}
	}

	/**
	 * executeOnExecutor with THREAD_POOL_EXECUTOR lets the save run in parallel instead of queuing
	 * behind other tasks on AsyncTask's default serial executor.
	 */
	private Runnable reportingSaveRunnable = new Runnable() {

		@Override
		public void run() {
			new ReportingSaveTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	};

	/**
	 * Same pattern for fetching the reporting status; s1 posts it.
	 */
	private Runnable reportingUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			new ReportingUpdateTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	};

	/**
	 * Registers for preference changes first, then resyncs each toggle with outside state. The
	 * whole pass is in one try, so an exception skips the remaining steps and is logged.
	 */
	@Override
	public void s1() {
		super.s1();
		try {

			E2().getSharedPreferences()
					.registerOnSharedPreferenceChangeListener(this);

			// lockOnRestart is reset from the flag Utility reports.
			CheckBoxPreference cPrefs = (CheckBoxPreference) C2("lockOnRestart");
			if (cPrefs != null) {
				cPrefs.setChecked(Utility.isLockOnRestartEnabled(
						U()));
			}

			refreshVpnConsentPref();

			// appInForeground is consumed once here: it is reset to false and homeButtonLocked is
			// checked.
			if (GlobalDataHolder.appInForeground) {
				GlobalDataHolder.appInForeground = false;
				cPrefs = (CheckBoxPreference) C2("homeButtonLocked");
				cPrefs.setChecked(true);
			}

			if (scrollView != null) {
				View child = D2();
				int wHeight = View.MeasureSpec.makeMeasureSpec(
						Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
				child.measure(
						View.MeasureSpec.UNSPECIFIED, wHeight);

				final ViewGroup.LayoutParams lParams = child.getLayoutParams();
				lParams.height = child.getMeasuredHeight();
				child.setLayoutParams(lParams);

			}

			cPrefs = (CheckBoxPreference) C2("ignoreBatteryOptimization");
			if (cPrefs != null && K() != null) {
				String packageName = K()
						.getPackageName();
				PowerManager powerManager = (PowerManager) K().getSystemService(Context.POWER_SERVICE);
				if (powerManager.isIgnoringBatteryOptimizations(packageName) == false) {

					cPrefs.setEnabled(true);
					cPrefs.setChecked(false);
				} else {
					cPrefs.setEnabled(false);
					cPrefs.setChecked(true);
				}
			}

			Preference autoStart_pref = (Preference) C2("autoStartKp");
			if(autoStart_pref != null) {

				// Auto start can be edited only when isDefaultHome is false. A click opens the
				// time picker.
				autoStart_pref.setEnabled(!Utility.isDefaultHome(Z1()));

				autoStart_pref.setOnPreferenceClickListener(preference -> onAutoStartClicked(preference));
			}


			cPrefs = (CheckBoxPreference) C2("blockGoogleAppPlace");


			if (cPrefs != null) {
				Context context = U();
				if(context != null) {
					boolean appInstalled = false;
					String voiceActivityPackageName = null;
					final PackageManager pm = context.getPackageManager();
					// Finds the first voice command activity, disabled ones included, whose
					// package name contains com.google. With none found, the preference is removed
					// from its parent.
					List<ResolveInfo> appList = pm.queryIntentActivities(
							new Intent(Intent.ACTION_VOICE_COMMAND), PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_DISABLED_COMPONENTS);
					for (ResolveInfo resolveInfo : appList) {
						ActivityInfo activityInfo = resolveInfo.activityInfo;
						if (activityInfo.packageName.contains("com.google")) {
							appInstalled = true;
							voiceActivityPackageName = activityInfo.packageName;
							break;
						}
					}


					if (!appInstalled) {
						cPrefs.getParent().removePreference(cPrefs);
					} else {


						int setting = pm.getApplicationEnabledSetting(voiceActivityPackageName);
						// For example, a setting of 2 makes disabled true and checks the box.
						boolean disabled = !(setting == 0 //default        (whatever the package was in it manifest)
								|| setting == 1); // PackageManager.COMPONENT_ENABLED_STATE_ENABLED - explicitly enabled
						cPrefs.setChecked(disabled);

						// Effectively final copies for the lambda. They hold this pass's state
						// until the next s1 pass replaces the listener.
						final boolean disabled_copy = disabled;
						final String voiceActivityPackageName_copy = voiceActivityPackageName;

						cPrefs.setOnPreferenceClickListener(preference -> onGoogleAppClicked(disabled_copy, voiceActivityPackageName_copy, preference));
					}
				}
			}

			// The status is requested twice here: once through execute on the default executor,
			// and once through the posted runnable on the thread pool.
			new ReportingUpdateTask().execute(new Void[0]);
			handler.post(reportingUpdateRunnable);

		} catch (Exception e) {
			Utility.logError("onResume", "ZentaZaPrefsActivity", e);
		}
	}

	/**
	 * Fetches the reporting status off the main thread and applies it in onPostExecute. "1" checks
	 * reportingPref, any other non-null string unchecks it, and null leaves it unchanged.
	 */
	class ReportingUpdateTask extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {

			try {
				if (K() != null && K().getApplicationContext() != null) {
					WebHelper helper = new WebHelper(
							K().getApplicationContext());

					return helper.getReportingStatus();
				}

			} catch (Exception e) {
				Utility.logError("Failed to update reporting",
						"ZentaZaPrefsActivity", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				super.onPostExecute(result);
				// Skipped once the host is finishing, since the task can outlive the screen.
				if (reportingPref != null && K() != null
						&& !K().isFinishing()) {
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
	 * Sends 1 or 0 according to reportingPref's check state, which is read on the background
	 * thread when the task runs.
	 */
	class ReportingSaveTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				if (K() != null && K().getApplicationContext() != null
						&& reportingPref != null) {
					WebHelper helper = new WebHelper(
							K().getApplicationContext());

					if(reportingPref.isChecked()){
						helper.setReportingEnabled(1);
					}else{
						helper.setReportingEnabled(0);
					}
				}

			} catch (Exception e) {
				Utility.logError("Failed to update reporting",
						"ZentaZaPrefsActivity", e);
			}
			return null;
		}

	}

	/**
	 * onPreExecute prepares state on the main thread. doInBackground publishes each launchable app
	 * plus optional stories and tasks entries, and onProgressUpdate turns each into a checkbox.
	 * onPostExecute then ties the show-all toggle and the plugin boxes together.
	 */
	private class PluginsLoadTask extends AsyncTask<Void, LaunchableApp, Void> {
		SharedPreferences prefs;

		/**
		 * Loads labels for entries without a title resource.
		 */
		PackageManager packageManager;

		/**
		 * Counted in the background for each published entry. onPostExecute enables showAllPref
		 * only when the count is above 0.
		 */
		private int pluginCount;

		CheckBoxPreference showAllPref;

		CheckBoxPreference currentPref;

		private ArrayList<CheckBoxPreference> pluginPrefs;

		private Context c;

		public PluginsLoadTask(Context c) {
			this.c = c;
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<LaunchableApp> apps = LaunchableApp.findLaunchableApps(c);

			for (LaunchableApp app : apps) {
				publishProgress(app);
				pluginCount++;
			}

			// Stories and tasks entries are keyed by this app's own package name plus a suffix;
			// for package p the keys are p:stories and p:tasks.
			if (Utility.isStoriesEnabled(c)) {

				publishProgress(new LaunchableApp(c.getPackageName()
						+ ":stories", R.string.stories_title));
				pluginCount++;
			}

			if (Utility.isTasksEnabled(c)) {

				publishProgress(new LaunchableApp(c.getPackageName()
						+ ":tasks", R.string.tasks));
				pluginCount++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Replaces the loading title set in onPreExecute.
			pluginsCategory.setTitle(R.string.settings_plugins_header);

			showAllPref.setEnabled(pluginCount > 0);
			showAllPref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							CheckBoxPreference wrappedPref = (CheckBoxPreference) preference;
							// Inside a change listener isChecked still holds the old value.
							// Turning show-all off (old true) therefore disables and unchecks
							// every plugin, and turning it on enables and checks them.
							for (CheckBoxPreference pref : pluginPrefs) {
								pref.setEnabled(!wrappedPref.isChecked());
								pref.setChecked(!wrappedPref.isChecked());
							}

							return true;
						}
					});

			for (CheckBoxPreference pref : pluginPrefs) {
				pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						CheckBoxPreference wrappedPref = (CheckBoxPreference) preference;
						// The box is flipped from its old value early so the count below includes
						// it. Returning true makes the framework apply the same value again.
						wrappedPref.setChecked(!wrappedPref.isChecked());
						int count = 0;
						for (int i = 0; i < pluginPrefs.size(); i++) {
							CheckBoxPreference p = pluginPrefs.get(i);
							if (p.isChecked()) {
								++count;
							}
						}

						// Show-all ends checked when one or more plugins are checked and unchecked
						// when none are. For example, 0 of 3 unchecks it and 1 of 3 checks it.
						if (count == 0) {
							showAllPref.setChecked(false);
						} else if (count > 0 && count <= pluginPrefs.size()) {
							showAllPref.setChecked(true);
						} else {
							showAllPref.setChecked(false);
						}
						return true;
					}
				});
			}
			// Clears the outer reference once wiring is done.
			pluginsTask = null;
		}

		@Override
		protected void onProgressUpdate(LaunchableApp... values) {
			super.onProgressUpdate(values);

			LaunchableApp app = values[0];

			String key = app.getPackageName();
			// Each entry is keyed by its package name, and it starts enabled and checked only if
			// show-all is checked at that moment.
			currentPref = new CheckBoxPreference(c);
			if (app.hasTitleResource) {
				currentPref.setTitle(app.titleResId);
			} else {
				ResolveInfo info = app.getResolveInfo();
				currentPref.setTitle(info.loadLabel(packageManager).toString());
			}
			currentPref.setKey(key);
			currentPref.setEnabled(showAllPref.isChecked());
			pluginPrefs.add(currentPref);
			currentPref.setChecked(showAllPref.isChecked());
			pluginsCategory.addPreference(currentPref);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the main thread before doInBackground, so onProgressUpdate can rely on
			// showAllPref, packageManager and pluginPrefs being set.
			showAllPref = (CheckBoxPreference) C2("showPluginOnHomeScreen");
			pluginsCategory
					.setTitle(R.string.loading_zentaza_plugins);
			prefs = PreferenceManager.getDefaultSharedPreferences(K());
			packageManager = K().getPackageManager();
			pluginCount = 0;
			pluginPrefs = new ArrayList<CheckBoxPreference>();
		}

	}
}
