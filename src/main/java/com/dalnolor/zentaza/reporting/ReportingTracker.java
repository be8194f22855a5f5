package com.dalnolor.zentaza.reporting;

import android.app.Application;

import torvilor.ReportingIntentService;

/**
 * Starts the app-launch reporting from the app's start (KidsLauncher) and again on each push
 * message (ZentaZaNotifier). torvilor.ReportingIntentService decides on a background thread
 * whether reporting may run (SDK level, Utility.isReportingEnabled) and starts or stops
 * torvilor.AppLaunchScheduler.
 */
public class ReportingTracker {

    private final Application application;

    public ReportingTracker(Application application) {
        this.application = application;
    }

    public void report() {
        report(true);
    }

    /**
     * false cancels the app-launch reporting.
     */
    public void report(boolean start) {
        ReportingIntentService.schedule(application, start);
    }
}
