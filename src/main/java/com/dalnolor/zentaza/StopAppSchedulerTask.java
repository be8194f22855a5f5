/*
 * On a background thread, stops the SchedulerService foreground mode only when
 * Utility.isSchedulerEnabled reports that the scheduler is off. Any exception is logged, and the
 * task still completes.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

import scheduler.SchedulerService;

public class StopAppSchedulerTask extends AsyncTask<Void, Void, Void> {
    private Context context;

    public StopAppSchedulerTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // When the scheduler is enabled, the task returns without touching the service.
            if (!Utility.isSchedulerEnabled(this.context)) {
                SchedulerService service = SchedulerService.getInstance(this.context);
                service.stopInForeground();
            }
        } catch (Exception e) {
            Utility.logError("StopAppSchedulerServiceTask:doInBackground:", "StartAppSchedulerServiceTask", e);
        }
        return null;
    }

    @Override
    protected void onCancelled() {
    }
}
