/*
 * Asks the server whether the stored email is verified and, when resolving, sends a verification
 * email and shows a dialog. The query runs in a CheckEmailTask; reportResult delivers its result
 * to a WarningProcessor from onPostExecute on the main thread, while isPermissionGranted waits for
 * the same task to finish. A separate task sends the email with no result read back.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.dalnolor.zentaza.CommunicationManager;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.AccountSetupActivity;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class EmailVerificationCheck extends SimpleWarningCheck {
    private static final String TAG = "EmailVerificationCheck";
    Activity activity;

    public EmailVerificationCheck(Activity activity) {
        this.activity = activity;
    }

    private boolean isVerified() {
        boolean isVerified = false;

        // A null response leaves the result false, so a network failure counts as unverified.
        String json = CommunicationManager.sendEmailVerificationRequest("checkVerification", activity.getApplicationContext());

        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                JSONObject result = jsonObj.getJSONObject("result");
                // Expects a body like {"result":{"is_verified":1}}; 1 gives true, any other number
                // gives false, and a missing key or bad JSON is logged and gives false.
                isVerified = result.getInt("is_verified") == 1;
            } catch (Exception e) {
                Utility.logError("isVerified", TAG, e);
            }
        }

        return isVerified;
    }

    protected void showVerificationDialog() {
        AlertDialog.Builder alert_Dialog_Builder = new AlertDialog.Builder(activity);
        alert_Dialog_Builder.setIcon(R.drawable.ic_launcher_home);
        alert_Dialog_Builder.setMessage(R.string.email_verification_desc).setTitle(R.string.home_title);
        // The dialog cannot be dismissed by back press; OK closes it and the other button sends
        // the email again.
        alert_Dialog_Builder
                .setCancelable(false)
                .setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.resend_email, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final SendVerificationEmail sve = new EmailVerificationCheck.SendVerificationEmail();

                        sve.execute();
                    }
                });
        AlertDialog alert_Dlalog = alert_Dialog_Builder.create();
        alert_Dlalog.show();

    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.EMAIL_VERIFICATION;
    }

    @Override
    public boolean isPermissionGranted() {
        boolean verified = false;

        try {
            // get() blocks the calling thread until the background query finishes; interruption or
            // a task failure leaves the result false.
            verified = new CheckEmailTask(null).execute().get();
        } catch (ExecutionException e) {
            Utility.logError(TAG, TAG, e);
        } catch (InterruptedException e) {
            Utility.logError(TAG, TAG, e);
        }
        return verified;
    }

    @Override
    public void reportResult(WarningProcessor processor) {
        // Replaces the synchronous default so the network call runs off the calling thread; the
        // processor is called later from onPostExecute.
        final CheckEmailTask cet = new CheckEmailTask(processor);
        cet.execute();
    }

    @Override
    public void resolve(Activity activity) {
        try {
            // With a stored email the send runs on the thread pool while the dialog shows; without
            // one the user goes to account setup instead.
            if (!Utility.getUserEmail(activity).equals("")) {
                final SendVerificationEmail sve = new EmailVerificationCheck.SendVerificationEmail();
                sve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                showVerificationDialog();
            } else {
                Intent losIntent = new Intent(activity, AccountSetupActivity.class);
                activity.startActivity(losIntent);
            }
        } catch (Exception e) {
            // Any failure is only logged, so resolving may do nothing visible.
            Utility.logError("resolve", TAG, e);
        }
    }

    private class SendVerificationEmail extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The server response is ignored; the dialog is the only feedback.
            CommunicationManager.sendEmailVerificationRequest(
                    "sendVerificationEmail", activity.getApplicationContext());
            return null;
        }
    }

    private class CheckEmailTask extends AsyncTask<Void, Void, Boolean> {
        @Nullable
        WarningProcessor processor;

        CheckEmailTask(@Nullable WarningProcessor processor) {
            this.processor = processor;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return isVerified();
        }

        @Override
        protected void onPostExecute(Boolean isVerified) {
            super.onPostExecute(isVerified);
            // A null processor, as used by isPermissionGranted, means the result is read through
            // get() only.
            if (processor != null) {
                processor.onResult(EmailVerificationCheck.this, isVerified);
            }
        }
    }
}
