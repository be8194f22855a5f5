/*
 * Queues an intent through JobIntentService and, on the worker side, starts LaunchActivity with a
 * copy of that intent. The copy keeps the original's action, data and extras.
 */
package com.dalnolor.zentaza.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dalnolor.zentaza.LaunchActivity;

public class RemoteLockIntentService extends JobIntentService {

    /**
     * Every enqueueWork call for this service must use this same job ID.
     */
    private static final int JOB_ID = 9987;

    public static void enqueueUnlock(Context context, Intent notificationIntent) {
        JobIntentService.enqueueWork(context, RemoteLockIntentService.class, JOB_ID, notificationIntent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The copy is retargeted at LaunchActivity, and setFlags replaces any flags it had.
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        Intent startNotifIntent = new Intent(intent);
        startNotifIntent.setComponent(new ComponentName(this.getPackageName(), LaunchActivity.class.getName()));
        startNotifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(startNotifIntent);
    }
}
