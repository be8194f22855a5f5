/*
 * Background task that calls handleCommand on the SchedulerService instance for the given context.
 * Any exception is logged and swallowed, so the task always completes with a null result.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.zentaza.scheduler.service.SchedulerService;

public class StartAppSchedulerServiceTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The context is only used when doInBackground runs.
	 */
	public StartAppSchedulerServiceTask(Context context) {
        this.context = context;
	}

	@Override
    protected Void doInBackground(Void... params) {
        try {
            SchedulerService.getInstance(context).handleCommand();
        } catch (Exception e) {
            Utility.logError("StartAppSchedulerServiceTask:doInBackground:",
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
