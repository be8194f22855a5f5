/*
 * Registers Android backup helpers for the "applicationdata" database file and the app's default
 * shared preferences. getFilesDir is overridden to return the database directory.
 */
package com.dalnolor.zentaza;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import java.io.File;

public class KPBackupAgent extends BackupAgentHelper {
	private static final String logTag = KPBackupAgent.class.getSimpleName();

	/**
	 * FileBackupHelper resolves file names against getFilesDir, so returning the database
	 * directory makes "applicationdata" name the database file.
	 */
	@Override
	public File getFilesDir() {
		return this.getDatabasePath("applicationdata").getParentFile();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Utility.logVerbose("***** KPBackupAgent started *******",logTag);
		FileBackupHelper fbh = new FileBackupHelper(this, "applicationdata");
		SharedPreferencesBackupHelper pbh = new SharedPreferencesBackupHelper(this,
		                                                                      "com.dalnolor.zentaza_preferences");
		this.addHelper("KP_DATABASE", fbh);
		this.addHelper("KP_PREFERENCES", pbh);
		Utility.logVerbose("***** KPBackupAgent ended *******",logTag);
	}

}
