/*
 * Enqueues a unique periodic job that runs DnsStatsReportingWorker about every 24 hours whenever a
 * network is connected. Because of KEEP, repeated calls keep the existing schedule. Failures are
 * logged and not rethrown. No cancel path exists in this class.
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
import com.dalnolor.zentaza.reporting.DnsStatsReportingWorker;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DnsStatsScheduler {

    private static final String THIS_FILE = "DnsStatsScheduler";

    public void startReporting(Context context) {
        try {
            Log.d(THIS_FILE, "requested worker: " + new Date().toString());

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(DnsStatsReportingWorker.class, 24, TimeUnit.HOURS)
                    .addTag("DnsStatsScheduler.PeriodicReporter")
                    .setConstraints(constraints)
                    .build();

            // The unique name is what makes the KEEP policy apply across repeated calls.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("DnsStatsScheduler.PeriodicReporter", ExistingPeriodicWorkPolicy.KEEP, workRequest);

        } catch (Exception e) {
            Utility.logError("startReporting Error: ", THIS_FILE, e);
        }
    }
}
