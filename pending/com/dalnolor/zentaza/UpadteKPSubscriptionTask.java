/*
 * Checks in the background whether the subscription is up to date and, if not, logs the attempt
 * and asks CommunicationManager to send it; exceptions are logged rather than thrown, so the task
 * returns null.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

public class UpadteKPSubscriptionTask extends
        AsyncTask<Void, Void, Void> {

    private Context context;

    public UpadteKPSubscriptionTask(Context c) {
        this.context = c;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            // Only push the subscription to the server when it is not already up to date
            if (!Utility.isSubscriptionUpToDate(context)) {
                Utility.logVerbose(
                        "UpadteKPSubscriptionTask::doInBackground",
                        "UpadteKPSubscriptionTask");
                // The inner catch logs a failed update on its own, so the outer catch only sees
                // errors from the up-to-date check or the verbose log.
                try {
                    CommunicationManager.updateSubscription(context);
                } catch (Exception e) {
                    Utility.logError(
                            "UpadteKPSubscriptionTask:doInBackground:",
                            "UpadteKPSubscriptionTask", e);
                }
            }

        } catch (Exception e) {
            Utility.logError(
                    "UpadteKPSubscriptionTask:doInBackground",
                    "UpadteKPSubscriptionTask", e);
        }
        return null;
    }

    /**
     * Nothing runs on the UI thread when the task ends.
     */
    @Override
    protected void onPostExecute(Void result) {

    }

    @Override
    protected void onCancelled() {

    }

}
