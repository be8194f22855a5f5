/*
 * Runs a local restore on the IntentService worker thread, taking the BackupSession from the
 * "restore_session" extra. An intent without that extra is ignored.
 */
package com.dalnolor.zentaza.backup;

import android.app.IntentService;
import android.content.Intent;

public class LocalRestoreService extends IntentService {
    public LocalRestoreService() {
        super("LocalRestoreService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The session must be Serializable for this cast to work.
        BackupSession session = (BackupSession) intent.getSerializableExtra("restore_session");
        if (session != null) {
            LocalRestoreTask restoreTask = new LocalRestoreTask(getApplicationContext(), session);
            restoreTask.restoreSession();
        }
    }
}
