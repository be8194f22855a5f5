/*
 * Polls the foreground app and charges usage time to it, its category and this app's own package
 * in 5-second steps. startInForeground sets a volatile flag and submits checkTopApp to a
 * single-thread executor. Each check ends by reposting pollTask on the main-looper handler after
 * 5000 ms while the flag holds, and pollTask only hands the next check back to the executor.
 * Fields such as topPackage, topAppClass and lastAppPackage are written by the checks and reused
 * by later ones. When the timer lock is on, each check either broadcasts time status or, if
 * premium is not active, stops the timer and polling and shows the home screen.
 */
package scheduler;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.insets.ExecutorProvider;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.scheduler.AppUsageStats;

import java.util.List;

import app.util2.AppUtils;

import app.migrate.TimeUsageStore;

import db.ZentaZaDbUtils;

/**
 * Polls the foreground app every few seconds and tracks app usage times for the timer functions.
 */
public class SchedulerService {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static   SchedulerService  instance;

    /**
     * Written by startInForeground and stopInForeground and read in checkTopApp's finally block on
     * the executor thread, so volatile makes a stop visible to the next repost decision.
     */
    private volatile boolean inForeground;
    private String topPackage;
    /**
     * Cleared at the end of every poll, so a class name seen in one poll never carries into the
     * next.
     */
    private String topAppClass;
    private ActivityManager.RunningAppProcessInfo topProcessInfo;
    private ActivityManager activityManager;
    private final String tag = "SchedulerService" + System.currentTimeMillis();
    final Handler handler = new Handler(Looper.getMainLooper());
    private String processName;
    /**
     * Stays -1 until a user row is found; every usage and status call passes this value.
     */
    private int userId = -1;
    private Context context;
    private ExecutorProvider executors;
    /**
     * Package seen on the previous poll; updateUsage compares against it to decide whether to
     * charge time.
     */
    private String lastAppPackage;

    private SchedulerService(Context context) {
        this.context = context.getApplicationContext();
       activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
       executors = new ExecutorProvider();
        loadUserId();
        AppUtils.loadAppNames(context);
    }

    /**
     * One shared Runnable instance, so removeCallbacks in checkTopApp matches the post made by the
     * previous poll.
     */
    final Runnable pollTask = SchedulerService.this::tick;

    private void scheduleCheck() {
        executors.getSingleThreadExecutor().execute(()->{checkTopApp();});
    }

