package com.dalnolor.zentaza;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dalnolor.integrations.IntegrationsHolder;
import app.common.RemoteControlIntegration;
import com.dalnolor.zentaza.activities.TimerIntimationActivity;
import com.dalnolor.zentaza.events.KPEventsManager;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.RecordAppSessions;
import com.dalnolor.zentaza.tasks.data.TaskRepository;

import appexceptions.AppExceptionManager;
import blocklog.BlockLog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import com.dalnolor.zentaza.scheduler.db.TimeChecker;
import app.base.BlockPopup;
import com.dalnolor.zentaza.controllers.TimerPopup;
import com.dalnolor.zentaza.scheduler.service.SchedulerService;
import tracking.AppUsageTracker;
import app.tasks.TaskEventNotifier;
import app.tasks.TaskApprovalInfo;
import app.tasks.TaskApprovalNotifier;
import users.UserChangedReceiver;
import vpn.VpnFilterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ZentaZaService extends Service {
    private static GlobalDataHolder appState;
    private static KPEventsManager eventsManager;
    public static BrightnessObserver brightnessObserver;
    public static Set<String> whiteList = new HashSet<>();
    private static ArrayList<String> blackList;
    private static boolean blockingApps;
    private static volatile boolean serviceRunning = false;
    private static boolean stopping = false;
    private static boolean watchdogPaused;
    private static boolean statusBarReset = false;
    private static boolean screenOn = true;
    private static boolean screenOff = false;
    private static boolean deviceUnlocked = true;
    private static boolean notificationBarBlocked = false;
    private String recentPackage;
    private String recentClassName;
    private String launcherPackage;
    private String foregroundPackage;
    private String ownPackage;
    private String topClassName;
    private ArrayList<KidsApplication> appList;
    private Utility utility;
    private WindowManager windowManager;
    private WindowManager.LayoutParams statusBarParams;
    private long lastToastTime;
    private String targetPackage;
    private View statusBarView;
    private String lastEvaluatedPackage;
    Runnable statusBarCollapseRunnable;
    Handler handler;
    private long blockLoopStartTime;
    private long blockLoopCounter;
    private static int loopDelay = 0;
    private View blockToastView;
    private int watchdogInterval;
    private List<String> phoneCallPackages;
    private SQLiteDatabase database;

    private final ShutdownReceiver shutdownReceiver = new ShutdownReceiver();

    private final ScreenReceiver intentReceiver = new ScreenReceiver();

    /**
     * Screen intents are handled on the main thread through mainHandler.
     */
    private void postScreenIntent(Intent intent) {
        mainHandler.post(() -> handleScreenIntent(intent));
    }

    /**
     * A missing user id or any error counts as no exception.
     */
    private boolean isAppExceptionActive(String packageName) {
        try {
            Long userId = Utility.getLastUserId(this);
            if (userId == null) {
                return false;
            }
            return AppExceptionManager.isExceptionActive(this, userId, packageName);
        } catch (Exception e) {
            Utility.logError("isAppExceptionActive", "KidsHomeService", e);
            return false;
        }
    }

    private AppUsageTracker appUsageTracker;

    private final BroadcastReceiver volumeReceiver = new VolumeControlReceiver();

    private final BroadcastReceiver schedulerReceiver = new TimerAlertReceiver();
    private final BroadcastReceiver connectivityReceiver = new WifiChangeReceiver();

    /**
     * Commands run one at a time, in arrival order, on this callback's own thread, never on the
     * notifier's thread.
     */
    private final Function2<Integer, String, Unit> schedulerCallback = new Function2<Integer, String, Unit>() {
        private final Executor executor = Executors.newSingleThreadExecutor();

        @Override
        public Unit invoke(Integer integer, String message) {
            executor.execute(() -> dispatch(integer, message));

            return Unit.INSTANCE;
        }

        private void dispatch(Integer integer, String message) {

            processCommand(ZentaZaService.this, integer, message);
        }

    };
    private final Function1<TaskApprovalInfo, Unit> userCallback = new Function1<TaskApprovalInfo, Unit>() {
        @Override
        public Unit invoke(TaskApprovalInfo userEvent) {
            // User events are forwarded only while email notifications are enabled.
            if (TaskRepository.create(getApplicationContext()).isEmailNotificationEnabled(getApplicationContext())) {
                KPEventsManager.getInstance(getApplication()).onUserEvent(userEvent);
            }
            return Unit.INSTANCE;
        }
    };

    private final BroadcastReceiver userChangedReceiver = new UserChangedReceiver();

    private final IntegrationReceiver integrationReceiver = new IntegrationReceiver();

    private WatchdogTask watchdogTask = new WatchdogTask();
    private volatile boolean watchdogRunning = false;
    private static final Executor dbExecutor =
            Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler();
    private int blockAttempts = 0;
    Alarm alarm = new Alarm();
    private int watchdogTimeout = 20000;
    private int blockLoopLimit = 20;
    private int loopRetryDelay = 20;
    private final IBinder binder = new LocalBinder();
    final Runnable blockActivityRunnable = new Runnable() {
        @Override
        public void run() {
            showBlockActivity();
        }
    };
    final Runnable timeLockRunnable = new Runnable() {
        @Override
        public void run() {
            showTimeLockActivity();
        }
    };
    final Runnable notificationBarRunnable = new Runnable() {
        @Override
        public void run() {
            showNotificationBarBlocker();
        }
    };
    final Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            showBlockToast();
        }
    };

    private Timer timer = new Timer();
    private ActivityManager activityManager = null;
    private TimerPopup timerPopup;
    private BlockPopup blockPopup;
    private Thread watchdogThread = new Thread(watchdogTask);

    protected static boolean isWatchdogPaused() {
        return watchdogPaused;
    }

    protected static boolean isBlockingApps() {
        return blockingApps;

    }

    protected static boolean isStopping() {
        return stopping;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A block counts as a loop when the same package is blocked again and again within
     * watchdogTimeout of the first block. With blockLoopLimit 20 the counter goes from 0 to 21
     * over 21 calls, and the 22nd call returns true. It keeps returning true until the package
     * changes or the window runs out; the counter stops growing meanwhile. Any exception returns
     * false.
     */
    private boolean isBlockingInLoop() {
        try {

            if(GlobalDataHolder.getLastPackageName() != null && GlobalDataHolder.getLastPackageName().equals(recentPackage))
            {
                Utility.logVerbose("isBlockingInLoop: Last block package same as recenet package ::" + GlobalDataHolder.getLastPackageName() + "::" + recentPackage, "KidsHomeService");
                if(System.currentTimeMillis() - blockLoopStartTime > watchdogTimeout)
                {
                    Utility.logVerbose("isBlockingInLoop: kpBlockLoopTimeThreshold Exceeded ::" + System.currentTimeMillis() + "::" + blockLoopStartTime, "KidsHomeService");
                    resetBlockingLoopCounters();
                    return false;
                }
                else
                {
                    if(blockLoopCounter > blockLoopLimit)
                    {
                        Utility.logVerbose("isBlockingInLoop: In Blocking Loop :: kpBlockLoopCounter ::" + blockLoopCounter + "::" + blockLoopLimit, "KidsHomeService");
                        Utility.logVerbose("isBlockingInLoop: In Blocking Loop :: kpBlockLoopTimeThreshold Reset Time Remaining ::" + (watchdogTimeout-(System.currentTimeMillis() - blockLoopStartTime)), "KidsHomeService");
                        // On every looping detection this dumps the block log to a new file named
                        // by the current millis under files/blocks and takes a local backup. A
                        // failure is only logged and the loop is still reported.
                        try {
                            File dir = new File(getFilesDir(), "blocks");
                            dir.mkdirs();
                            File file = new File(dir, "" + System.currentTimeMillis());
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                fos.write(BlockLog.entries.toString().getBytes());
                            } finally {
                                fos.close();
                            }
                            new com.dalnolor.zentaza.backup.LocalBackupTask(this).startBackup();
                        } catch (Exception e) {
                            Utility.logError("Error creating block backup file", "KidsHomeService", e);
                        }
                        return true;
                    }
                    else
                    {
                        Utility.logVerbose("isBlockingInLoop: kpBlockLoopCounter Not Exceeded ::" + blockLoopCounter + "::" + blockLoopLimit, "KidsHomeService");
                        blockLoopCounter++;
                    }

                }

            }
            else
            {
                Utility.logVerbose("isBlockingInLoop: Last block package different than recenet package ::" + GlobalDataHolder.getLastPackageName() + "::" + recentPackage, "KidsHomeService");
                resetBlockingLoopCounters();
            }
        }
        catch (Exception e)
        {
            Utility.logError("isBlockingInLoop", "KidsHomeService", e);
        }

        return false;
    }

    /**
     * The foreground counts as allowed when there is no recent task, when it is whitelisted or
     * under an active exception, or while blockingApps is set. A listed app must match both
     * package and class and must not be blacklisted. Any other app is refused. Errors count as
     * allowed so the wait after a block ends early.
     */
    private boolean isLastTaskAllowed() {
        try {
            //we need it to run for ActivityManager.RECENT_WITH_EXCLUDED
            final List<ActivityManager.RecentTaskInfo> recentTaskInfos = activityManager.getRecentTasks(1, 1);
            if (recentTaskInfos != null && recentTaskInfos.size() > 0) {
                ActivityManager.RecentTaskInfo lastTask = recentTaskInfos.get(0);
                if (lastTask != null) {
                    recentPackage = lastTask.baseIntent.getComponent().getPackageName();
                    recentClassName = (lastTask.baseIntent.getComponent()).getClassName();
                    if (whiteList.contains(recentPackage) || isAppExceptionActive(recentPackage) || isBlockingApps()) {
                        return true;
                    }
                    if (appList != null) {
                        for (int i = 0; i < appList.size(); i++) {
                            if (recentPackage.equals(appList.get(i).packageName) && (recentClassName.equals(appList.get(i).className))) {
                                return !isBlacklistedApp();
                            }
                        }

                    }
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Utility.logError("isLastTaskAllowed", "KidsHomeService", e);
        }

        return true;
    }

    public static boolean isScreenOff() {
        return screenOff;
    }

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    /** The wallpaper screen's own-picture row (gallery, disable) is always offered; nothing hides it. */
    public static boolean isCustomWallpaperHidden() {
        return false;
    }


    /**
     * This always returns false unless the app store is blocked. Entries are matched by substring
     * of foregroundPackage. The two store packages return true at once, and any other match marks
     * the app blacklisted. Exceptions give false.
     */
    private boolean isBlacklistedApp() {
        boolean isBlackListed = false;
        try {
            if (foregroundPackage == null || blackList == null) {
                return false;
            }
            for (int i = 0; i < blackList.size(); i++) {
                if (blackList.get(i).contains(foregroundPackage)) {
                    if (utility.isGoogleMarketPlaceBlocked(getApplicationContext())) {
                        if (blackList.get(i).equals("com.android.vending")) {
                            return true;
                        } else if (blackList.get(i).equals("com.amazon.venezia")) {
                            return true;
                        } else if (!blackList.get(i).equals("com.android.vending") && !blackList.get(i).equals("com.amazon.venezia")) {
                            isBlackListed = true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return isBlackListed;
    }

    /**
     * The order matters. A systemui package is decided by the system-UI setting alone and skips
     * every later rule. A chooser, as base or top class, is always allowed. Dialer packages count
     * only while phone calls are allowed. Errors return false, so the app is checked further.
     */
    private boolean isAppWhitelisted() {
        boolean whiteListed = false;
        try {
            if (recentPackage.contains("com.android.systemui")) {
                return !Utility.isLockNotificationBar(this);
            } else if (whiteList.contains(recentPackage)) {
                return true;
            } else if (isAppExceptionActive(recentPackage)) {
                return true;
            } else if (recentClassName != null && recentClassName.equals("com.android.internal.app.ResolverActivity")) {
                return true;
            } else if (topClassName != null && topClassName.equals("com.android.internal.app.ResolverActivity")) {
                return true;
            } else if (Utility.isPhoneCallsAllowed(this)) {
                if (phoneCallPackages != null) {
                    boolean isDialer = phoneCallPackages.contains(recentPackage);
                    if(isDialer){
                        return true;
                    }
                }}
            return getPackageName().equals(recentPackage);

        } catch (Exception e) {
            Utility.logError("Failed to check for whitelist", "KidsHomeService", e);
        }

        return whiteListed;
    }

    public static void rolloverAppSession() {
        dbExecutor.execute(() -> {
            try {

                final SQLiteDatabase database =
                        KidsLauncher.getInstance().getDatabase();

                if (database == null) {
                    Utility.logVerbose(
                            "rolloverAppSession - database null",
                            "KidsHomeService"
                    );
                    return;
                }

                // Closing before inserting ends the current session before the next one starts.
                closeAppSessions(database);
                insertAppSession(database);

            } catch (Exception e) {
                Utility.logError(
                        "rolloverAppSession failed",
                        "KidsHomeService",
                        e
                );
            }
        });
    }

    public static void requestStop() {
        setStopping(true);
    }

    private void handleScreenIntent(Intent intent) {
        try {
            if (intent.getBooleanExtra("screenOff", false)) {
                Utility.logVerbose("KP_TRACE handleScreenIntent: SCREEN_OFF -> stopping watchdog (watchdogRunning=false)", "KidsHomeService");
                screenOn = false;
                watchdogRunning = false;
                // This must come before screenOff = true, because setServiceRunning() resets
                // screenOff to false.
                setServiceRunning(false);
                screenOff = true;
                cancelStatusBarCollapse();
            } else {
                screenOn = true;
                Utility.logVerbose("KP_TRACE handleScreenIntent: SCREEN_ON isServiceRunning=" + isServiceRunning() + " deviceUnlocked=" + deviceUnlocked + " -> ensuring watchdog", "KidsHomeService");
                if (deviceUnlocked) {
                    try {
                        if (!isServiceRunning()) {
                            setServiceRunning(true);
                        }

                        startWatchdog(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.logError("onStartCommand::startForegroundService2", "KidsHomeService", e);
                    }
                }
                collapseStatusBar();
            }
        } catch (Exception e) {
            Utility.reportException("screen onReceive ", "KidsHomeService", e, true);
        }
    }

    private void dispatchScreenIntent(Intent intent) {
        postScreenIntent(intent);
    }

    private static void insertAppSession(SQLiteDatabase db) {

        // The start time is kept in GlobalDataHolder before the insert, so it is set even when the row
        // cannot be written. The end time starts at 0, and an id of -1 means the insert failed.
        GlobalDataHolder.setLastUsedTime(
                System.currentTimeMillis()
        );

        try {
            long id = new RecordAppSessions(
                    -1L,
                    GlobalDataHolder.getLastUsedTime(),
                    0L).insert(db);
            if (id == -1) {
                Utility.logVerbose("Failed to create RecordAppSessions table from Service", "KidsHomeService");
            }
        } catch (Exception ignored) {
            Utility.logVerbose("Failed to create RecordAppSessions table from Service", "KidsHomeService");
        }
    }

    /**
     * The packages are the union of in-call service providers and activities handling the dial and
     * call actions, deduplicated by the set. On failure the previous list is kept; onCreate sets
     * it empty first.
     */
    private void loadPhoneCallPackages() {
        try {
            Set<String> phoneDialerPackages = new HashSet<>();
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent("android.telecom.InCallService");
            List<ResolveInfo> inCallPackages = packageManager.queryIntentServices(intent, 0);

            if (inCallPackages != null && inCallPackages.size() > 0) {
                for (ResolveInfo info : inCallPackages) {
                    phoneDialerPackages.add(info.serviceInfo.packageName);
                }
            }

            String[] actions = new String[]{"android.intent.action.DIAL", "android.intent.action.CALL", "android.intent.action.ANSWER", "android.intent.action.CALL_BUTTON", "android.intent.action.NEW_OUTGOING_CALL"};
            for (String action : actions) {
                Intent dialIntent = new Intent(action);
                List<ResolveInfo> dialIntentResolves = getPackageManager().queryIntentActivities(dialIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolve : dialIntentResolves) {
                    phoneDialerPackages.add(resolve.activityInfo.packageName);
                }
            }

            phoneCallPackages = new ArrayList<String>(phoneDialerPackages);
        } catch (Exception e) {
            Utility.logError("Failed to get phone call related packages", "KidsHomeService", e);
        }
    }

    private void registerBrightnessObserver() {
        if (brightnessObserver == null) {
            brightnessObserver = new BrightnessObserver(this);
        }
    }

    /**
     * Every receiver and listener added here is removed in onDestroy. The scheduler and
     * user-change receivers are non-exported from Android 13.
     */
    private void registerIntentReceivers() {
        Utility.logVerbose("registerIntentReceivers", "KidsHomeService");
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(intentReceiver, intentFilter);
        intentReceiver.callback = intent -> dispatchScreenIntent(intent);

        intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, intentFilter);

        intentFilter = new IntentFilter("com.dalnolor.zentaza.scheduler.service.SchedulerService");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(schedulerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);        }
        else
        {
            registerReceiver(schedulerReceiver, intentFilter);

        }
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        TaskEventNotifier.getInstance().addListener(schedulerCallback);
        TaskApprovalNotifier.getInstance().addListener(userCallback);
        registerBrightnessObserver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, filter);

        IntentFilter userChangeFilter = new IntentFilter("com.dalnolor.zentaza.user.changed");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(userChangedReceiver, userChangeFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(userChangedReceiver, userChangeFilter);

        }

        integrationReceiver.register(this);

        appUsageTracker = new AppUsageTracker(getApplication());
        appUsageTracker.start();
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry.
     */
    public static void removeFromBlackList(String packageName) {
        try {
            if (blackList != null) {
                blackList.remove(packageName);
            }

            Utility.logVerbose("removeFromWhiteList::" + packageName + "::" + "size::"
                    + whiteList.size(), "KidsHomeService");
        } catch (Exception e) {
            Utility.logError("removeFromWhiteList", "KidsHomeService",
                    e);
        }
    }

    public static void removeFromWhiteList(String packageName) {
        try {
            if (whiteList != null) {
                whiteList.remove(packageName);
            }

            Utility.logVerbose("removeFromWhiteList::" + packageName + "::" + "size::"
                    + whiteList.size(), "KidsHomeService");
        } catch (Exception e) {
            Utility.logError("removeFromWhiteList", "KidsHomeService",
                    e);
        }
    }

    private void hideNotificationBar() {
        try {

            if (statusBarView != null) {
                // The overlay view is only hidden, not removed from the window manager.
                statusBarView.setVisibility(View.GONE);
            }

            notificationBarBlocked = false;
            cancelStatusBarCollapse();
        } catch (Exception e) {
            Utility.logVerbose("blockNotificationBar failed", "KidsHomeService");
        }
    }

    private void resetBlockingLoopCounters()
    {
        blockLoopStartTime = System.currentTimeMillis();
        blockLoopCounter = 0;
        Utility.logVerbose("isBlockingInLoop:resetBlockingLoopCounters", "KidsHomeService");
    }
    public static void resetLoopDelay() {
        loopDelay = 0;
    }

    protected static void setBlockingApps(boolean flag) {
        blockingApps = flag;
    }

    protected static void setWatchdogPaused(boolean flag) {
        watchdogPaused = flag;
    }

    /**
     * Restarting clears the attempt counter and makes the blocked app's next launch start as a new
     * task. With no blocked app recorded, only the counter is reset.
     */
    private void restartBlockedPackage() {
        blockAttempts = 0;
        if (appState.getSelectedApp() != null) {
            appState.getSelectedApp().alwaysStartAsNewTask = true;
            activityManager.restartPackage(appState.getSelectedApp().packageName);
        }
    }

    protected static void setStopping(boolean flag) {
        stopping = flag;
    }

    /**
     * All session writes go through the single dbExecutor, so an open and a close queued in order
     * are applied in that order. A missing database skips the write.
     */
    private static void recordAppSessions(boolean appSessionStart) {
        dbExecutor.execute(() -> {

            try {

                final SQLiteDatabase database =
                        KidsLauncher.getInstance().getDatabase();

                if (database == null) {
                    Utility.logVerbose(
                            "Failed to record app sessions - database null",
                            "KidsHomeService"
                    );
                    return;
                }

                if (appSessionStart) {
                    insertAppSession(database);
                } else {
                    closeAppSessions(database);
                }

            } catch (Exception e) {
                Utility.logError(
                        "Failed to record app sessions",
                        "KidsHomeService",
                        e
                );
            }
        });
    }

    /** Whether the launch screen has the window focus, as LaunchActivity reports it. */
    private boolean launcherFocused;

    public void setFocused(boolean focused) {
        launcherFocused = focused;
    }

    /**
     * Turning the service on from off sets statusBarReset, so collapseStatusBar() replaces a stale
     * collapse loop. Every call clears screenOff, inserts an app session when on and closes the
     * last one when off, then starts or stops the VPN filter to match.
     */
    public static void setServiceRunning(boolean flag) {
        Utility.logVerbose("KP_TRACE setServiceRunning::" + flag, "KidsHomeService");
        if (flag && !serviceRunning) {
            statusBarReset = true;
        }
        serviceRunning = flag;
        screenOff = false;
        recordAppSessions(flag);
        if (eventsManager != null) {
            eventsManager.onServiceRunningChanged(flag);
        }
        try {
            VpnFilterManager.updateVpnState(KidsLauncher.getInstance().getApplicationContext());
        } catch (Exception e) {
            Utility.logError("setServiceRunning: updateVpnState", "KidsHomeService", e);
        }
    }

    static int getWatchdogInterval(ZentaZaService zentaZaService) {
        return zentaZaService.watchdogInterval;
    }

    /**
     * Only 1 to 59 seconds are accepted; other values leave the delay unchanged.
     */
    public static void setLoopDelay(int seconds) {
        if (seconds > 0 && seconds < 60) {
            loopDelay = seconds;
        }
    }

    static boolean isWatchdogRunning(ZentaZaService zentaZaService) {
        return zentaZaService.watchdogRunning;
    }

    /**
     * After the block screen starts, a popup that shows replaces the toast. Otherwise the toast is
     * limited to once per 30 s and is not shown in popup mode, though the timer still restarts.
     * Any failure falls back to the home screen.
     */
    private void showBlockActivity() {
        try {
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.putExtra(LaunchActivity.ACTION_RESUME_BLOCKED, true);
            intent.setAction(LaunchActivity.ACTION_RESUME_BLOCKED);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if (blockPopup != null && blockPopup.show())
                return;

            if ((lastToastTime < (System.currentTimeMillis() - 30000))) {
                if (!Utility.canDrawOverlays(this)) {
                    mainHandler.post(toastRunnable);
                }
                lastToastTime = System.currentTimeMillis();
                Utility.logVerbose("Block Toast Displayed::", "KidsHomeService");
            } else {
                Utility.logVerbose("Block Toast Skipped", "KidsHomeService");
            }
        } catch (Exception ignored) {
            DefaultHomeHelper.openHome(getApplicationContext(), getPackageManager());
        }
    }

    static void runBlockCheck(ZentaZaService zentaZaService) {
        zentaZaService.blockApps();
    }

    private void showTimeLockActivity() {
        try {
            // The popup is tried only while the app's own UI is not resumed; the lock activity is
            // started either way.
            if (blockPopup != null && !ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !blockPopup.show()) {
                Utility.logVerbose("Couldn't show block popup while blocking for timer", "KidsHomeService");
            }
        } catch (Exception e) {
            Utility.logError("Exception show block popup while blocking for timer", "KidsHomeService", e);
        }

        try {
            Intent startTimeLock = new Intent(this, TimeLockActivity.class);
            startTimeLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startTimeLock.putExtra("showPin", true);
            startActivity(startTimeLock);
        } catch (Exception ignored) {
            DefaultHomeHelper.openHome(getApplicationContext(), getPackageManager());
        }

    }

    static void runStatusBarBlock(ZentaZaService zentaZaService) {
        zentaZaService.showNotificationBarBlocker();
    }

    private void showBlockToast() {
        try {
            if (blockToastView != null) {
                Toast popupToast = new Toast(getApplicationContext());
                popupToast.setGravity(Gravity.FILL, 0, 0);
                popupToast.setDuration(Toast.LENGTH_LONG);
                popupToast.setView(blockToastView);
                popupToast.show();
            }
        } catch (Exception ignored) {

        }
    }

    static void runTimeLockCheck(ZentaZaService zentaZaService) {
        zentaZaService.checkTimeLock();
    }

    /**
     * The notification uses the fixed id 1337 and the "DEFAULT" channel. From Android 14 the
     * special-use foreground type is passed. If the service cannot enter the foreground, it stops
     * itself.
     */
    private void startInForeground() {
        try {
            Utility.logVerbose("startInForeground", "KidsHomeService");

            if (GlobalDataHolder.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent(this, LaunchActivity.class);
                intent.setAction("ACTION_FROM_NOTIFICATION_BAR");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int flags = 0;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent pi = PendingIntent.getActivity(this, 0,
                        intent, flags);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DEFAULT");
                int integrationStatus;
                RemoteControlIntegration integrations = IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
                if (integrations != null && integrations.isInstalled(this)) {
                    integrationStatus = R.string.service_and_remote_control_running;
                } else {

                    integrationStatus = R.string.service_running;
                }
                builder.setContentIntent(pi)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.kp_notification_1)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(getString(integrationStatus));

                try {
                    Notification notification = builder.build();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ServiceCompat.startForeground(this, 1337, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                    } else {
                        startForeground(1337, notification);
                    }
                } catch (Exception e) {
                    Utility.logError("startInForeground:startForeground failed", "KidsHomeService", e);
                    setStopping(true);
                    stopSelf();
                }
            }
        } catch (Exception e) {
            Utility.logError("startInForeground", "KidsHomeService", e);
            setStopping(true);
            stopSelf();
        }
    }

    static void processCommand(ZentaZaService zentaZaService, Integer filterCode, String dataVal) {
        zentaZaService.handleCommand(filterCode, dataVal);
    }

    private void startMonitoring() {
        try {
            Utility.logVerbose("startMonitoring", "KidsHomeService");

            setWatchdogPaused(false);
            int prio = Thread.currentThread().getPriority();
            ensureWatchdogRunning();
            if (this.watchdogThread != null && prio > 1) {
                this.watchdogThread.setPriority(prio - 1);
            }
        } catch (Exception e) {
            setStopping(true);
            stopSelf();
        }
    }

    private void notifyIntegrationsStopped() {
        RemoteControlIntegration integrations = IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
        if (integrations != null && integrations.isInstalled(this)) {
            integrations.disable(this);
        }
    }

    static void runBlockActivity(ZentaZaService zentaZaService) {
        zentaZaService.showBlockActivity();
    }

    static void runTimeLockActivity(ZentaZaService zentaZaService) {
        zentaZaService.showTimeLockActivity();
    }

    private void notifyIntegrationsStarted() {
        RemoteControlIntegration integrations = IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
        if (integrations != null) {
            integrations.prepare(this);
        }
    }

    /**
     * The blacklist is a list, so duplicates are kept.
     */
    public static void addToBlackList(String packageName) {
        try {
            if (blackList == null) {
                blackList = new ArrayList<String>();
            }
            blackList.add(packageName);
            Utility.logVerbose("blackList::" + packageName + "::" + "size::"
                    + whiteList.size(), "KidsHomeService");
        } catch (Exception e) {
            Utility.logError("addToWhiteList", "KidsHomeService",
                    e);
        }
    }

    public static void addToWhiteList(String packageName) {
        try {
            if (whiteList == null) {
                whiteList = new HashSet<String>();
            }
            whiteList.add(packageName);
        } catch (Exception e) {
            Utility.logError("addToWhiteList", "KidsHomeService",
                    e);
        }
    }

    private void unregisterBrightnessObserver() {
        if (brightnessObserver != null) {
            ContentResolver cres = getContentResolver();
            cres.unregisterContentObserver(brightnessObserver);
            brightnessObserver = null;
        }
    }

    /**
     * The lists are static and shared by all service instances. The whitelist set ignores repeats,
     * but each onCreate appends the store packages to the blacklist again. Entries depend on the
     * sdk level and the market. If anything throws, the whitelist is replaced by the app package
     * alone.
     */
    private void initWhiteList() {
        try {
            ownPackage = getPackageName();
            if (whiteList == null) {
                whiteList = new HashSet<String>();
            }
            whiteList.add(ownPackage);
            whiteList.add("com.google.android.street");
            whiteList.add("com.google.android.inputmethod.latin");
            whiteList.add("com.android.inputmethod.latin");
            whiteList.add("com.dalnolor.safebrowsingvpn");
            if (GlobalDataHolder.sdkVersion > 20) {
                whiteList.add("com.google.android.gms");
                whiteList.add("android");
                if (Utility.isPhoneCallsAllowed(getApplicationContext())) {
                    whiteList.add("com.android.dialer");
                    whiteList.add("com.google.android.incallui");
                }
            } else if (GlobalDataHolder.sdkVersion > 18) {
                if (Utility.isPhoneCallsAllowed(getApplicationContext()))
                    whiteList.add("com.android.incallui");
            }
            if (Utility.marketName.equals("amazon_market")) {
                whiteList.add("com.lab126.parentalcontrols");
            }
            if (blackList == null) {
                blackList = new ArrayList<String>();
            }
            blackList.add("com.android.vending");
            blackList.add("com.amazon.venezia");

        } catch (Exception e) {
            whiteList = new HashSet<String>();
            whiteList.add("com.dalnolor.zentaza");
        }
    }

    private void blockApps() {
        try {
            // The bar is marked blocked only once per cycle, and the overlay is posted only below
            // Android 6. If the overlay fails, the flag is cleared so a later pass retries.
            if (!notificationBarBlocked) {
                notificationBarBlocked = true;
                if (GlobalDataHolder.sdkVersion < Build.VERSION_CODES.M) {
                    mainHandler.post(notificationBarRunnable);
                }
            }
            if (isStopping()) {
                watchdogRunning = false;
                setServiceRunning(false);
                stopSelf();
            }
            if (!isWatchdogPaused() && isServiceRunning() && !Utility.isMonitoringSuspended(getApplicationContext())) {
                if ((appList = appState.getApps()) == null) {
                    appList = new ArrayList<>(((KidsLauncher) getApplication()).getApplications());
                    appState.setApps(appList);
                }
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                if (runningTasks != null) {
                    // max is at least 1, so the body runs once even for an empty task list. The
                    // package fields then keep their values from the previous pass. Only the
                    // allowed-app path increments i; every other path returns.
                    int max = Math.max(runningTasks.size(), 1);
                    int i = 0;
                    taskLoop:
                    while (i < max) {
                        if (runningTasks.size() > 0) {
                            ActivityManager.RunningTaskInfo task = runningTasks.get(i);
                            recentPackage = task.baseActivity.getPackageName();
                            recentClassName = task.baseActivity.getClassName();
                            foregroundPackage = task.topActivity.getPackageName();
                            topClassName = task.topActivity.getClassName();
                        }
                        int sdk = GlobalDataHolder.sdkVersion;
                        // Without usage-stats access at sdk 21, or at any sdk up to 20, the task
                        // info read above is used. At sdk 21 the first running process replaces
                        // it.
                        if (sdk <= 21 && (sdk <= 20 || !Utility.hasUsageStatsAccess(getApplicationContext()))) {
                            // Without usage stats the foreground app is read from the running processes
                            if (GlobalDataHolder.sdkVersion > 20) {
                                ActivityManager.RunningAppProcessInfo process = activityManager.getRunningAppProcesses().get(0);
                                String processName = process.processName;
                                recentPackage = processName;
                                foregroundPackage = processName;
                                // A process name containing ':' is a sub-process, so its first
                                // listed package is used instead of the raw name.
                                if (processName.contains(":")) {
                                    String processPackage = process.pkgList[0];
                                    if (processPackage != null) {
                                        recentPackage = processPackage;
                                        foregroundPackage = processPackage;
                                    }
                                }
                                // A process less important than visible (200) is not in front, so
                                // this pass evaluates nothing.
                                if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                                    return;
                                }
                            }
                        } else {
                            launcherPackage = Utility.getLastActivePackage(getApplicationContext());
                            // From sdk 29 the task's base package is kept unless the usage-stats
                            // foreground differs from it and is neither null nor this app. In
                            // every other case the usage-stats value replaces it outright, and an
                            // empty result skips the pass.
                            if (GlobalDataHolder.sdkVersion >= 29 && recentPackage != null && !recentPackage.equals(getPackageName())) {
                                if (launcherPackage != null && !launcherPackage.equals(getPackageName()) && !recentPackage.equals(launcherPackage)) {
                                    recentPackage = launcherPackage;
                                }
                            } else {
                                recentPackage = Utility.getLastActivePackage(getApplicationContext());
                            }
                            if (TextUtils.isEmpty(recentPackage)) {
                                return;
                            }
                            foregroundPackage = recentPackage;
                        }
                        // App-change work runs only on a real switch. On the first pass
                        // lastEvaluatedPackage is null, so no session task, event or broadcast
                        // fires.
                        if (lastEvaluatedPackage != null && !lastEvaluatedPackage.equals(recentPackage)) {
                            Utility.logVerbose("app changed::lastEvaluatedPackageName::" + lastEvaluatedPackage, "KidsHomeService");
                            Utility.logVerbose("app changed::recentPackageName::" + recentPackage, "KidsHomeService");
                            new com.dalnolor.zentaza.tasks.UpdateAppReportingTask(getApplicationContext(), lastEvaluatedPackage).execute(new Void[]{null, null, null});
                            eventsManager.onAppChanged(recentPackage);
                            if ("com.android.vending".equals(recentPackage)) {
                                AutoApproveWorker.schedule(getApplicationContext());
                            }
                        }
                        GlobalDataHolder.setLastClassName(foregroundPackage);
                        // In popup mode a home app in front only dismisses the popup. The settings
                        // package is excluded even if it answers the HOME query. The return comes
                        // before lastEvaluatedPackage is updated, so a home screen is never stored
                        // as the last evaluated package.
                        if (Utility.canDrawOverlays(this)) {
                            // A home screen in the foreground only hides the block popup
                            Intent homeIntent = new Intent("android.intent.action.MAIN", null);
                            homeIntent.addCategory("android.intent.category.HOME");
                            for (ResolveInfo home : getPackageManager().queryIntentActivities(homeIntent, 0)) {
                                if (home.activityInfo.packageName.equals(foregroundPackage)
                                        && !home.activityInfo.packageName.equals("com.android.settings")) {
                                    if (blockPopup != null) {
                                        blockPopup.dismiss();
                                    }
                                    return;
                                }
                            }
                        }
                        if (lastEvaluatedPackage != null && !lastEvaluatedPackage.equals(recentPackage)) {
                            broadcastCurrentPackage(recentPackage);
                        }
                        GlobalDataHolder.setCurrentPackage(recentPackage);
                        lastEvaluatedPackage = recentPackage;
                        if (recentPackage == null || TextUtils.isEmpty(recentPackage.trim())) {
                            return;
                        }
                        if (isAppWhitelisted()) {
                            return;
                        }
                        Utility.getInstance();
                        if (Utility.isPhoneCallsAllowed(getApplicationContext()) && (recentPackage.contains("com.android.phone") || isBlockingApps())) {
                            if (blockPopup != null) {
                                blockPopup.dismiss();
                            }
                            return;
                        }
                        if (appList != null) {
                            for (int j = 0; j < appList.size(); j++) {
                                targetPackage = recentPackage;
                                if (Utility.useTopPackage(getApplicationContext())) {
                                    targetPackage = foregroundPackage;
                                }
                                // Matching uses the top activity's package instead of the base one
                                // when useTopPackage is set.
                                if (targetPackage.equals(appList.get(j).packageName)) {
                                    // A listed app that is also blacklisted leaves the for loop
                                    // and falls through to the blocking path below. The same
                                    // happens when an app limit, schedule or usage rule is hit.
                                    if (isBlacklistedApp()) {
                                        try {
                                            restartBlockedPackage();
                                            break;
                                        } catch (Exception e) {
                                            Utility.logError("Error stopping blacklisted activity " + foregroundPackage, "KidsHomeService", e);
                                            break;
                                        }
                                    }
                                    if (Utility.canDrawOverlays(this) && Utility.isSchedulerEnabled(this)) {
                                        int userId = (int) Utility.getLastUserId(this).longValue();
                                        String appPackage = targetPackage;
                                        TimeChecker.ExpiredInfo limitResult = TimeChecker.getExpiredInfo(userId, appPackage, "com.dalnolor.zentaza",
                                                com.dalnolor.zentaza.scheduler.Utility.getAppCategory(appPackage, getApplicationContext()));
                                        if (limitResult.appTimePeriodDenied || limitResult.appTotalTimeExpired || limitResult.catTimePeriodDenied || limitResult.catTotalTimeExpired) {
                                            break;
                                        }
                                    }
                                    // allowed app
                                    i++;
                                    continue taskLoop;
                                }
                            }
                        }
                        // On the first detection, while loopDelay is still 0, the event is tracked
                        // once. After that the watchdog gets a 20 s extra pause through
                        // loopRetryDelay. While the app's own UI is resumed, the block is skipped
                        // entirely so it is not re-launched over itself.
                        if (isBlockingInLoop()) {
                            if (loopDelay == 0) {
                                Utility.logEvent("BlockedLoop3_" + GlobalDataHolder.getLastPackageName().replaceAll("\\.", "_"));
                            }
                            setLoopDelay(loopRetryDelay);
                            try {
                                if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                    return;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // The attempt counter gives a restart on every third block when sdk > 20
                        // and top-package mode is off. The sequence is: 0 becomes 1 here, then 2
                        // below; the next block makes it 3; the block after that calls
                        // restartBlockedPackage(), which resets it to 0. In top-package mode every
                        // block restarts. At sdk 20 and below no restart happens.
                        if (blockAttempts == 0 && GlobalDataHolder.sdkVersion > 20 && !Utility.useTopPackage(getApplicationContext())) {
                            blockAttempts++;
                        }
                        setWatchdogPaused(true);
                        Utility.logVerbose("KP_TRACE blockApps: BLOCKING package=" + recentPackage, "KidsHomeService");
                        if (Utility.useTopPackage(getApplicationContext())) {
                            restartBlockedPackage();
                        } else if (GlobalDataHolder.sdkVersion > 20) {
                            if (blockAttempts > 0) {
                                if (blockAttempts < 3) {
                                    blockAttempts++;
                                } else {
                                    restartBlockedPackage();
                                }
                            } else {
                                restartBlockedPackage();
                            }
                        }
                        BlockEventRecorder.record(this, recentPackage);
                        GlobalDataHolder.setLastPackageName(recentPackage);
                        eventsManager.onAppBlocked(recentPackage);
                        if (Utility.isTimerLockActive()) {
                            mainHandler.post(timeLockRunnable);
                        } else {
                            mainHandler.post(blockActivityRunnable);
                        }
                        // wait up to 5 seconds for the blocked app to leave the foreground
                        long startTime = System.currentTimeMillis();
                        // Blocking runs on the watchdog thread, so this poll holds the loop for up
                        // to about 5 s: 500 ms sleeps until isLastTaskAllowed() returns true. The
                        // loop is paused throughout, and the finally block clears the pause on
                        // every exit path. isLastTaskAllowed() overwrites recentPackage and
                        // recentClassName as a side effect.
                        do {
                            if (isLastTaskAllowed()) {
                                break;
                            }
                            Thread.sleep(500L);
                        } while (System.currentTimeMillis() - startTime <= 5000L);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Utility.logError("blockApps", "KidsHomeService", e);
        } finally {
            setWatchdogPaused(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utility.logVerbose("KP_TRACE onCreate", "KidsHomeService");
        // The service enters the foreground before any other setup.
        startInForeground();
        watchdogInterval = Utility.getInterval(this);
        // The loop window scales with the poll interval. With an interval of 1000 ms and a limit
        // of 20 it is 1000 × 23 = 23000 ms, which replaces the 20000 ms default.
        watchdogTimeout = watchdogInterval * (blockLoopLimit + 3);
        phoneCallPackages = new ArrayList<String>();
        appState = GlobalDataHolder.getInstance(this.getApplicationContext());
        utility = Utility.getInstance();
        database=appState.getLauncher().getDatabase();
        if(timerPopup!=null){
            timerPopup.release();
        }
        timerPopup = new TimerPopup(this);
        blockPopup = new BlockPopup(this);

        new app.sync.SaveToServerTask(getApplicationContext()).execute(-1);


        loadPhoneCallPackages();
        setStopping(false);

        // If setup here fails, the service marks itself stopping and stops. The toast view becomes
        // null only when inflating it fails, and showBlockToast() then does nothing.
        eventsManager = KPEventsManager.getInstance(getApplication());
        try {
            DefaultHomeHelper.init(getApplicationContext());
            activityManager = (ActivityManager) getSystemService("activity");
            getPackageManager();
            initWhiteList();
            registerIntentReceivers();
            try {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                blockToastView = layoutInflater.inflate(R.layout.block_popup, null);
            } catch (Exception e) {
                Utility.logError("onCreate:Inflating Toast Layout", "KidsHomeService", e);
                blockToastView = null;
            }
        } catch (Exception e) {
            Utility.logError("onCreate", "KidsHomeService", e);
            setStopping(true);
            stopSelf();
        }
    }





    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(timerPopup!=null)
            {
                timerPopup.release();
                timerPopup = null;
            }
        } catch (Exception e) {
            Utility.logError("onDestroy:timerPopup", "KidsHomeService", e);
        }
        // All teardown shares one try block, so a failing step skips every step after it.
        try {
            timer.cancel();
            watchdogRunning = false;
            setServiceRunning(false);
            hideNotificationBar();

            intentReceiver.callback = null;
            unregisterReceiver(intentReceiver);
            unregisterReceiver(volumeReceiver);
            unregisterReceiver(schedulerReceiver);
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(shutdownReceiver);
            unregisterReceiver(userChangedReceiver);
            unregisterBrightnessObserver();
            TaskEventNotifier.getInstance().removeListener(schedulerCallback);
            TaskApprovalNotifier.getInstance().removeListener(userCallback);
            integrationReceiver.unregister(this);
            if (blockPopup != null) {
                blockPopup.dismiss();
            }
            SchedulerService.getInstance(this).stopService();
            appUsageTracker.stop();
            Utility.logVerbose("KP_TRACE onDestroy:Done", "KidsHomeService");
            notifyIntegrationsStopped();
        } catch (Exception e) {
            Utility.logError("onDestrory", "KidsHomeService", e);
        }
    }

    private void collapseStatusBar() {

        try {
            if (Utility.getAccessMode(this) == 1) {
                return;
            }
            // Only one collapse loop runs. An existing runnable is replaced only after a fresh
            // start set statusBarReset; otherwise the call returns. A loop that stopped because
            // the service was not running leaves its runnable set, so it restarts only through
            // that reset.
            if (statusBarCollapseRunnable != null) {
                if (statusBarReset) {
                    cancelStatusBarCollapse();
                    statusBarReset = false;
                } else {
                    return;
                }
            }
            if (Utility.isLockNotificationBar(getApplicationContext())) {
                if (handler == null) {
                    handler = new Handler();
                }
                statusBarCollapseRunnable = new Runnable() {
                    public void run() {
                        if (!GlobalDataHolder.isExiting() && isServiceRunning()) {
                            // Below Android 12 the hidden collapsePanels method is called by
                            // reflection. From 12 on, the accessibility service's collapse action
                            // is used when one is available.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                Class<?> statusbarManager;
                                try {
                                    statusbarManager = Class
                                            .forName("android.app.StatusBarManager");
                                } catch (ClassNotFoundException e1) {
                                    Utility.logError("statusBarManager not found", "KidsHomeService", e1);
                                    return;
                                }
                                Method collapse;
                                try {
                                    collapse = statusbarManager
                                            .getMethod("collapsePanels");
                                } catch (NoSuchMethodException ignored) {
                                    Utility.logError("collapseStatusBar not found", "KidsHomeService", ignored);
                                    return;
                                }
                                if (collapse != null) {
                                    try {
                                        collapse.setAccessible(true);
                                        collapse.invoke(getSystemService("statusbar"));
                                    } catch (IllegalArgumentException ignored) {
                                        Utility.logError("collapseStatusBar.invoke", "KidsHomeService", ignored);
                                    } catch (IllegalAccessException ignored) {
                                        Utility.logError("collapseStatusBar.invoke", "KidsHomeService", ignored);
                                    } catch (InvocationTargetException ignored) {

                                        Utility.logError("collapseStatusBar.invoke", "KidsHomeService", ignored);
                                    }
                                }
                            } else {
                                if (ZentaZaAccessibilityService.getCloseAction() != null)
                                    ZentaZaAccessibilityService.getCloseAction().run();
                            }
                            // The runnable re-posts itself every 300 ms after the first 600 ms. It
                            // stops re-posting once the app is exiting or the service is not
                            // running.
                            if (handler != null) {
                                handler.postDelayed(this, 300);
                            }
                        }
                    }
                };
                handler.postDelayed(statusBarCollapseRunnable, 600);
            }

        } catch (Exception e) {

            Utility.logError("collapse", "KidsHomeService", e);
        }
    }

    private void cancelStatusBarCollapse() {
        // The handler is dropped too, so the next collapseStatusBar() creates a new Handler on the
        // calling thread's looper.
        if (statusBarCollapseRunnable != null && handler != null) {
            handler.removeCallbacks(statusBarCollapseRunnable);
            statusBarCollapseRunnable = null;
            handler = null;
        }
    }

    public static int getLoopDelay() {
        return loopDelay;
    }


    private synchronized void ensureWatchdogRunning() {
        watchdogRunning = true;
        if (watchdogThread == null) {
            watchdogThread = new Thread(watchdogTask);
        }
        Thread.State state = watchdogThread.getState();
        // A Thread can be started only once, so a finished watchdog is replaced by a new Thread
        // around the same task. watchdogRunning is set before start so the new loop does not exit
        // at once. The method is synchronized so two callers cannot both start a thread.
        if (state == Thread.State.NEW) {
            Utility.logVerbose("KP_TRACE ensureWatchdogRunning: state=NEW -> starting watchdog", "KidsHomeService");
            watchdogThread.start();
        } else if (state == Thread.State.TERMINATED) {
            Utility.logVerbose("KP_TRACE ensureWatchdogRunning: state=TERMINATED -> recreating watchdog", "KidsHomeService");
            watchdogThread = new Thread(watchdogTask);
            watchdogThread.start();
        } else {
            Utility.logVerbose("KP_TRACE ensureWatchdogRunning: state=" + state + " -> already alive, no-op", "KidsHomeService");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utility.logVerbose("onStartCommand", "KidsHomeService");
        startInForeground();
        try {
            if (GlobalDataHolder.isExiting()) {
                Utility.logVerbose("onStartCommand::isExiting", "KidsHomeService");
                setStopping(true);
                stopSelf();
                return START_NOT_STICKY;
            }
            setStopping(false);
            final boolean stickyRestart = (intent == null);
            final boolean checkForScreenReceiver = (intent != null && intent.hasExtra("ScreenReceiver"));
            Utility.logVerbose("KP_TRACE onStartCommand: stickyRestart=" + stickyRestart
                    + " checkForScreenReceiver=" + checkForScreenReceiver
                    + " isServiceRunning=" + isServiceRunning()
                    + " screenOn=" + screenOn + " deviceUnlocked=" + deviceUnlocked, "KidsHomeService");


            // A null intent is a sticky restart and takes this branch when the screen is on and
            // unlocked. Any intent carrying the ScreenReceiver extra goes to the else branch, even
            // when its value is false, and is then ignored.
            if (screenOn && deviceUnlocked && !checkForScreenReceiver) {
                Utility.logVerbose("KP_TRACE onStartCommand: branch=active (start + ensure watchdog)", "KidsHomeService");
                if (!isServiceRunning()) {
                    notifyIntegrationsStarted();
                    Utility.logVerbose("onStartCommand::Setting KP Service Running flag screenOn", "KidsHomeService");
                    setServiceRunning(true);
                }
                try {
                    startWatchdog(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.logError("onStartCommand::startForegroundService1", "KidsHomeService", e);
                }
            } else {

                final boolean fromScreenReceiver = (intent != null && intent.getBooleanExtra("ScreenReceiver", false));
                final boolean fromDeviceUnlockedReceiver = (intent != null && intent.getBooleanExtra("DeviceUnlockedReceiver", false));
                if (fromScreenReceiver) {
                    postScreenIntent(intent);
                } else if (fromDeviceUnlockedReceiver) {
                    deviceUnlocked = true;
                    screenOn = true;
                    Utility.logVerbose("fromDeviceUnlockedReciever deviceUnlocked ::" + deviceUnlocked, "KidsHomeService");
                    // An unlock only starts monitoring when it is not already running; an already
                    // running watchdog is left as it is.
                    if (!isServiceRunning()) {
                        try {
                            setServiceRunning(true);
                            startWatchdog(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utility.logError("onStartCommand::startForegroundService3", "KidsHomeService", e);
                        }

                    }
                }
            }
            if (Utility.isAlarmEnabled(getApplicationContext())) {
                alarm.scheduleAlarm(this);
            }

            SchedulerService.getInstance(this).handleCommand();


        } catch (Exception e) {
            Utility.logError("onStartCommand", "KidsHomeService", e);
        }
        // Apart from the exiting case, the service asks to be restarted with a null intent after
        // being killed.
        return START_STICKY;
    }

    private void startWatchdog(Intent intent) {

        startMonitoring();

    }

    private void checkTimeLock() {
        // A limit of 0 or less disables the check. Once used time exceeds the limit, the lock is
        // set and the lock screen appears after 500 ms.
        long remainingTime = Utility.getLockMilliseconds(getApplicationContext());
        if (!Utility.isTimerLockActive() && remainingTime > 0) {
            if (remainingTime < Utility.getLockUsedTime(getApplicationContext())) {
                Utility.saveTimerEndTime(getApplicationContext(), System.currentTimeMillis());
                Utility.setTimerLockActive(true, getApplicationContext());
                //Show Timer Activity
                final String packageName = Utility.getLastActivePackage(getApplicationContext());
                Utility.logVerbose("KP_TRACE checkTimeLock: expired, foreground=" + packageName, "KidsHomeService");
                BlockEventRecorder.record(this, packageName);
                mainHandler.postDelayed(timeLockRunnable, 500);
            } else {
                remainingTime = remainingTime - Utility.getLockUsedTime(getApplicationContext());
                // The warning is shown once, at 30 s or less remaining. The extra is in whole
                // seconds: 25400 ms becomes 25.
                if (remainingTime <= 30000) {
                    if (!Utility.isTimeWarningShown()) {
                        Utility.setTimeWarningShown();
                        Intent intent = new Intent(this, TimerIntimationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_time_left_in_seconds", (remainingTime / 1000));
                        startActivity(intent);
                    }
                }
                Utility.saveTimeUsage(getApplicationContext());
            }
        } else if (Utility.isTimerLockActive()) {
            // While locked, the lock screen is shown again for any foreground package that does
            // not contain this app's package, or when none is known.
            if (foregroundPackage == null || !foregroundPackage.contains(getPackageName())) {
                mainHandler.post(timeLockRunnable);
            }
        }
    }

    private static void closeAppSessions(SQLiteDatabase db) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        try {
            queryBuilder.setStrict(true);
            queryBuilder.setTables("RecordAppSessions");
            cursor = queryBuilder.query(db, null, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the row at the cursor's last position is closed; its end time becomes now.
                cursor.moveToLast();

                int idIndex = cursor.getColumnIndex("_id");

                long id = cursor.getLong(idIndex);
                ContentValues values = new ContentValues();
                values.put("app_session_end", System.currentTimeMillis());
                db.update("RecordAppSessions", values, "_id=" + id, null);
            }
        } catch (Exception e) {
            Utility.logError("Failed to record app sessions", "KidsHomeService", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only from Android 6, and only on locking, is a collapse started while the bar block is on.
     */
    public void onUnlockStateChanged(boolean unlocked) {
        if (GlobalDataHolder.sdkVersion >= Build.VERSION_CODES.M) {
            if (!unlocked && Utility.isLockNotificationBar(getApplicationContext())) {
                collapseStatusBar();
            }
        }
    }

    private void showNotificationBarBlocker() {
        try {
            // The overlay is skipped when the block setting is off and either the bar is unlocked
            // or the sdk is 6 or above.
            if ((Utility.isStatusBarDisplayed(getApplicationContext()) || GlobalDataHolder.sdkVersion >= Build.VERSION_CODES.M) && !Utility.isLockNotificationBar(getApplicationContext())) {
                return;
            }
            statusBarView = new View(this);
            statusBarView.setFocusable(true);
            WindowManager.LayoutParams params;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            // The height comes from the system dimension, clamped at 0. The 10 px fallback is used
            // only when that resource does not exist.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                if (statusBarHeight < 0) {
                    statusBarHeight = 0;
                }
                Utility.logVerbose("Status Bar Height::" + statusBarHeight, "KidsHomeService");
            } else if (statusBarHeight == 0) {
                statusBarHeight = 10;
            }

            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    statusBarHeight,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,

                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            statusBarParams = params;

            // Add the view
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(statusBarView, statusBarParams);
        } catch (Exception ignored) {
            Utility.logVerbose("blockNotificationBar failed", "KidsHomeService");
            notificationBarBlocked = false;
        }

    }

    /**
     * The broadcast carries a permission, so only receivers holding it get the package name.
     */
    private void broadcastCurrentPackage(String packageName) {
        try {
            final Intent updateIntent = new Intent();
            updateIntent.setAction("com.dalnolor.zentaza.action.CURRENT_RUNNING_APP");
            updateIntent.putExtra("current_running_package", packageName);
            sendBroadcast(updateIntent, "com.dalnolor.zentaza.permission.CURRENT_RUNNING_APP");
        } catch (Exception e) {
            Utility.logError("broadCastCurrentActivePackage", "KidsHomeService", e);
        }
    }

    private class WatchdogTask implements Runnable {
        private WatchdogTask() {
        }

        /**
         * The loop holds this task's monitor and sleeps with wait(), which releases it. Only
         * watchdogRunning becoming false ends the thread; interrupts and other exceptions are
         * logged and the loop goes on.
         */
        public void run() {
            synchronized (this) {
                Utility.logVerbose("KP_TRACE watchdog loop ENTER", "KidsHomeService");
                while (ZentaZaService.isWatchdogRunning(ZentaZaService.this)) {
                    try {
                        // A pending delay adds one longer wait, then the delay is cleared. With an
                        // interval of 1000 ms and a delay of 20 the wait is 1000 + 20 × 1000 =
                        // 21000 ms, followed by the normal 1000 ms wait.
                        if (ZentaZaService.getLoopDelay() > 0) {
                            wait(ZentaZaService.getWatchdogInterval(ZentaZaService.this) + (ZentaZaService.getLoopDelay() * 1000));
                            ZentaZaService.resetLoopDelay();
                        }
                        if (ZentaZaService.isServiceRunning()) {
                            ZentaZaService.runTimeLockCheck(ZentaZaService.this);
                            ZentaZaService.runBlockCheck(ZentaZaService.this);
                        }
                        wait(ZentaZaService.getWatchdogInterval(ZentaZaService.this));
                    } catch (InterruptedException ie) {
                        Utility.logVerbose("KP_TRACE watchdog InterruptedException: " + ie.getMessage(), "KidsHomeService");
                    } catch (Exception e) {
                        Utility.logError("KP_TRACE watchdog loop exception", "KidsHomeService", e);
                    }
                }
                Utility.logVerbose("KP_TRACE watchdog loop EXIT (watchdogRunning=false)", "KidsHomeService");
            }
        }
    }

    // Commands 3 and 4 carry "package:value"
    private void handleCommand(Integer cmdId, String param) {
        if (param == null) {
            return;
        }
        if (cmdId == 1) {
            int result;
            try {
                result = Integer.parseInt(param);
                if (result < 0) {
                    throw new IllegalArgumentException();
                }
            } catch (Exception e) {
                return;
            }
            Utility.setLockTime(this, result * 60000L);
        } else if (cmdId == 3) {
            int index = param.indexOf(':');
            // index > 0 requires a non-empty package before the colon.
            if (index > 0) {
                String target = param.substring(0, index);
                int result;
                try {
                    result = Integer.parseInt(param.substring(index + 1));
                    if (result < 0) {
                        throw new IllegalArgumentException();
                    }
                } catch (Exception e) {
                    return;
                }
                Utility.setAppRewardTimeMinutes(this, target, result);
            }
        } else if (cmdId == 4) {
            int index = param.indexOf(':');
            if (index > 0) {
                String target = param.substring(0, index);
                int result;
                try {
                    result = Integer.parseInt(param.substring(index + 1));
                    if (result < 0) {
                        throw new IllegalArgumentException();
                    }
                } catch (Exception e) {
                    return;
                }
                Utility.addAppRewardTimeMinutes(this, target, result);
            }

        }
    }

    public class BrightnessObserver extends ContentObserver {
        private Executor executor;
        /**
         * The constructor registers the observer itself, so creating one starts watching.
         * registerBrightnessObserver() therefore creates at most one.
         */
        public BrightnessObserver(Context context) {
            super(new Handler());
            GlobalDataHolder.setCurrentBrightness(context);
            ContentResolver cres = getContentResolver();
            executor = Executors.newSingleThreadExecutor();
            cres.registerContentObserver(brightnessUri(), false, this);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        private Uri brightnessUri() {
            return Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // A brightness change made by anyone else is overwritten with the saved value.
                // This happens only when control is enabled, a value other than -1 is saved and
                // settings may be written. The write runs on the observer's own executor.
                if (Utility.isBrightnessControlLocked(ZentaZaService.this) && !selfChange
                        && GlobalDataHolder.getSavedBrightness() != -1
                        && Settings.System.canWrite(ZentaZaService.this)) {
                    executor.execute(() -> {
                        try {
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, GlobalDataHolder.getSavedBrightness());
                        } catch (Exception e) {
                            // brightness could not be restored
                        }
                    });
                }
            } catch (Exception e) {
                Utility.logError("Error setting brightness", "KidsHomeService", e);
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                if (Utility.isBrightnessControlLocked(ZentaZaService.this) && !selfChange
                        && GlobalDataHolder.getSavedBrightness() != -1
                        && Settings.System.canWrite(ZentaZaService.this)) {
                    Log.d("KidsHomeService","onChange: selfChange"+selfChange+" uri"+uri);
                    executor.execute(() -> {
                        try {
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, GlobalDataHolder.getSavedBrightness());
                        } catch (Exception e) {
                            Log.e("KidsHomeService","brightness observer failed",e);
                        }
                    });
                }
            } catch (Exception e) {
                Utility.logError("Error setting brightness", "KidsHomeService", e);
            }
        }
    }

    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public ZentaZaService getService() {
            return ZentaZaService.this;
        }
    }
}
