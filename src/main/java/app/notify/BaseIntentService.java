/*
 * Abstract IntentService base whose onCreate fills deviceId and deviceSettings from Utility before
 * any intent is handled; the constructor's name argument is discarded and the worker thread gets
 * an empty name.
 */
package app.notify;

import android.app.IntentService;

import com.dalnolor.zentaza.Utility;

abstract  public class BaseIntentService extends IntentService {
    String deviceId;
    String deviceSettings;
    String databaseDirName = "databases";
    String preferencesDirName = "preferences";

    public BaseIntentService(String name) {
        super("");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        deviceId = Utility.getDeviceId(this);
        deviceSettings = Utility.getDeviceCriticalConfigJson();

    }
}
