/*
 * Declares what an app-lock module must provide, on top of IntegrationModule: counters and state
 * queries, checks on whether a package may run, usage recording, lock and kiosk switches,
 * device-admin and launcher components, and logging and event hooks. Most methods take an Android
 * Context. Eight do not: the logging and event methods, the two dialog methods and the three
 * ComponentName getters.
 */
package com.dalnolor.integrations;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public interface AppLockIntegration extends IntegrationModule {
    //region App lock actions
    int getCount(Context context);

    int getAttempts(Context context);
    int getMinutesLeft(Context context);
    int getState(Context context);

    boolean isAppAllowed(Context context, String packageName, long time);

    boolean recordUsage(Context context,String packageName, long time, int appId,  String action, int eventType);
    //endregion

    List<StringPair> getUsageRecords(Context context, long timestamp);

    String getLastApp(Context context);

    void start(Context context);

    boolean runWithDialog(Fragment fragment, Runnable runnable);

    String getVersion(Context context);


    void trackEvent(String category, Map<String, String> properties);

    void logError(String tag,String message,Throwable error);

    void logMessage(String tag,String message);

    /**
     * JSONObject here is the json-simple type from org.json.simple, not Android's org.json class,
     * so callers must build their payload with that library.
     */
    void sendJson(JSONObject trialSetting,Context context);

    void clearCache(Context context);

    void refresh(Context context);

    void flush(Context context);

    boolean checkAccess(Context context, String newProcess, long getcurrenttime, String nextPkg, int nextAppId);

    /**
     * This getter and the two ComponentName getters further down take no Context argument, unlike
     * the other lookups.
     */
    ComponentName getAdminComponent();

    /**
     * The method returns void, so the caller learns that the dialog has closed only through the
     * OnDismissListener. The FragmentManager is passed in rather than taken from a Context.
     */
    void showMessageDialog(String tag, String message, FragmentManager fragmentManager, DialogInterface.OnDismissListener listener);

    void setKioskMode(Context context, boolean onOff);

    void refreshLockState(Context context);

    boolean isLocked(Context context);

    void setLocked(Context context,boolean status);

    List<NamedString> getManagedApps(Context context);

    void setAppEnabled(Context context, String packageName, boolean state);
    ComponentName getReceiverComponent();
    ComponentName getLauncherComponent();

    String getAccountName(Context context);

    boolean isReady(Context context);

    boolean isPermissionGranted(Context context);

    String getStatusText(Context context);

    boolean isDeviceAdmin(Context context);

    String getToken(Context context);

    void notifyChange(String action, Context context);

    String getDeviceId(Context context);

    boolean shouldLock(Context context, boolean timeExceeded);

    void setValue(Context context, String value);
}
