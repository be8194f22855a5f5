package com.dalnolor.zentaza.scheduler.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import app.migrate.TimesDatabaseHelper;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.scheduler.db.TimeChecker;
import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import com.dalnolor.zentaza.scheduler.db.TimesContentProvider;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scheduler service's verdict for the foreground app, as the timer overlay asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerServiceTest {

    @Test
    public void dailyLimitUsedUpEndsUseWithItsMessage() {
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TimesContentProvider.class, "com.dalnolor.zentaza.scheduler.times");
        TimesDatabaseHelper.openDatabase(ctx, true);
        String game = "com.example.game";
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        ctx.getContentResolver().update(TimeProviderHelper.namedUri(0, game, "com.dalnolor.zentaza"), new ContentValues(), null, null);
        ctx.getContentResolver().update(TimeProviderHelper.appTimeOfDayUri(0, game, 0, 1, today), new ContentValues(), null, null);

        SchedulerService service = SchedulerService.getInstance(ctx);
        TimeChecker.recordAppTime(-1, game, 50L, ctx);
        TimeChecker.ExpiredInfo info = service.checkTimeLock(game);
        assertFalse(info.appTotalTimeExpired);
        assertEquals("", info.getLabel());

        TimeChecker.recordAppTime(-1, game, 20L, ctx);
        info = service.checkTimeLock(game);
        assertTrue(info.appTotalTimeExpired);
        assertEquals(ctx.getString(R.string.app_total_time_expired), info.getLabel());
    }
}
