/*
 * Restores a named timer backup off the UI thread and reports its start and result to a required
 * listener. The TimerBackupManager is created in onPreExecute on the UI thread and used in
 * doInBackground. Success is whatever restoreBackup returns, or false if it throws.
 */
package com.dalnolor.zentaza.scheduler.calendar;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;

public class RestoreTimerTask extends AsyncTask<Void, Void, Void> {
	private RestoreTimerTaskListener listener;
	private Context context;
	private TimerBackupManager backupManager;
	private String backupName;

	private boolean succeeded;

	public interface RestoreTimerTaskListener {
		void onRestoreStarted();

		void onRestoreFinished(boolean status);
	}

	public RestoreTimerTask(Context context, RestoreTimerTaskListener listener,
							String backupName) {
		if (listener == null) {
			throw new IllegalStateException("listener null");
		}
		this.listener = listener;
		this.context = context;
		this.backupName = backupName;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The flag comes from the manager's own boolean result, so a restore that returns
			// false without throwing also counts as failure.
			succeeded = backupManager.restoreBackup(backupName);
		} catch (Exception ex) {
			Utility.logError("copyDatabaseToSDCARD", "BackupTimerTask", ex);
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null) {
			// Runs in place of onPostExecute when the task is cancelled, so a cancelled restore
			// reports false.
			listener.onRestoreFinished(false);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		backupManager = new TimerBackupManager(context);
		listener.onRestoreStarted();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		listener.onRestoreFinished(succeeded);
	}
}
