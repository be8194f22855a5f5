/*
 * Builds one settings screen from a preference XML resource given in the fragment arguments, and
 * wires each known key that the resource contains to its side effect: system settings screens,
 * wallpaper choice, lock and scheduler toggles, device admin, battery optimization, remote
 * reporting and a list of plugins loaded at run time. Toggles routed through
 * PremiumPreferenceChangeListener accept a new value only when premium is unlocked; otherwise the
 * in-app screen opens. Listeners are attached in onActivityCreated, and shared-preference changes
 * are observed only between onResume and onPause. Screens launched for a result report back
 * through onActivityResult, keyed by the request-code constants. AsyncTasks do the background work
 * and update preferences on the main thread.
 */
package com.dalnolor.zentaza.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.zentaza.Alarm;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.StartAppSchedulerServiceTask;
import com.dalnolor.zentaza.StopAppSchedulerServiceTask;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.WallPaperChooserActivity;
import com.dalnolor.zentaza.admin.KPAdminSettingHandler;
import com.dalnolor.zentaza.controllers.NavigatorFragment;
import com.dalnolor.zentaza.controllers.PreferenceFragment;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.ZentaZaPlugin;
import com.dalnolor.zentaza.utils.WebHelper;
import com.dalnolor.zentaza.wallpaper.CropWallpaper;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the listener on the screen's shared preferences, so a change made by any
 * preference, including one set from code such as GetReporting, triggers the same side effects in
 * onSharedPreferenceChanged.
 */
