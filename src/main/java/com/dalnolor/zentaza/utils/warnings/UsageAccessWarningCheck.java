/*
 * Warning check for usage access. It passes only when the app-ops mode for reading usage stats is
 * allowed and a usage query actually returns data. resolve flags the service as not running and
 * opens the usage access settings if the device has that screen.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.Utility;

import java.util.List;

public class UsageAccessWarningCheck extends WarningCheckBase {
    private static final String TAG = "d";
    Activity activity;

    public UsageAccessWarningCheck(Activity activity) {
        this.activity = activity;
    }

    private boolean hasUsageStatsPermission() {

        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null)
            return false;
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), activity.getPackageName());
        // Any other mode, including MODE_DEFAULT, is treated as denied.
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;

        if (!granted)
            return granted;

        UsageStatsManager usageStatsManager =
                (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // As a second test, daily stats for the last 10 seconds (10000 ms) must be non-empty. A
        // null or empty list fails the check even when app ops allow access.
        List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 10000, time);
        return (statsList != null && !statsList.isEmpty());
    }

    private boolean isUsageAccessActivityAvailable() {
        Intent whitelist_intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        boolean isIntentAvail = false;
        try {
            // resolveActivity returns null when no activity handles the intent; errors are
            // reported and treated as unavailable.
            isIntentAvail = (whitelist_intent.resolveActivity(activity.getPackageManager()) != null);
        } catch (Exception ex) {
            Utility.reportException("isAppUsageAccessActivityAvailable", TAG, ex, true);
        }
        return isIntentAvail;
    }


    @Override
    public boolean isSatisfied() {
        return hasUsageStatsPermission();
    }

    @Override
    public void resolve(Activity activity) {
        try {
            ZentaZaService.setServiceRunning(false);
            Utility.logEvent("/UsasagePermissionAccepted");
            // Without a settings screen nothing opens and no error is raised.
            if (isUsageAccessActivityAvailable())
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

        } catch (ActivityNotFoundException e) {
            Utility.reportException("showStatsPermissionDialog::ActivityNotFoundException", TAG, e, true);
        } catch (Exception ex) {
            // Any failure other than a missing activity records usage access as unsupported on
            // this device.
            Utility.setUsageAccessSupported(activity, false);
            Utility.reportException("showStatsPermissionDialog", TAG, ex, true);
        }
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.USAGE_ACCESS;
    }
}
