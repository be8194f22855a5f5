/*
 * Warning check that passes when the server lists at least one admin device for the account.
 * Verification runs on a background AsyncTask: isSatisfied blocks on its result, while checkAsync
 * hands the result to a CheckCallback. The answer is stored through Utility, and a stored true
 * skips the network. The static verifiedCache marks that the server already answered; resolve
 * clears that mark so the next check asks again.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import callbacks.CheckCallback;

import com.dalnolor.zentaza.ObservableVariable;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.AccountSetupActivity;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import app.insets.WebHelper;

public class AdminDeviceWarningCheck extends WarningCheckBase {
    private static final String TAG = "c";
    /**
     * Static, so every instance in the process shares them. accountCache holds the email the last
     * query ran for. verifiedCache holds the last server answer and is null until one arrives.
     */
    public static ObservableVariable<String> accountCache = new ObservableVariable<>();
    public static ObservableVariable<Boolean> verifiedCache = new ObservableVariable<>();
    Activity activity;

    public AdminDeviceWarningCheck(Activity activity) {
        this.activity = activity;
    }


    /**
     * Static package-private bridge the inner task calls to reach the private checkVerified.
     */
    static boolean runVerificationCheck(AdminDeviceWarningCheck adminDeviceWarningCheck) {
        return adminDeviceWarningCheck.checkVerified();
    }

    // Treated as verified unless the server answer says otherwise
    private boolean checkVerified() {
        boolean isVerified = true;
        try {
            if (Utility.isAdminDeviceVerified(activity.getApplicationContext())) {
                return true;
            }

            // Once the server has answered in this process, the stored flag is returned instead of
            // asking again.
            if (verifiedCache.getValue() != null) {
                return Utility.isAdminDeviceVerified(activity.getApplicationContext());
            }

            String account = Utility.getUserEmail(activity.getApplicationContext());
            accountCache.setValue(account);
            WebHelper webHelper = new WebHelper(activity.getApplicationContext());
            String response = webHelper.getAdminDeviceList();
            if (response != null) {
                try {
                    JSONObject resultJson = new JSONObject(response);
                    // E.g. {"result":"success","data":{"devices":[{}]}} gives true; an empty
                    // devices array or any other result gives false. A null response, or a parse
                    // failure before the assignment, leaves the default true and stores nothing.
                    if (!resultJson.isNull("result") && "success".equals(resultJson.getString("result"))) {
                        isVerified = resultJson.getJSONObject("data").getJSONArray("devices").length() > 0;
                    } else {
                        isVerified = false;
                    }

                    Utility.setAdminDeviceVerified(activity.getApplicationContext(), isVerified);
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
            // Blocks the calling thread until doInBackground finishes. The task has no callback,
            // so onPostExecute does nothing here. An interrupted or failed task counts as not
            // satisfied.
            return new CheckAdminTask(null).execute().get();
        } catch (ExecutionException e) {
            Utility.logError("CheckAdminTask", TAG, e);
        } catch (InterruptedException e) {
            Utility.logError("CheckAdminTask", TAG, e);
        }
        return false;
    }

    @Override
    public void resolve(Activity activity) {
        try {
            String userName = Utility.getUserEmail(activity);
            if (!userName.equals("")) {
                // Clearing the cache forces the next check to query the server, so a device added
                // in the meantime is seen.
                AdminDeviceWarningCheck.verifiedCache.setValue(null);
                showRemoteControlDialog();
            } else {
                // With no stored email there is no account, so account setup opens instead of the
                // dialog.
                activity.startActivity(new Intent(activity, AccountSetupActivity.class));
            }
        } catch (Exception e) {
            Utility.logError("resolve", TAG, e);
        }

    }

    @Override
    public void checkAsync(CheckCallback callback) {
        // Returns at once; the result reaches the callback on the main thread in onPostExecute.
        new CheckAdminTask(callback).execute();
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.ADMIN_DEVICE_CHECK;
    }

    /**
     * Uses the activity given to the constructor, not the one passed to resolve. The positive
     * button shares a text through the system chooser; failures there are ignored, and the dialog
     * closes either way.
     */
    protected void showRemoteControlDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(R.drawable.ic_launcher_home);
        adb.setMessage(R.string.remote_desc).setTitle(R.string.home_title);

        adb.setCancelable(false).setPositiveButton(R.string.share_links, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_kp_kprc_parent));
                    sendIntent.setType("text/plain");
                    Intent chooser = Intent.createChooser(sendIntent, null);
                    activity.startActivity(chooser);
                    Utility.logEvent("KPLinksSharedAdmin");
                } catch (Exception ignored) {
                }
                dialog.cancel();
            }
        }).setNegativeButton(R.string.cancelBtn, null);

        AlertDialog alert = adb.create();
        alert.show();
    }

    private class CheckAdminTask extends AsyncTask<Void, Void, Boolean> {
        CheckCallback callback;

        CheckAdminTask(CheckCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return AdminDeviceWarningCheck.runVerificationCheck(AdminDeviceWarningCheck.this);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (callback != null)
                callback.onCheckResult(AdminDeviceWarningCheck.this, aBoolean);
        }
    }
}
