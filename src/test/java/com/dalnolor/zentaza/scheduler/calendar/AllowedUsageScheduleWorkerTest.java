package com.dalnolor.zentaza.scheduler.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.migrate.TimesDatabaseHelper;

import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import com.dalnolor.zentaza.scheduler.db.TimesContentProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The onboarding time-limit step's worker: outside the allowed window every half-hour of every day is blocked. */
@RunWith(RobolectricTestRunner.class)
public class AllowedUsageScheduleWorkerTest {

    @Test
    public void allowedWindowIsWrittenIntoEveryDay() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TimesContentProvider.class, "com.dalnolor.zentaza.scheduler.times");
        TimesDatabaseHelper.openDatabase(ctx, true);
        if (!(ctx instanceof Configuration.Provider)) {
            // Until the Application (a Configuration.Provider) is in the build.
            WorkManager.initialize(ctx, new Configuration.Builder().build());
        }

        // 08:00 to 20:00 allowed: steps 16 (inclusive) to 40 (exclusive).
        AllowedUsageScheduleWorker.Companion.enqueue(ctx, 16, 40);
        WorkManager wm = WorkManager.getInstance(ctx);
        WorkInfo.State state = null;
        for (int i = 0; i < 300 && (state == null || !state.isFinished()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = wm.getWorkInfosForUniqueWork("allowed_usage_schedule_oneshot").get(5, TimeUnit.SECONDS);
            state = infos.isEmpty() ? null : infos.get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);

        for (int day = 0; day < 7; day++) {
            try (Cursor c = ctx.getContentResolver().query(
                    TimeProviderHelper.appTimeUri(0, "com.dalnolor.zentaza", day), null, null, null, null)) {
                assertEquals("blocked half-hours on day " + day, 48 - 24, c.getCount());
            }
        }
    }
}
