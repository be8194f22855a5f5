package com.dalnolor.zentaza.scheduler.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.migrate.TimesDatabaseHelper;

import com.dalnolor.zentaza.scheduler.calendar.model.Day;
import com.dalnolor.zentaza.scheduler.calendar.model.DayDB;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Schedules and limits saved through the times provider, as the schedule screen saves them, and the rules the scheduler service reads. */
@RunWith(RobolectricTestRunner.class)
public class TimesContentProviderTest {
    private static final String KP = "com.dalnolor.zentaza";
    private static final String GAME = "com.example.game";
    private static final int USER = 1;

    private Context ctx;
    private ContentResolver resolver;
    private int today;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TimesContentProvider.class, "com.dalnolor.zentaza.scheduler.times");
        TimesDatabaseHelper.openDatabase(ctx, true);
        resolver = ctx.getContentResolver();
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The schedule screen registers the app for the profile first (copies the profile's defaults).
        resolver.update(TimeProviderHelper.namedUri(0, GAME, KP), new ContentValues(), null, null);
    }

    private static Day.TimeSlot halfHour(int hour, int minute) {
        Day.TimeSlot s = new Day.TimeSlot();
        s.startHour = hour;
        s.startMinute = minute < 30 ? 0 : 30;
        s.endHour = minute < 30 ? hour : (hour == 23 ? 23 : hour + 1);
        s.endMinute = minute < 30 ? 30 : (hour == 23 ? 59 : 0);
        return s;
    }

    private TimeChecker.ExpiredInfo check() {
        return TimeChecker.getExpiredInfo(USER, GAME, KP, "-3");
    }

    @Test
    public void blockedHalfHourDeniesTheAppOnlyWhileItLasts() {
        Calendar now = Calendar.getInstance();
        Day.TimeSlot current = halfHour(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        Day.TimeSlot later = halfHour((now.get(Calendar.HOUR_OF_DAY) + 12) % 24, now.get(Calendar.MINUTE));
        DayDB day = new DayDB(ctx, "today", 0, GAME, today, null);

        assertFalse(check().appTimePeriodDenied);
        day.addTimeSlotDB(ctx, current, null);
        assertTrue(check().appTimePeriodDenied);

        day.removeTimeSlotDB(ctx, current, null);
        day.addTimeSlotDB(ctx, later, null);
        assertFalse(check().appTimePeriodDenied);
        // Another weekday's slot at this half-hour does not block today.
        new DayDB(ctx, "other", 0, GAME, (today + 1) % 7, null).addTimeSlotDB(ctx, current, null);
        assertFalse(check().appTimePeriodDenied);
    }

    @Test
    public void dailyLimitEndsUseOnceUsedUp() {
        // One minute a day, as the limit picker saves it.
        resolver.update(TimeProviderHelper.appTimeOfDayUri(0, GAME, 0, 1, today), new ContentValues(), null, null);
        TimeChecker.recordAppTime(USER, GAME, 30L, ctx);
        TimeChecker.ExpiredInfo info = check();
        assertFalse(info.appTotalTimeExpired);
        assertEquals("00:01:00", info.appAllowedTime);
        assertEquals("00:00:30", info.appUsedTime);

        TimeChecker.recordAppTime(USER, GAME, 40L, ctx);
        assertTrue(check().appTotalTimeExpired);
    }

    @Test
    public void categoryScheduleBlocksTheCategoryNotTheApp() {
        resolver.update(TimeProviderHelper.categoryNamedUri(0, "7", KP), new ContentValues(), null, null);
        Calendar now = Calendar.getInstance();
        Day.TimeSlot current = halfHour(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        new DayDB(ctx, "today", 0, "7", today, "Games").addTimeSlotDB(ctx, current, "Games");

        TimeChecker.ExpiredInfo info = TimeChecker.getExpiredInfo(USER, GAME, KP, "7");
        assertTrue(info.catTimePeriodDenied);
        assertFalse(info.appTimePeriodDenied);
        assertFalse(TimeChecker.getExpiredInfo(USER, GAME, KP, "8").catTimePeriodDenied);
    }

    @Test
    public void appUseIsNotCountedToACategoryOfTheSameId() {
        String id = android.database.DatabaseUtils.stringForQuery(TimesDatabaseHelper.getDatabase(),
                "SELECT AppId FROM AppNames WHERE AppName = ?", new String[]{GAME});
        resolver.update(TimeProviderHelper.categoryNamedUri(0, id, KP), new ContentValues(), null, null);
        TimeChecker.recordAppTime(USER, GAME, 40L, ctx);
        TimeChecker.ExpiredInfo info = TimeChecker.getExpiredInfo(USER, GAME, KP, id);
        assertEquals("00:00:40", info.appUsedTime);
        assertEquals("00:00:00", info.catUsedTime);
    }

    @Test
    public void unknownUriIsRefused() {
        try {
            resolver.insert(Uri.parse("content://com.dalnolor.zentaza.scheduler.times/Nothing"), new ContentValues());
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
        }
    }
}
