/*
 * Starts the in-app purchase flow as soon as it is created and reacts to the result. onCreate
 * takes an optional SKU from the intent and launches PurchaseLicenseActivity for result with
 * request code 2012. An OK result runs handlePurchaseSuccess, which marks the app licensed and
 * starts an UpdateKPSubscriptionTask chosen by SKU type. That task's ErrorHandler leads to
 * onLicenseServerResult, which either finishes or offers a retry. Any other result leads to a
 * failure dialog offering an email report or a new attempt. PurchaseLog collects the steps of each
 * attempt, and KPPurchasesEventsManager stores them at each outcome.
 */
package com.dalnolor.zentaza.inapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.ErrorHandler;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.SendPinTask;
import com.dalnolor.zentaza.UpdateKPSubscriptionTask;
import com.dalnolor.zentaza.Utility;

import java.util.Date;

public class LicenseStatusActivity extends AppCompatActivity {

	private TextView statusView;
	private Button purchaseButton;
	private Button applyLicenseButton;
	/**
	 * Default product, replaced in onCreate only when the intent carries a non-null
	 * BUNDLE_SKU_KEY; it is forwarded to PurchaseLicenseActivity and selects the server task after
	 * success.
	 */
	private String sku = "com.dalnolor.zentaza.premium.f";

	/**
	 * Runs on any non-OK purchase result; when Utility reports the license as already purchased,
	 * the status text says so, and the failure dialog is shown in every case.
	 */
	private void showPurchaseFailure() {

		Toast.makeText(getApplicationContext(), R.string.purchase_failed,
				Toast.LENGTH_LONG).show();
		purchaseButton.setText(R.string.purchase_failed);
		if (Utility.isLicensePurchased(LicenseStatusActivity.this, false)) {

			if (statusView != null) {
				statusView.setVisibility(View.VISIBLE);
				statusView.setText(R.string.already_purchased);
			}
		}
		showApplyLicenseFailureDialog();
	}

	/**
	 * Uses two separate try blocks, so an exception while updating local state and views does not
	 * stop the server update, and vice versa; each failure is only reported.
	 */
	private void handlePurchaseSuccess() {
		try {
			Utility.setLicensedVersion(getApplicationContext(), true);
			Toast.makeText(getApplicationContext(), R.string.purchase_success,
					Toast.LENGTH_LONG).show();
			if (purchaseButton != null) {
				purchaseButton.setVisibility(View.INVISIBLE);
			}
			if (statusView != null) {
				statusView.setVisibility(View.VISIBLE);
				statusView.setText(R.string.purchase_success);
			}

			new SendPinTask(getApplicationContext(), false, true).execute(null,
					null, null);

		} catch (Exception e) {
			Utility.reportException("dealWithSuccessfulPurchase",
					"LicenseStatusActivity", e, true);
		}
		try {
			// Routes the subscription task's outcome to onLicenseServerResult, which decides
			// between finishing and the retry dialog.
			ErrorHandler errorHandler = (exception, messageID) ->
					onLicenseServerResult(exception,
							messageID);

			Utility.logEvent("In App Success");
			Utility.trackEvent("purchase", "In-App Premium Purchased");
			Utility.logVerbose("In App Success", "LicenseStatusActivity");

			// The first matching SkuMatcher check wins, so the order matters if a SKU satisfies
			// more than one check; each branch sends a different SKU from Utility to the server.
			if (SkuMatcher.isPremiumProduct(sku)) {
				new UpdateKPSubscriptionTask(this.getApplicationContext(),
						Utility.getZentazaLifetimeInAppSku(this.getApplicationContext()),
						errorHandler).execute(null, null,
						null);
				Utility.trackPurchase("usd", "4.99");
			} else if (SkuMatcher.isSuiteProduct(sku)) {
				new UpdateKPSubscriptionTask(this.getApplicationContext(),
						Utility.getLifetimeSubSku(this.getApplicationContext()),
						errorHandler).execute(null, null,
						null);
				Utility.trackPurchase("usd", "4.99");
			} else if (SkuMatcher.isMonthlySubscription(sku)) {
				Utility.trackPurchase("usd", "0.99");
				Utility.trackPurchase("usd", "0.99");
				new UpdateKPSubscriptionTask(this.getApplicationContext(),
						Utility.getMonthlySubscriptionSku(this.getApplicationContext()),
						errorHandler).execute(null, null,
						null);
			} else if (SkuMatcher.isYearlySubscription(sku)) {
				Utility.trackPurchase("usd", "4.99");
				Utility.trackPurchase("usd", "0.99");
				new UpdateKPSubscriptionTask(this.getApplicationContext(),
						Utility.getYearlySubscriptionSku(this.getApplicationContext()),
						errorHandler).execute(null, null,
						null);
			} else if (SkuMatcher.isSuiteMonthly(sku)) {
				Utility.trackPurchase("usd", "4.99");
				Utility.trackPurchase("usd", "0.99");
				new UpdateKPSubscriptionTask(this.getApplicationContext(),
						Utility.getMonthlySubSku(this.getApplicationContext()),
						errorHandler).execute(null, null,
						null);
			} else if (SkuMatcher.isSuiteYearly(sku)) {
				Utility.trackPurchase("usd", "4.99");
				Utility.trackPurchase("usd", "0.99");
				new UpdateKPSubscriptionTask(this.getApplicationContext(),
						Utility.getYearlySubSku(this.getApplicationContext()),
						errorHandler).execute(null, null,
						null);
			} else {
				// Caught just below and reported, so for an unrecognised SKU no server task runs
				// and no result callback arrives.
				throw new IllegalStateException("Unexpected sku " + sku);
			}
		} catch (Exception e) {
			Utility.reportException("dealWithSuccessfulPurchase",
					"LicenseStatusActivity", e, true);
		}

	}

