/*
 * Reacts to a timer broadcast by reading its limit flags and usage times, working out which app
 * and activity are in the foreground, and then blocking that app, showing the time-lock screen, or
 * lifting a ZentaZa lock. onReceive runs handleTimerIntent only when the scheduler is enabled.
 * handleTimerIntent copies the extras into instance fields, calls updateRecentPackageName to fill
 * recentPackageName and recentClassName, and branches on whether the ZentaZa-wide period or total
 * limit was hit. Those fields and the cached ActivityManager are shared between the helpers, so
 * the extras must be read and the foreground looked up before showTimerLockScreen reads
 * zentaZaTimePeriodDenied and usingTime. The remaining-time helpers and formatTime convert between
 * "HH:MM" strings and numbers.
 */
package com.dalnolor.zentaza;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;

import java.util.List;

public class KPTimerAlertReceiver extends BroadcastReceiver {
    /**
     * Fully qualified class name of TimeLockActivity, compared case-insensitively with the top
     * activity class to tell whether the lock screen is already showing.
     */
    private static final String timeLockActivityName;
    private static long[] timeIntervals = new long[]{1, 5};
    /**
     * Fetched lazily from the context and reused by both updateRecentPackageName and the app-kill
     * step.
     */
    private ActivityManager activityManager;
    private ActivityManager.RunningAppProcessInfo runningProcessInfo;
    private List<ActivityManager.RunningTaskInfo> runningTasks;
    private String packageName;
    private boolean appTimePeriodDenied;
    private boolean appTotalTimeExpired;
    private boolean catTimePeriodDenied;
    private boolean catTotalTimeExpired;
    private boolean zentaZaTimePeriodDenied;
    private boolean zentaZaTotalTimeExpired;
    private String totalTime;
    private String usingTime;
    private String catTotalTime;
    private String catUsingTime;
    private String blockMessage;
    private String foregroundPackage;
    /**
     * Package and class of the top activity, set by updateRecentPackageName; either can stay null
     * when it cannot be determined, and recentClassName can keep a value from an earlier call on
     * this instance.
     */
    String recentPackageName;
    String recentClassName;

    static {
        timeLockActivityName = TimeLockActivity.class.getName();
    }

    public KPTimerAlertReceiver() {
        Utility.logVerbose("KPTimerAlertReceiver::constructor", "KPTimerAlertReceiver");
    }

