package app.migrate;

import android.util.Log;

/**
 * Reports the limit status that TimeUsageStore.getAppStatus looked up, to the log beside the usage
 * lines of logUsageTime.
 */
class TimeUsageReporter {

    static void report(int userId, String packageName, String zentaZaPackageName, String catId,
                       TimeUsageStore.AppStatus status) {
        Log.v("TimeChecker.Status", String.format("User: %d, App: %s, Kids Place: %s, Category: %s, %s",
                userId, packageName, zentaZaPackageName, catId, status));
    }
}
