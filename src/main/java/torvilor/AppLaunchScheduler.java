/*
 * Starts and stops a periodic background job that runs AppLaunchesReportingWorker about every 30
 * minutes, but only while a network connection is available. Both methods refer to the job by the
 * same unique work name. Any failure is logged through Utility.logError and not rethrown.
 */
package torvilor;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.reporting.AppLaunchesReportingWorker;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppLaunchScheduler {

    private static final String THIS_FILE = "AppLaunchScheduler";

    public void startReporting(Context context) {
        try {
            Log.d(THIS_FILE, "requested worker: " + new Date().toString());

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(AppLaunchesReportingWorker.class, 30, TimeUnit.MINUTES)
                    .addTag("AppLaunchScheduler.PeriodicReporter")
                    .setConstraints(constraints)
                    .build();

            // With KEEP, calling this again while the job exists leaves the current schedule
            // alone. Repeated calls therefore do not reset the 30-minute period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("AppLaunchScheduler.PeriodicReporter", ExistingPeriodicWorkPolicy.KEEP, workRequest);

        } catch (Exception e) {
            Utility.logError("startReporting Error: ", THIS_FILE, e);
        }
    }

    public void stopReporting(Context context) {
        try {
            // The name must match the one used in startReporting, or the cancel will not find the
            // job.
            WorkManager.getInstance(context).cancelUniqueWork("AppLaunchScheduler.PeriodicReporter");
        } catch (Exception e) {
            Utility.logError("stopReporting Error: ", THIS_FILE, e);
        }
    }
}
