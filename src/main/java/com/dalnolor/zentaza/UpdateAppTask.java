/*
 * Background task that writes the first KidsApplication passed to execute into the launcher's
 * database, then closes that database through the same launcher.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dalnolor.zentaza.model.KidsApplication;

public class UpdateAppTask extends AsyncTask<KidsApplication, Integer, Long> {

	public UpdateAppTask(Context context) {
		this.context = context;
	}

	@Override
	protected Long doInBackground(KidsApplication... params) {
		SQLiteDatabase db = null;

		try {
			db = GlobalDataHolder.getInstance(context).getLauncher().getDatabase();
            
			// Only params[0] is used. A call with no arguments throws here and ends in the catch
			// block.
			params[0].update(db);
            
		} catch (Exception e) {
			Utility.logError("RemoveAppTask:doInBackground:", TAG, e);
		} finally {
        	// closeDatabase is called only when getDatabase succeeded.
        	if(db!=null) {
        		GlobalDataHolder.getInstance(context).getLauncher().closeDatabase();
			}

		}

		// The result is always -1, and onPostExecute ignores it.
		return -1L;
	}


	@Override
	protected void onProgressUpdate(Integer... values) {


	}

	@Override
	protected void onPostExecute(Long result) {


	}

	private Context context = null;
	private static final String TAG = "UpdateAppTask";
}
