/*
 * Polls the foreground app about every five seconds on the main thread, records usage time for it,
 * and reports time-limit status. handleCommand starts the loop by setting inForeground and calling
 * checkTopApp, which posts itself again from its finally block; stopService clears the flag and
 * drops pending posts. Each tick resolves topPackage (and where it can, topActivityClass) in a way
 * that depends on the platform level, passes it to updateRunningAppUsage, and then, when the timer
 * lock is on, either broadcasts expiry data or switches the timer off and returns to a home
 * screen. One lazily created instance holds the application context and a user id read from the
 * database.
 */
package com.dalnolor.zentaza.scheduler.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.scheduler.AppUsageStats;
import com.dalnolor.zentaza.scheduler.Utility;
import com.dalnolor.zentaza.scheduler.db.TimeChecker;
import db.ZentaZaDbUtils;

import java.util.List;

public class SchedulerService {
    /**
     * True from handleCommand until stopService; checkTopApp reposts itself only while it is set.
     */
    private boolean inForeground;
    private String topProcessName;

    private ActivityManager activityManager;

    private ActivityManager.RunningAppProcessInfo topProcessInfo;

    @NonNull
    private Context context;
    /**
     * Stays -1 until loadUserId finds a user row or setUserId gets a non-negative id; passed to
     * every TimeChecker call.
     */
    private int userId = -1;
    private String topPackage;
    private String topActivityClass;
    /**
     * Package seen on the previous tick; updateRunningAppUsage records time only when the same
     * package is on top on two ticks in a row.
     */
    private String currentPackage;
    /**
     * Compared against topActivityClass so that time on this activity is not added to the app's
     * own usage.
     */
    private static final Object m_ZentaZaTimeLockActivity = "com.dalnolor.zentaza.TimeLockActivity";

    /**
     * The creation time in milliseconds is part of the tag, so log lines from different instances
     * can be told apart.
     */
    private final String logTag = "SchedulerService" + System.currentTimeMillis();

    public static SchedulerService m_schedulerService;

    /**
     * Bound to the main looper, so checkTopApp, and the Toast it may show, run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    final Runnable periodicCheck = () -> checkTopApp();


    /**
     * Keeps the application context rather than the caller's, because the singleton outlives any
     * one activity; the user id is read from the database here, once.
     */
    private SchedulerService(@NonNull final Context context) {
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        loadUserId();
        Utility.loadAppNames(context);
    }

