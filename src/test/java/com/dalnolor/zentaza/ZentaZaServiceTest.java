package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.migrate.TimesDatabaseHelper;
import app.util2.AppUtils;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watchdog: the foreground app (from usage stats) is sent back to the kids' home unless approved. */
@RunWith(RobolectricTestRunner.class)
public class ZentaZaServiceTest {
    private static final String GAME = "com.example.game";
    private Application app;
    private ZentaZaService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        testutil.ViewModelFactories.reset();
        service = Robolectric.buildService(ZentaZaService.class, new Intent(app, ZentaZaService.class)).create().get();
        // The app's default settings. The kids' home has started (LaunchActivity clears the exit
        // flag); no time lock is on.
        shadowOf(Looper.getMainLooper()).idle();
        GlobalDataHolder.setExiting(false);
        Utility.setTimerLockActive(false, app);
        ZentaZaService.setServiceRunning(true);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(GAME, System.currentTimeMillis() - 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void kidsHomeStartsAgain() {
        GlobalDataHolder.setExiting(false);
        System.clearProperty("robolectric.bindRealServices");
    }

    private Intent nextStartedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void foregroundAppNotApprovedIsSentHome() {
        GlobalDataHolder.getInstance(app).setApps(new ArrayList<>());
        ZentaZaService.runBlockCheck(service);

        Intent home = nextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(LaunchActivity.ACTION_RESUME_BLOCKED, home.getAction());
        assertEquals(GAME, GlobalDataHolder.getLastPackageName());
    }

    @Test
    public void approvedAppAndGrownUpModeAreLeftAlone() {
        ArrayList<KidsApplication> approved = new ArrayList<>();
        approved.add(new KidsApplication(GAME, GAME + ".Main", "Game"));
        GlobalDataHolder.getInstance(app).setApps(approved);
        ZentaZaService.runBlockCheck(service);
        assertNull(nextStartedActivity());

        // The parent leaves the grown-up screen with back: monitoring is suspended until the kids'
        // home starts again.
        GlobalDataHolder.getInstance(app).setApps(new ArrayList<>());
        Robolectric.buildActivity(com.dalnolor.zentaza.activities.ZentaZaNowActivity.class).setup().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        ZentaZaService.runBlockCheck(service);
        assertNull(nextStartedActivity());
    }

    @Test
    public void grownUpDashboardReachedByExitWithThePinLeavesOtherAppsAloneUntilTheKidsHomeStartsAgain() {
        // LaunchActivity binds the service and gets its binder, as on Android.
        System.setProperty("robolectric.bindRealServices", "true");
        testutil.WorkManagers.initialize(app, Runnable::run);
        // A set-up user (the onboarding's PIN and first-run flag) who gave both permissions starts
        // the kids' home from its icon.
        Utility.setPinValue(app, "1234");
        AppUtils.setFirstTime(app, false);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(GAME)
                        .setFirstTimeStamp(System.currentTimeMillis() - 30_000).setLastTimeStamp(System.currentTimeMillis() - 1_000).build());
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity.class);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, icon).setup().get();
        Intent homeIntent = LaunchRouteTest.nextStarted(launch);
        com.dalnolor.zentaza.activities.launcher.LauncherActivity home =
                Robolectric.buildActivity(com.dalnolor.zentaza.activities.launcher.LauncherActivity.class, homeIntent).setup().get();

        // Menu -> Exit -> PIN 1234 -> the tip's "Remind me later": the home ends, LaunchActivity
        // opens the grown-up dashboard.
        com.dalnolor.zentaza.activities.launcher.LauncherActivityTest.menuWithPin(home, R.id.MENU_EXIT, "1234");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(launch).receiveResult(homeIntent, shadowOf(home).getResultCode(), null);
        Intent dashboard = LaunchRouteTest.nextStarted(launch);
        assertEquals(com.dalnolor.zentaza.activities.ZentaZaNowActivity.class.getName(), dashboard.getComponent().getClassName());
        Robolectric.buildActivity(com.dalnolor.zentaza.activities.ZentaZaNowActivity.class, dashboard).setup();
        shadowOf(app).clearNextStartedActivities();

        // Another app in front of the dashboard is left alone.
        GlobalDataHolder.getInstance(app).setApps(new ArrayList<>());
        ZentaZaService.runBlockCheck(service);
        assertNull(nextStartedActivity());

        // The kids' home started again: the app is sent back.
        LaunchRouteTest.nextStarted(Robolectric.buildActivity(LaunchActivity.class, icon).setup().get());
        ZentaZaService.runBlockCheck(service);
        Intent sentBack = nextStartedActivity();
        assertEquals(LaunchActivity.ACTION_RESUME_BLOCKED, sentBack.getAction());
    }

    @Test
    public void timerWarnsBeforeTheEndThenLocks() throws Exception {
        Utility.setTimerLockActive(false, app);
        TimeLockActivity.scheduleTimerLock(app, 20000);
        ZentaZaService.runTimeLockCheck(service);
        Intent warning = nextStartedActivity();
        assertEquals(com.dalnolor.zentaza.activities.TimerIntimationActivity.class.getName(), warning.getComponent().getClassName());
        assertTrue(warning.getLongExtra("extra_time_left_in_seconds", -1) <= 20);

        TimeLockActivity.scheduleTimerLock(app, 5);
        ZentaZaService.runTimeLockCheck(service);
        Thread.sleep(30);
        ZentaZaService.runTimeLockCheck(service);
        ZentaZaService.runTimeLockCheck(service);
        assertTrue(Utility.isTimerLockActive());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("showPin", false));
        Utility.setTimerLockActive(false, app);
    }

    @Test
    public void lockedVolumeIsSetBackWhenChanged() {
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lockVolumeControl", true).commit();
        // LaunchActivity keeps the volume of the moment the kids' home starts.
        GlobalDataHolder.setCurrentMediaVolume(app);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 12, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 12));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rewardAndLockCommandsSetTheirTimesAndIgnoreBadValues() {
        ZentaZaService.processCommand(service, 1, "15");
        assertEquals(15 * 60000L, Utility.getLockMilliseconds(app));
        ZentaZaService.processCommand(service, 1, "-4");
        ZentaZaService.processCommand(service, 1, "abc");
        assertEquals(15 * 60000L, Utility.getLockMilliseconds(app));
    }

    private static androidx.fragment.app.Fragment timerSheet(androidx.fragment.app.FragmentActivity hub) {
        shadowOf(hub).clickMenuItem(R.id.menu_manage_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.dalnolor.zentaza.scheduler.calendar.CalendarActivity.TimerSettingsSheet)
                .reduce((first, last) -> last).orElseThrow();
    }

    @Test
    public void timerSwitchedOnInTheHubSendsAnAppHomeInItsBlockedHalfHour() {
        // The timer is a premium feature (the scheduler's poll switches it off for a user who does
        // not pay): a purchase found by the app has been recorded.
        Utility.setPremiumVersion(app, true);
        org.robolectric.Robolectric.setupContentProvider(com.dalnolor.zentaza.scheduler.db.TimesContentProvider.class,
                "com.dalnolor.zentaza.scheduler.times");
        TimesDatabaseHelper.openDatabase(app, true);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ArrayList<KidsApplication> approved = new ArrayList<>();
        approved.add(new KidsApplication(GAME, GAME + ".Main", "Game"));
        GlobalDataHolder.getInstance(app).setApps(approved);
        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        shadowOf(app.getPackageManager()).installPackage(game);

        // The screen-time hub: its settings sheet's switch, which a reopened sheet shows on
        com.dalnolor.zentaza.scheduler.calendar.CalendarActivity hub = Robolectric.buildActivity(
                com.dalnolor.zentaza.scheduler.calendar.CalendarActivity.class,
                new Intent(app, com.dalnolor.zentaza.scheduler.calendar.CalendarActivity.class)).setup().get();
        android.widget.CompoundButton enable = timerSheet(hub).requireView().findViewById(R.id.cBoxEnableTimerLock);
        enable.performClick();
        enable.getRootView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.CompoundButton) timerSheet(hub).requireView().findViewById(R.id.cBoxEnableTimerLock)).isChecked());

        // The game's half-hour of now tapped blocked in its weekly grid
        Intent intent = new Intent(app, com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity.class)
                .putExtra("AppName", GAME).putExtra("PrfId", 0L);
        android.view.ViewGroup content = Robolectric.buildActivity(com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity.class, intent)
                .setup().get().findViewById(R.id.main_vg_content);
        View grid = content.getChildAt(0);
        for (int i = 1; !(grid instanceof app.util2.SlotGridView); i++) grid = content.getChildAt(i);
        java.util.Calendar now = java.util.Calendar.getInstance();
        float x = (now.get(java.util.Calendar.DAY_OF_WEEK) - 1) * grid.getLayoutParams().width / 7f + 1;
        float y = (now.get(java.util.Calendar.HOUR_OF_DAY) * 2 + now.get(java.util.Calendar.MINUTE) / 30) * grid.getLayoutParams().height / 48f + 1;
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(app).clearNextStartedActivities();

        ZentaZaService.runBlockCheck(service);
        Intent sentAway = nextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), sentAway.getComponent().getClassName());
        assertEquals(LaunchActivity.ACTION_RESUME_BLOCKED, sentAway.getAction());
        assertEquals(GAME, GlobalDataHolder.getLastPackageName());
    }
}