	/**
	 * Retry reruns the whole success path, including setLicensedVersion and SendPinTask, not the
	 * store purchase itself.
	 */
	private void retryPurchase(DialogInterface dialog, int arg1) {
		this.handlePurchaseSuccess();
	}

	/**
	 * Returns RESULT_OK to the caller just as the success path does, so the result code alone does
	 * not reveal that the server was not updated.
	 */
	private void finishWithLicenseError(DialogInterface dialog, int arg1) {
		setResult(Activity.RESULT_OK);
		this.finish();
	}

	private void showLicenseErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton(R.string.retry, (dialog, which)
		-> retryPurchase(dialog, which));
		builder.setMessage(R.string.license_error);
		builder.setPositiveButton(android.R.string.ok, (dialog, which)
		-> finishWithLicenseError(dialog, which));
		builder.create().show();
	}

	/**
	 * A null exception means the server accepted the license. The success path stores the events
	 * before PurchaseLog.reset, so the stored record still holds the success entry. On failure,
	 * the dialog is posted through runOnUiThread, which runs it at once if already on the UI
	 * thread.
	 */
	private void onLicenseServerResult(Exception e, String message) {
		Utility.logVerbose("Failed to communicate license " + message,
				"LicenseStatusActivity");

		if (e == null) {
			PurchaseLog.log(PurchaseLog.purchaseSuccessCommunicated,
					new Date().toString());
			KPPurchasesEventsManager.getInstance().store();
			PurchaseLog.reset();
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			PurchaseLog.log(PurchaseLog.purchaseSuccessCommunicationFailed,
					new Date().toString());
			KPPurchasesEventsManager.getInstance().store();
			Utility.trackEventWithParams("InAppFailureMeta", PurchaseLog.eventParams);

			runOnUiThread(() -> showLicenseErrorDialog());
		}
	}

	/**
	 * Report Error opens the email chooser, and OK starts a new purchase attempt; both then cancel
	 * the dialog, which triggers onDismiss, so every way of closing it finishes this activity.
	 */
	private void showApplyLicenseFailureDialog() {
		try {
			new AlertDialog.Builder(this)
					.setTitle(R.string.purchase_failed)
					.setMessage(R.string.inapp_error_message)

					.setPositiveButton(R.string.reportError,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sendPurchaseFailureReport();
									dialog.cancel();
								}
							})
					.setNegativeButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									LicenseStatusActivity.this.onPurchaseItemClick(null);
									dialog.cancel();
								}
							})
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						public void onDismiss(DialogInterface dialog) {
							try {

								LicenseStatusActivity.this.finish();

							} catch (Exception e) {

							}
						}
					})
					.show();
		} catch (Exception e) {
			Utility.logError("showApplyLicenseFailureMessage",
					"LicenseStatusActivity", e);
		}
	}

	/**
	 * Sends the active voucher name with a null ErrorHandler, so no result is reported back here;
	 * a missing voucher only shows a toast, and exceptions are dropped.
	 */
	public void applyLicenseToServer(View view) {
		try {
			String license = Utility.getActiveVoucherName(this);
			if (license != null) {
				new UpdateKPSubscriptionTask(this.getApplicationContext(),
						license, null).execute(null, null, null);

			} else {
				Toast.makeText(getApplicationContext(),
						R.string.license_error_message, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds a plain-text body from the SDK level and device fields, one per line, and lets the
	 * user pick an email app.
	 */
	protected void sendPurchaseFailureReport() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");

		// Set recipient

		email.putExtra(Intent.EXTRA_EMAIL, new String[]{Utility.supportEmail});
		String report;

		// Set subject
		email.putExtra(Intent.EXTRA_SUBJECT, "Kids Place Inapp Purchase Failure");

		// Get current Android version number
		report = "Kids Place Inapp Purchase Failure" + "::" + "Report";
		report = report + System.getProperty("line.separator")
				+ "Android Version::" + Build.VERSION.SDK_INT;
		report = report + System.getProperty("line.separator")
				+ "Device Details::" + Build.DEVICE + "::" + Build.MODEL
				+ "::" + Build.PRODUCT + "::" + Build.MANUFACTURER;
		report = report + System.getProperty("line.separator");

		// Set body text
		email.putExtra(Intent.EXTRA_TEXT, report);

		// Start email activity
		try {
			startActivity(Intent.createChooser(email, this.getResources()
					.getString(R.string.email_chooserTitle)));
		} catch (ActivityNotFoundException ex) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(getApplicationContext(), R.string.noEmailClient,
					0).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Must match the request code used in onPurchaseItemClick; results for other codes are
		// ignored.
		if (2012 == requestCode) {
			// PurchaseLicenseActivity sets RESULT_CANCELED up front, so unless it later sets OK,
			// back presses and setup failures land in the failure branch.
			if (Activity.RESULT_OK == resultCode) {
				PurchaseLog.log(PurchaseLog.purchaseSuccess,
						new Date().toString());
				handlePurchaseSuccess();
			} else {
				Utility.trackEventWithParams("InAppFailureMeta", PurchaseLog.eventParams);
				PurchaseLog.log(PurchaseLog.purchaseFailed,
						new Date().toString());
				KPPurchasesEventsManager.getInstance().store();
				showPurchaseFailure();
				Utility.logEvent("In App Failure");
				Utility.logVerbose("In App Failture", "LicenseStatusActivity");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.licence_status);
		statusView = (TextView) findViewById(R.id.txtView_purchaseStatus);
		purchaseButton = (Button) findViewById(R.id.purchase_button);
		applyLicenseButton = (Button) findViewById(R.id.btn_applyLicenseToServer);

		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.getString("BUNDLE_SKU_KEY") != null) {
					sku = extras.getString("BUNDLE_SKU_KEY");
				}
			}
		} catch (Exception ignored) {
			Utility.logVerbose("error getting sku", "LicenseStatusActivity");
		}
		// The purchase flow is launched right away instead of waiting for a button press.
		this.onPurchaseItemClick(null);
	}

	/**
	 * The view argument is unused; null is passed from code. The launched activity returns its
	 * result later, so the reset and log entries below are recorded before any result arrives.
	 * Reset clears the entries of an earlier attempt, and exceptions are dropped.
	 */
	public void onPurchaseItemClick(View view) {
		try {

			Intent purchaseIntent = new Intent(this,
					PurchaseLicenseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("BUNDLE_SKU_KEY", sku);
			purchaseIntent.putExtras(bundle);

			startActivityForResult(purchaseIntent,
					2012);

			Utility.logEvent("In App Clicked");
			Utility.trackEvent("begin_checkout", "Premium Purchase Clicked");

			PurchaseLog.reset();
			PurchaseLog.log(PurchaseLog.userEmailKey,
					Utility.getUserEmail(this));

			PurchaseLog.log(PurchaseLog.purchaseStarted,
					new Date().toString());
		} catch (Exception ignored) {

		}
	}

	@SuppressWarnings("UnusedParameters")
	public void onPurchaseLicenseAPKClick(View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logged on every resume, including the return from the purchase screen.
		Utility.logEvent("License Status Page");
	}

}
