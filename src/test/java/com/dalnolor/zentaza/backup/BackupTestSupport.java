package com.dalnolor.zentaza.backup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

/** Test helpers for the backup jobs. */
final class BackupTestSupport {
    private BackupTestSupport() {
    }

    /**
     * The backup code names the app's data as the relative path data/data/<package>, which on a
     * device resolves from the process's working directory "/". Here that path is made to lead to
     * the test app's data directory.
     */
    static void linkDataDir(Context context) throws Exception {
        // FirestoreBackups lives for the whole process; a session a former test left open is dropped.
        java.lang.reflect.Field instance = FirestoreBackups.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Path link = Paths.get("data/data", context.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, context.getDataDir().toPath().toAbsolutePath());
    }

    static void unlinkDataDir(Context context) throws IOException {
        Files.deleteIfExists(Paths.get("data/data", context.getPackageName()));
        new File("data/data").delete();
        new File("data").delete();
    }

    /** Runs start, then lets background copies and main-thread callbacks run until the session completes. */
    static boolean runUntilComplete(Runnable start) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        FirestoreBackups.BackupListener listener = new FirestoreBackups.BackupListener() {
            @Override
            public void onBackupFileAdded(String name) {
            }

            @Override
            public void onBackupComplete() {
                done.set(true);
            }
        };
        FirestoreBackups.getInstance().addListener(listener);
        try {
            finishPreferenceWrites();
            start.run();
            for (int i = 0; i < 600 && !done.get(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return done.get();
        } finally {
            FirestoreBackups.getInstance().deleteListener(listener);
        }
    }

    /**
     * The app's start-up work on its background threads settles, and the preference writes it
     * queued with apply() land on disk: one written while a backup or restore copies the
     * preferences file would replace what is copied.
     */
    static void finishPreferenceWrites() {
        try {
            Thread.sleep(300);
            Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
