/*
 * Starts the scheduler service in the foreground from an AsyncTask's background thread, logging
 * and swallowing any exception and returning no result.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

import scheduler.SchedulerService;

public class StartAppSchedulerTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held until doInBackground runs, where it is passed to SchedulerService.getInstance.
     */
    private Context context;

    public StartAppSchedulerTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            SchedulerService.getInstance(context).startInForeground();

        } catch (Exception e) {
            Utility.logError("StartAppSchedulerServiceTask:doInBackground:", "StartAppSchedulerServiceTask", e);
        }
        return null;


    }

    /**
     * Empty override, so cancelling the task runs no cleanup.
     */
    @Override
    protected void onCancelled() {
    }
}
