/*
 * Static helpers for the scheduler: they keep a few flags in the default SharedPreferences, log
 * errors to logcat and to an append-mode file, look up per-package categories and names, build a
 * help dialog around a WebView, and read a profile id from the Users table. The static fields are
 * shared state across all callers: the category cache is guarded by appCategoryLock, and the name
 * cache is filled only by loadAppNames. For that reason getAppName returns an empty string until
 * loadAppNames has run. logException goes through logError, which then goes through writeCrashLog,
 * so each logged exception ends up both in logcat and in the crash file.
 */
package com.dalnolor.zentaza.scheduler;

import app.migrate.TimesDatabaseHelper;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.zentaza.R;
import db.ZentaZaDbUtils;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All behaviour is reached through static members, and the private constructor keeps other code
 * from creating further instances.
 */
public class Utility {

    public static String basePackageName = "com.dalnolor.zentaza"; //Base package to be used
    public static boolean verboseLogging = false;  //Control Verbose logging
    /**
     * Filled on the first getKeyguardManager call; later calls reuse it and ignore the context
     * they are given.
     */
    private static KeyguardManager keyguardManager;
    /**
     * Used as the monitor around every read and write of appCategoryCache, in both getAppCategory
     * and clearAppCategoryCache.
     */
    private static final Object appCategoryLock = "CACHED_APP_CATEGORY_LOCK";
    //Available text sizes
    protected static final Integer[] sizeOptions = {14, 12, 10, 8};
    private static final Utility instance = new Utility();
    public static String filesDirectory = "/data/data/com.dalnolor.zentaza.scheduler/files";
    public static String logFileSuffix = "/kpst.txt"; //Path for file store in case of errors
    /**
     * When false, both logError and logException do nothing, so nothing reaches logcat or the
     * crash file.
     */
    private static boolean loggingEnabled = true; //Enables error logging
    /**
     * Set to true by the first exception that logException handles; no shown code resets it.
     */
    private static boolean errorReported = false;
    private boolean initialized = false;
    boolean active = false;
    private static long lastCheckTime = -1L;
    public static boolean debugMode = false;

    protected static String facebookUrl = "http://social.example/profile.php?id=0";  //Facebook link
    protected static String supportEmail = "support@vendor.example"; //Support email address

    /**
     * Serves as the default in isLicensedVersion when no preference is stored, and checkLicense
     * overwrites it with each result.
     */
    private static boolean licensed = true; //Is licensed version

    /**
     * Maps a package name to its category string. It holds at most one entry, because
     * getAppCategory clears the map before adding a value on a cache miss.
     */
    private static HashMap<String,String> appCategoryCache = new HashMap<String,String>();

    /**
     * Keyed by the "_id" column value that loadAppNames reads; getAppName uses its packagename
     * argument as the lookup key.
     */
    private static HashMap<String,String> appNameCache = new HashMap<String,String>();

    private Utility() {

    }

