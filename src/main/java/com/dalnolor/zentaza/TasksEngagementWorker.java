/*
 * Schedules and runs a daily task-status report at two times, 16:00 and 19:00, each as a one-shot
 * request under its own unique name. scheduleWork enqueues both while tasks are enabled; each run
 * reads its evening flag, calls TasksStatusReporter, then enqueues the next day's request for the
 * same slot, so the two slots form self-renewing daily chains. Rescheduling from doWork does not
 * look at the tasks setting again.
 */
package com.dalnolor.zentaza;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TasksEngagementWorker extends Worker {
    private Context context;

    public TasksEngagementWorker(final Context context, final WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Builds a one-time request that runs at the next 16:00, or at the next 19:00 for the evening run.
     */
    private static OneTimeWorkRequest buildWorkRequest(boolean evening) {
        // For example, at 17:30 the 16:00 slot has passed (17 >= 16), so the goal moves to
        // tomorrow 16:00, about 22.5 hours away; at 15:10 it stays today and the delay is 50
        // minutes.
        int targetHour = evening ? 19 : 16;
        Calendar goalCalendar = Calendar.getInstance();
        long currentMillis = System.currentTimeMillis();
        int currentHour = goalCalendar.get(Calendar.HOUR_OF_DAY);
        goalCalendar.set(Calendar.HOUR_OF_DAY, targetHour);
        goalCalendar.set(Calendar.MINUTE, 0);
        goalCalendar.set(Calendar.SECOND, 0);
        if (currentHour >= targetHour) {
            goalCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        long goalMillis = goalCalendar.getTimeInMillis();

        // Always positive, since the goal is a later hour today or a time tomorrow.
        long duration = goalMillis - currentMillis;
        Utility.logVerbose("Next task notification at " + new Date(currentMillis + duration), "TasksEngagementWorker");
        return new OneTimeWorkRequest.Builder(TasksEngagementWorker.class).setInitialDelay(duration, TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putBoolean("evening", evening).build()).addTag(getWorkName(evening)).build();
    }

    private static void reschedule(Context context, boolean evening) {
        try {
            // Called from inside the running worker, so KEEP would drop this request;
            // APPEND_OR_REPLACE queues it after the current run, or starts a new chain if the old
            // one failed or was cancelled.
            WorkManager.getInstance(context).enqueueUniqueWork(getWorkName(evening), ExistingWorkPolicy.APPEND_OR_REPLACE, buildWorkRequest(evening));
        } catch (Exception e) {
            Utility.logError("Reschedule tasks engagement worker", "TasksEngagementWorker", e);
        }
    }

    public static void scheduleWork(Context context) {
        try {
            if (Utility.isTasksEnabled(context)) {
                WorkManager workManager = WorkManager.getInstance(context);
                for (boolean evening : new boolean[]{false, true}) {
                    OneTimeWorkRequest workRequest = buildWorkRequest(evening);
                    // KEEP leaves any pending or running request of the same name in place, so
                    // repeated calls do not reset the timing.
                    workManager.enqueueUniqueWork(getWorkName(evening), ExistingWorkPolicy.KEEP, workRequest);
                }
            }
        } catch (Exception e) {
            Utility.logError("Set tasks engagement worker", "TasksEngagementWorker", e);
        }
    }

    private static String getWorkName(boolean evening) {
        // The same name also serves as the request's tag.
        return evening ? "tasks_engagement_worker_evening" : "tasks_engagement_worker";
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A request without the key runs as the 16:00 slot.
        boolean evening = getInputData().getBoolean("evening", false);
        try {
            TasksStatusReporter.reportDailyStatus(context, evening);
        } catch (Exception e) {
            Utility.logError("Task engagement worker", "TasksEngagementWorker", e);
        }
        // Runs even when the report threw, so the chain continues and the result is always
        // success.
        reschedule(context, evening);
        return ListenableWorker.Result.success();
    }

}
