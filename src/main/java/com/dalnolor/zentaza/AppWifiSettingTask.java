/*
 * Applies a per-app Wi-Fi rule on a background thread. It works from a KidsApplication, or from a
 * package name resolved through the launcher database when Wi-Fi control is enabled. For an app
 * that does not allow Wi-Fi, it turns Wi-Fi off, first raising the static restore-pending flag if
 * Wi-Fi was connected. When the package resolves to no app, or to one that allows Wi-Fi, it saves
 * the Wi-Fi state and, for this app's own package, turns Wi-Fi back on if internet is allowed.
 * Exceptions are logged and the task returns nothing.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.zentaza.model.KidsApplication;

public class AppWifiSettingTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private KidsApplication app;
    private String packageName;
    /**
     * Shared by every task in the process; doInBackground only ever sets it to true, so clearing
     * it is left to other callers of the setter.
     */
    private static boolean wifiRestorePending ;
    public static boolean getWifiRestorePending()
    {
        return wifiRestorePending;
    }

    public static void setWifiRestorePending(boolean wifiRestorePending)
    {
        AppWifiSettingTask.wifiRestorePending = wifiRestorePending;
    }

    public AppWifiSettingTask(Context ctx,KidsApplication app) {
        this.context = ctx;
        this.app=app;
    }

    public AppWifiSettingTask(Context ctx,String packageName) {
        this.context = ctx;
        this.packageName=packageName;
    }

    @Override
    protected Void doInBackground(Void... ids) {
        try {
            // The KidsApplication constructor skips the Wi-Fi-control check; only the package-name
            // path is gated by it.
            if (app != null) {
                if (!app.isWifiEnabled()) {
                    boolean isenabled = Utility.isWifiConnected(context);
                    if (isenabled)
                        setWifiRestorePending(true);
                    Utility.setWifiEnabled(context, false);
                }
            } else {
                if (Utility.isWifiControlEnabled(context)) {
                    if(app == null)
                    {
                        if(packageName!=null){
                            app=KidsApplication.getByPackageName(packageName, GlobalDataHolder.getInstance(context).getLauncher().getDatabase());
                            if (app != null && !app.isWifiEnabled()) {
                                boolean isenabled = Utility.isWifiConnected(context);
                                if (isenabled)
                                    setWifiRestorePending(true);
                                Utility.setWifiEnabled(context, false);
                            }
                            else{
                                // Saved only when isWifiStateSaved reports nothing stored, so
                                // later calls keep the first snapshot.
                                if (!Utility.isWifiStateSaved(context)) {
                                    Utility.getInstance();
                                    Utility.saveWifiState(context);
                                }
                                if (packageName.equals(context.getPackageName())) {
                                    if (Utility.isWifiControlEnabled(context)) {
                                        if (Utility.isInternetAllowed(context))
                                            Utility.setWifiEnabled(context, true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utility.logError("HandleAppWifiSettingTask:doInBackground:", "HandleAppWifiSettingTask", ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected void onCancelled() {

    }
}
