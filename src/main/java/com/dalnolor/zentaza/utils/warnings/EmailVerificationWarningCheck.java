/*
 * Warning check that passes when the account email is verified on the server. checkVerified runs
 * inside VerificationCheckTask: isSatisfied blocks on that task, while checkAsync reports through
 * a CheckCallback. A stored verified flag skips the request, and the static verifiedCache records
 * that the server already answered. resolve clears that record, asks the server to resend the
 * verification email and shows a dialog, or opens account setup when no email is stored.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import callbacks.CheckCallback;

import com.dalnolor.zentaza.CommunicationManager;
import com.dalnolor.zentaza.ObservableVariable;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.AccountSetupActivity;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class EmailVerificationWarningCheck extends WarningCheckBase {
    private static final String TAG = "g";
    /**
     * Shared by all instances. emailCache keeps the email last checked; verifiedCache keeps the
     * last server answer, or null when a fresh query is due.
     */
    public static ObservableVariable<String> emailCache = new ObservableVariable<>();
    public static ObservableVariable<Boolean> verifiedCache = new ObservableVariable<>();
    Activity activity;

    public EmailVerificationWarningCheck(Activity activity) {
        this.activity = activity;
    }


    static boolean runVerificationCheck(EmailVerificationWarningCheck emailVerificationWarningCheck) {
        return emailVerificationWarningCheck.checkVerified();
    }

    // Treated as verified unless the server answer says otherwise
    private boolean checkVerified() {
        boolean isVerified = true;
        try {
            if (Utility.isUserEmailVerified(activity.getApplicationContext())) {
                return true;
            }

            // A previous answer in this process means the stored flag is returned without a new
            // request.
            if (verifiedCache.getValue() != null) {
                return Utility.isUserEmailVerified(activity.getApplicationContext());
            }

            String email = Utility.getUserEmail(activity.getApplicationContext());
            emailCache.setValue(email);
            String response = CommunicationManager.sendEmailVerificationRequest("checkVerification", activity.getApplicationContext());
            if (response != null) {
                try {
                    JSONObject jsonobj = new JSONObject(response);
                    // E.g. {"result":{"is_verified":1}} gives true and 0 gives false. A missing
                    // key throws, is logged, and leaves the default true unstored.
                    isVerified = jsonobj.getJSONObject("result").getInt("is_verified") == 1;
                    Utility.setIsEmailVerified(activity.getApplicationContext(), isVerified);
                    verifiedCache.setValue(isVerified);
                } catch (Exception e) {
                    Utility.logError("isVerified", TAG, e);
                }
            }
        } catch (Exception e) {

        }
        return isVerified;
    }

    @Override
    public boolean isSatisfied() {
        try {
            // Blocks until the background check returns; an interrupted or failed task counts as
            // unverified.
            return new VerificationCheckTask(null).execute().get();
        } catch (ExecutionException e) {
            Utility.logError("EmailVerificationCheck", TAG, e);
        } catch (InterruptedException e) {
            Utility.logError("EmailVerificationCheck", TAG, e);
        }
        return false;
    }

    @Override
    public void resolve(Activity activity) {
        try {
            String userName = Utility.getUserEmail(activity);
            if (!userName.equals("")) {
                // Clearing the cache makes the next check ask the server again, so a verification
                // done after this point is picked up.
                verifiedCache.setValue(null);
                // Runs on the thread pool so the resend starts at once instead of queuing behind
                // other AsyncTasks on the default serial executor.
                new ResendEmailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                showVerificationDialog();
            } else {
                activity.startActivity(new Intent(activity, AccountSetupActivity.class));
            }
        } catch (Exception e) {
            Utility.logError("resolve", TAG, e);
        }

    }

    @Override
    public void checkAsync(CheckCallback callback) {
        new VerificationCheckTask(callback).execute();
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.EMAIL_VERIFICATION;
    }

    protected void showVerificationDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(R.drawable.ic_launcher_home);
        adb.setMessage(R.string.email_verification_desc).setTitle(R.string.home_title);

        // OK only closes the dialog. The resend button sends the request again through the serial
        // executor and ignores its response.
        adb.setCancelable(false).setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).
                setNegativeButton(R.string.resend_email, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new ResendEmailTask().execute();
                    }
                });
        AlertDialog alert = adb.create();
        alert.show();
    }

    private class VerificationCheckTask extends AsyncTask<Void, Void, Boolean> {
        CheckCallback callback;

        VerificationCheckTask(CheckCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return EmailVerificationWarningCheck.runVerificationCheck(EmailVerificationWarningCheck.this);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The callback is optional: isSatisfied passes null and reads the result through get
            // instead.
            if (callback != null)
                callback.onCheckResult(EmailVerificationWarningCheck.this, aBoolean);
        }
    }

    private class ResendEmailTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The server response is discarded; only sending the request matters.
            CommunicationManager.sendEmailVerificationRequest("sendVerificationEmail",activity.getApplicationContext());
            return null;
        }
    }
}