    /**
     * apply() schedules the write asynchronously, and any failure is logged rather than thrown to
     * the caller.
     */
    public static void setFirstTimeCalActivity(Context context, boolean calActi) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putBoolean("firstTimeCalActivityValue", calActi);
            prefEdit.apply();
        } catch (Exception ex) {
            logException("setFirstTimeSetting:", "Utility", ex);
        }
    }
    /**
     * Every call also records the current time in milliseconds under "installDateValue", so that
     * value reflects the most recent call.
     */
    public static void setFirstTimeSetting(Context context, boolean firstTime) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putBoolean("firstTimeValue", firstTime);
            prefEdit.putLong("installDateValue",System.currentTimeMillis());
            prefEdit.apply();
        } catch (Exception ex) {
            logException("setFirstTimeSetting:", "Utility", ex);
        }

    }

    /**
     * The timestamp is computed separately for the logcat line and the file line, so the two can
     * differ if a second boundary passes between them.
     */
    private static void logError(String message, String className) {
        if (loggingEnabled) {
            Log.e(className, getTimestamp() + ": " + message);
            writeCrashLog(filesDirectory, getTimestamp() + ": " + className + ": " + message);
        }
    }
    /**
     * The default of true means a fresh install reports true until the flag is stored; the method
     * returns false only if reading the preferences throws.
     */
    public static boolean getFirstTimeCalActivity(Context context) {
        boolean firstTime = false;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            firstTime = prefs.getBoolean("firstTimeCalActivityValue", true);
        } catch (Exception ex) {
            Utility.logException("getFirstTimeSetting:", "Utility", ex);
        }
        return firstTime;
    }

    /**
     * Same scheme as the calendar flag: the value is true when the key is absent, and false if
     * reading throws.
     */
    public static boolean getFirstTimeSetting(Context context) {
        boolean firstTime = false;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            firstTime = prefs.getBoolean("firstTimeValue", true);
        } catch (Exception ex) {
            Utility.logException("getFirstTimeSetting:", "Utility", ex);
        }
        return firstTime;
    }

    /**
     * Uses the cached KeyguardManager, which is created from this context on the first call.
     */
    public static boolean isKeyguardRestricted(Context context) {

        KeyguardManager keyguardManager = getKeyguardManager(context);

        return keyguardManager.inKeyguardRestrictedInputMode();

    }
    /**
     * When "licensedVersion" is absent, the current static licensed value is the answer; the
     * method returns false if reading throws.
     */
    public static boolean isLicensedVersion(Context context) {
        boolean licencedVersion = false;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            licencedVersion = prefs.getBoolean("licensedVersion", licensed);
        } catch (Exception ex) {
            logException("isLicencedVersion:", "Utility", ex);
        }
        return licencedVersion;
    }

    private static KeyguardManager getKeyguardManager(Context context) {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return keyguardManager;
    }

    /**
     * Produces two logError entries: the caller's message first, then a block holding the
     * exception message, one "Stack Trace Metadata:" section per frame in the form
     * class::method::line::, the full printStackTrace text and an end marker. Both entries use the
     * tag "Utility", whatever className is passed.
     */
    public static void logException(String message, String className, Throwable ex) {
        try {
            if (loggingEnabled) {

                logError(message, "Utility");
                StackTraceElement[] StErr = ex.getStackTrace();
                // Constant to the temporary Records of the trace list separator
                final String TRACETOSTRING_RECORD_SEPARATOR = "\n";
                final String EX_MARKER = "Exception Message:";
                // Constant to the temporary Records of the trace classMethod separator
                final String TRACETOSTRING_CLASSMETHOD_SEPARATOR = "::";
                int countTrace = StErr.length;
                StringBuilder strBldrTemp = new StringBuilder();
                strBldrTemp.append(TRACETOSTRING_RECORD_SEPARATOR);
                strBldrTemp.append(EX_MARKER);
                strBldrTemp.append(ex.getMessage());
                strBldrTemp.append(TRACETOSTRING_RECORD_SEPARATOR);
                for (int i = 0; i < countTrace; i++) {
                    strBldrTemp.append("Stack Trace Metadata:").append(TRACETOSTRING_RECORD_SEPARATOR);
                    strBldrTemp.append(StErr[i].getClassName()).append(TRACETOSTRING_CLASSMETHOD_SEPARATOR);
                    strBldrTemp.append(StErr[i].getMethodName()).append(TRACETOSTRING_CLASSMETHOD_SEPARATOR);
                    strBldrTemp.append(StErr[i].getLineNumber()).append(TRACETOSTRING_CLASSMETHOD_SEPARATOR);
                }
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);
                strBldrTemp.append(TRACETOSTRING_RECORD_SEPARATOR).append("Raw Stack Trace:").append(writer.toString()).append(TRACETOSTRING_RECORD_SEPARATOR);
                strBldrTemp.append("*******END OF ERROR****").append(TRACETOSTRING_RECORD_SEPARATOR);
                logError(strBldrTemp.toString(), "Utility");

                // Only flips the flag on the first logged exception; later calls leave it true.
                if (!errorReported) {
                    errorReported = true;
                }
            }
        } catch (Exception e1) {
            logException("Failed to log KP Error message", "Utility", e1);
        }
    }

    /**
     * Example: if the stored flag is false and the companion package resolves, licensed becomes
     * true and is saved. If the package is absent, false is saved again. If the stored flag is
     * already true, no package lookup or write happens.
     */
    public static boolean checkLicense(Context context) {
        licensed = isLicensedVersion(context);
        if (licensed == false) {
            if (getInstalledPackageInfo("com.dalnolor.kidspictureviewer.license", context) != null) {
                licensed = true;
            }
            setLicensedVersion(context, licensed);
        }
        return licensed;
    }

    public static void logVerbose(String message, String className) {
        if (verboseLogging) {
            Log.v(className, getTimestamp() + ": " + message);
        }
    }

    /**
     * Each call writes the build header and then the message, with no newline added after the
     * message. FileNotFoundException is ignored silently. Other IO errors go only to logcat, so
     * logging a failure never writes back into this file.
     */
    public static void writeCrashLog(String filesDirectory, String message) {
        FileWriter writer = null;
        try {
            // Example path: "/data/data/com.dalnolor.zentaza.scheduler/files" + "/kpst.txt".
            // The file is opened in append mode, so entries accumulate across calls and runs.
            String fileName = filesDirectory + logFileSuffix;
            writer = new FileWriter(fileName, true);
            writeLogHeader(writer);
            writer.append(message);
        } catch (FileNotFoundException e) {
            // Log file is not reachable; ignore
        } catch (IOException e) {
            Log.e("Utility", getTimestamp() + ": writeCrashLog:ioexception:", e);
        } finally {
            // Flushing and closing in finally releases the file handle even when the header or
            // message write failed partway.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException ex) {
                    // Ignore
                }
            }
        }


    }

    /**
     * A new formatter is built on each call, using the default time zone and the pattern
     * year-month-day hour:minute:second in 24-hour form.
     */
    private static String getTimestamp() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String timestamp = formatter.format(now.getTime());
        return timestamp;
    }

    /**
     * Persists the flag that isLicensedVersion reads; failures are logged and the flag keeps its
     * previous stored value.
     */
    protected static void setLicensedVersion(Context context, boolean version) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putBoolean("licensedVersion", version);
            prefEdit.apply();
        } catch (Exception ex) {
            logException("setLicencedVersion:", "Utility", ex);
        }
    }

    /**
     * Returns false only for NameNotFoundException; any other exception from the lookup yields
     * true.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        try {
            PackageManager pm = context.getPackageManager();

            pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            logVerbose(packagename + " exists", "Utility");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            logVerbose(packagename + "does not exists", "Utility");
            return false;
        } catch (Exception ex) {
            return true;
        }
    }
    /**
     * The cache is cleared before reading, so an exception midway leaves only the rows read so
     * far. If the "name" or "_id" column is missing, the exception is logged and the cache stays
     * empty.
     */
    public static void loadAppNames(Context context){

            Cursor cursor = null;
                try {

                    appNameCache.clear();

                    cursor = ZentaZaDbUtils.getAppsCursor(context);

                    // A null or empty cursor leaves the cache empty, so every later getAppName
                    // call returns "".
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int colNum = cursor.getColumnIndexOrThrow("name");
                            int colIdNum = cursor.getColumnIndexOrThrow("_id");

                            // The loop walks from the first row until the cursor passes the last
                            // one; a repeated "_id" keeps the name from the later row.
                            while ((cursor.isAfterLast() == false)) {
                                final String appId = cursor.getString(colIdNum);
                                final String name = cursor.getString(colNum);
                                appNameCache.put(appId, name);
                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (Exception e) {
                    logException("loadAppNames:", "Utility", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

    }

    /**
     * Returns null both when the package is missing and when any other exception occurs, since pi
     * is still null at that point; checkLicense treats only a non-null result as installed.
     */
    private static PackageInfo getInstalledPackageInfo(String packagename, Context context) {
        PackageInfo pi=null;
        try {
            pi = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            logVerbose(packagename + " exists", "Utility");
            return pi;
        } catch (PackageManager.NameNotFoundException e) {

            logVerbose(packagename + "does not exists", "Utility");
            return null;
        } catch (Exception ex) {
            return pi;
        }
    }

    /**
     * Defaults to true, so the usage-access permission check stays on until
     * setCheckAppUsagePermission stores false.
     */
    public static boolean getCheckAppUsagePermission(Context context) {
        boolean checkPermission = true;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            checkPermission = prefs.getBoolean("checkAppUsageAccessPermission", true);
        } catch (Exception ex) {
            logException("checkAppUsagePermission:", "Utility", ex);
        }
        return checkPermission;
    }

    /**
     * Writes Build.DISPLAY and Build.FINGERPRINT on separate lines before each entry; a failure
     * goes only to logcat, and the caller still appends its message.
     */
    private static void writeLogHeader(FileWriter writer) {
        try {
            String logHeader = Build.DISPLAY + "\n";
            writer.write(logHeader + Build.FINGERPRINT + "\n");
        } catch (Exception ex) {
            Log.e("Utility", getTimestamp() + ": writeLogHeader:", ex);
        }
    }

    /**
     * Returns a builder that the caller must create and show; it returns null if any setup step
     * throws. The WebView starts loading while the builder is still being configured, before the
     * dialog appears.
     */
    public static AlertDialog.Builder createHelpDialog(final Activity activity) {
            try {
                final AlertDialog.Builder error_builder = new AlertDialog.Builder(activity);
                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(activity);
                DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                };
                helpBuilder.setOnCancelListener(listener);
                helpBuilder.setTitle(R.string.help);
                LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = (LinearLayout) factory.inflate(R.layout.web_dialog, null, false);
                // The progress dialog appears at once, covering the page load, and onPageFinished
                // dismisses it if it is still showing.
                final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading));
                WebView webview = (WebView) layout.findViewById(R.id.webview);
                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                        // Grants double the requested size; for example, a request of 3 MB is
                        // answered with a 6 MB quota.
                        quotaUpdater.updateQuota(requiredStorage * 2);
                    }
                });
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.i("Utility", "Finished loading URL: " + url);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Utility.logError("Error: " + description, "Utility");
                        Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                        error_builder.setTitle(R.string.error);
                        error_builder.setMessage(description);
                        error_builder.setPositiveButton(failingUrl, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        final AlertDialog dialog = error_builder.create();

                        dialog.show();
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }


                });
                webview.getSettings().setDomStorageEnabled(true);
                // Enable and setup web view cache
                webview.getSettings().setAppCacheMaxSize(4 * 1024 * 1024); // 4MB
                webview.getSettings().setAllowFileAccess(true);
                webview.getSettings().setAppCacheEnabled(true);
                webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                // The page address ends with a fragment carrying the device language code; for
                // example, the language "de" gives googtrans(de).
                String src = "https://vendor.example/kids-place-scheduler-user-guide/#googtrans(" + getSystemLanguage() + ")";
                Uri url = Uri.parse(src);
                webview.loadUrl(url.toString());
                helpBuilder.setView(layout);
                helpBuilder.setIcon(R.drawable.ic_action_action_help);
                helpBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                return helpBuilder;
            } catch (Exception ex) {
                return null;
            }

    }
    /**
     * Returns the language part of the default locale only, such as "en", without the country.
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Stores the flag that getCheckAppUsagePermission reads; write failures are logged only.
     */
    public static void setCheckAppUsagePermission(Context context, boolean checkPermission) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putBoolean("checkAppUsageAccessPermission", checkPermission);
            prefEdit.apply();
        } catch (Exception ex) {
            logException("setCheckAppUsagePermission:", "Utility", ex);
        }
    }
    // Returns "-3" for this app itself and, when enabled, for home launcher apps
    public static String getAppCategory(String packagename,Context context) {
        String category = "-3";
        try {

            // A null name or this app's own package returns "-3" without touching the cache or the
            // database.
            if (packagename == null || packagename.equals(context.getPackageName()))
                return category;

            // When the launcher check is on, all HOME activities are queried on every call, with
            // no caching, and a match returns "-3". If the query fails, the failure is logged and
            // the lookup continues to the cache and the database.
            if(com.dalnolor.zentaza.Utility.isLauncherCheckEnabled(context)){
                try {
                    Intent i = new Intent(Intent.ACTION_MAIN, null);
                    i.addCategory(Intent.CATEGORY_HOME);
                    List<ResolveInfo> launcherApps = context.getPackageManager().queryIntentActivities(i, 0);
                    for (ResolveInfo launcherApp : launcherApps) {
                        if (launcherApp.activityInfo.packageName.equals(packagename))
                            return category;
                    }
                } catch (Exception e) {
                    logException("getLauncherAppCategory", "Utility", e);
                }
            }

            // On a miss the whole cache is cleared before the new entry is stored. For example,
            // alternating lookups of packages A and B reach the database on every call. Any
            // exception returns "-3" or whatever value was assigned before the failure.
            synchronized (appCategoryLock) {
                //Check if cache contains
                if (appCategoryCache.get(packagename)!= null) {
                    category = appCategoryCache.get(packagename);
                    return category;
                }
                appCategoryCache.clear();
                // The category comes back from ZentaZaDbUtils as a number and is cached as its string
                // form. Callers compare strings such as "-3", not numbers.
                category = String.valueOf(ZentaZaDbUtils.getAppCategoryId(packagename, context));
                appCategoryCache.put(packagename,category);
            }
        }catch(Exception ex){
            logException("getAppCategory","Utility", ex);
        }
        return category;
    }

    /**
     * Returns "" when loadAppNames has not run or when the key was not in the cursor.
     */
    public static String getAppName(String packagename) {
        String label = "";
        try {
            label = appNameCache.get(packagename)!= null ?appNameCache.get(packagename):label;
        }catch(Exception ex){
            logException("getAppCategory","Utility", ex);
        }
        return label;
    }

    /**
     * Takes the same lock as getAppCategory, so a clear cannot interleave with a lookup and cache
     * update.
     */
    public static void clearAppCategoryCache(Context context) {
        synchronized (appCategoryLock) {
            if (appCategoryCache != null) {
                try{
                    appCategoryCache.clear();
                } catch (Exception e) {
                    com.dalnolor.zentaza.Utility.logError("RefreshAppCategoryCache", "Utility", e);
                }
            }
        }
    }
    /**
     * Queries the PrfId of the Users row whose UserId matches; it returns 0 when no row matches or
     * when the query fails.
     */
    public static long getProfileIdForUser(long userId) {
        long profileId = 0;
        Cursor cursor = null;

        try {
            cursor = TimesDatabaseHelper.getDatabase().query("Users", new String[]{"PrfId"}, "UserId=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (cursor != null && cursor.getCount()==0) {
                return profileId;
            }
            // moveToNext from the starting position lands on the first row, so only the first
            // match is used when several rows share a UserId.
            if (cursor.moveToNext()) {
                profileId = cursor.getLong(cursor.getColumnIndex("PrfId"));
            }


        } catch (Exception e) {
            logException("Failed to get profile id for user","Utility",e);
        }
        finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return profileId;
    }
}
