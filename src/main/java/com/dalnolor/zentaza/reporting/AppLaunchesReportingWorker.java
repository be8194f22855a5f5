package com.dalnolor.zentaza.reporting;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.reporting.api.network.BaseResponse;
import com.dalnolor.zentaza.reporting.api.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every 30 minutes (torvilor.AppLaunchScheduler), sends the app launches recorded since the last
 * report (providers.AppLaunchesProvider) to the reporting API through NetworkManager. The newest
 * launch time sent is kept only when the server answers with success, so a failed report is
 * sent again on the next run.
 */
public class AppLaunchesReportingWorker extends Worker {

    private static final String THIS_FILE = "AppLaunchesReportingWorker";
    static final String LAST_REPORTED = "app_launches_last_reported";
    static final Uri LAUNCHES_URI = Uri.parse("content://com.dalnolor.zentaza.providers.AppLaunchesProvider/getAllApps");

    public AppLaunchesReportingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long since = prefs.getLong(LAST_REPORTED, 0);
        long newest = since;
        JSONArray launches = new JSONArray();
        try (Cursor cursor = context.getContentResolver().query(LAUNCHES_URI, null,
                "launch_time > ?", new String[]{String.valueOf(since)}, "launch_time")) {
            while (cursor != null && cursor.moveToNext()) {
                long time = cursor.getLong(cursor.getColumnIndexOrThrow("launch_time"));
                launches.put(new JSONObject()
                        .put("package_name", cursor.getString(cursor.getColumnIndexOrThrow("package_name")))
                        .put("launch_time", time)
                        .put("session_id", cursor.getLong(cursor.getColumnIndexOrThrow("session_id"))));
                newest = Math.max(newest, time);
            }
            if (launches.length() == 0) {
                return Result.success();
            }
            if (!send(context, "addAppLaunches", launches)) {
                return Result.retry();
            }
            prefs.edit().putLong(LAST_REPORTED, newest).apply();
            return Result.success();
        } catch (Exception e) {
            Utility.logError("doWork", THIS_FILE, e);
            return Result.retry();
        }
    }

    /**
     * Posts one JSON-RPC call [account id, device id, payload] to the reporting API and waits for
     * the answer (at most two minutes). True only when the server reports success.
     */
    static boolean send(Context context, String method, Object payload) throws Exception {
        JSONObject request = new JSONObject()
                .put("jsonrpc", "2.0")
                .put("method", method)
                .put("params", new JSONArray()
                        .put(Utility.getUserId(context))
                        .put(Utility.getDeviceId(context))
                        .put(payload))
                .put("id", 1);
        final boolean[] sent = {false};
        final CountDownLatch answered = new CountDownLatch(1);
        NetworkManager.sendRequest(context, request, null, result -> {
            sent[0] = result != null && result.isSuccessfull();
            answered.countDown();
        }, BaseResponse.class);
        return answered.await(2, TimeUnit.MINUTES) && sent[0];
    }
}
