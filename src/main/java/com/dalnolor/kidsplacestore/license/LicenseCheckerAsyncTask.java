/*
 * Runs the license check on a background thread through Licenser, then handles the outcome on the
 * UI thread. A valid result is recorded once as a true flag in SharedPreferences. An invalid
 * result shows the dialog from DialogFactory. The preference file and its key both use
 * preferenceName.
 */
package com.dalnolor.kidsplacestore.license;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public final class LicenseCheckerAsyncTask extends AsyncTask<Void, Void, LicenseResult> {

	private ProgressDialog progressDialog;
	private Activity activity;
	private String preferenceName;

	/**
	 * Writes true under a key equal to the file name; commit writes synchronously on the calling
	 * (UI) thread.
	 */
	private void markLicensed() {
		SharedPreferences sharedPref = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(preferenceName, true);
		editor.commit();
	}

	@Override
	protected LicenseResult doInBackground(Void... arg0) {
		// Pre-created so an exception from checkLicense can be attached to it; if checkLicense
		// returns null instead, that null reaches onPostExecute.
		LicenseResult result = new LicenseResult();
		try {
			result = Licenser.getInstance().checkLicense(activity);
		} catch (Exception e) {
			result.exception = e;
		}
		return result; // this will be later handled in the onPostExecute
		// method
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(LicenseResult result) {
		try {
			// The dialog is dismissed before any branch, and dismiss failures are ignored so the
			// result is still handled.
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
			// A null result, such as when the provider returns no rows, shows nothing at all.
			if (result == null)
				return;
			if (result.isValid()) {
				// Checking first avoids rewriting the preference on every successful check.
				if (!isMarkedLicensed())
					markLicensed();
				return; // we have the green light
			} else {
				DialogFactory.createLicenseDialog(activity, result).show();
			}
		} catch (Exception e) {
		}
	}

	private boolean isMarkedLicensed() {
		SharedPreferences sharedPref = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		boolean isLicensed = sharedPref.getBoolean(preferenceName, false);
		return isLicensed;
	}
}
