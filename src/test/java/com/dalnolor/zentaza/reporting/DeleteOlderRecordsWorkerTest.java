package com.dalnolor.zentaza.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeleteOlderRecordsWorkerTest {

    /** Stands at the launch-records authority and notes each delete it is asked for. */
    public static class RecordingProvider extends ContentProvider {
        static final List<String> deletes = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deletes.add(uri.getLastPathSegment() + "<" + args[0]);
            return 0;
        }
    }

    @Test
    public void scheduledAtStartDeletesLaunchesAndSessionsOlderThanAWeek() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        testutil.WorkManagers.initialize(app, Runnable::run);
        Robolectric.setupContentProvider(RecordingProvider.class, "com.dalnolor.zentaza.providers.AppLaunchesProvider");
        RecordingProvider.deletes.clear();
        long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);

        DeleteOlderRecordsWorker.schedule(app);
        DeleteOlderRecordsWorker.schedule(app); // KEEP: a second start queues no second job
        for (int i = 0; i < 300 && RecordingProvider.deletes.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(2, RecordingProvider.deletes.size());
        assertTrue(RecordingProvider.deletes.get(0).startsWith("getAllApps<"));
        assertTrue(RecordingProvider.deletes.get(1).startsWith("getAppsSession<"));
        long sent = Long.parseLong(RecordingProvider.deletes.get(0).split("<")[1]);
        assertTrue(Math.abs(sent - cutoff) < TimeUnit.MINUTES.toMillis(1));
        assertEquals(1, WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(DeleteOlderRecordsWorker.WORK_NAME).get().size());
    }
}
