package com.dalnolor.zentaza.reporting;

import android.os.Build;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.Utility;

import torvilor.AppLaunchScheduler;

public class ReportingIntentService extends JobIntentService {
    /**
     * A start of false asks for reporting to be cancelled.
     */
    public static void requestScheduling(Context context, boolean start) {
        Intent intent = new Intent();
        intent.putExtra("start", start);
        enqueueWork(context, new ComponentName(context, ReportingIntentService.class), 1162, intent);
    }

    private void scheduleReporting(boolean start) {
        Log.d("ReportingIntentService", "schedulerService: " + start);
        AppLaunchScheduler scheduler = new AppLaunchScheduler();
        if (start) {
            scheduler.startReporting(this);
        } else {
            scheduler.stopReporting(this);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Scheduling needs all three: start true, SDK 23 or later, and reporting not blocked.
        // Every other case, including a missing "start" extra, cancels.
        if (intent.getBooleanExtra("start", false)) {
            if (GlobalDataHolder.sdkVersion < Build.VERSION_CODES.M) {
                scheduleReporting(false);
            } else if (!Utility.isReportingEnabled(this)) {
                scheduleReporting(false);
            } else {
                scheduleReporting(true);
            }
        } else {
            scheduleReporting(false);
        }
    }
}