    /**
     * Gets status for the top package and for this app's own package, reusing the first when they
     * are the same. It then hands both to the main thread for broadcasting.
     */
    private void sendTimerBroadcast() {
        try {
            TimeUsageStore.AppStatus status = checkTimeLock(topPackage);
            TimeUsageStore.AppStatus kpStatus;
            if (context.getPackageName().equals(topPackage)) {
                kpStatus = status;
            }
            else {
                kpStatus = checkTimeLock(context.getPackageName());
            }
            // When checkTimeLock returned null for this app's package, this throws and the catch
            // logs it, so no broadcast is sent.
            String kpTotalTime = kpStatus.appAllowedTime;
            String kpUsingTime = kpStatus.appUsedTime;

              if (status != null) {
                  executors.getMainThreadExecutor().execute(() -> sendStatusBroadcast(status, kpTotalTime, kpUsingTime));
              }

        } catch (Exception e) {
            AppUtils.logException("Failed sending tiemr broadcast", tag, e);
        }
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static SchedulerService getInstance(Context context){
        if(instance==null){
            instance = new SchedulerService(context);
        }
        return instance;
    }

    /**
     * The first true flag in this order picks the message. For example, if appTimePeriodDenied and
     * catTotalTimeExpired are both true, the app time-period text wins. The category name always
     * comes from topPackage, even when status was built for another package. The result is an
     * empty string when no flag is set or on any exception.
     */
    private String buildExpiredMessage(TimeUsageStore.AppStatus status) {
        try {
            String message = "";
            if (status.appTimePeriodDenied) {
                message = getAppResources().getString(R.string.app_time_period_expired);
            } else if (status.appTotalTimeExpired) {
                message = getAppResources().getString(R.string.app_total_time_expired);
            } else if (status.zentaZaTimePeriodDenied) {
                message = getAppResources().getString(R.string.app_time_period_expired);
            } else if (status.zentaZaTotalTimeExpired) {
                message = getAppResources().getString(R.string.app_total_time_expired);
            } else if (status.catTimePeriodDenied) {
                message = getAppResources().getString(R.string.cat_time_period_expired, AppUtils.getCachedAppCategory(String.valueOf(AppUtils.fetchAppCategory(topPackage, context))));
            } else if (status.catTotalTimeExpired) {
                message = getAppResources().getString(R.string.cat_total_time_expired, AppUtils.getCachedAppCategory(String.valueOf(AppUtils.fetchAppCategory(topPackage, context))));
            }
            return message;
        } catch (Exception e) {
            return "";
        }
    }

    private Resources getAppResources() {
           return context.getResources();
    }

    /**
     * Takes _id from the first user row; with no rows, userId keeps its current value.
     */
    private void loadUserId() {
        Cursor cursor=ZentaZaDbUtils.getUserCursor(context);
        if(cursor.moveToFirst()) {
            userId=cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
    }


    /**
     * Returns true if this poll already recorded TimeLockActivity as the top class. Otherwise it
     * asks getRunningTasks for the top activity and caches a match in topAppClass. It returns
     * false for a null manager, an empty task list or any exception.
     */
    private boolean isTimeLockActive() {

        if (topAppClass != null && "com.dalnolor.zentaza.TimeLockActivity".equals(topAppClass))

        {

            return true;

        }

        try {

            ActivityManager am = activityManager;

            if (am == null) {

                return false;

            }

            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

            if (tasks != null && !tasks.isEmpty()) {

                ComponentName component = tasks.get(0).topActivity;

                if (component != null && "com.dalnolor.zentaza.TimeLockActivity".equals(component.getClassName()))

                {

                    topAppClass = "com.dalnolor.zentaza.TimeLockActivity";

                    return true;

                }

            }

        } catch (Exception e) {

            AppUtils.logException("isTimeLockActivityActive", tag, e);

        }

        return false;

    }
    private void showPremiumExpired() {
        Toast.makeText(context, R.string.timer_premium_expired,
                Toast.LENGTH_LONG).show();
    }
    private void checkTopApp() {
        try {
           // Loaded on each poll until a user row is found, so a user added later takes effect
           // within one interval; an id given through setUserId is kept.
           if (userId < 0) loadUserId();
            // SDK above 21, or SDK 21 with usage-stats access, reads the last active package. SDK
            // 21 without access falls to the running-process branch, and 20 or lower uses running
            // tasks.
            if (GlobalDataHolder.sdkVersion > 21 || (GlobalDataHolder.sdkVersion > 20 && Utility.hasUsageStatsAccess(context))) {
                topPackage = processName =  Utility.getLastActivePackage(context);
            } else if (GlobalDataHolder.sdkVersion > 20) {
                List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
                List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
                if (taskList != null && taskList.size() > 0) {
                    ActivityManager.AppTask appTask = taskList.get(0);

                }
                // The first running process is taken as the foreground app.
                topProcessInfo = procList.get(0);
                topPackage = processName = topProcessInfo.processName;
                try {
                    ComponentName topComp = topProcessInfo.importanceReasonComponent;
                    if (topComp != null) {
                        topAppClass = topComp.getClassName();
                    }
                } catch (Exception e) {
                    AppUtils.logDebug(" topAppClass::", tag);
                }
                // A process name containing a colon is a secondary process, so the first entry of
                // its package list replaces it as the package.
                if (processName.contains(":")) {
                    String[] pName = topProcessInfo.pkgList;
                    if (pName[0] != null) {
                        processName = pName[0];
                        topPackage = processName;
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                if (tasks != null) {
                    ActivityManager.RunningTaskInfo task = tasks.get(0);
                    try {
                        topPackage = task.topActivity.getPackageName();
                        topAppClass = task.topActivity.getClassName();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            try {
                // When this app is on top with no class known yet, the top activity's class is
                // fetched so isTimeLockActive can match it.
                if ((GlobalDataHolder.sdkVersion > 20) && (topAppClass == null) && (topPackage.equals("com.dalnolor.zentaza"))) {

                    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

                    if (tasks != null && !tasks.isEmpty()) {

                        ComponentName component = tasks.get(0).topActivity;

                        if (component != null) {

                            topAppClass = component.getClassName();

                        }

                    }

                }

            } catch (Exception e) {

                AppUtils.logException("Failed to running scheduler task", "SchedulerService", e);

            }
            // A null package skips usage charging but still lets the timer-lock handling below
            // run.
            if (topPackage != null) {
                 updateUsage(topPackage);
            } else {
                AppUtils.logDebug("topAppPackage null", tag);
            }
             if (Utility.isTimerLockEnabled(context)) {
                if (Utility.isPremiumActive(context, true)) {
                    sendTimerBroadcast();
                } else {
                    // Without premium, the timer flags are cleared and polling stops; clearing
                    // inForeground means the finally block below does not repost.
                    Utility.setTimerRunning(false);
                    Utility.setTimerLockStatus(context, false);
                    stopInForeground();
                    executors.getMainThreadExecutor().execute(() -> showPremiumExpired());
                    showHomeInBackground(context);
                }

            }
        } catch (Exception e) {
            AppUtils.logException("Failed to running scheduler", "SchedulerService", e);
        } finally {
            // Runs even after an exception, so one failed poll does not end polling. Removing
            // first leaves at most one pending pollTask.
            if (inForeground) {
                handler.removeCallbacks(pollTask);
                handler.postDelayed(pollTask, 5000);
            }
            AppUsageStats.increaseInterval(5);
            // Cleared after each poll so the next poll detects the class afresh.
            topAppClass = null;
        }
    }

     /**
      * PackageName is read from the topPackage field when this runs on the main thread, not taken
      * from status. setPackage limits delivery to this app.
      */
     private void sendStatusBroadcast(TimeUsageStore.AppStatus status, String kpTotalTime, String kpUsingTime){
         context.sendBroadcast(
                 new Intent("com.dalnolor.zentaza.scheduler.service.SchedulerService")
                         .setPackage(context.getPackageName())
                         .putExtra("PackageName", topPackage)
                         .putExtra("AppTimePeriodDenied", status.appTimePeriodDenied)
                         .putExtra("AppTotalTimeExpired", status.appTotalTimeExpired)
                         .putExtra("ZentaZaTimePeriodDenied", status.zentaZaTimePeriodDenied)
                         .putExtra("ZentaZaTotalTimeExpired", status.zentaZaTotalTimeExpired)
                         .putExtra("TotalTime", status.appAllowedTime)
                         .putExtra("UsingTime", status.appUsedTime)
                         .putExtra("CatTimePeriodDenied", status.catTimePeriodDenied)
                         .putExtra("CatTotalTimeExpired", status.catTotalTimeExpired)
                         .putExtra("CatTotalTime", status.catAllowedTime)
                         .putExtra("CatUsingTime", status.catUsedTime)
                         .putExtra("KPTotalTime", kpTotalTime)
                         .putExtra("KPUsingTime", kpUsingTime)
                         .putExtra("KPST_MSG", buildExpiredMessage(status))
         );
     }

    private void tick() {
        scheduleCheck();
    }

    /**
     * Opens LauncherActivity when the home button is not locked; otherwise it sends the HOME
     * intent. NEW_TASK is required because the context here is not an activity.
     */
    private void showZentaZaHome(Context context) {
        try {
            if (!LockManager.isHomeButtonLocked(context)) {
                Intent intent = new Intent(context, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Utility.logError("showZentaZaHome", tag, e);
        }
    }

    /**
     * True when the global lock is on or TimeLockActivity is on top; either case suppresses
     * charging.
     */
    private boolean isLocked() {

        if (Utility.isLocked()) {

            return true;

        }

        return isTimeLockActive();

    }
    private void showHomeInBackground(Context context) {
        executors.getMainThreadExecutor().execute(()-> showZentaZaHome(context));
    }

    // Usage is only charged when the same app is seen on consecutive polls.
    private void updateUsage(String topAppPackage) {
        if (topAppPackage.equals(lastAppPackage)) {
            try {

                // Time is charged only while the home button is locked and the keyguard is not
                // showing.
                if (Utility.isHomeButtonLocked(context) && !AppUtils.isKeyguardLocked(context)) {

                    if (isLocked()) {

                        Log.i(tag, "skip usage increment: kids place locked or TimeLockActivity active");

                        return;

                    }

                    Log.i(tag, "updateCurrentRunningAppUsage/user: " + userId);

                    Utility.logVerbose("KP_TIMER_TRACE charging 5s: userId=" + userId + " PrfId=" + AppUtils.getProfileIdForUser(userId) + " app=" + topAppPackage, "SchedulerService");

                    // Another app on top gets 5 seconds added to itself, to this app's package and
                    // to its category. When this app is itself on top, only its own package is
                    // charged. For polls seeing A, A, A, the first only records A, and the next
                    // two charge 5 seconds each, 10 in total.
                    if (!topPackage.equals("com.dalnolor.zentaza")) {

                        TimeUsageStore.addUsage(userId, topAppPackage, 5, context);

                        TimeUsageStore.addUsage(userId, "com.dalnolor.zentaza", 5, context);

                        TimeUsageStore.addCategoryUsage(userId, AppUtils.fetchAppCategory(topAppPackage,context), 5, context);

                    } else {

                        TimeUsageStore.addUsage(userId, "com.dalnolor.zentaza", 5, context);

                    }

                }

            } catch (Exception e) {

                AppUtils.logException("updateCurrentRunningAppUsage", tag, e);

            }

        } else {

            // A new package starts a new streak: it is recorded and the interval is reset, with no
            // time charged this poll.
            lastAppPackage = topAppPackage;

            AppUsageStats.resetInterval();

        }
    }

    /**
     * Builds the status for the package, this app's package and the package's category, and stores
     * the expiry message in it. It logs at error level only for app or this-app flags;
     * category-only denials log at verbose. It returns null on any exception.
     */
    public TimeUsageStore.AppStatus checkTimeLock(String packageName) {
        try {
            Log.i(tag, "checkTimeLock/user: " + userId);
            TimeUsageStore.AppStatus status = TimeUsageStore.getAppStatus(userId, packageName, "com.dalnolor.zentaza", AppUtils.fetchAppCategory(packageName, context));
            status.setName(buildExpiredMessage(status));
            if (status.appTimePeriodDenied || status.appTotalTimeExpired || status.zentaZaTimePeriodDenied || status.zentaZaTotalTimeExpired) {
                Log.e(tag, status.toString());
            } else {
                Log.v(tag, status.toString());
            }
            return status;
        } catch (Exception e) {
           return null;
        }
    }

    public int getUserId() {
        return userId;
    }
    /**
     * A negative id reloads from the database instead. Values beyond int range are truncated by
     * the cast.
     */
    public void setUserId(long _userId) {
        if(_userId>=0){
            this.userId = (int) _userId;
        }
       else loadUserId();
    }

    /**
     * Does nothing while already running; otherwise the first check runs at once on the executor,
     * and later checks come through the handler.
     */
    public void startInForeground() {
        AppUtils.logDebug("handleCommand", tag);
        if (!inForeground) {
            AppUtils.logDebug("startInForeground", tag);
            inForeground = true;
            scheduleCheck();
        }
    }

    public void stopInForeground() {
        try {
            if (inForeground) {
                AppUtils.logDebug("stop::startInForeground", tag);
                inForeground = false;
            }
            // Drops any queued pollTask. A check already running on the executor still finishes,
            // but with the flag cleared it does not repost.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            AppUtils.logException("Error when stopping scheduler service", "SchedulerService", e);
        }

    }

}
