/*
 * IntentService that runs BackupCreator's startBackup on its worker thread for each intent it
 * receives.
 */
package com.dalnolor.zentaza.backup;

import android.app.IntentService;
import android.content.Intent;

public class LocalBackupService extends IntentService {

    public LocalBackupService() {
        super("LocalBackupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new BackupCreator(this).startBackup();
    }
}
