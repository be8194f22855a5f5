package com.dalnolor.zentaza.reporting;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Once a day, deletes the recorded app launches and app sessions that are older than KEEP_DAYS,
 * through the provider that holds them (providers.AppLaunchesProvider). Scheduled from the app's
 * start (KidsLauncher).
 */
public class DeleteOlderRecordsWorker extends Worker {

    private static final String THIS_FILE = "DeleteOlderRecordsWorker";
    static final String WORK_NAME = "DeleteOlderRecordsWorker.PeriodicCleaner";
    static final long KEEP_DAYS = 7;
    static final Uri LAUNCHES_URI = Uri.parse("content://com.dalnolor.zentaza.providers.AppLaunchesProvider/getAllApps");
    static final Uri SESSIONS_URI = Uri.parse("content://com.dalnolor.zentaza.providers.AppLaunchesProvider/getAppsSession");

    public DeleteOlderRecordsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * KEEP leaves a queued job untouched, so each app start does not reset its timer.
     */
    public static void schedule(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DeleteOlderRecordsWorker.class, 24, TimeUnit.HOURS)
                .addTag(WORK_NAME)
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        String[] before = {String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(KEEP_DAYS))};
        ContentResolver resolver = getApplicationContext().getContentResolver();
        try {
            resolver.delete(LAUNCHES_URI, null, before);
            resolver.delete(SESSIONS_URI, null, before);
            return Result.success();
        } catch (Exception e) {
            // No provider yet, or its database failed: try again on the next run.
            Log.e(THIS_FILE, "doWork", e);
            return Result.retry();
        }
    }
}
