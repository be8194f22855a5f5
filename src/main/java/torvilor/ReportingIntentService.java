/*
 * Routes start and stop requests for app-launch reporting through one shared instance, whose
 * single-thread executor runs the requests one at a time in submission order. schedule queues a
 * task that decides, on that thread, whether to start or cancel the job. A newer request therefore
 * takes effect after any earlier one. Only AppLaunchScheduler is driven from here.
 */
package torvilor;

import static android.os.Build.VERSION_CODES.M;

import android.content.Context;
import android.util.Log;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.GlobalDataHolder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ReportingIntentService {
    private static final ReportingIntentService INSTANCE = new ReportingIntentService();
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Reporting starts only when requested, the SDK level is at least M (23), and
     * Utility.isReportingEnabled is true. Every other path cancels the app-launch job.
     */
    private void handleScheduling(final boolean start, Context context) {
        if (start) {
            // Below SDK level M the job is cancelled even if start was requested.
            if (GlobalDataHolder.sdkVersion < M) {
                dispatch(context, false);
            } else if (!Utility.isReportingEnabled(context)) {
                dispatch(context, false);

            } else {
                dispatch(context, true);
            }
        } else {
            dispatch(context, false);
        }
    }

    // scheduling runs on a single background thread
    private void scheduleAsync(final Context context, final boolean allowed) {
        executor.execute(() -> handleScheduling(allowed, context));
    }

    public static void schedule(Context context, boolean allowed) {
        INSTANCE.scheduleAsync(context, allowed);
    }

    private void dispatch(Context context, boolean start) {
        Log.d("ReportingIntentService", "schedulerService: " + start);
        // A new scheduler object per call is enough, since the work is identified by its unique
        // name and not by this instance.
        AppLaunchScheduler appLaunchScheduler = new AppLaunchScheduler();
        if (start) {
            appLaunchScheduler.startReporting(context);
        } else {
            appLaunchScheduler.stopReporting(context);
        }
    }
}
