package com.dalnolor.zentaza.scheduler.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.migrate.TimesDatabaseHelper;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.scheduler.db.TimeChecker;
import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import com.dalnolor.zentaza.scheduler.db.TimesContentProvider;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The timer: the scheduler service's verdict for the app in front goes, as a broadcast, to the watchdog's timer receiver. */
@RunWith(RobolectricTestRunner.class)
public class TimerAlertTest {
    private static final String GAME = "com.example.game";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new process: the service singleton starts again on this test's application.
        java.lang.reflect.Field single = SchedulerService.class.getDeclaredField("m_schedulerService");
        single.setAccessible(true);
        single.set(null, null);
        Robolectric.setupContentProvider(TimesContentProvider.class, "com.dalnolor.zentaza.scheduler.times");
        TimesDatabaseHelper.openDatabase(app, true);
        // The timer switched on in the settings; the game in front.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permanentTimerLockStatus", true).commit();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(GAME, System.currentTimeMillis() - 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        Robolectric.buildService(ZentaZaService.class, new Intent(app, ZentaZaService.class)).create();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        SchedulerService.getInstance(app).stopService();
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The game's one-minute daily limit is used up and the scheduler polls. */
    private void gameUsedUpTodayAndPolled() {
        Utility.setPremiumVersion(app, true);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        app.getContentResolver().update(TimeProviderHelper.namedUri(0, GAME, app.getPackageName()), new ContentValues(), null, null);
        app.getContentResolver().update(TimeProviderHelper.appTimeOfDayUri(0, GAME, 0, 1, today), new ContentValues(), null, null);
        TimeChecker.recordAppTime(-1, GAME, 70L, app);
        SchedulerService.getInstance(app).handleCommand();
    }

    @Test
    public void usedUpDailyLimitSendsTheChildHomeWithTheMessage() throws Exception {
        gameUsedUpTodayAndPolled();
        Intent home = awaitStartedActivity();
        assertNotNull(home);
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.app_total_time_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void childWhoLeftTheUsedUpAppJustBeforeTheAlertKeepsTheAppNowInFront() throws Exception {
        gameUsedUpTodayAndPolled();
        // Before the alert is handled the child opens another app, which has no limit
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.example.paint", System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        assertNull(awaitStartedActivity());
        assertNull(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void timerWithoutPremiumIsSwitchedOff() throws Exception {
        SchedulerService.getInstance(app).handleCommand();
        assertEquals(app.getString(R.string.timer_premium_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(Utility.isTimerLockEnabled(app));
        Intent home = awaitStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
    }
}
