package com.dalnolor.zentaza.scheduler.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.migrate.TimesDatabaseHelper;

import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import com.dalnolor.zentaza.scheduler.db.TimesContentProvider;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.WorkManagers;

/** The onboarding time-limit step's worker: outside the allowed window every half-hour of every day is blocked. */
@RunWith(RobolectricTestRunner.class)
public class AllowedUsageScheduleWorkerTest {
    private Context ctx;

    private void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TimesContentProvider.class, "com.dalnolor.zentaza.scheduler.times");
        TimesDatabaseHelper.openDatabase(ctx, true);
        WorkManagers.initialize(ctx, Executors.newSingleThreadExecutor());
    }

    private void runWorker(int startStep, int endStep) throws Exception {
        AllowedUsageScheduleWorker.Companion.enqueue(ctx, startStep, endStep);
        WorkManager wm = WorkManager.getInstance(ctx);
        List<WorkInfo> infos = null;
        for (int i = 0; i < 300 && (infos == null || !allFinished(infos)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            infos = wm.getWorkInfosForUniqueWork("allowed_usage_schedule_oneshot").get(5, TimeUnit.SECONDS);
        }
        for (WorkInfo info : infos) {
            assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        }
    }

    private static boolean allFinished(List<WorkInfo> infos) {
        for (WorkInfo info : infos) {
            if (!info.getState().isFinished()) {
                return false;
            }
        }
        return !infos.isEmpty();
    }

    private void assertBlockedHalfHoursEachDay(int expected) {
        for (int day = 0; day < 7; day++) {
            try (Cursor c = ctx.getContentResolver().query(
                    TimeProviderHelper.appTimeUri(0, "com.dalnolor.zentaza", day), null, null, null, null)) {
                assertEquals("blocked half-hours on day " + day, expected, c.getCount());
            }
        }
    }

    @Test
    public void allowedWindowIsWrittenIntoEveryDay() throws Exception {
        setUp();
        // The whole day allowed: nothing to block, nothing written.
        runWorker(0, 47);
        assertBlockedHalfHoursEachDay(0);

        // 08:00 to 20:00 allowed: steps 16 (inclusive) to 40 (exclusive).
        runWorker(16, 40);
        assertBlockedHalfHoursEachDay(48 - 24);
    }
}
