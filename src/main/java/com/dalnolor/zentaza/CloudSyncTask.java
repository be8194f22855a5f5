/*
 * Sends the stored PIN, user email and marketing opt-in choice to the backend through
 * CommunicationManager.sendPin on a background thread. The send happens only when a non-empty
 * email exists and either that email is not yet marked as saved or a resend was forced. A
 * successful send sets the lock-on-restart flag when the task was built with updateOnSuccess.
 * Exceptions are logged and never reach the caller, and the post-execute and cancel callbacks do
 * nothing.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;


public class CloudSyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    /**
     * When true, a successful send also turns on lock-on-restart.
     */
    private boolean updateOnSuccess = false;
    /**
     * Skips the saved-email check but still needs a non-empty email.
     */
    private boolean forceSend = false;

    public CloudSyncTask(Context context) {
        this.context = context;
    }

    public CloudSyncTask(Context context, boolean updateOnSuccess) {
        this.context = context;
        this.updateOnSuccess = updateOnSuccess;
    }

    public CloudSyncTask(Context context, boolean updateOnSuccess, boolean forceSend){
        this.context = context;
        this.updateOnSuccess = updateOnSuccess;
        this.forceSend = forceSend;
    }


    @Override
    protected Void doInBackground(Void... params) {

        try {
            // For example, with a saved email and forceSend false, nothing is sent.
            if ((!Utility.isUserEmailSaved(context) && !"".equals(Utility.getUserEmail(context))) || (forceSend && !"".equals(Utility.getUserEmail(context)))) {
                Utility.logVerbose("SendPinActivityTask::doInBackground", "SendPinActivityTask");
                try {
                    boolean result = CommunicationManager.sendPin(context,Utility.getPin(context), Utility.getUserEmail(context), Utility.getMarketingOptIn(context));

                    // A false result leaves the lock-on-restart flag unchanged.
                    if (result) {
                        if (updateOnSuccess)
                            Utility.setLockOnRestart(context, true);

                    }
                } catch (Exception e) {
                    Utility.logError("SendPinActivityTask:doInBackground:", "SendPinActivityTask", e);
                }
            }
        } catch (Exception e) {
            Utility.logError("SendPinActivity:doInBackground", "SendPinActivityTask", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected void onCancelled() {
    }

}
