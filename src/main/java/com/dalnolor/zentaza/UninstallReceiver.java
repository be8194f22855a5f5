/*
 * Broadcast receiver that deletes a removed package's rows through DBAdapter and then asks the
 * KidsLauncher application to refresh. Broadcasts that replace a package are ignored.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UninstallReceiver extends BroadcastReceiver {

	private DBAdapter dbAdapter;

	/**
	 * Opens a new adapter when none is held and deletes rows by package. The adapter is closed and
	 * cleared in finally, so the next broadcast opens a fresh one. Always returns -1.
	 */
	private long removeApp(String pkgName, Context context) {

		try {

			if (dbAdapter == null)
				dbAdapter = new DBAdapter(context);

			dbAdapter.open();

			boolean delRet = dbAdapter.deleteByPackage(pkgName);
			Utility.logVerbose("Delete Ret Value::" + delRet, TAG);

		}  catch (Exception e) {
			Utility.logError("RemoveAppTask:doInBackground:", TAG, e);
		} finally {


			if (dbAdapter != null)
				try {
					dbAdapter.close();
					dbAdapter = null;
				} catch (Exception e) {
					Utility.logError("finally::dbAdapter", TAG, e);
				}

		}


		return -1;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			intent.getAction();
			// EXTRA_REPLACING is set when a package is being updated rather than removed, so its
			// stored rows are kept.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				return;
			Uri data = intent.getData();
			// The scheme-specific part of the data URI is used as the package name.
			String pkgName = data.getSchemeSpecificPart();
			removeApp(pkgName, context);
			((KidsLauncher) context.getApplicationContext()).refresh();
			Utility.logVerbose("package uninstallled: " + pkgName, TAG);
		} catch (Exception e) {
			Utility.logError("onReceive", TAG, e);
		}
	}

	private static final String TAG = "UninstallReceiver";
}