    /**
     * Copies the extras into fields first, because showTimerLockScreen and the toasts read those
     * fields rather than the intent; missing booleans default to false and missing strings to
     * null.
     */
    private void handleTimerIntent(Context context, Intent intent) {
        this.packageName = intent.getStringExtra("PackageName");
        this.appTimePeriodDenied = intent.getBooleanExtra("AppTimePeriodDenied", false);
        this.appTotalTimeExpired = intent.getBooleanExtra("AppTotalTimeExpired", false);
        this.zentaZaTimePeriodDenied = intent.getBooleanExtra("ZentaZaTimePeriodDenied", false);
        this.zentaZaTotalTimeExpired = intent.getBooleanExtra("ZentaZaTotalTimeExpired", false);
        this.totalTime = intent.getStringExtra("TotalTime");
        this.usingTime = intent.getStringExtra("UsingTime");
        this.catTotalTime = intent.getStringExtra("CatTotalTime");
        this.catUsingTime = intent.getStringExtra("CatUsingTime");
        this.blockMessage = intent.getStringExtra("KPST_MSG");
        this.catTimePeriodDenied = intent.getBooleanExtra("CatTimePeriodDenied", false);
        this.catTotalTimeExpired = intent.getBooleanExtra("CatTotalTimeExpired", false);
        String log = "\n PackageName-" + intent.getStringExtra("PackageName")
                                + "\n AppTimePeriodDenied-" + intent.getBooleanExtra("AppTimePeriodDenied", false)
                                + "\n AppTotalTimeExpired-" + intent.getBooleanExtra("AppTotalTimeExpired", false)
                                + "\n ZentaZaTimePeriodDenied-" + intent.getBooleanExtra("ZentaZaTimePeriodDenied", false)
                                + "\n ZentaZaTotalTimeExpired-" + intent.getBooleanExtra("ZentaZaTotalTimeExpired", false)
                                + "\n TotalTime-" + intent.getStringExtra("TotalTime")
                                + "\n UsingTime-" + intent.getStringExtra("UsingTime");
        // The foreground lookup must run after the extras are read and before any branch below,
        // since every decision compares against recentPackageName and recentClassName.
        updateRecentPackageName(context);
        this.foregroundPackage = recentPackageName;
        // Only the app or category limits can apply on this branch; the else branch handles the
        // ZentaZa-wide limit.
        if (!this.zentaZaTimePeriodDenied && !this.zentaZaTotalTimeExpired) {
            // Decide whether the timed-out app itself is in the foreground and has to be blocked
            boolean blockApp = true;
            if (this.foregroundPackage == null || !this.foregroundPackage.equalsIgnoreCase(this.packageName)) {
                // Blocking stays possible only when the foreground package and top class are both
                // unknown and the usage-based lookup is in use (SDK above 21, or SDK 21 with
                // usage access granted).
                if (this.foregroundPackage != null || this.recentClassName != null || !(GlobalDataHolder.sdkVersion > 21 || (GlobalDataHolder.sdkVersion > 20 && Utility.hasUsageStatsAccess(context)))) {
                    blockApp = false;
                }
            }
            // When the top class is TimeLockActivity the lock screen already covers the app, so
            // nothing is blocked; an unknown top class still allows blocking, but only through the
            // usage-based lookup.
            if (blockApp && (this.recentClassName == null || this.recentClassName.equalsIgnoreCase(timeLockActivityName))) {
                if (this.recentClassName != null || !(GlobalDataHolder.sdkVersion > 21 || (GlobalDataHolder.sdkVersion > 20 && Utility.hasUsageStatsAccess(context)))) {
                    blockApp = false;
                }
            }
            if (blockApp) {
                // Being in the foreground is not enough: at least one of the four app or category
                // flags must be set, otherwise the broadcast needs no action.
                if (!(this.appTimePeriodDenied || this.appTotalTimeExpired || this.catTimePeriodDenied || this.catTotalTimeExpired)) {
                    return;
                }
                // Sends the user to the ZentaZa home first so the blocked app leaves the screen,
                // then explains why with a toast.
                showZentaZaHome(context);
                // A message from the KPST_MSG extra takes priority over the two built-in messages;
                // the limit message is filled with the using time, not the remaining time.
                if (this.blockMessage != null) {
                    Toast.makeText(context, this.blockMessage, Toast.LENGTH_LONG).show();
                } else if (this.appTimePeriodDenied) {
                    Toast.makeText(context, R.string.app_time_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, String.format(context.getResources().getString(R.string.app_time_limit_msg), new Object[]{this.usingTime}), Toast.LENGTH_LONG).show();
                }
                if (this.activityManager == null) {
                    this.activityManager = (ActivityManager) context.getSystemService("activity");
                }
                // Kills the package detected in the foreground: packageName, or null (nothing is
                // killed) when the foreground was unknown.
                Utility.killApp(context, this.activityManager, this.foregroundPackage);
                return;
            }

            // Not blocking, so the remaining steps undo a ZentaZa lock; they stop here unless the
            // lock screen is on top or the usage-based lookup is in use.
            if ((this.recentClassName == null || !this.recentClassName.equalsIgnoreCase(timeLockActivityName)) && !(GlobalDataHolder.sdkVersion > 21 || (GlobalDataHolder.sdkVersion > 20 && Utility.hasUsageStatsAccess(context)))) {
                return;
            }
            // Unlocks only when Utility reports ZentaZa as locked; the two ZentaZa flags are
            // already false on this branch.
            if (!Utility.isLocked() || this.zentaZaTimePeriodDenied || this.zentaZaTotalTimeExpired) {
                return;
            }
            // Clears the lock flag that showTimerLockScreen sets, then opens the home screen.
            Utility.setZentaZaLocked(false);
            showZentaZaHome(context);
        } else {
            // ZentaZa-wide limit hit: shows the lock screen unless it is already on top; with an
            // unknown top class it is shown only when the usage-based lookup is in use.
            if (this.recentClassName != null && !this.recentClassName.equalsIgnoreCase(timeLockActivityName)) {
                showTimerLockScreen(context);
            } else if (this.recentClassName == null && (GlobalDataHolder.sdkVersion > 21 || (GlobalDataHolder.sdkVersion > 20 && Utility.hasUsageStatsAccess(context)))) {
                showTimerLockScreen(context);
            }
        }
    }

