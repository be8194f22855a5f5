/*
 * Builds the modal AlertDialog shown when a license check fails. The reason code of a
 * LicenseResult picks the default text and the buttons. Every button first finishes the activity.
 * Some buttons then launch a follow-up intent through AndroidUtils.startActivitySafely. The dialog
 * is returned unshown, and the caller must call show().
 */
package com.dalnolor.kidsplacestore.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

public final class DialogFactory {

	/**
	 * This method returns a licensing dialog for a given LicenseResult.
	 */
	public static AlertDialog createLicenseDialog(final Activity activity, LicenseResult licenseResult) {
		// obtain the message to show
		String message = licenseResult.getMessage();
		// initialize the license dialog
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		// consume all key events, including the hardware back key
		alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Returning true consumes every key, including back, so only a dialog button can close
			// the dialog.
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		// which kind of license error did we receive to get reason and code?
		// let's show the user in the dialog the reason why he/she cannot use
		// this app
		switch (licenseResult.getReasonCode()) {
		// getReasonCode matches the reason string ignoring case; a null or unrecognised reason
		// becomes UNKNOWN and lands in default, and so does LICENSE_OK.
		case NO_ZENTAZA_STORE:
			// A message supplied by the result wins; the built-in text is used only when the
			// result's message is null.
			if (message == null)
				message = "Kids Place Store is required for application authentication.\nPlease Click download button to install the Kids Place Store Application.";
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton("Download", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// finish only schedules teardown, so the activity can still serve as the
					// context that launches the intent and shows any failure toast.
					activity.finish();
					 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/download/store"));
					 AndroidUtils.startActivitySafely(activity, i);

				}
			});
			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			break;
		// The NO_INTERNET case pairs its text with a Connect button.
		case NO_INTERNET:
			if (message == null)
				message = "No Internet connection found.\nPlease connect to internet.";
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
					// Opens the system wireless settings screen so the user can connect before
					// starting the app again.
					Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					AndroidUtils.startActivitySafely(activity, i);
				}
			});
			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			break;
		case ERROR_USER:
			if (message == null)
				message = "You need to be logged in to Kids Place Store to use this application. Please login.";
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton("Login", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any exception other than the two caught inside startActivitySafely is
					// swallowed here, so a failed launch leaves only the finished activity.
					try {
						activity.finish();
						Intent i;
						// A custom action string, so it resolves only if an installed app declares
						// an activity that handles it.
						i = new Intent("com.dalnolor.kidsplacestore.license.login");
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AndroidUtils.startActivitySafely(activity, i);
					} catch (Exception e) {

					}
				}
			});
			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			break;
		// This case and default both offer only Close, because there is no action the user can
		// take from the dialog.
		case LICENSE_NOT_OK:
			if (message == null)
				message = "You do not have a valid license to use this app. "
						+ "Please contact app developer and/or contact support@store.example for more information!";

			alertBuilder.setMessage(message);
			alertBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			break;
		// An expired license offers Login, the same login intent as ERROR_USER, so the user can
		// extend the subscription.
		case LICENSE_NOT_OK_EXPIRED:
			if (message == null)
				message = "Your license has expired. Please login to Kids Place Store and extend your subscription";
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton("Login", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						activity.finish();
						Intent i;
						i = new Intent("com.dalnolor.kidsplacestore.license.login");
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AndroidUtils.startActivitySafely(activity, i);
					} catch (Exception e) {

					}
				}
			});
			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			break;
		// Also reached for LICENSE_OK and UNKNOWN, so a result that is invalid but carries an OK
		// reason still shows the generic refusal.
		default:
			// if none of the above applies, then it's clear that something is
			// wrong, or the error is unknown
			// we can try to show a default error
			if (message == null)
				message = "You do not have a valid license to use this app. "
						+ "Please contact app developer and/or contact support@store.example for more information!";

			alertBuilder.setMessage(message);
			alertBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			break;
		}
		// The dialog is only created, not shown; LicenseCheckerAsyncTask calls show() on it.
		return alertBuilder.create();
	}
}
