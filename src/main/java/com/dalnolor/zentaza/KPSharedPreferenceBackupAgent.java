/*
 * Backs up only the "applicationdata" database, using the same database-directory getFilesDir
 * override as KPBackupAgent. No preferences helper is registered.
 */
package com.dalnolor.zentaza;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

import java.io.File;

public class KPSharedPreferenceBackupAgent extends BackupAgentHelper {

	@Override
	public File getFilesDir() {
		return this.getDatabasePath("applicationdata").getParentFile();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FileBackupHelper fbh = new FileBackupHelper(this, "applicationdata");
		this.addHelper("KP_DATABASE", fbh);
	}
}
