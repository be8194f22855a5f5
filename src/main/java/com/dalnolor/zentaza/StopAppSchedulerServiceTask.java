/*
 * Background task that stops the SchedulerService instance, but only when Utility reports the
 * scheduler as disabled. Any exception is logged and the task finishes with null.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.zentaza.scheduler.service.SchedulerService;

public class StopAppSchedulerServiceTask extends AsyncTask<Void, Void, Void> {

	public StopAppSchedulerServiceTask(Context context) {
        this.context = context;
	}

	@Override
    protected Void doInBackground(Void... params) {
        try {
            // While the scheduler is enabled the task does nothing, so running it then leaves the
            // service alone.
            if (!Utility.isSchedulerEnabled(context)) {
                SchedulerService.getInstance(context).stopService();
            }
        } catch (Exception e) {
            Utility.logError("StopAppSchedulerServiceTask:doInBackground:",
                    TAG, e);
        }
        return null;
    }

	@Override
	protected void onCancelled() {

	}

	private Context context = null;
    private static final String TAG = "StartAppSchedulerServiceTask";
}