public class SettingDetailsFragment extends PreferenceFragment implements
		OnSharedPreferenceChangeListener {
	private static final String TAG = "ZentaZaPrefsActivity";
	/**
	 * Request codes 500, 501, 502, 1 and 101 are all distinct, so onActivityResult can tell each
	 * returning screen apart by requestCode alone.
	 */
	private static final int REQUEST_SELECT_IMAGE = 500;
	private static final int REQUEST_CROPPED_IMAGE = 501;
	public static final int RC_IGNORE_OPTIMIZATION = 502;
	private static final int REQUEST_CODE_ENABLE_ADMIN = 1;

    private static final int CODE_WRITE_SETTINGS_PERMISSION = 101;

	public static final String KEY_MY_PREFERENCE = "my_preference";
    public static final String EXTRA_PREFERNCE_RESOURCE = "extra_prefernce_resource";
    /**
     * These keys are CharSequence because findPreference takes one; a key missing from the loaded
     * XML makes its lookup return null, and the related wiring is skipped.
     */
    private static final CharSequence EXIT_APP = "ExitApp";
	private static final CharSequence PREFERENCE_ENABLE_DEVICE_ADMIN = "enableDeviceAdmin";
    private static final CharSequence CHANGE_VOLUME = "ChangeVolume";
    private static final CharSequence DEVICE_SETTING = "DeviceSetting";


    /**
     * Filled by ZentaZaPluginsLoaderTask with one checkbox per plugin; it is null when the loaded
     * screen has no plugin header, and then no loader starts.
     */
    private PreferenceCategory pluginsCategory;
	/**
	 * Set when the loader starts and cleared in the loader's own onPostExecute.
	 */
	private ZentaZaPluginsLoaderTask pluginLoader;
	public static final String KP_PLUGINS = "KP_PLUGINS_SELECTED";

	/**
	 * Set when lock-on-restart is turned on and cleared once the confirmation dialog is answered;
	 * if it is still set at onPause, disableLockOnRestartSetting runs.
	 */
	private boolean rollbackLockOnRestartSetting = false;
	/**
	 * When non-null, onResume stretches the list to its full measured height so that this outer
	 * view does the scrolling.
	 */
	private ScrollView allowParentScrolling;
	/**
	 * Looked up after initAdminSettingHandler attaches its click listener; this order works
	 * because the listener reads the field only on a later click.
	 */
	private CheckBoxPreference mDeviceAdminCheckBoxPref;
	private KPAdminSettingHandler kpAdminSettingHandler;
	/**
	 * Null when the loaded screen has no reporting option; the reporting code null-checks it
	 * before use.
	 */
	private CheckBoxPreference mEnableReportingPref;

	/**
	 * Created with no Looper argument, so posted runnables run on the looper of the thread that
	 * constructed the fragment.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Pushes the checkbox state to the server through UpdateReporting on the shared thread pool,
	 * keeping network work off the main thread.
	 */
	private Runnable doUpdate = new Runnable() {
		public void run() {
			new UpdateReporting().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		};
	};

	/**
	 * Fetches the server-side reporting status on the thread pool; onResume posts it.
	 */
	private Runnable getReporting = new Runnable() {
		public void run() {
			new GetReporting().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		};
	};

	/**
	 * Every lookup below is null-checked or wrapped in try/catch because different XML resources
	 * share this fragment and each holds only some of the keys.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			mEnableReportingPref = (CheckBoxPreference) findPreference("enableReporting");
			// When GlobalDataHolder.sdkVersion is below M (23), the reporting option is taken out
			// of first_category; the try/catch keeps a failed cast or lookup from stopping the
			// rest of the setup.
			if (GlobalDataHolder.sdkVersion < Build.VERSION_CODES.M)
				if(mEnableReportingPref!=null) {
					PreferenceCategory pc = (PreferenceCategory) findPreference("first_category");
					if (pc != null)
						pc.removePreference(mEnableReportingPref);
				}
		} catch (Exception e) {
			Utility.logError("error disabling reporting preferences", TAG, e);
		}

        Preference volumePref = findPreference(CHANGE_VOLUME);
        if (volumePref != null)
            try {
                // Opens the system sound settings; returning true marks the click as handled.
                volumePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
						startActivity(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS));
                        return true;
                    }
                });
            } catch (Exception e) {
                Utility.logError("error launching system preferences", TAG, e);
            }


        Preference exitAppPref = findPreference(EXIT_APP);
		if (exitAppPref != null) {
			try {

                exitAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference arg0) {

                        // LockManager.exitApp runs first and LaunchActivity starts after it, both
                        // using the host activity's application context and package manager.
                        LockManager.exitApp(getActivity().getApplicationContext(), getActivity().getPackageManager());

                        Intent intent = new Intent();
                        intent.setClass(getActivity().getApplicationContext(), LaunchActivity.class);
                        startActivity(intent);

                        return true;
                    }
                });
            } catch (Exception e) {
                Utility.logError("error exiting app", TAG, e);
            }
		}

		Preference wallpaperPref = findPreference("select_wallpaper");

		if (wallpaperPref != null) {
            // showWallpaperChooser builds the choice dialog; an image picked there comes back
            // through onActivityResult under REQUEST_SELECT_IMAGE.
            wallpaperPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    showWallpaperChooser();
                    return true;
                }
            });
        }

		Preference launcherSetting = findPreference("runInBackground");
		if (launcherSetting != null) {
			try {
                // The premium check runs first, and the same boolean is returned, so a non-premium
                // toggle is rejected and the checkbox keeps its old state.
                launcherSetting.setOnPreferenceChangeListener(new PremiumPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean premium = super.onPreferenceChange(preference, newValue);
                        if (premium) {
                            try {
                                Boolean launcherSettingValue = (Boolean) newValue;
                                // Turning the option on disables the lock activity, and turning it
                                // off enables it, each only when Utility.canToggleLockActivity
                                // allows; exceptions here are swallowed and the value is still
                                // accepted.
                                if (launcherSettingValue) {
                                    if (Utility.canToggleLockActivity(getActivity())) {
                                        LockManager.disableLockActivity(getActivity().getApplicationContext(), getActivity().getPackageManager());
                                    }
                                } else {
                                    if (Utility.canToggleLockActivity(getActivity())) {
                                        LockManager.enableLockActivity(getActivity().getApplicationContext(), getActivity().getPackageManager());
                                    }
                                }
                            } catch (Exception err) {
                            }
                        }
                        return premium;
                    }
                });
            } catch (Exception e) {
                Utility.logError("error launcherSetting preferences", TAG, e);
            }
		}

		Preference timerSetting = findPreference("permanentTimerLockStatus");
		if (timerSetting != null)
			try {
                timerSetting.setOnPreferenceChangeListener(new PremiumPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean premium = super.onPreferenceChange(preference, newValue);
                        if (premium) {
                            try {
                                Boolean timerSettingaluew = (Boolean) newValue;
                                // On marks the timer lock active and starts the scheduler service
                                // task; off runs only the stop task and does not call
                                // setTimerLockActive.
                                if (timerSettingaluew) {
                                    Utility.setTimerLockActive(true);
                                    new StartAppSchedulerServiceTask(
										getActivity().getApplicationContext()).execute(null, null,
										null);
                                } else {
                                    new StopAppSchedulerServiceTask(
										getActivity().getApplicationContext()).execute(null, null,
										null);
                                }
                            } catch (Exception err) {
                            }
                        }
                        return premium;
                    }
                });
            } catch (Exception e) {
                Utility.logError("error advanceTimerSetting preferences", TAG, e);
            }

		// The variable is reused for several keys; the listeners for bruteForce, enableDeviceAdmin
		// and alwaysAutoStart add nothing beyond the premium gate, so those values change only
		// when premium is unlocked.
		timerSetting = findPreference("bruteForce");
		if (timerSetting != null)
			try {
                timerSetting.setOnPreferenceChangeListener(new PremiumPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return super.onPreferenceChange(preference, newValue);
                    }
                });
            } catch (Exception e) {
                Utility.logError("error bruteForceSetting preferences", TAG, e);
            }

		timerSetting = findPreference("enableDeviceAdmin");
		if (timerSetting != null)
			try {
                // For enableDeviceAdmin this change listener runs inside the checkbox click,
                // before the click listener set in initAdminSettingHandler, so a rejected change
                // leaves the box at its old state, and handleBlockKPInstallSettingChnage then
                // reads that state.
                timerSetting.setOnPreferenceChangeListener(new PremiumPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return super.onPreferenceChange(preference, newValue);
                    }
                });
            } catch (Exception e) {
                Utility.logError("error deviceAdminSetting preferences", TAG, e);
            }

		timerSetting = findPreference("alwaysAutoStart");
		if (timerSetting != null) {
			try {
                timerSetting.setOnPreferenceChangeListener(new PremiumPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return super.onPreferenceChange(preference, newValue);
                    }
                });
            } catch (Exception e) {
                Utility.logError("error launching alwaysAutoStartSetting preferences", TAG, e);
            }
		}

		Preference keepAliveSetting = findPreference("keepAlive");
		if (keepAliveSetting != null) {
			try {
                keepAliveSetting.setOnPreferenceChangeListener(new PremiumPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean premium = super.onPreferenceChange(preference, newValue);
                        if (premium) {
                            // Off cancels the Alarm and on schedules it, each only after the
                            // premium gate passes.
                            if (!(Boolean) newValue) {
                                new Alarm().cancelAlarm(getActivity().getApplicationContext());
                            } else {
                                new Alarm().setAlarm(getActivity().getApplicationContext());
                            }
                        }
                        return premium;
                    }
                });
            } catch (Exception e) {
                Utility.logError("error keepAliveSetting preferences", TAG, e);
            }
		}

		Preference onesignalPref = findPreference("onesignalNotifications");
		if (onesignalPref != null) {
			try {
                onesignalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference arg0, Object arg1) {
                        // No premium gate here: a restart toast is shown, the new boolean is
                        // handed to OneSignal.h, and returning true stores the value.
                        Toast.makeText(getActivity(), R.string.onesignal_app_restart, Toast.LENGTH_LONG).show();
                        OneSignal.h((boolean) arg1);
                        return true;
                    }
                });
            } catch (Exception e) {
                Utility.logError(
						"error onesignalNotifications preferences", TAG, e);
            }
		}

		final Preference manageKprcPref = findPreference("manage_kprc_screen");
		if (manageKprcPref != null) {
            manageKprcPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    try {
                        // An explicit action plus setPackage targets only the companion package;
                        // if it is absent, startActivity throws ActivityNotFoundException and the
                        // install dialog is shown instead, with each path tracked under its own
                        // page name.
                        Intent intent = new Intent("com.dalnolor.zentaza.remotecontrol.action.CONFIGURE");
                        intent.setPackage("com.dalnolor.zentaza.remotecontrol");
                        getActivity().startActivity(intent);
                        Utility.trackPageView("/manage_kprc", getActivity().getApplicationContext());
                    } catch (ActivityNotFoundException e) {
                        NavigatorFragment.showFragmentInstallDialog(SettingDetailsFragment.this, "com.dalnolor.zentaza.remotecontrol");
                        Utility.trackPageView("/manage_kprc_playstore", getActivity().getApplicationContext());
                    }

                    return true;
                }
            });
        }

		final CheckBoxPreference ignoreBatteryOptimizationPref = (CheckBoxPreference) findPreference("ignoreBatteryOptimization");
		if (ignoreBatteryOptimizationPref != null) {

			// The checkbox mirrors the system. From API 23, an app already exempt shows checked
			// and disabled, with nothing left to request; one not exempt shows enabled and
			// unchecked. Below API 23 the option is disabled. onResume repeats this so that a
			// change made on the system screen shows up.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String packageName = getActivity().getPackageName();
				PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
				if (pm.isIgnoringBatteryOptimizations(packageName)) {
					ignoreBatteryOptimizationPref.setEnabled(false);
					ignoreBatteryOptimizationPref.setChecked(true);
				} else {
					ignoreBatteryOptimizationPref.setEnabled(true);
					ignoreBatteryOptimizationPref.setChecked(false);
				}
			}else
				ignoreBatteryOptimizationPref.setEnabled(false);

			ignoreBatteryOptimizationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // The checkbox is passed to Utility together with the activity; returning true
                    // consumes the click.
                    Utility.requestIgnoreBatteryOptimization(getActivity(),ignoreBatteryOptimizationPref);
                    return true;
                }
            });
		}

        try {
            // At API level 8 or lower the allowInternet option is removed; if either lookup
            // returns null, the exception is logged and setup continues.
            if (GlobalDataHolder.sdkVersion <= 8) {
                CheckBoxPreference allowInternet = (CheckBoxPreference) findPreference("allowInternet");
                PreferenceCategory pc = (PreferenceCategory) findPreference("first_category");
                pc.removePreference(allowInternet);
            }
        } catch (Exception e) {
			Utility.logError("error removing internet preference", TAG, e);
        }
		pluginsCategory = (PreferenceCategory) findPreference("plugInHeaderKey");
		if (pluginsCategory != null) {
			// The loader starts only when the plugin header exists, because each stage of
			// ZentaZaPluginsLoaderTask writes into pluginsCategory.
			pluginLoader = (ZentaZaPluginsLoaderTask) new ZentaZaPluginsLoaderTask(getContext()).execute();
		}

		try {
			// The handler is built here so that kpAdminSettingHandler is ready when a later click
			// reaches enableDeviceAdmin or disableDeviceAdmin.
			kpAdminSettingHandler = new KPAdminSettingHandler(getActivity().getApplicationContext());
			initAdminSettingHandler();
			mDeviceAdminCheckBoxPref = (CheckBoxPreference) findPreference(PREFERENCE_ENABLE_DEVICE_ADMIN);
		} catch (Exception e) {
			Utility.logError("error removing internet preference", TAG, e);
		}
	}

	/**
	 * Reads the reporting status from the server in the background and shows it in the
	 * enableReporting checkbox.
	 */
	class GetReporting extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String rev = null;
			try {
                // The fragment can be detached by the time this runs; a null activity yields a
                // null result, and onPostExecute then leaves the checkbox alone.
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    WebHelper content = new WebHelper(getActivity().getApplicationContext());
					rev = content.getReportingStatus();
				}
			} catch (Exception e) {
				Utility.logError("Failed to update reporting", TAG, e);
				rev = null;
			}
			return rev;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				CheckBoxPreference pref = (CheckBoxPreference) findPreference("enableReporting");
				super.onPostExecute(result);
				// Not every preference screen shown here contains the reporting option
				if (pref != null) {
					// Only the exact string "1" checks the box, and any other non-null reply
					// unchecks it. If this changes the stored value while the listener is
					// registered, onSharedPreferenceChanged sees enableReporting and posts
					// doUpdate.
					if (result.equals("1"))
						pref.setChecked(true);
					else
						pref.setChecked(false);
				}
			}
		}
	}

	/**
	 * Sends the enableReporting checkbox state to the server as 1 or 0. The box is read when the
	 * task runs, not when it was posted, so the current state is what gets sent.
	 */
	class UpdateReporting extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
                if (getActivity() != null && getActivity().getApplicationContext() != null && mEnableReportingPref != null) {
                    WebHelper content = new WebHelper(getActivity().getApplicationContext());
					if (mEnableReportingPref.isChecked())
						content.setReportingEnabled(1);
					else
						content.setReportingEnabled(0);
				}
			} catch (Exception e) {
				Utility.logError("Failed to update reporting", TAG, e);
			}
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The screen's XML resource comes from the arguments under EXTRA_PREFERNCE_RESOURCE, so
        // callers must set arguments; a missing key falls back to 0.
        addPreferencesFromResource(getArguments().getInt(EXTRA_PREFERNCE_RESOURCE,0));
    }

	/**
	 * Opens the in-app screen with the blocked preference's title and summary as extras;
	 * PremiumPreferenceChangeListener calls it when premium is not unlocked.
	 */
	protected void showInAppActivity(Preference preference) {
		Intent intent = new Intent(getActivity(),
				InAppStartUpActivity.class);
		intent.putExtra("EXTRA_TITLE", preference.getTitle());
		intent.putExtra("EXTRA_CONTENT_TEXT", preference.getSummary());
		getActivity().startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
            // This unregistering pairs with the registration in onResume, so preference side
            // effects fire only while the fragment is resumed.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            // A lock-on-restart prompt left unanswered, for example when the user leaves for
            // AccountSetupActivity, is rolled back here; disableLockOnRestartSetting unchecks the
            // option only if no account email is saved.
            if (rollbackLockOnRestartSetting)
                disableLockOnRestartSetting();
		} catch (Exception e) {
			Utility.logError("onPause", TAG, e);
		}

	}

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registered before the setChecked calls below, so when those calls change stored
            // values they can also reach onSharedPreferenceChanged.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            CheckBoxPreference lockOnRestart = (CheckBoxPreference) findPreference("lockOnRestart");
            if (lockOnRestart != null)
                lockOnRestart.setChecked(Utility.getLockOnRestartSetting(getContext()));

            // The pending-restart flag is cleared only when this screen actually holds
            // homeButtonLocked, so another screen that has it can still consume the flag.
            if (GlobalDataHolder.pendingRestart) {
                CheckBoxPreference homeButtonPref = (CheckBoxPreference) findPreference("homeButtonLocked");
                if (homeButtonPref != null) {
                    GlobalDataHolder.pendingRestart = false;
                    homeButtonPref.setChecked(true);
                }
            }

            // Size the list to its full content height so the parent ScrollView does the scrolling
            if (allowParentScrolling != null) {
                ListView list = getListView();
                // Width spec 0 is UNSPECIFIED. The height spec uses mode Integer.MIN_VALUE, which
                // is AT_MOST, with size Integer.MAX_VALUE >> 2 = 536870911, which fits the 30-bit
                // size field. The list therefore reports the height of all its rows rather than
                // being capped by the screen.
                list.measure(0, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, Integer.MIN_VALUE));
                ViewGroup.LayoutParams params = list.getLayoutParams();
                params.height = list.getMeasuredHeight();
                list.setLayoutParams(params);
            }

            final CheckBoxPreference ignoreBatteryOptimizationPref = (CheckBoxPreference) findPreference("ignoreBatteryOptimization");
            if (ignoreBatteryOptimizationPref != null && getActivity() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String packageName = getActivity().getPackageName();
                    PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                    if (pm.isIgnoringBatteryOptimizations(packageName)) {
                        ignoreBatteryOptimizationPref.setEnabled(false);
                        ignoreBatteryOptimizationPref.setChecked(true);
                    } else {
                        ignoreBatteryOptimizationPref.setEnabled(true);
                        ignoreBatteryOptimizationPref.setChecked(false);
                    }
                } else
                    ignoreBatteryOptimizationPref.setEnabled(false);
            }

            // Two fetches start: one GetReporting runs at once on the default AsyncTask executor,
            // and another runs on the thread pool when mHandler processes getReporting.
            new GetReporting().execute(new Void[0]);
            mHandler.post(getReporting);
        } catch (Exception e) {
			Utility.logError("onResume", TAG, e);
		}
	}

	/**
	 * Called for each key change in the screen's shared preferences; several if blocks can match
	 * the same key, and they run in order.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("airplaneMode")) {
			Utility.getInstance().handleAirplaneModeChange(getActivity().getApplicationContext());
		}

		if (key.equals("childLockValue")) {
			Utility.getInstance().handleChildLockChange(getActivity().getApplicationContext());
		}

		if (key.equals("homeButtonLocked")) {
			Utility.getInstance().handleHomeButtonLockChange(getActivity().getApplicationContext());
		}
		if (key.equals("lockOnRestart")) {
			handleLockOnRestartSettingChange();

		}
		// From API 17, turning airplane mode on shows a prompt whose OK and cancel both uncheck
		// the option. That uncheck fires this method again with the box off, so
		// handleAirplaneModeChange runs once more and no second prompt appears.
		if (key.equals("airplaneMode")
				&& GlobalDataHolder.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& ((CheckBoxPreference) findPreference("airplaneMode"))
				.isChecked()) {
			displayAirplaneModeNotSupportedPrompt();
		}

        // From API 23, enabling brightness control refreshes the brightness value; if
        // write-settings permission is missing, it opens the system grant screen, and
        // onActivityResult unchecks the option if permission is still missing afterwards.
        if (key.equals("lockBrightnessControl") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((CheckBoxPreference) findPreference("lockBrightnessControl")).isChecked()) {
            GlobalDataHolder.refreshBrightness(getActivity());
            if (!(Settings.System.canWrite(getActivity()))){
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
            }
        }
		if (key.equals("enableReporting") && mEnableReportingPref != null) {
			try {
				// The server update is posted rather than run inline; the local flags and tracking
				// below are updated at once from the same checkbox state.
				mHandler.post(doUpdate);
				if (mEnableReportingPref.isChecked()) {
					Utility.setReportingEnabled(getContext(), true);
					Utility.onReportingEnabled(getContext());
					Utility.trackPageView("ReportingEnabled",getContext());
				} else {
					Utility.setReportingEnabled(getContext(), false);
					Utility.onReportingDisabled(getContext());
					Utility.trackPageView("ReportingDisabled",getContext());
				}
			} catch (Exception e) {
				Utility.logError("handleRemoteCriticalActionPref", TAG, e);
			}
		}
	}

    private void showWallpaperChooser() {
        try {

            // Positions 0, 1 and 2 in this array are the item indexes that onClick switches on:
            // built-in chooser, system image picker and blank wallpaper.
            String wallpaperItemList[]={
                    getResources().getString(R.string.kp_wallpaper),getResources().getString(R.string.gallery),getResources().getString(R.string.disable_wallpaper)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.select_wallpaper);
            builder.setItems(wallpaperItemList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    Intent intent = null;

                    switch (item) {

                        case 0:
                            intent = new Intent(getContext(), WallPaperChooserActivity.class);
                            Utility.trackPageView("/KPWallpaperScreen", getContext());
                            break;

                        case 1:

                            // Both calls to ZentaZaService happen before the external picker
                            // starts. The first is made only on Lollipop and later; the named
                            // package is allowed on every version.
                            if (GlobalDataHolder.sdkVersion>=Build.VERSION_CODES.LOLLIPOP)
                                ZentaZaService.allowTemporaryAccess();
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            ZentaZaService.allowPackageTemporarily("com.cooliris.media");
                            Utility.trackPageView("/GalleryWallpaperScreen", getContext());


                            break;
                        case 2:
                            String disableWallpaperUri= "android.resource://"+getContext().getPackageName()+"/"+R.drawable.wallpaper_blank;
                            Utility.setWallpaperUri(getContext(),disableWallpaperUri);
                            Utility.trackPageView("/WallpaperDisabled", getContext());

                            break;
                    }

                    if (intent != null) {
                        PackageManager pm=getContext().getPackageManager();
                        List<ResolveInfo> list=pm.queryIntentActivities(intent,0);
                        // queryIntentActivities is checked first, so a missing handler shows a
                        // toast rather than startActivityForResult throwing; both launchable
                        // choices return under REQUEST_SELECT_IMAGE.
                        if (list.size()>0) {
                            startActivityForResult(intent, REQUEST_SELECT_IMAGE);
                        }
                        else{
                            Toast.makeText(getContext(),R.string.main_e_wallpaper_app,Toast.LENGTH_LONG).show();
                        }
                    }


                }
            });
            AlertDialog alert = builder.create();
            alert.show();


        } catch (Exception e) {
            Utility.logError("showWallpaperChooser", TAG, e);
        }
    }

    /**
     * Dismissing by back, which cancels, and pressing OK both undo the checkbox, so the option
     * cannot stay on after this prompt.
     */
    private void displayAirplaneModeNotSupportedPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.airplaneModeTitle).setMessage(R.string.airplane_mode_not_available).setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                uncheckAirplaneModeSetting();
            }
        });
		builder.setPositiveButton(R.string.ok,new OnClickListener() {
			public void onClick(DialogInterface inDialog, int inWhich) {
				uncheckAirplaneModeSetting();
			}
		});
		builder.show();
	}

	/**
	 * The try/catch covers a screen without airplaneMode, where findPreference returns null and
	 * setChecked throws.
	 */
	protected void uncheckAirplaneModeSetting() {
		try {

			((CheckBoxPreference) findPreference("airplaneMode")).setChecked(false);
		} catch (Exception e) {
			Utility.logError("displayAirplaneModeNotSupportedPrompt", TAG, e);
		}
	}

	/**
	 * With an account email saved, the box keeps its state. Called from the cancel button of the
	 * confirmation dialog and from onPause when a prompt was left pending.
	 */
	public void disableLockOnRestartSetting() {
		try {

			CheckBoxPreference lockOnRestartSetting = (CheckBoxPreference) findPreference("lockOnRestart");
			if (!Utility.isAccountEmailSaved(getActivity()
					.getApplicationContext())) {
				lockOnRestartSetting.setChecked(false);
			}

		} catch (Exception e) {
			Utility.logError("disableLockOnRestartSetting", TAG, e);
		}
	}

	private void handleLockOnRestartSettingChange() {
		CheckBoxPreference lockOnRestartSetting = (CheckBoxPreference) findPreference("lockOnRestart");
		if (lockOnRestartSetting != null) {
			Boolean value = lockOnRestartSetting.isChecked();
			// Only turning the option on starts the prompt flow; turning it off needs no prompt.
			// The rollback flag is set first so that leaving the screen before answering undoes
			// the change.
			if (value) {
				rollbackLockOnRestartSetting = true;
				if (Utility.isAccountEmailSaved(getActivity().getApplicationContext())) {
					displayConfirmationPrompt();
				} else {
					displaySaveEmailPrompt();
				}
			}
		}
	}

	/**
	 * Takes effect at the next onResume, which is where the list is sized.
	 */
	public void setAllowParentScrolling(ScrollView allowParentScrolling) {
		this.allowParentScrolling = allowParentScrolling;
	}

	private void displayConfirmationPrompt() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Yes keeps the option and clears the rollback flag; cancel calls
		// disableLockOnRestartSetting, which unchecks only when no email is saved, and then clears
		// the flag.
		builder.setTitle(R.string.lockOnRestart_conf_title).setMessage(R.string.lockOnRestart_conf).setPositiveButton(R.string.yesBtn, new OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    arg0.dismiss();

                    rollbackLockOnRestartSetting = false;
                } catch (Exception e) {

                }
            }
        }).setNegativeButton(R.string.cancelBtn, new OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    arg0.dismiss();
                    disableLockOnRestartSetting();
                    rollbackLockOnRestartSetting = false;
                } catch (Exception e) {

                }
            }
        }).show();

	}

	private void displaySaveEmailPrompt() {
		// The dialog is skipped when the activity is finishing or restricted; the rollback flag
		// then stays set, so onPause unchecks the option if no email is saved.
		if (!(getActivity().isFinishing() || getActivity().isRestricted())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(
					R.string.lockOnRestart_email_conf_title)
					.setMessage(R.string.lockOnRestart_email_conf)
					.setPositiveButton(R.string.yesBtn, new OnClickListener() {
                        public void onClick(DialogInterface inDialog,
                                            int inWhich) {
                            try {
                                inDialog.dismiss();
                                // Yes leaves for AccountSetupActivity with the rollback flag still
                                // set, so onPause runs the rollback check as this screen goes
                                // away.
                                Intent accountSetupIntent = new Intent();
                                accountSetupIntent
                                        .setClass(
                                                getActivity()
                                                        .getApplicationContext(),
                                                AccountSetupActivity.class);
                                startActivity(accountSetupIntent);
                            } catch (Exception e) {

                            }
                        }
                    })
					.setNegativeButton(R.string.cancelBtn, new OnClickListener() {
                        public void onClick(DialogInterface inDialog,
                                            int inWhich) {
                            try {
                                inDialog.dismiss();
                                // No opens the confirmation prompt, the same one shown when an
                                // email already exists.
                                displayConfirmationPrompt();
                            } catch (Exception e) {

                            }
                        }
                    }).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Context context = getActivity().getApplicationContext();

			// Each request code is checked separately; a result for any other code is only passed
			// to super.
			if (requestCode == REQUEST_SELECT_IMAGE) {
				if (resultCode == Activity.RESULT_OK) {
					Intent i = new Intent(context, CropWallpaper.class);
					if (data.getData().toString()
							.contains("android.resource://")) {
						Utility.setWallpaperUri(context, data.getDataString());
						try {
							int id = Utility.getResourceIdFromUri(data.getData());
							String entryName = getResources()
									.getResourceEntryName(id);
							Utility.setKPWallpaperName(context,
									entryName);
						} catch (Exception e) {
							Utility.logError("setKPWallpaperName",
									TAG, e);
						}
					} else {
						// The picked image is handed to CropWallpaper as an ACTION_SEND stream,
						// and its result comes back under REQUEST_CROPPED_IMAGE.
						i.setAction(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_STREAM, data.getData());
						startActivityForResult(i, REQUEST_CROPPED_IMAGE);
					}
				}
			} else if (requestCode == REQUEST_CROPPED_IMAGE) {
				if(resultCode ==Activity.RESULT_OK) {
					String bitmapLoc = data.getStringExtra("bitmapFile");
					if (resultCode == Activity.RESULT_OK && bitmapLoc != null) {
						Utility.setWallpaperUri(context, Uri.fromFile(new File(bitmapLoc)).toString());
					}
				}
			}

			// The settings-open flag is cleared whatever the outcome, and any result other than
			// RESULT_OK unchecks the device admin option.
			if (requestCode == REQUEST_CODE_ENABLE_ADMIN) {
				GlobalDataHolder.setSettingsOpen(false);
				if (resultCode != Activity.RESULT_OK) {
					if (mDeviceAdminCheckBoxPref != null)
						mDeviceAdminCheckBoxPref.setChecked(false);
				}
			}
			if(requestCode ==RC_IGNORE_OPTIMIZATION){
				CheckBoxPreference ignoreBatteryOptimizationPref = (CheckBoxPreference) findPreference("ignoreBatteryOptimization");
				// The box is checked only when the system screen reports RESULT_OK, and unchecked
				// for any other result.
				ignoreBatteryOptimizationPref.setChecked(resultCode ==Activity.RESULT_OK);
			}
            // Permission is read again rather than trusting resultCode, and the option is
            // unchecked if writing settings is still not allowed.
            if(requestCode ==CODE_WRITE_SETTINGS_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!Settings.System.canWrite(getActivity())){
                    CheckBoxPreference brightnessPreference = (CheckBoxPreference) findPreference("lockBrightnessControl");
                    brightnessPreference.setChecked(false);
                }
            }
		} catch (Exception e) {
			Utility.logError("onActivityResult", TAG, e);
		}
	}

	/**
	 * Loads plugins off the main thread and adds one checkbox per plugin to pluginsCategory as
	 * each one is published. Every plugin checkbox mirrors the showPluginOnHomeScreen option
	 * rather than holding its own state.
	 */
	private class ZentaZaPluginsLoaderTask  extends
			AsyncTask<Void, ZentaZaPlugin, Void> {
		private Context context;
		SharedPreferences preferences;
		PackageManager packageManager;
		/**
		 * Incremented on the background thread and read in onPostExecute, which enables the master
		 * option only when at least one plugin loaded.
		 */
		private int loadedPluginCount;
		CheckBoxPreference showPluginOnHomeScreenPref;
		/**
		 * Holds every checkbox created here, so the master option's listener can enable and check
		 * them all together.
		 */
		private ArrayList<CheckBoxPreference> addedPluginPreferences;

		public ZentaZaPluginsLoaderTask(Context context) {
			this.context = context;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground: it looks up the master option, shows
			// the loading title, and resets the count and list so that each run starts empty.
			showPluginOnHomeScreenPref = (CheckBoxPreference) findPreference("showPluginOnHomeScreen");

			pluginsCategory.setTitle(R.string.loading_zentaza_plugins);
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			packageManager = getActivity().getPackageManager();
			loadedPluginCount = 0;
			addedPluginPreferences = new ArrayList<>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Collection<ZentaZaPlugin> plugins = ZentaZaPlugin
					.loadPlugins(context);
			Iterator<ZentaZaPlugin> iter = plugins.iterator();
			while (iter.hasNext()) {
				ZentaZaPlugin plugin = iter.next();
				// publishProgress hands each plugin to onProgressUpdate on the main thread, where
				// its preference is created; an empty collection publishes nothing and leaves the
				// count at 0.
				publishProgress(plugin);
				loadedPluginCount++;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(ZentaZaPlugin... plugins) {
			super.onProgressUpdate(plugins);
			// Each publishProgress call passes a single plugin, so only index 0 is read.
			final ZentaZaPlugin plugin = plugins[0];
			final ResolveInfo resolveInfo = plugin.getResolveInfo();
			final String packageName = plugin.getPackageName();

			final CheckBoxPreference pluginPref = new CheckBoxPreference(context);

			// Web-fallback plugins use their own label; the others take the label of their
			// resolved activity.
			if (plugin.isWebFallback) {
				pluginPref.setTitle(plugin.label);
			} else {
				String label = resolveInfo.loadLabel(packageManager)
						.toString();
				pluginPref.setTitle(label);
			}

			pluginPref.setKey(packageName);

			// Enabled and checked both copy the master option, so every plugin row shows the same
			// state as showPluginOnHomeScreen.
			pluginPref.setEnabled(showPluginOnHomeScreenPref.isChecked());
			addedPluginPreferences.add(pluginPref);
			pluginPref.setChecked(showPluginOnHomeScreenPref.isChecked());

			pluginsCategory.addPreference(pluginPref);

			pluginPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
					// A click here toggles the master instead. newValue is the inverse of this
					// box's state, the master's own listener must accept it, and then this box
					// copies the master. For example, with box and master both off, a click gives
					// newValue true, the master turns on, and the box turns on. Returning false
					// keeps the framework from storing this box's value itself.
					boolean newValue = !checkBoxPref.isChecked();
					if (showPluginOnHomeScreenPref.callChangeListener(newValue))
						showPluginOnHomeScreenPref.setChecked(newValue);
					pluginPref.setChecked(showPluginOnHomeScreenPref.isChecked());
					return false;
				}
			});
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pluginsCategory.setTitle(R.string.settings_plugins_header);
			// Restores the header title, and enables the master option only when at least one
			// plugin was loaded.
			showPluginOnHomeScreenPref.setEnabled(loadedPluginCount > 0);
			showPluginOnHomeScreenPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object o) {
					CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
					// The listener runs before the master's value changes, so isChecked still
					// holds the old state and its negation is the new one; unchecking a checked
					// master disables and unchecks every plugin row.
					for (CheckBoxPreference pref :addedPluginPreferences){
						pref.setEnabled(!checkBoxPref.isChecked());
						pref.setChecked(!checkBoxPref.isChecked());
					}

					return true;
				}
			});
			// Clears the fragment's reference once loading has finished.
			pluginLoader = null;
		}
	}

	/**
	 * OK opens the system device-admin request for kpAdminSettingHandler's component, with its own
	 * explanation text, and the result returns under REQUEST_CODE_ENABLE_ADMIN; Cancel unchecks
	 * the option.
	 */
	public void enableDeviceAdmin() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle(android.R.string.dialog_alert_title);
		ab.setMessage(R.string.device_admin_explanation_text);
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// One listener serves both buttons and tells them apart by which.
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						mDeviceAdminCheckBoxPref.setChecked(false);
						break;
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(
								DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
						intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
								kpAdminSettingHandler.getAdminComponent());
						intent.putExtra(
								DevicePolicyManager.EXTRA_ADD_EXPLANATION,
								getString(R.string.device_admin_info_text));
						startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
						break;
				}
			}
		};
		ab.setPositiveButton(android.R.string.ok, onClickListener);
		ab.setNegativeButton(android.R.string.cancel, onClickListener);
		Dialog dialog = ab.create();
		dialog.show();
	}

	/**
	 * The returned boolean decides whether the framework stores the new value; the subclasses
	 * above call super first and act only when it returned true.
	 */
	class PremiumPreferenceChangeListener implements
        Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object o) {
			// isTrial is true when premium is unlocked; when it is false, the in-app screen opens
			// and the change is rejected. Each attempt is tracked under the preference key, for
			// example /PremiumPreference/keepAlive, whatever the outcome.
			boolean isTrial = Utility.isPremiumUnlocked(getActivity().getApplicationContext());
			if (!isTrial) {
				showInAppActivity(preference);
			}
			try {
				Utility.trackPageView("/PremiumPreference/"+preference.getKey(),
						getActivity().getApplicationContext());
			} catch (Exception e) {
				Utility.logError("PremiumPreferenceChangeListener::onPreferenceChange", TAG, e);
			}
			return isTrial;
		}
	}

	private void initAdminSettingHandler()
	{
		// A click listener is used because it runs after the checkbox has toggled, so the handler
		// sees the new checked state.
		Preference deviceAdminPref = findPreference(PREFERENCE_ENABLE_DEVICE_ADMIN);
		if (deviceAdminPref != null)
			deviceAdminPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					handleBlockKPInstallSettingChnage();
					return true;
				}
			});
	}

	private void handleBlockKPInstallSettingChnage()
	{
		try {
			// Checked asks for device admin through the dialog in enableDeviceAdmin; unchecked, or
			// a null field, removes it through kpAdminSettingHandler. Exceptions are swallowed, so
			// a failure leaves the checkbox as it is.
			if (mDeviceAdminCheckBoxPref!=null && mDeviceAdminCheckBoxPref.isChecked()) {
				enableDeviceAdmin();
			} else {
				kpAdminSettingHandler.disableDeviceAdmin();
			}
		} catch (Exception e) {
		}
	}
}
