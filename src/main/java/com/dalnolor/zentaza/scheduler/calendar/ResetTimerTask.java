/*
 * Clears the timer database and restores its default data off the UI thread, with listener
 * callbacks before and after the work. doInBackground opens the database, empties each table whose
 * name TimesDatabaseHelper returns, then seeds defaults. onPostExecute reports whether all of
 * these steps finished without an exception.
 */
package com.dalnolor.zentaza.scheduler.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;
import app.migrate.TimesDatabaseHelper;

public class ResetTimerTask extends AsyncTask<Void, Void, Void> {
	private ResetTimerTaskListener listener;
	private Context context;
	private boolean succeeded;

	public interface ResetTimerTaskListener {
		void onResetStarted();

		void onResetFinished(boolean succeeded);
	}

	public ResetTimerTask(Context context, ResetTimerTaskListener listener) {
		if (listener == null) {
			throw new IllegalStateException("listener null");
		}
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			TimesDatabaseHelper.openDatabase(context, false);
			SQLiteDatabase db = TimesDatabaseHelper.getDatabase();

			for (String table : TimesDatabaseHelper.getTableNames(db)) {
				// A null where clause deletes all rows but keeps the table, so seedDefaults can
				// insert into the existing schema.
				db.delete(table, null, null);
			}

			TimesDatabaseHelper.seedDefaults(db, context);

			// Set only after both deletion and seeding complete; an exception partway leaves
			// succeeded false.
			succeeded = true;
		} catch (Exception e) {
			Utility.logError("RestoreTimerTask", "BackupTimerTask", e);
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null) {
			listener.onResetFinished(false);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.onResetStarted();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		listener.onResetFinished(succeeded);
	}
}
