/*
 * Uploads this device's configuration for the registered account and records the outcome in the
 * "KPSB-Settings" preferences. doInBackground stops early when no user id is stored. Otherwise it
 * builds a device config from the registered account id and the device id through JSONUtils and
 * posts it through WebHelper. It then sets SyncOk, and LastSyncUptime on success, depending on
 * whether the reply has an "error" entry. All work reads the application context from
 * KidsLauncher.
 */
package com.dalnolor.zentaza.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnolor.zentaza.JSONUtils;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.utils.WebHelper;

import java.util.Calendar;

import org.json.simple.JSONObject;

/**
 * This class is for saving the device configuration to server.
 */
 public class SaveToServerTask extends AsyncTask<Integer, Integer, Integer> {

    /**
     * Created when the task is built and replaced again in doInBackground before it is used.
     */
    WebHelper webHelper = new WebHelper(KidsLauncher.getInstance().getApplicationContext());
    String deviceId;
    JSONUtils jsonUtils;
    /**
     * Assigned in doInBackground once a user id has been found.
     */
    private SharedPreferences prefs;

    /**
     * The context argument is not kept; the task always uses the application context from
     * KidsLauncher.
     */
    public SaveToServerTask(Context ctx)
    {

    }

    @Override
    protected Integer doInBackground(Integer... params) {
        Utility.debugLog("SaveToServerTask::doInBackground", "SaveToServerTask");
        try {
            // An empty user id means nothing is sent; -1 marks that case, while every other path
            // returns 0.
            if(Utility.getUserId(KidsLauncher.getInstance().getApplicationContext()).equals("")){
                Utility.debugLog("SaveToServerTask::doInBackground::user not registered", "SaveToServerTask");
                return -1;
            }
            prefs = KidsLauncher.getInstance().getApplicationContext().getSharedPreferences("KPSB-Settings", Context.MODE_PRIVATE);
            jsonUtils = new JSONUtils(KidsLauncher.getInstance().getApplicationContext());
            webHelper = new WebHelper(KidsLauncher.getInstance().getApplicationContext());
            try {
                 // If the device id lookup throws, a fixed placeholder id is sent instead, so the
                 // upload still goes ahead.
                 deviceId = Utility.getDeviceId(KidsLauncher.getInstance().getApplicationContext());
            }catch(Exception ex){deviceId = "0000000000";}
            if(Utility.getRegisteredAccountId(KidsLauncher.getInstance().getApplicationContext())!=null) {

                // The stored account id is copied into AccountSetupActivity's static field and
                // then passed to createDeviceConfig with an empty third argument. When no account
                // id is stored, the upload is skipped and SyncOk is left unchanged.
                AccountSetupActivity.accountId = Utility.getRegisteredAccountId(KidsLauncher.getInstance().getApplicationContext());

                JSONObject finalResult = webHelper.postJsonObject(jsonUtils.createDeviceConfig(AccountSetupActivity.accountId,deviceId,""));

                 if(finalResult!=null) {

                         Utility.debugLog("Push Device Config Result ::" + finalResult.toJSONString(), "SaveToServerTask");
                         // The "result" object is only logged; it plays no part in deciding
                         // SyncOk.
                         JSONObject result=(JSONObject)finalResult.get("result");
                         if(result==null){
                             Log.w("result","empty");
                         }else{
                             Log.w("result",result.toJSONString());
                         }
                         // Success is judged only by the absence of an "error" key. On success,
                         // LastSyncUptime gets the current wall-clock time in epoch milliseconds.
                         if (finalResult.get("error")==null) {
                             SharedPreferences.Editor editor = prefs.edit();
                             editor.putBoolean("SyncOk", true);
                             long currentTimestamp =  Calendar.getInstance().getTime().getTime();
                             editor.putLong("LastSyncUptime", currentTimestamp);
                             // commit writes synchronously, which is acceptable here because this
                             // runs on the worker thread.
                             editor.commit();
                         }else{
                             SharedPreferences.Editor editor = prefs.edit();
                             editor.putBoolean("SyncOk", false);
                             editor.commit();
                         }

                  }else{
                     // A null reply leaves SyncOk and LastSyncUptime as they were.
                     Utility.debugLog("Push Device Config Result :: null", "SaveToServerTask");
                 }
            }
        }catch (Exception ex){
            // Any exception after the preferences were loaded marks the sync as failed.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SyncOk", false);
            editor.commit();
        }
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
