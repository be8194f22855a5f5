/*
 * WorkManager job that broadcasts the com.dalnolor.reporting.autostart action, limited to
 * receivers in this app's package.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class AutoStartAppWorker extends Worker {
    private Context context;

    public AutoStartAppWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Intent launch_receiver = new Intent();
            launch_receiver.setAction("com.dalnolor.reporting.autostart").setPackage(this.context.getPackageName());
            this.context.sendBroadcast(launch_receiver);
        } catch (Exception e) {
            Utility.logError("Error when broadcasting autostart", "auto_start_job", e);
        }
        // Reports success even when the broadcast threw, so WorkManager never retries this job.
        return ListenableWorker.Result.success();
    }
}
