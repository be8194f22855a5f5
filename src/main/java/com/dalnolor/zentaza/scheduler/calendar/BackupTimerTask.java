/*
 * Runs a timer backup off the UI thread and reports its start and outcome to a required listener.
 * onPreExecute builds the TimerBackupManager that doInBackground then uses, and onPostExecute
 * passes the success flag back.
 */
package com.dalnolor.zentaza.scheduler.calendar;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;

public class BackupTimerTask extends AsyncTask<Void, Void, Void> {
	private BackupTimerTaskListener listener;
	private Context context;
	private TimerBackupManager backupManager;
	private boolean succeeded;

	public interface BackupTimerTaskListener {
		void onBackupStarted();

		void onBackupFinished(boolean succeeded);
	}

	public BackupTimerTask(Context context, BackupTimerTaskListener listener) {
		if (listener == null) {
			throw new IllegalStateException("listener null");
		}
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// backupManager is only set in onPreExecute, which AsyncTask runs first, so the task
			// must be started through execute. If backup throws, succeeded stays false.
			backupManager.backup();
			succeeded = true;
		} catch (Exception ex) {
			Utility.logError("BackupTimerTask", "BackupTimerTask", ex);
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so failure is
			// reported here.
			listener.onBackupFinished(false);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		backupManager = new TimerBackupManager(context);
		listener.onBackupStarted();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		listener.onBackupFinished(succeeded);
	}
}