    /**
     * Minutes left in the category limit. Integer.MAX_VALUE means no limit, or that parsing failed. A
     * total starting with "12:00" counts as no limit. Example: total "01:30" and using "00:45"
     * give 90 - 45 = 45.
     */
    protected long getCatRemainingTime(Intent intent) {
        long remainingTime = Integer.MAX_VALUE;
        try {
            String catTotalTime = intent.getStringExtra("CatTotalTime");
            String catUsingTime = intent.getStringExtra("CatUsingTime");
            // Example: a total of "12:00" counts as no limit, so the method returns
            // Integer.MAX_VALUE without parsing the using time at all.
            boolean hasCatTotalTime = catTotalTime != null && !catTotalTime.startsWith("12:00");

            if (hasCatTotalTime) {
                long totalTimeInMinutes = parseDuration(catTotalTime);
                long spentTimeInMinutes = parseDuration(catUsingTime);
                remainingTime = totalTimeInMinutes - spentTimeInMinutes;
            }
        } catch (Exception e) {
            Utility.logError("Failed to get Cat Remiating TIme", "KPTimerAlertReceiver", e);
        }
        return remainingTime;
    }

    /**
     * Minutes left in the Kids Place limit. A null total means no limit. A null or malformed using
     * time throws inside the try and returns Integer.MAX_VALUE.
     */
    protected long getKpRemainingTime(Intent intent) {
        long remainingTime = Integer.MAX_VALUE;
        try {
            String kpTotalTime = intent.getStringExtra("KPTotalTime");
            String kpUsingTime = intent.getStringExtra("KPUsingTime");
            boolean appTotalTimetNull = kpTotalTime == null;

            if (!appTotalTimetNull) {
                long totalTimeInMinutes = parseDuration(kpTotalTime);
                long spentTimeInMinutes = parseDuration(kpUsingTime);
                remainingTime = totalTimeInMinutes - spentTimeInMinutes;
            }
        } catch (Exception e) {
            Utility.logError("Failed to get KP Remiating TIme", "KPTimerAlertReceiver", e);
        }
        return remainingTime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Utility.logVerbose("KPTimerAlertReceiver::onRecieve", "KPTimerAlertReceiver");
            // The scheduler setting gates all handling; exceptions thrown while handling are
            // logged and not rethrown.
            if (Utility.isSchedulerEnabled(context)) {
                handleTimerIntent(context, intent);
            }
        } catch (Exception e) {
            Utility.logError("onReceive", "KPTimerAlertReceiver", e);
        }
    }

    /**
     * Marks ZentaZa as locked even when the screen is not started, so the lock state is recorded
     * while LoginActivity is in front.
     */
    private void showTimerLockScreen(Context context) {
        try {
            Utility.setZentaZaLocked(true);
            // Skips starting the lock screen while LoginActivity is the current activity.
            if (GlobalDataHolder.getCurrentActivityName() == null || !GlobalDataHolder.getCurrentActivityName().equals(LoginActivity.class.getName())) {
                Intent lockIntent = new Intent(context, TimeLockActivity.class);
                // NEW_TASK is required when starting from a receiver context.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                lockIntent.putExtra("showPin", true);
                // Chooses the period message when the ZentaZa period was denied, otherwise the
                // limit message filled with the using time, for example "00:45".
                lockIntent.putExtra("blockMsg", this.zentaZaTimePeriodDenied ? context.getResources().getString(R.string.app_time_block_msg) : String.format(context.getResources().getString(R.string.app_time_limit_msg), new Object[]{this.usingTime}));
                context.startActivity(lockIntent);
            }
        } catch (Exception e) {
            Utility.logError("showTimerLockScreen", "KPTimerAlertReceiver", e);
        }
    }

    /**
     * Goes to LauncherActivity directly when the LockManager lock is not enabled; otherwise sends
     * a generic HOME intent and lets the system pick the home app.
     */
    private void showZentaZaHome(Context context) {
        try {
            if (!LockManager.isLockEnabled(context)) {
                Intent lockedIntent = new Intent(context, LauncherActivity.class);
                lockedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockedIntent);
                return;
            }
            Intent mainActivityIntent = new Intent("android.intent.action.MAIN");
            mainActivityIntent.addCategory("android.intent.category.HOME");
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainActivityIntent);
        } catch (Exception e) {
            Utility.logError("showZentaZaHome", "KPTimerAlertReceiver", e);
        }
    }

    /**
     * Minutes left in the per-app limit, from the TotalTime and UsingTime extras; a null total or
     * any parse failure returns Integer.MAX_VALUE. Example: "02:00" and "01:15" give 120 - 75 =
     * 45.
     */
    protected long getAppRemainingTime(Intent intent) {
        long remainingTime = Integer.MAX_VALUE;
        try {
            String appTotalTime = intent.getStringExtra("TotalTime");
            String appUsingTime = intent.getStringExtra("UsingTime");
            boolean appTotalTimetNull = appTotalTime == null;
            if (!appTotalTimetNull) {
                long totalTimeInMinutes = parseDuration(appTotalTime);
                long spentTimeInMinutes = parseDuration(appUsingTime);
                remainingTime = totalTimeInMinutes - spentTimeInMinutes;
            }
        } catch (Exception e) {
            Utility.logError("Failed to get App Remiating TIme", "KPTimerAlertReceiver", e);
        }
        return remainingTime;
    }

    /**
     * Converts "HH:MM" to minutes: "01:30" gives 60 + 30 = 90. Only the first two tokens are read,
     * so "01:30:15" also gives 90; null or malformed input throws, which the callers catch.
     */
    private long parseDuration(String duration) {
        String[] tokens = duration.split(":");
        long minutes = Long.parseLong(tokens[0]) * 60L;
        minutes += Long.parseLong(tokens[1]);
        return minutes;

    }



    /**
     * When the usage-based lookup is in use, asks Utility for the last active package and drops a
     * remembered TimeLockActivity class name unless that package is this app.
     */
    private void updateRecentPackageName(Context context) {
        try {
            if (GlobalDataHolder.sdkVersion > 21 || (GlobalDataHolder.sdkVersion > 20 && Utility.hasUsageStatsAccess(context))) {
                this.recentPackageName = Utility.getLastActivePackage(context);
                if (this.recentClassName != null && this.recentClassName.equalsIgnoreCase(timeLockActivityName)) {
                    if (this.recentPackageName == null) {
                        this.recentClassName = null;
                    } else if (!this.recentPackageName.equals(context.getPackageName())) {
                        this.recentClassName = null;
                    }
                }
            }
            // The running-task query runs when the usage lookup is not in use, or when it reported
            // this app itself, to learn which of its activities is on top.
            if (((GlobalDataHolder.sdkVersion > 21 || (GlobalDataHolder.sdkVersion > 20 && Utility.hasUsageStatsAccess(context))) && this.recentPackageName != null && this.recentPackageName.equals(context.getPackageName()))
                    || !(GlobalDataHolder.sdkVersion > 21 || (GlobalDataHolder.sdkVersion > 20 && Utility.hasUsageStatsAccess(context)))) {
                if (this.activityManager == null) {
                    this.activityManager = (ActivityManager) context.getSystemService("activity");
                }
                this.runningTasks = this.activityManager.getRunningTasks(1);
                if (this.runningTasks != null && this.runningTasks.size() > 0) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = this.runningTasks.get(0);
                    if (runningTaskInfo != null) {
                        // Below SDK 21 the top task's activity gives the package; from 21 on, the
                        // first running process is used instead.
                        if (GlobalDataHolder.sdkVersion < 21) {
                            this.recentPackageName = runningTaskInfo.topActivity.getPackageName();
                        } else {
                            List<ActivityManager.RunningAppProcessInfo> procInfos = this.activityManager.getRunningAppProcesses();
                            if (procInfos != null) {
                                this.runningProcessInfo = procInfos.get(0);
                                this.recentPackageName = this.runningProcessInfo.processName;
                                // A process name with a colon names a secondary process, so the
                                // first package in its package list replaces it.
                                if (this.recentPackageName.contains(":") && this.runningProcessInfo.pkgList[0] != null) {
                                    this.recentPackageName = this.runningProcessInfo.pkgList[0];
                                }
                            }
                        }
                        // The class name always comes from the top task's activity, whichever way
                        // the package was found.
                        this.recentClassName = runningTaskInfo.topActivity.getClassName();
                    }
                }
            }
        } catch (Exception e) {
            Utility.logError("getRecentPackageName", "KPTimerAlertReceiver", e);
        }
    }

    /**
     * Formats seconds as zero-padded "HH:MM", dropping leftover seconds: 3725 gives 1 hour and
     * (3725 - 3600) / 60 = 2 minutes, so "01:02". Hours of 100 or more print all their digits.
     */
    public static String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds - (3600 * hours)) / 60;
        String duration = "";
        if (hours < 10) {
            duration = duration + "0";
        }
        duration = duration + hours + ":";
        if (minutes < 10) {
            duration = duration + "0";
        }
        return duration + minutes;
    }
}
