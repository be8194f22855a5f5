/*
 * Runs in the background to switch Wi-Fi to match an app's Wi-Fi permission. The app is given
 * directly or looked up by package name in the launcher database. Saved Wi-Fi state and
 * connectivity checks go through Utility. A static flag records that a live connection was cut
 * when Wi-Fi was turned off.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.zentaza.model.KidsApplication;

public class HandleAppWifiSettingTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String packageName;
	private KidsApplication application;
	/**
	 * Static, so it is shared by every task. This class only ever sets it to true, and only a
	 * caller of setWifiSettingChanged can clear it.
	 */
	private static boolean wifiSettingChanged;

	public HandleAppWifiSettingTask(final Context context,
			final KidsApplication application) {
		this.context = context;
		this.application = application;
	}

	public HandleAppWifiSettingTask(final Context context,
			final String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	public static boolean isWifiSettingChanged() {
		return wifiSettingChanged;
	}

	public static void setWifiSettingChanged(final boolean changed) {
		wifiSettingChanged = changed;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		try {
			// isNetworkConnected is checked before Wi-Fi is switched off, so the flag reflects the state
			// before this change.
			if ((application != null) && (!application.isWifiEnabled())) {
				if (Utility.isNetworkConnected(context)) {
					setWifiSettingChanged(true);
				}
				Utility.setWifiEnabled(context, false);
			} else {
				// Package-name path, taken only while Wi-Fi control is on. An app that disallows
				// Wi-Fi turns Wi-Fi off. Otherwise the Wi-Fi state is saved once, and Wi-Fi is
				// switched back on only for this app's own package when internet is allowed.
				if (Utility.isWifiControlEnabled(context)) {
					if ((application == null) && (packageName != null)) {
						application = KidsApplication.getByPackageName(packageName, GlobalDataHolder
								.getInstance(context).getLauncher().getDatabase());
						if ((application != null) && (!application.isWifiEnabled())) {
							if (Utility.isNetworkConnected(context)) {
								setWifiSettingChanged(true);
							}
							Utility.setWifiEnabled(context, false);
						} else {
							// The state is saved only if none is stored yet, so later tasks do not
							// overwrite the first saved state.
							if (!Utility.isWifiStateSaved(context)) {
								Utility.getInstance();
								Utility.saveWifiState(context);
							}
							// packageName is non-null here because of the check that guards this
							// branch.
							if (packageName.equals(context.getPackageName())) {
								if (Utility.isWifiControlEnabled(context)) {
									if (Utility.isInternetAllowed(context)) {
										Utility.setWifiEnabled(context, true);
									}
								}
							}
						}
					}
				}

			}
			return null;
		} catch (Exception e) {
			Utility.logError(
					"HandleAppWifiSettingTask:doInBackground:",
					"HandleAppWifiSettingTask", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(final Void result) {
	}

	@Override
	protected void onCancelled() {
	}
}
