/*
 * Background task that saves the token returned by Utility.getToken, then starts a
 * SaveToServerTask and marks the token as saved. Both steps run on the worker thread inside nested
 * try blocks, so a failure in either one is only logged and the task still returns 0. The
 * UI-thread callbacks do nothing.
 */
package com.dalnolor.zentaza.tasks;

import android.os.AsyncTask;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

public class GetDalnolorTokenTask extends AsyncTask<Integer, Integer, Integer>{

    @Override
    protected Integer doInBackground(Integer... params) {
        Utility.debugLog("SaveToServerTask::doInBackground", "SaveToServerTask");
        try {
            // The token is written before the upload task is created, so SaveToServerTask runs
            // after the saveToken call has returned.
            Utility.saveToken(KidsLauncher.getInstance().getApplicationContext(), Utility.getToken(KidsLauncher.getInstance().getApplicationContext()));
            try {
                SaveToServerTask task = new SaveToServerTask(KidsLauncher.getInstance().getApplicationContext());
                task.execute(0, 0, 0);
                // The flag is set right after SaveToServerTask is queued, not after it finishes,
                // so it records that an upload was started rather than that one succeeded.
                if (!Utility.isTokenSaved(KidsLauncher.getInstance().getApplicationContext()))
                    Utility.setTokenSaved(KidsLauncher.getInstance().getApplicationContext(), true);
            } catch (Exception er) {
                Utility.logError("save to server tasj", "SaveToServerTask", er);
            }
        } catch (Exception ex) {
            Utility.logError("GetDalnolorTokenTask", "SaveToServerTask", ex);
        }
        // The result is a constant 0, and onPostExecute ignores it.
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
    @Override
    protected void onPostExecute(Integer result) {


    }
    @Override
    protected void onCancelled() {
    }
}
