/*
 * Keeps timestamped copies of the times database file in the app's database folder and copies one
 * back on request. backup prunes the oldest copies through listBackupNames. That list is in
 * oldest-first order, so restoreLatestBackup and restoreBackup(null) take the newest copy as its
 * last entry. restoreBackup copies the chosen file over the live database and calls
 * TimesDatabaseHelper.ensureOpen only if the copy did not throw.
 */
package com.dalnolor.zentaza.scheduler.calendar;

import android.content.Context;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.backup.LocalBackupTask;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.migrate.TimesDatabaseHelper;

public class TimerBackupManager {
	private Context context;

	public TimerBackupManager(Context context) {
		this.context = context;
	}

	private String getDatabaseDirPath() {
		return "data/data/" + context.getPackageName() + "/databases/";
	}

	private String getTimesDbPath() {
		return getDatabaseDirPath() + "times.db";
	}

	public List<String> listBackupNames() {
		List<String> backups = new ArrayList<String>();
		File databaseDir = new File(getDatabaseDirPath());
		File[] files = databaseDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Matches the names that backup creates: the database name, then "_" and a
				// millisecond timestamp of up to 13 digits. The live database file itself never
				// matches.
				return filename.matches("times\\.db_([0-9]{1,13})");

			}
		});
		// oldest backups first
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File src, File dst) {
				Long srcDate = Long.valueOf(src.lastModified());
				return srcDate.compareTo(dst.lastModified());
			}
		});

		for (File f : files) {
			backups.add(f.getName());
		}
		return backups;
	}

	public int backup() throws IOException {
		int status = 0;
		List<String> backups = listBackupNames();
		// keep at most ten backups including the new one
		if (backups.size() >= 10) {
			// With 12 existing backups this deletes indexes 0 to 2, the three oldest. That leaves
			// 9, and the new copy brings the count back to 10.
			for (int k = 0; k < backups.size() - 9; k++) {
				new File(getDatabaseDirPath(), backups.get(k)).delete();
			}
		}
		String timesDb = getTimesDbPath();
		LocalBackupTask.copyFile(new File(timesDb), new File(timesDb + "_" + System.currentTimeMillis()));
		// Reaching here means the copy returned; anything it throws propagates to the caller
		// instead, so a returned status is always 1.
		status = 1;
		return status;
	}

	public boolean restoreBackup(String backup) {
		boolean status = true;
		String backupFile = backup;
		List<String> backups = listBackupNames();
		if (backup == null) {
			if (backups.size() > 0) {
				backupFile = backups.get(backups.size() - 1);
			}
		}
		// If backup is null and no backups exist, backupFile stays null and new File(dir, null)
		// throws, so the catch returns false.
		try {
			LocalBackupTask.copyFile(new File(getDatabaseDirPath(), backupFile), new File(getTimesDbPath()));
		} catch (Exception e) {
			Utility.logError("restoreBackup", "TimerBackupManager", e);
			status = false;
		}
		if (status) {
			TimesDatabaseHelper.ensureOpen(context);
		}
		return status;
	}

	public boolean restoreLatestBackup() {
		boolean status = false;
		List<String> backups = listBackupNames();
		if (backups.size() <= 0) {
			return status;
		}
		String lastBackup = backups.get(backups.size() - 1);
		status = restoreBackup(lastBackup);
		return status;
	}
}
