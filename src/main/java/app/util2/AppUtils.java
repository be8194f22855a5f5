/*
 * Gathers static helpers for logging, preferences, licensing, app-category lookup, profile queries
 * and an in-app help dialog. Logging flows from logMessage or logException into logError, which
 * writes to Logcat and appends to a crash file under filesDirPath, while exceptions also go to
 * Crashlytics on a single background thread. Category lookups share appCategoryCache under
 * categoryLock, and app names are held in appNameCache, filled by loadAppNames. Call initFilesDir
 * before logging so that file writes use the context's real files directory.
 */
package app.util2;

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
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.insets.ExecutorProvider;
import app.migrate.TimesDatabaseHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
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
import java.util.concurrent.Executor;

/**
 * All members are static; the single private instance is never handed out, so callers use the
 * class methods directly.
 */
public class AppUtils {

    public static final String TAG = "Utility";
    /**
     * Every read and write of appCategoryCache in fetchAppCategory and clearAppCategoryCache
     * synchronizes on this object.
     */
    private static final Object categoryLock = "CACHED_APP_CATEGORY_LOCK";

    protected static final Integer[] fontSizes = {14, 12, 10, 8};
    private static final java.lang.String FIRST_TIME_CALENDAR_ACTIVITY_SETTING = "firstTimeCalActivityValue";
    private static final java.lang.String FIRST_TIME_SETTING = "firstTimeValue";

    private static final AppUtils INSTANCE = new AppUtils();

    private boolean initialized = false;
    boolean loaded = false;

    /**
     * Private constructor prevents instantiation from outside this class.
     */
    private AppUtils() {
    }

    /**
     * Gates both the Logcat output and the crash-file append in logError and logException.
     */
    private static boolean loggingEnabled = true; // enable logging

    private static KeyguardManager keyguardManager;

    /**
     * Replaced by initFilesDir; until then crash-file writes go to this fixed path.
     */
    public static String filesDirPath = "/data/data/com.dalnolor.zentaza.scheduler/files";

    /**
     * Appended to the directory path, so it keeps its leading slash.
     */
    public static String crashLogFileName = "/kpst.txt";

    /**
     * Set to true by the first exception that logException handles, and never cleared afterwards.
     */
    private static boolean errorReported = false;

    /**
     * Social profile page URL.
     */
    protected static String facebookUrl = "http://profile.example/profile.php?id=000000000000000";

    /**
     * Support email address.
     */
    protected static String supportEmail = "support@vendor.example";

    public static boolean testMode = false;

    /**
     * Overwritten by each isLicensed call with the outcome of that call.
     */
    private static boolean licensedCached = true;

    /**
     * Maps package name to category id text; after a lookup miss in fetchAppCategory it holds only
     * that one entry.
     */
    private static HashMap<String, String> appCategoryCache = new HashMap<String, String>();
    /**
     * Maps package name (the "_id" column) to display name; rebuilt in full by loadAppNames.
     */
    private static HashMap<String, String> appNameCache = new HashMap<String, String>();
    //Only one thread required we log and crash logs
    private static final Executor executor = new ExecutorProvider().getSingleThreadExecutor();

    /**
     * Off unless a caller sets it; logDebug prints nothing while it is false.
     */
    public static boolean debugLogging;

    /**
     * Must run with a valid context before logging so that appendToLogFile writes under the app's
     * files directory.
     */
    public static void initFilesDir(Context context) {
        filesDirPath = context.getFilesDir().getAbsolutePath();
    }

    /**
     * Goes through logError, so the message reaches both Logcat and the crash file at error level.
     */
    static void logMessage(String message, String tag) {
        logError(message, tag);
    }

    /**
     * Each entry is stamped with getTimestamp; the file copy also carries the tag, which the
     * Logcat line already gets as its tag.
     */
    private static void logError(String message, String tag) {
        if (loggingEnabled) {
            Log.e(tag, getTimestamp() + ": " + message);
            appendToLogFile(filesDirPath, getTimestamp() + ": " + tag + ": " + message);

        }
    }

