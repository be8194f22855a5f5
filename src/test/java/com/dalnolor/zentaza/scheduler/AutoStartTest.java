package com.dalnolor.zentaza.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.util2.AutoStartScheduler;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.WorkManagers;

/** The daily auto-start set in the preferences: a notice ten minutes before, with "skip for today". */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    private static Notification awaitNotification(NotificationManager nm) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm).getNotification(46711);
            if (n != null) {
                return n;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void noticeBeforeTheStartOffersToSkipToday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagers.initializeWithLooperClock(app, Executors.newSingleThreadExecutor());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        AutoStartScheduler.INSTANCE.saveAndSchedule(app, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        List<WorkInfo> start = WorkManager.getInstance(app).getWorkInfosForUniqueWork("AutoStartKP").get();
        assertEquals(WorkInfo.State.ENQUEUED, start.get(0).getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertNull(shadowOf(nm).getNotification(46711));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(80));
        Notification notice = awaitNotification(nm);
        assertNotNull(notice);
        assertEquals(app.getString(R.string.skip_for_today), notice.actions[0].title.toString());

        notice.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar skip = Calendar.getInstance();
        skip.setTimeInMillis(Utility.getAutoStartSkipTime(app));
        assertEquals(23, skip.get(Calendar.HOUR_OF_DAY));
        // Switched off in the preferences (-1): nothing stays scheduled.
        AutoStartScheduler.INSTANCE.scheduleAt(app, -1, -1);
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("AutoStartKP").get().get(0).getState());
    }
}
