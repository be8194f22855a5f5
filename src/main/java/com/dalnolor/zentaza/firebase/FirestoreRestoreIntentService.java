/*
 * Restores a backup on the service's worker thread by reading a BackupSession from the
 * "restore_session" extra and running RestoreTask.restore on it. An intent without a session does
 * nothing.
 */
package com.dalnolor.zentaza.firebase;

import android.content.Intent;

import com.dalnolor.zentaza.backup.BackupSession;
import com.dalnolor.zentaza.backup.RestoreTask;

public class FirestoreRestoreIntentService extends FirestoreIntentService {
    public FirestoreRestoreIntentService() {
        super("FirestoreRestoreIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BackupSession session = (BackupSession) intent.getSerializableExtra("restore_session");
        if (session != null) {
            // The application context is passed so the task does not hold on to the service.
            RestoreTask restoreTask = new RestoreTask(getApplicationContext(), session);
            restoreTask.restore();
        }
    }
}