    /**
     * Logcat only, at verbose level; nothing is written to the crash file.
     */
    public static void logDebug(String message, String tag) {
        if (debugLogging) Log.v(tag, getTimestamp() + ": " + message);
    }

    /**
     * Appends data to the crash log file in the given directory.
     */
    public static void appendToLogFile(String cacheDir, String logData) {
        FileWriter writer = null;
        try {
            // The true flag opens in append mode, so earlier entries stay in the file.
            writer = new FileWriter(cacheDir + crashLogFileName, true);
            // The build display id and fingerprint lines go before every entry, not just once per
            // file.
            writeLogHeader(writer);
            writer.append(logData);

        } catch (FileNotFoundException ignored) {
            // A missing or unopenable file, such as when the directory does not exist, drops the
            // entry with no log.
            ;
        } catch (IOException ioException) {
            Log.e("Utility", getTimestamp() + ": writeCrashLog:ioexception:", ioException);
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }
    }

    /**
     * Writes the log header to logfile
     *
     * @param writer Writer to write header to log file
     */
    private static void writeLogHeader(FileWriter writer) {
        // Errors are logged here and not rethrown, so a header failure still lets appendToLogFile
        // try the entry itself.
        try {
            String newLine = "\n";
            writer.write(Build.DISPLAY + newLine);
            writer.write(Build.FINGERPRINT + newLine);
        } catch (Exception exception) {
            Log.e("Utility", getTimestamp() + ": writeLogHeader:", exception);
        }
    }