    private void checkTopApp() {
        try {
            // Older platforms expose the foreground app through the running process/task lists
            if (GlobalDataHolder.sdkVersion <= 21 && (GlobalDataHolder.sdkVersion <= 20
                    || !com.dalnolor.zentaza.Utility.hasUsageStatsAccess(context))) {
                // Reached on SDK 20 and below, or on SDK 21 without usage-stats access; SDK 21
                // reads the running process list, and lower levels read the running task list.
                if (com.dalnolor.zentaza.scheduler.GlobalDataHolder.sdkVersion > 20) {
                    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

                    List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
                    if (taskList != null && taskList.size() > 0) {
                        ActivityManager.AppTask topAppTask = taskList.get(0);
                    }

                    // The first entry of the process list is taken as the foreground app, and its
                    // process name is used as the package.
                    topProcessInfo = processes.get(0);
                    topProcessName = topProcessInfo.processName;
                    topPackage = topProcessInfo.processName;
                    try {
                        if (topProcessInfo.importanceReasonComponent != null)
                            topActivityClass = topProcessInfo.importanceReasonComponent.getClassName();
                    } catch (Exception e) {
                        Utility.logVerbose(" topAppClass::", logTag);
                    }

                    // A name with ':' is a secondary process such as "pkg:remote", so the first
                    // package in pkgList replaces it.
                    if (topProcessName.contains(":")) {
                        if (topProcessInfo.pkgList[0] != null) {
                            topProcessName = topProcessInfo.pkgList[0];
                            topPackage = topProcessInfo.pkgList[0];
                        }
                    }
                } else {
                    // On these levels the top task's top activity gives both the package and the
                    // activity class.
                    List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
                    if (taskList != null) {
                        ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
                        try {
                            topPackage = taskInfo.topActivity.getPackageName();
                            topActivityClass = taskInfo.topActivity.getClassName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // The usage-stats path yields only a package, so topActivityClass stays null and
                // the block below may fill it in.
                topProcessName = com.dalnolor.zentaza.Utility.getLastActivePackage(context);
                this.topPackage = topProcessName;
            }

            try {
                // When this app itself is on top and its class is unknown, the class is fetched
                // from the task list so that updateRunningAppUsage can tell whether the lock
                // activity is showing.
                if (com.dalnolor.zentaza.scheduler.GlobalDataHolder.sdkVersion > 20
                        && topActivityClass == null && topPackage.equals("com.dalnolor.zentaza")) {
                    List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
                    if (taskList != null) {
                        ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
                        try {
                            topActivityClass = taskInfo.topActivity.getClassName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }


            if (topPackage != null)
                updateRunningAppUsage(topPackage);
            else
                Utility.logVerbose("topAppPackage null", logTag);


            {
                // With the timer lock on, an active premium state broadcasts the limit status;
                // otherwise the timer is turned off, the polling stops, a toast explains why, and
                // a home screen is opened.
                if (com.dalnolor.zentaza.Utility.isTimerLockEnabled(context)) {
                    if (com.dalnolor.zentaza.Utility.isPremiumActive(context, true)) {
                        broadcastExpiredInfo();
                    } else {
                        com.dalnolor.zentaza.Utility.setTimerRunning(false);
                        com.dalnolor.zentaza.Utility.setTimerLockStatus(context, false);
                        // Clearing inForeground here means the finally block below does not post
                        // the next tick.
                        stopService();
                        Toast.makeText(context, R.string.timer_premium_expired, Toast.LENGTH_LONG).show();
                        showZentaZaHome(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Rescheduling sits in finally so that an exception in one tick does not end the loop;
            // the 5000 ms delay matches the 5 added to AppUsageStats and to the TimeChecker
            // records on each tick.
            if (inForeground)
                handler.postDelayed(periodicCheck, 5000L);
            AppUsageStats.increaseInterval(5L);
            // Cleared on every tick so that a class found for one app is never reused for a later
            // one.
            topActivityClass = null;
        }
    }

    /**
     * Looks up limits for the top package and for this app, reusing the first result when this app
     * is on top, and sends them in one broadcast; the KP extras come from this app's own record.
     * If either lookup returns null, nothing is sent.
     */
    private void broadcastExpiredInfo() {
        try {
            TimeChecker.ExpiredInfo expiredInfo = checkTimeLock(topPackage);
            TimeChecker.ExpiredInfo zentaZaInfo;

            if (context.getPackageName().equals(topPackage)) {
                zentaZaInfo = expiredInfo;
            } else {
                zentaZaInfo = checkTimeLock(context.getPackageName());
            }

            String appAllowedTime = zentaZaInfo.appAllowedTime;
            String appUsedTime = zentaZaInfo.appUsedTime;
            if (expiredInfo != null)
                context.sendBroadcast(new Intent("com.dalnolor.zentaza.scheduler.service.SchedulerService").
                        putExtra("PackageName", topPackage).
                        putExtra("AppTimePeriodDenied", expiredInfo.appTimePeriodDenied).
                        putExtra("AppTotalTimeExpired", expiredInfo.appTotalTimeExpired).
                        putExtra("ZentaZaTimePeriodDenied", expiredInfo.zentaZaTimePeriodDenied).
                        putExtra("ZentaZaTotalTimeExpired", expiredInfo.zentaZaTotalTimeExpired).
                        putExtra("TotalTime", expiredInfo.appAllowedTime).
                        putExtra("UsingTime", expiredInfo.appUsedTime).
                        putExtra("CatTimePeriodDenied", expiredInfo.catTimePeriodDenied).
                        putExtra("CatTotalTimeExpired", expiredInfo.catTotalTimeExpired).
                        putExtra("CatTotalTime", expiredInfo.catAllowedTime).
                        putExtra("CatUsingTime", expiredInfo.catUsedTime).
                        putExtra("KPTotalTime", appAllowedTime).
                        putExtra("KPUsingTime", appUsedTime).
                        putExtra("KPST_MSG", getExpiredMessage(expiredInfo)));
        } catch (Exception e) {
        }
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Takes _id from the first user row; an empty cursor leaves userId unchanged.
     */
    private void loadUserId() {
        Cursor c = ZentaZaDbUtils.getUsers(context);
        if (c.moveToFirst()) {
            userId = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
    }

    /**
     * Calls made while already running do nothing, so a second polling loop is never started.
     */
    public void handleCommand() {
        Utility.logVerbose("handleCommand", logTag);
        if (!inForeground) {
            Utility.logVerbose("startInForeground", logTag);
            inForeground = true;
            checkTopApp();
        }
    }

    public void stopService() {
        try {
            if (inForeground) {
                Utility.logVerbose("stop::startInForeground", logTag);
                inForeground = false;
            }
            // Passing null removes every pending post on this handler, including a queued
            // periodicCheck.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Utility.logException("Error when stopping scheduler service", "SchedulerService", e);
        }

    }

    /**
     * Asks TimeChecker for limits by user, package, this app's package and the package's category,
     * and attaches the message text as a label. It logs at error level when an app-level or
     * app-own limit is hit (category flags are not part of that test) and returns null on any
     * exception.
     */
    public TimeChecker.ExpiredInfo checkTimeLock(String packageName) {
        try {
            Log.i(logTag, "checkTimeLock/user: " + userId);
            TimeChecker.ExpiredInfo expiredInfo = TimeChecker.getExpiredInfo(userId, packageName,
                    "com.dalnolor.zentaza", Utility.getAppCategory(packageName, context));
            expiredInfo.setLabel(getExpiredMessage(expiredInfo));
            if (expiredInfo.appTimePeriodDenied || expiredInfo.appTotalTimeExpired || expiredInfo.zentaZaTimePeriodDenied || expiredInfo.zentaZaTotalTimeExpired)
                Log.e(logTag, expiredInfo.toString());
            else
                Log.v(logTag, expiredInfo.toString());
            return expiredInfo;
        } catch (Exception e) {
            return null;
        }
    }

    private void showZentaZaHome(Context context) {
        try {
            // If the home button is not locked, this app's launcher opens; otherwise the system
            // home intent is sent. NEW_TASK is needed because the context is not an activity.
            if (!com.dalnolor.zentaza.LockManager.isHomeButtonLocked(context)) {
                Intent KPLauncher = new Intent(context, LauncherActivity.class);
                KPLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(KPLauncher);
            } else {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                (context).startActivity(startMain);
            }
        } catch (Exception ex) {
            com.dalnolor.zentaza.Utility.logError("showZentaZaHome", logTag, ex);
        }
    }


    /**
     * Returns the text for the first flag set, in the order app period, app total, own period, own
     * total, category period, category total. The own-app flags reuse the app strings, and
     * category texts insert the name looked up for topPackage's category id. Returns "" when no
     * flag is set or the lookup fails.
     */
    private String getExpiredMessage(TimeChecker.ExpiredInfo expiredInfo) {
        try {
            if (expiredInfo.appTimePeriodDenied)
                return getResources().getString(R.string.app_time_period_expired);
            else if (expiredInfo.appTotalTimeExpired)
                return getResources().getString(R.string.app_total_time_expired);
            else if (expiredInfo.zentaZaTimePeriodDenied)
                return getResources().getString(R.string.app_time_period_expired);
            else if (expiredInfo.zentaZaTotalTimeExpired)
                return getResources().getString(R.string.app_total_time_expired);
            else if (expiredInfo.catTimePeriodDenied)
                return getResources().getString(R.string.cat_time_period_expired,
                        Utility.getAppName(String.valueOf(Utility.getAppCategory(topPackage, context))));
            else if (expiredInfo.catTotalTimeExpired)
                return getResources().getString(R.string.cat_total_time_expired,
                        Utility.getAppName(String.valueOf(Utility.getAppCategory(topPackage, context))));
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * A package seen for the first time only becomes currentPackage and resets the interval; from
     * its second tick on, each tick adds 5 to the app, this app and the app's category, if the
     * home button is locked and the keyguard is not restricted. Example: ticks A, A, A reset once
     * and then record 5 twice.
     */
    private void updateRunningAppUsage(String packageName) {
        if (packageName.equals(currentPackage)) {
            try {
                if (com.dalnolor.zentaza.Utility.isHomeButtonLocked(context) && !Utility.isKeyguardRestricted(context)) {
                    Log.i(logTag, "updateCurrentRunningAppUsage/user: " + userId);
                    if (!topPackage.equals("com.dalnolor.zentaza")) {
                        TimeChecker.recordAppTime(userId, packageName, 5L, context);
                        TimeChecker.recordAppTime(userId, "com.dalnolor.zentaza", 5L, context);
                        TimeChecker.recordCategoryTime(userId, Utility.getAppCategory(packageName, context), 5L, context);
                    } else {
                        // While this app is on top, only its own time grows, and only when its
                        // class is known and is not the lock activity.
                        if (topActivityClass != null && !topActivityClass.equals(m_ZentaZaTimeLockActivity))
                            TimeChecker.recordAppTime(userId, "com.dalnolor.zentaza", 5L, context);
                    }
                }
            } catch (Exception e) {
                Utility.logException("updateCurrentRunningAppUsage", logTag, e);
            }
        } else {
            currentPackage = packageName;
            AppUsageStats.resetInterval();
        }
    }


    /**
     * A negative id reloads the id from the database; a non-negative one is cast to int.
     */
    public void setUserId(long p_UserId) {
        if (p_UserId >= 0)
            userId = (int) p_UserId;
        else
            loadUserId();
    }

    /**
     * The first caller's context creates the instance, and later calls return that same instance
     * whatever context they pass.
     */
    public static SchedulerService getInstance(@NonNull final Context context) {
        if (m_schedulerService == null) {
            m_schedulerService = new SchedulerService(context);
        }
        return m_schedulerService;
    }
}
