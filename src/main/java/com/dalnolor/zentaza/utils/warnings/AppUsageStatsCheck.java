/*
 * Checks whether the app may read usage statistics and, when it may not, sends the user to the
 * system usage access screen. The grant test needs both an allowed app-ops mode and a non-empty
 * result from a short usage query, so access that is allowed but returns no data still counts as
 * missing.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.Utility;

import java.util.List;

public class AppUsageStatsCheck extends SimpleWarningCheck {
    private static final String TAG = "AppUsageStatsCheck";
    Activity activity;

    public AppUsageStatsCheck(Activity activity) {
        this.activity = activity;
    }

    private boolean hasUsageStatsAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //There is no specific permission for this before 5..
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }

        // Only MODE_ALLOWED counts; default, ignored or errored modes are treated as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName());
        boolean granted = (mode == AppOpsManager.MODE_ALLOWED);

        if (!granted)
            return false;

        long time = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        // Queries the last 10 seconds: 1000 * 10 gives a window from time - 10000 ms to time, and
        // an empty or null list fails the check.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
        return stats != null && !stats.isEmpty();
    }

    private boolean isUsageAccessScreenAvailable() {
        // Stays false when no activity handles the settings action or resolving throws; the
        // exception is reported, not rethrown.
        boolean result = false;
        try {
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            ComponentName componentName = intent.resolveActivity(packageManager);
            if (componentName != null) {
                result = true;
            }
        } catch (Exception e) {
            Utility.reportException(
                    "isAppUsageAccessActivityAvailable", TAG, e, true);
        }

        return result;
    }

    @Override
    public boolean isPermissionGranted() {
        return hasUsageStatsAccess();
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.USAGE_ACCESS;
    }

    @Override
    public void resolve(Activity activity) {
        try {
            // The service flag is cleared before the settings screen opens.
            ZentaZaService.setServiceRunning(false);

            Utility.trackPageView("/UsasagePermissionAccepted", activity);

            // When no settings activity resolves, nothing is opened and the check simply stays
            // unmet.
            if (isUsageAccessScreenAvailable()) {
                //Usage Access Settings Screen Opening
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Utility.reportException("showStatsPermissionDialog::ActivityNotFoundException",
                    TAG, e, true);
        } catch (Exception e) {
            Utility.setUsageAccessSupported(activity, false);
            Utility.reportException("showStatsPermissionDialog", TAG, e, true);
        }
    }
}
