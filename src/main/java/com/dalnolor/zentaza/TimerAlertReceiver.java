/*
 * Reacts to time-limit alert broadcasts. onReceive passes each one to a shared single-thread
 * executor, and processReceive runs handleAlert when the scheduler is enabled. handleAlert copies
 * the intent's flags and times into fields, reports at most one event and finds the foreground
 * package and activity. It then shows the time lock screen for a device-wide block, or sends the
 * user home and kills the app for an app or category block, or releases an existing lock. The
 * fields are state shared by the helpers within one alert, and recentActivity can carry over from
 * an earlier call on the same instance.
 */
package com.dalnolor.zentaza;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.events.KPEventsManager;

import app.util2.AppUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimerAlertReceiver extends BroadcastReceiver {
    /**
     * Static, so all instances share it: alerts are handled one at a time in arrival order off the
     * main thread.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();

    private String totalTime;
    private String kpUsingTime;
    private String catTotalTime;
    private String usingTime, catUsingTime;
    private String packageName;
    private String currentPackage;
    private String kpStatusMessage;
    private boolean appTimePeriodDenied;
    private boolean appTotalTimeExpired;
    private boolean catTotalTimeExpired;
    private boolean catTimePeriodDenied;
    private boolean kpTimePeriodDenied;
    private boolean kpTotalTimeExpired;
    private ActivityManager activityManager;
    private List<ActivityManager.RunningTaskInfo> runningTasks;
    String recentPackage;
    String recentActivity;
    private ActivityManager.RunningAppProcessInfo runningProcess;
    /**
     * Compared case-insensitively with the foreground activity class to tell whether the lock
     * screen is already in front.
     */
    private final static String timeLockActivityName = TimeLockActivity.class.getName();
    private Application application;

    public TimerAlertReceiver() {
        Utility.logVerbose("KPTimerAlertReceiver::constructor", "KPTimerAlertReceiver");
    }

    private static long[] intervals = new long[]{1, 5};

    /**
     * Missing boolean extras read as false and missing strings as null. Every alert field is
     * overwritten here, but recentPackage and recentActivity can keep values from an earlier alert
     * when the lookup below cannot refresh them.
     */
    private void handleAlert(Context context, Intent intent) {
        packageName = intent.getStringExtra("PackageName");
        appTimePeriodDenied = intent.getBooleanExtra("AppTimePeriodDenied", false);
        appTotalTimeExpired = intent.getBooleanExtra("AppTotalTimeExpired", false);
        kpTimePeriodDenied = intent.getBooleanExtra("ZentaZaTimePeriodDenied", false);
        kpTotalTimeExpired = intent.getBooleanExtra("ZentaZaTotalTimeExpired", false);
        totalTime = intent.getStringExtra("TotalTime");
        usingTime = intent.getStringExtra("UsingTime");
        kpUsingTime = intent.getStringExtra("KPUsingTime");
        catTotalTime = intent.getStringExtra("CatTotalTime");
        catUsingTime = intent.getStringExtra("CatUsingTime");
        kpStatusMessage = intent.getStringExtra("KPST_MSG");
        catTimePeriodDenied = intent.getBooleanExtra("CatTimePeriodDenied", false);
        catTotalTimeExpired = intent.getBooleanExtra("CatTotalTimeExpired", false);


        // Reported before the foreground lookup, so the event does not depend on what is on
        // screen.
        reportToEvents();

        intent.getStringExtra("PackageName");
        intent.getBooleanExtra("AppTimePeriodDenied", false);
        intent.getBooleanExtra("AppTotalTimeExpired", false);
        intent.getBooleanExtra("ZentaZaTimePeriodDenied", false);
        intent.getBooleanExtra("ZentaZaTotalTimeExpired", false);
        intent.getStringExtra("TotalTime");
        intent.getStringExtra("UsingTime");

        refreshRecentApp(context);
        currentPackage = recentPackage;

        // A device-wide block wins over app and category flags. With usage-based lookup (SDK above
        // LOLLIPOP, or above KITKAT_WATCH with usage access, i.e. API 22 and up, or API 21 with
        // access), an unknown activity still gets the lock screen. Without it, the activity must
        // be known and must not already be the lock screen.
        if (kpTimePeriodDenied || kpTotalTimeExpired) {
            if (GlobalDataHolder.sdkVersion > Build.VERSION_CODES.LOLLIPOP ||
                    (GlobalDataHolder.sdkVersion > Build.VERSION_CODES.KITKAT_WATCH && Utility.hasUsageStatsAccess(context))) {
                if (recentActivity == null || !recentActivity.equalsIgnoreCase(timeLockActivityName)) {
                    showTimerLockScreen(context);
                }
            } else if (recentActivity != null && !recentActivity.equalsIgnoreCase(timeLockActivityName)) {
                showTimerLockScreen(context);
            }

        } else if ((recentPackage != null && recentPackage.equalsIgnoreCase(packageName) && recentActivity != null
                && !recentActivity.equalsIgnoreCase(timeLockActivityName))
                || (recentActivity == null && (recentPackage == null || recentPackage.equalsIgnoreCase(packageName))
                && (GlobalDataHolder.sdkVersion > Build.VERSION_CODES.LOLLIPOP ||
                (GlobalDataHolder.sdkVersion > Build.VERSION_CODES.KITKAT_WATCH && Utility.hasUsageStatsAccess(context))))) {

            // App or category blocks act only when the alerted package is in front (under
            // usage-based lookup its activity is unknown), or when the foreground is unknown. In
            // that case the user is sent home, shown a message, and the app's process is killed.
            if ((appTimePeriodDenied || appTotalTimeExpired || catTimePeriodDenied ||
                    catTotalTimeExpired)) {

                showZentaZaHome(context);

                // Message priority is the explicit status message, then the time-slot text, then
                // the limit text filled with usingTime.
                // The toast is shown on the main thread: this runs on the executor, which has no looper.
                final String message;
                if (kpStatusMessage != null) {
                    message = kpStatusMessage;
                } else if (appTimePeriodDenied) {
                    message = context.getString(R.string.app_time_block_msg);
                } else {
                    Resources resources = context.getResources();
                    message = String.format(resources.getString(R.string.app_time_limit_msg), usingTime);
                }
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
                if (activityManager == null)
                    activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // currentPackage here equals the alerted package ignoring case, or is null when
                // the foreground package was unknown.
                Utility.killApp(context, activityManager, currentPackage);
                return;
            }

        } else if ((recentActivity != null && recentActivity.equalsIgnoreCase(timeLockActivityName))
                || GlobalDataHolder.sdkVersion > Build.VERSION_CODES.LOLLIPOP
                || (GlobalDataHolder.sdkVersion > Build.VERSION_CODES.KITKAT_WATCH && Utility.hasUsageStatsAccess(context))) {
            if (Utility.isLocked()) {
                Utility.setZentaZaLocked(false);
                showZentaZaHome(context);
            }
        }
    }


    /**
     * Converts whole seconds to "hh:mm", dropping leftover seconds and padding hours and minutes
     * to two digits; a negative value returns a fixed marker string. Example: 3725 s gives hour 1,
     * remainder 125 s, minute 2, so "01:02". 360000 s gives "100:00", because hours are not
     * capped.
     */
    public static String formatTime(long timeLeftOverInSecond) {
        if (timeLeftOverInSecond < 0)
            return "\uD83C\uDF81";
        long hourLeftOver = timeLeftOverInSecond / 3600;
        long minuteLeftOverInSec = timeLeftOverInSecond - (hourLeftOver * 3600);
        long minuteLeftOver = minuteLeftOverInSec / 60;
        String leftOverTime = "";
        if (hourLeftOver < 10) {
            leftOverTime += "" + "0";
        }
        leftOverTime += hourLeftOver + ":";
        if (minuteLeftOver < 10) {
            leftOverTime += "0";
        }
        leftOverTime += minuteLeftOver;

        return leftOverTime;

    }

    /**
     * The finally block finishes the goAsync result on every path, including a disabled scheduler
     * or an exception, so the broadcast is always released.
     */
    private void processReceive(final Context context, final Intent intent, final BroadcastReceiver.PendingResult pending) {
        try {
            Utility.logVerbose("KPTimerAlertReceiver::onRecieve", "KPTimerAlertReceiver");

            // Set before handleAlert, whose event reporting reads it. The cast relies on onReceive
            // passing the application context.
            application = (Application) context;

            if (Utility.isSchedulerEnabled(context)) {
                handleAlert(context, intent);
            }
        } catch (Exception e) {
            Utility.logError("onReceive", "KPTimerAlertReceiver", e);
        } finally {
            pending.finish();
        }
    }

    /**
     * Reports at most one event, in this priority: app slot, category slot, app limit, category
     * limit, device slot, device limit. An app flag about this app's own package counts as
     * device-wide. Example: only appTotalTimeExpired set, for the own package, gives deviceLimit
     * true and skips the app-limit branch. It reports a device limit with kpUsingTime, or with
     * usingTime when kpUsingTime is null or empty. resetFlags gets both device flags unless an
     * exception occurs, and any exception drops the report silently.
     */
    private void reportToEvents() {
        try {
            KPEventsManager eventsManager = KPEventsManager.obtain(application);
            boolean samePackage = packageName != null && application != null && packageName.equals(application.getPackageName());
            boolean deviceLimit = kpTotalTimeExpired || (appTotalTimeExpired && samePackage);
            boolean deviceSlot = kpTimePeriodDenied || (appTimePeriodDenied && samePackage);
            // When application is set, device events name this app's package instead of the
            // alerted one.
            String packageNameToReport = (application != null) ? application.getPackageName() : packageName;

            if (appTimePeriodDenied && !deviceSlot) {
                eventsManager.reportAppTimeSlotBlocked(packageName);
            } else if (catTimePeriodDenied) {
                eventsManager.reportCategoryTimeSlotBlocked(packageName);
            } else if (appTotalTimeExpired && !deviceLimit) {
                eventsManager.reportAppTimeExpired(packageName, usingTime);
            } else if (catTotalTimeExpired) {
                long categoryTimeSpent = readUsageTime(packageName);
                eventsManager.reportCategoryLimitExpired(packageName, categoryTimeSpent, usingTime);
            } else if (deviceSlot) {
                eventsManager.reportDeviceTimeSlotBlocked(packageNameToReport);
            } else if (deviceLimit) {
                eventsManager.reportDeviceLimitExpired(
                        packageNameToReport,
                        kpUsingTime != null && !kpUsingTime.isEmpty() ? kpUsingTime : usingTime
                );
            }
            eventsManager.resetFlags(deviceSlot, deviceLimit);
        } catch (Exception ignored) {
        }
    }

    /**
     * Parses the string AppUtils.fetchAppCategory returns for the package as a long. A null or
     * empty result, the string "-3", a missing package or application, or a value that is not a
     * long all give 0.
     */
    private long readUsageTime(String packageNameToReport) {
        try {
            if (packageNameToReport != null && application != null) {
                String categoryName = AppUtils.fetchAppCategory(packageNameToReport, application);
                if (categoryName != null && !categoryName.isEmpty() && !"-3".equals(categoryName)) {
                    return Long.parseLong(categoryName);
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * The usage-based lookup supplies the foreground package. The running-task query runs when
     * that lookup is unavailable or when the foreground is this app itself, so the top activity
     * class is known when this app is in front.
     */
    private void refreshRecentApp(Context context) {
        try {
            if (GlobalDataHolder.sdkVersion > Build.VERSION_CODES.LOLLIPOP ||
                    (GlobalDataHolder.sdkVersion > Build.VERSION_CODES.KITKAT_WATCH && Utility.hasUsageStatsAccess(context))) {
                recentPackage = Utility.getLastActivePackage(context);
                // A lock-screen activity kept from an earlier call is cleared once another package
                // is in front, so it no longer stops handleAlert from showing a new lock screen.
                if (recentActivity != null && recentActivity.equalsIgnoreCase(timeLockActivityName)) {
                    if (recentPackage == null || !recentPackage.equals(context.getPackageName())) {
                        recentActivity = null;
                    }
                }
            }
            if (!(GlobalDataHolder.sdkVersion > Build.VERSION_CODES.LOLLIPOP ||
                    (GlobalDataHolder.sdkVersion > Build.VERSION_CODES.KITKAT_WATCH && Utility.hasUsageStatsAccess(context))) || (recentPackage != null &&
                    recentPackage.equals(context.getPackageName()))) {
                if (activityManager == null)
                    activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                runningTasks = activityManager.getRunningTasks(1);
                if (runningTasks != null && runningTasks.size() > 0) {
                    final ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
                    if (taskInfo != null) {
                        // Before LOLLIPOP the top task gives the package. From LOLLIPOP on, the
                        // first running process is used, and a process name containing ':' is
                        // replaced by the first entry of its package list.
                        if (GlobalDataHolder.sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                            recentPackage = taskInfo.topActivity.getPackageName();
                        else {
                            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                            if (processes != null) {
                                runningProcess = processes.get(0);
                                recentPackage = runningProcess.processName;
                                if (runningProcess.processName.contains(":")) {
                                    if (runningProcess.pkgList[0] != null)
                                        recentPackage = runningProcess.pkgList[0];
                                }
                            }
                        }
                        recentActivity = taskInfo.topActivity.getClassName();
                    }
                }
            }
        } catch (Exception ex) {
            // On failure the fields keep whatever values they had reached, and handleAlert uses
            // them as they are.
            Utility.logError("getRecentPackageName", "KPTimerAlertReceiver", ex);
        }
    }

    /**
     * With the lock enabled it launches the system home intent; otherwise it starts
     * LauncherActivity directly. NEW_TASK is needed because the context is the application
     * context, not an activity.
     */
    private void showZentaZaHome(final Context context) {
        try {
            if (LockManager.isLockEnabled(context)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);


            } else {
                Intent intent = new Intent(context, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        } catch (Exception e) {
            Utility.logError("showZentaZaHome", "KPTimerAlertReceiver", e);
        }
    }

    /**
     * The locked flag is set before the LoginActivity check, so the lock is recorded even when
     * login is current and no screen is shown. The message is the time-slot text for a device
     * time-slot block, otherwise the limit text filled with usingTime.
     */
    private void showTimerLockScreen(Context context) {
        try {
            Utility.setZentaZaLocked(true);
            if (GlobalDataHolder.getCurrentActivityName() != null &&
                    GlobalDataHolder.getCurrentActivityName().equals(LoginActivity.class.getName())) {
                return;
            }

            Intent mIntent = new Intent(context, TimeLockActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("showPin", true);
            mIntent.putExtra("blockMsg", kpTimePeriodDenied ? context.getResources().getString(R.string.app_time_block_msg) :
                    String.
                            format(context.getResources().getString(R.string.app_time_limit_msg), usingTime));

            context.startActivity(mIntent);

        } catch (Exception e) {
            Utility.logError("showTimerLockScreen", "KPTimerAlertReceiver", e);
        }
    }

    /**
     * Converts "hh:mm" to minutes, e.g. "02:30" gives 2*60+30 = 150. A null string or one without
     * ':' throws, which the callers catch.
     */
    private long parseTimeMinutes(String time) {
        String[] splitTime = time.split(":");
        return (Long.parseLong(splitTime[0]) * 60) + Long.parseLong(splitTime[1]);
    }

    /**
     * Gets App Remaining time in mins.
     */
    protected long getAppRemainingTime(Intent intent) {
        // A missing total means no limit and returns Integer.MAX_VALUE, as does any parse failure,
        // including a missing using time. Example: total "01:30" and used "00:45" give 90 - 45 =
        // 45.
        try {
            String tTime = intent.getStringExtra("TotalTime");
            String uTime = intent.getStringExtra("UsingTime");
            if (tTime == null) {
                return Integer.MAX_VALUE;
            }
            return parseTimeMinutes(tTime) - parseTimeMinutes(uTime);
        } catch (Exception ex) {
            Utility.logError("Failed to get App Remiating TIme", "KPTimerAlertReceiver", ex);
        }
        return Integer.MAX_VALUE;
    }

    protected long getCatRemainingTime(Intent intent) {
        try {
            String ctTime = intent.getStringExtra("CatTotalTime");
            String cuTime = intent.getStringExtra("CatUsingTime");

            // Unlike the app version, a total starting with "12:00" is also treated as no limit.
            if (ctTime == null || ctTime.startsWith("12:00"))
                return Integer.MAX_VALUE;
            return parseTimeMinutes(ctTime) - parseTimeMinutes(cuTime);
        } catch (Exception ex) {
            Utility.logError("Failed to get Cat Remiating TIme", "KPTimerAlertReceiver", ex);
        }
        return Integer.MAX_VALUE;
    }

    protected long getKpRemainingTime(Intent intent) {
        try {
            // Reads the KPTotalTime and KPUsingTime extras; a missing total or a parse failure
            // gives Integer.MAX_VALUE.
            String kptTime = intent.getStringExtra("KPTotalTime");
            String kpuTime = intent.getStringExtra("KPUsingTime");

            if (kptTime == null)
                return Integer.MAX_VALUE;
            return parseTimeMinutes(kptTime) - parseTimeMinutes(kpuTime);
        } catch (Exception ex) {
            Utility.logError("Failed to get KP Remiating TIme", "KPTimerAlertReceiver", ex);
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns. The application context is
        // passed because the work outlives this call and processReceive casts it to Application.
        final BroadcastReceiver.PendingResult pending = goAsync();
        final Context applicationContext = context.getApplicationContext();
        executor.execute(() -> processReceive(applicationContext, intent, pending));
    }
}
