/*
 * Sends the stored PIN and the user's email through CommunicationManager on a background thread. A
 * send happens when a non-empty PIN is not yet marked saved, or whenever forceSend is set.
 * markSent decides whether a successful send marks the PIN saved, so that later runs skip it.
 * Every failure is logged and swallowed.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

public class SendPinTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private boolean markSent = false;
    private boolean forceSend = false;

    public SendPinTask(Context c) {
        this.context = c;
    }

    public SendPinTask(Context c, boolean markSent) {
        this.context = c;
        this.markSent = markSent;
    }

    public SendPinTask(Context c, boolean markSent, boolean forceSend) {
        this.context = c;
        this.markSent = markSent;
        this.forceSend = forceSend;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            // An empty PIN is never sent, even with forceSend. Example: PIN already marked saved
            // and forceSend false means nothing is sent; the same PIN with forceSend true is sent
            // again.
            if ((!Utility.isPinSaved(context)
                    && !"".equals(Utility.getPin(context)))
                    || (forceSend && !"".equals(Utility.getPin(context)))) {
                Utility.logVerbose("SendPinActivityTask::doInBackground",
                        "SendPinActivityTask");
                try {
                    // The PIN is URL-encoded as UTF-8 before sending, and the saved flag is set
                    // only when sendPin returns true and markSent was requested.
                    if (CommunicationManager.sendPin(context,
                            URLEncoder.encode(Utility.getPin(context), "UTF-8"),
                            Utility.getUserEmail(context), false) && markSent) {
                        Utility.setPinSaved(
                                context, true);
                    }
                } catch (Exception ex) {
                    Utility.logError(
                            "SendPinActivityTask:doInBackground:",
                            "SendPinActivityTask", ex);
                }
            }
        } catch (Exception ex) {
            Utility.logError("SendPinActivity:doInBackground",
                    "SendPinActivityTask", ex);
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