    public static void loadAppNames(Context context) {
        Cursor cursor = null;
        try {
            // Clearing first means a failed or empty query leaves the cache empty rather than
            // stale.
            appNameCache.clear();
            cursor = ZentaZaDbUtils.getAppsCursor(context);
            // No rows returns early; the finally block still closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }

            // Missing columns throw here and end in logException, leaving the cache empty.
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int packageNameColumn = cursor.getColumnIndexOrThrow("_id");
            do {
                appNameCache.put(cursor.getString(packageNameColumn), cursor.getString(nameColumn));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            logException("loadAppNames:", TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns whether the app usage access permission should be checked.
     */
    public static boolean getCheckAppUsagePermission(Context context) {
        boolean checkAppUsagePermission = true;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true when the key was never written by setCheckAppUsagePermission.
            checkAppUsagePermission = prefs.getBoolean("checkAppUsageAccessPermission", true);
        } catch (Exception e) {
            logException("checkAppUsagePermission:", "Utility", e);
        }
        return checkAppUsagePermission;
    }

    /**
     * Returns the hasValidLicense result; only when that is false does it fall back to checking
     * whether a given package is installed, and then stores the outcome in the "licensedVersion"
     * preference.
     */
    public static boolean isLicensed(Context context) {
        boolean verified = hasValidLicense(context);
        licensedCached = verified;
        if (!verified) {
            // getInstalledPackageInfo returns null for a package that is not installed, which
            // leaves verified false.
            PackageInfo info = AppUtils.getInstalledPackageInfo("com.dalnolor.kidspictureviewer.license", context);
            if (info != null) {
                verified = true;
            }
            licensedCached = verified;
            setLicensedVersion(context, verified);

        }
        return verified;
    }

    public static boolean hasValidLicense(Context context) {
        return true;
    }


    /**
     * Clears the app category cache
     */
    public static void clearAppCategoryCache(Context context) {
        // Holding the same lock as fetchAppCategory keeps a clear from interleaving with a
        // lookup's put.
        synchronized (categoryLock) {
            HashMap<String, String> cache = appCategoryCache;
            if (cache != null) {
                try {
                    cache.clear();
                } catch (Exception e) {
                    Utility.logError("RefreshAppCategoryCache", TAG, e);
                }
            }
        }
    }

    /**
     * Returns the app category from the cache or reads it from the database.
     * The own app and launcher apps get "-3".
     */
    public static String fetchAppCategory(String packageName, Context context) {
        // "-3" is also returned for a null package name and when any exception is caught.
        String category = "-3";
        try {
            if (packageName != null) {
                // The calling app's own package always maps to "-3" without touching the cache or
                // database.
                if (packageName.equals(context.getPackageName())) {
                    return "-3";
                }
                // When enabled, every call queries all home-screen activities, so any installed
                // launcher package also gets "-3".
                if (Utility.isLauncherCheckEnabled(context)) {
                    try {
                        // is launcher?
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                        for (ResolveInfo info : list) {
                            if (info.activityInfo.packageName.equals(packageName))
                                return "-3";
                        }
                    } catch (Exception e) {
                        logException("getLauncherAppCategory", TAG, e);
                    }
                }
                // Cache reads and the clear-and-put on a miss happen as one unit under the lock.
                synchronized (categoryLock) {
                    if (appCategoryCache.get(packageName) != null) {
                        category = appCategoryCache.get(packageName);
                    } else {
                        // A miss empties the whole cache before storing, so repeated lookups of
                        // the same package hit, but alternating between two packages reads the
                        // database each time.
                        appCategoryCache.clear();
                        // The database id becomes text, for example id 5 gives "5".
                        category = String.valueOf(ZentaZaDbUtils.getAppCategoryId(packageName, context));
                        appCategoryCache.put(packageName, category);
                    }
                }
            }
        } catch (Exception e) {
            logException("getAppCategory", TAG, e);
        }


        return category;
    }

    /**
     * Reads appNameCache, so it returns the name stored by loadAppNames for the package, or ""
     * when none is stored or loadAppNames has not run.
     */
    public static String getCachedAppCategory(String packageName) {
        try {
            if (appNameCache.get(packageName) != null) {
                return appNameCache.get(packageName);
            }
        } catch (Exception e) {
            logException("getAppCategory", TAG, e);
        }
        return "";
    }


    /**
     * Returns whether the calendar activity is launched for the first time
     */
    public static boolean isFirstTimeCalActivity(Context context) {
        boolean isFirstTime = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true until setFirstTimeCalActivity stores a value; an exception yields
            // false.
            isFirstTime = prefs.getBoolean(FIRST_TIME_CALENDAR_ACTIVITY_SETTING, true);
        } catch (Exception e) {
            logException("getFirstTimeSetting:", TAG, e);
        }

        return isFirstTime;
    }

    public static boolean isFirstTime(Context context) {
        boolean isFirstTime = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true until setFirstTime stores a value; an exception yields false.
            isFirstTime = prefs.getBoolean(FIRST_TIME_SETTING, true);
        } catch (Exception e) {
            logException("getFirstTimeSetting:", TAG, e);
        }

        return isFirstTime;
    }


    /**
     * apply writes asynchronously, so a read right after sees the new value in memory even if the
     * disk write is pending.
     */
    protected static void setLicensedVersion(Context context, boolean isLicenced) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("licensedVersion", isLicenced);
            editor.apply();
        } catch (Exception e) {
            logException("setLicencedVersion:", TAG, e);
        }
    }

    public static void setCheckAppUsagePermission(Context context, boolean checkPermission) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("checkAppUsageAccessPermission", checkPermission);
            editor.apply();
        } catch (Exception e) {
            logException("setCheckAppUsagePermission:", TAG, e);
        }
    }

    /**
     * Set first time
     */
    public static void setFirstTimeCalActivity(Context context, boolean firstTime) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();


            editor.putBoolean(FIRST_TIME_CALENDAR_ACTIVITY_SETTING, firstTime);
            editor.apply();
        } catch (Exception e) {
            logException("setFirstTimeSetting:", TAG, e);
        }

    }

    public static void setFirstTime(Context context, boolean firstTime) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();


            editor.putBoolean(FIRST_TIME_SETTING, firstTime);
            // Every call rewrites the install date with the current time, not only the first one.
            editor.putLong("installDateValue", System.currentTimeMillis());  // Stores the current time as install date
            editor.apply();
        } catch (Exception e) {
            logException("setFirstTimeSetting:", TAG, e);
        }

    }

    /**
     * Returns null when the package is not installed or when any other lookup error occurs.
     */
    private static PackageInfo getInstalledPackageInfo(String packageName, Context context) {
        PackageInfo pm = null;
        try {
            pm = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            logDebug(packageName + " exists", "Utility");
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed is an expected case, logged only at debug level.
            logDebug(packageName + "does not exists", "Utility");
        } catch (Exception e) {
            return pm;
        }
        return pm;
    }

    /**
     * Entries are always tagged with TAG, whatever is passed as logname.
     */
    public static void logException(String message, String logname, Throwable e) {
        try {

            if (loggingEnabled) {
                // The short message is logged on its own before the stack details, so the crash
                // file gets two entries per exception.
                logError(message, TAG);
                reportToCrashlytics(e);
                // Each stack frame adds a "Stack Trace Metadata" line with class, method and line
                // number, and the full printed trace follows after the loop.
                StackTraceElement[] elements = e.getStackTrace();
                int stackTraceSize = elements.length;
                StringBuilder builder = new StringBuilder();
                String newLine = "\n";
                builder.append(newLine + "Exception Message:" + e.getMessage() + newLine);
                for (int i = 0; i < stackTraceSize; i++) {
                    builder.append("Stack Trace Metadata:" + newLine);
                    builder.append(elements[i].getClassName() + "::");
                    builder.append(elements[i].getMethodName() + "::");
                    builder.append(elements[i].getLineNumber() + "::");
                }
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                e.printStackTrace(printWriter);
                builder.append(newLine + "Raw Stack Trace:" + writer.toString() + newLine);
                builder.append("*******END OF ERROR****" + newLine);
                logError(builder.toString(), TAG);
                if (!errorReported) {
                    errorReported = true;
                }
            }


        } catch (Exception e1) {
            logException("Failed to log KP Error message", TAG, e1);
        }

    }

    /**
     * Any failure to queue the report is swallowed, so logging never throws from here.
     */
    private static void reportToCrashlytics(Throwable e) {
        try {
            // The single-thread executor runs Crashlytics recordings one after another in the
            // order they were queued, off the caller's thread.
            executor.execute(() -> {
                FirebaseCrashlytics.getInstance().recordException(e);
            });
        } catch (Exception ex) {
        }
    }

    /**
     * A new formatter per call in the default locale and time zone gives year-month-day
     * hour:minute:second text.
     */
    private static String getTimestamp() {
        String format = "yyyy-MM-dd HH:mm:ss";
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Lazily fetched once and kept in a static field, so later calls ignore their context
     * argument.
     */
    private static KeyguardManager getKeyguardManager(Context context) {

        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return keyguardManager;
    }

    private static long cachedId = -1;

    /**
     * True while the lock screen is showing or input is otherwise restricted by the keyguard.
     */
    public static boolean isKeyguardLocked(Context context) {
        return getKeyguardManager(context).inKeyguardRestrictedInputMode();
    }

    /**
     * Returns the profile id to which the given userid is associated
     *
     * @param userid The userid for which to get profile id
     * @return The profile id to which the user id is associated.
     */
    public static long getProfileIdForUser(long userid) {

        // Stays 0 when the user has no row or the query throws.
        long profileid = 0;
        Cursor cursor = null;
        try {

            SQLiteDatabase db = TimesDatabaseHelper.getDatabase();
            String whereClause = "UserId=?";
            String[] whereArgs = {String.valueOf(userid)};
            String[] columns = {"PrfId"};
            cursor = db.query("Users", columns, whereClause, whereArgs, null, null, null);
            if (cursor != null) {

                // An empty result returns 0 early; the finally block still closes the cursor.
                if (cursor.getCount() == 0)
                    return 0;
            }
            // Only the first matching row is read if several rows share the user id.
            if (cursor.moveToNext()) {
                profileid = cursor.getLong(cursor.getColumnIndex("PrfId"));
            }

        } catch (Exception e) {
            logException("Failed to get profile id for user", TAG, e);

        } finally {
            if (cursor != null)
                cursor.close();

        }
        return profileid;

    }

    /**
     * Returns the profile name for the given profile id.
     *
     * @param profileid The profile id for which to get the profile name.
     * @return The profile name of the given profile id.
     */
    public static String getProfileName(long profileid) {
        // Returns null when no profile matches, "" after an exception, otherwise the first
        // matching row's name.
        String profilename = null;
        Cursor cursor = null;
        try {

            SQLiteDatabase db = TimesDatabaseHelper.getDatabase();
            String whereClause = "PrfId=?";
            String[] whereArgs = {String.valueOf(profileid)};
            String[] columns = {"Name"};
            cursor = db.query("TimeProfiles", columns, whereClause, whereArgs, null, null, null);
            if (cursor != null) {

                if (cursor.getCount() == 0)
                    return null;
            }
            // The count check above ensures at least one row, so this move lands on the first row.
            cursor.moveToNext();
            profilename = cursor.getString(0);

        } catch (Exception e) {
            logException("Failed to get profile name for id", TAG, e);
            // Makes the caller see an empty name rather than null on a failed query.
            profilename = "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return profilename;

    }

    /**
     * Returns a builder for a help dialog that shows the online user guide in a WebView; the
     * caller must create and show it, and null comes back if setup throws.
     */
    public static androidx.appcompat.app.AlertDialog.Builder createHelpDialog(final Activity activity) {
        try {
            // Used only inside onReceivedError to pop up a separate error dialog; it is never
            // returned.
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

            final androidx.appcompat.app.AlertDialog.Builder builder_multiple = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder_multiple.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            });
            builder_multiple.setTitle(R.string.help);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.web_dialog, null, false);
            // The loading spinner appears right away, before the returned dialog is shown, and is
            // dismissed in onPageFinished.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading));
            WebView pdfViewer = (WebView) layout.findViewById(R.id.webview);
            pdfViewer.setWebChromeClient(new WebChromeClient() {
            });

            pdfViewer.setWebViewClient(new WebViewClient() {

                // Fires for each finished page, so the isShowing check keeps a later page load
                // from dismissing twice.
                public void onPageFinished(WebView view, String url) {
                    Log.i("Utility", "Finished loading URL: " + url);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // Shows the error description as a new dialog whose neutral button is labelled
                // with the failing URL and does nothing when pressed.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    logMessage("Error: " + description, TAG);
                    builder.setTitle(R.string.error);
                    builder.setMessage(description);
                    builder.setNeutralButton(failingUrl, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();

                }

                // Returning true after loadUrl keeps every followed link inside this WebView
                // instead of opening another app.
                public boolean shouldOverrideUrlLoading(WebView webview, final String url) {
                    webview.loadUrl(url);
                    return true;
                }
            });
            // DOM storage, file access and default cache mode apply before the first loadUrl
            // below.
            pdfViewer.getSettings().setDomStorageEnabled(true);
            pdfViewer.getSettings().setAllowFileAccess(true);
            pdfViewer.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // The URL fragment carries the default locale's language code from getLanguage, for
            // example "en" for an English device locale.
            String pdf = Uri.parse("https://vendor.example/scheduler-user-guide/#googtrans(" + getLanguage() + ")").toString();
            pdfViewer.loadUrl(pdf);
            builder_multiple.setView(layout);
            builder_multiple.setIcon(R.drawable.ic_action_action_help);
            // Set Positive Button
            builder_multiple.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {

                    dialog.cancel();

                }
            });
            // The help dialog's OK button and cancel both just cancel it; no result is reported.
            return builder_multiple;

        } catch (Exception e) {
            // Any setup failure, such as a missing layout view, returns null without logging, so
            // callers must check for null.
            return null;
        }

    }

    /**
     * Returns the language code of the default locale only, without country or script.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
