package com.dalnolor.zentaza.reporting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalnolor.zentaza.AndroidVersion;
import com.dalnolor.zentaza.Utility;

public class ReportingIntentService extends androidx.core.app.g_2 {
    /**
     * A start of false asks for reporting to be cancelled.
     */
    public static void requestScheduling(Context context, boolean start) {
        Intent intent = new Intent();
        intent.putExtra("start", start);
        androidx.core.app.h_2.c(context, new ComponentName(context, ReportingIntentService.class), 1162, intent);
    }

    private void scheduleReporting(boolean start) {
        Log.d("ReportingIntentService", "schedulerService: " + start);
        TorviLor scheduler = new TorviLor();
        if (start) {
            scheduler.schedule(this);
        } else {
            scheduler.cancel(this);
        }
    }

    @Override
    protected void g(Intent intent) {
        // Scheduling needs all three: start true, SDK 23 or later, and reporting not blocked.
        // Every other case, including a missing "start" extra, cancels.
        if (intent.getBooleanExtra("start", false)) {
            if (AndroidVersion.SDK_INT < 23) {
                scheduleReporting(false);
            } else if (Utility.isReportingBlocked(this)) {
                scheduleReporting(false);
            } else {
                scheduleReporting(true);
            }
        } else {
            scheduleReporting(false);
        }
    }
}
