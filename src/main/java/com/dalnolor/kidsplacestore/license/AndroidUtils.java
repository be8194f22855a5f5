package com.dalnolor.kidsplacestore.license;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

final class AndroidUtils {

	/**
	 * Adds {@link Intent#FLAG_ACTIVITY_REORDER_TO_FRONT FLAG_ACTIVITY_REORDER_TO_FRONT} to the given {@link Intent}
	 * and launches it. Catches any {@link ActivityNotFoundException} or {@link SecurityException} that might occur
	 * when trying to launch the specified {@link Intent}, showing a toast and logging the error.
	 * 
	 * @param activity
	 *            {@link Activity} used to launch the {@link Intent} and show the toast.
	 * @param intent
	 *            the target {@link Intent} activity to launch
	 */
	public static void startActivitySafely(Activity activity, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Activity not found", Toast.LENGTH_SHORT).show();
			Log.e("Soc.io Mall Licensing API", "Unable to launch. intent=" + intent, e);
		} catch (SecurityException e) {
			Toast.makeText(activity, "Activity not found", Toast.LENGTH_SHORT).show();
			Log.e("Soc.io Mall Licensing API", "Launcher does not have the permission to launch " + intent
					+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
					+ "or use the exported attribute for this activity. "
					+ "intent=" + intent, e);
		}
	}
}
