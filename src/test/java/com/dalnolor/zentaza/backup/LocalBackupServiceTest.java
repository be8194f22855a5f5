package com.dalnolor.zentaza.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupServiceTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BackupTestSupport.linkDataDir(context);
    }

    @After
    public void tearDown() throws Exception {
        BackupTestSupport.unlinkDataDir(context);
    }

    @Test
    public void localBackupThenRestoreGivesBackPreferencesAndDatabase() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("pin", "1234").putInt("app_icon_size_i", 3).putLong("since", 1L << 40)
                .putBoolean("blockGoogleMarketPlace", true).putFloat("scale", 1.5f)
                .putStringSet("allowed", new HashSet<>(Arrays.asList("a.b", "c.d"))).commit();
        File db = context.getDatabasePath("KidsLauncher.db3");
        db.getParentFile().mkdirs();
        byte[] dbBytes = "apps and categories".getBytes(StandardCharsets.UTF_8);
        Files.write(db.toPath(), dbBytes);
        Files.write(context.getDatabasePath("other.db").toPath(), new byte[] {1});

        AtomicReference<BackupSession> made = new AtomicReference<>();
        FirestoreBackups.BackupListener keep = new FirestoreBackups.BackupListener() {
            @Override
            public void onBackupFileAdded(String name) {
                made.set(FirestoreBackups.getInstance().getCurrentBackupSession());
            }

            @Override
            public void onBackupComplete() {
            }
        };
        FirestoreBackups.getInstance().addListener(keep);
        assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(
                LocalBackupService.class, new Intent(context, LocalBackupService.class)).create().handleIntent()));
        FirestoreBackups.getInstance().deleteListener(keep);
        BackupSession session = made.get();
        assertNotNull(session);
        File backupDbs = new File(BackupPaths.documentsDirectory(), "zentaza-backups/" + session.id + "/databases");
        assertFalse("only the named databases are backed up", new File(backupDbs, "other.db").exists());

        prefs.edit().clear().putString("pin", "9999").putString("later", "x").commit();
        Files.write(db.toPath(), new byte[] {0});
        Intent restore = new Intent(context, LocalRestoreService.class).putExtra("restore_session", session);
        assertTrue(BackupTestSupport.runUntilComplete(() ->
                Robolectric.buildIntentService(LocalRestoreService.class, restore).create().handleIntent()));

        assertEquals("1234", prefs.getString("pin", null));
        assertEquals(3, prefs.getInt("app_icon_size_i", 0));
        assertEquals(1L << 40, prefs.getLong("since", 0));
        assertTrue(prefs.getBoolean("blockGoogleMarketPlace", false));
        assertEquals(1.5f, prefs.getFloat("scale", 0), 0f);
        assertEquals(new HashSet<>(Arrays.asList("a.b", "c.d")), prefs.getStringSet("allowed", null));
        assertFalse("keys missing from the backup are gone", prefs.contains("later"));
        assertArrayEquals(dbBytes, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void withTwoLocalBackupsTheProvidersRestoreBringsBackTheNewer() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Intent backup = new Intent(context, LocalBackupService.class);
        prefs.edit().putString("pin", "1111").commit();
        assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(LocalBackupService.class, backup).create().handleIntent()));
        prefs.edit().putString("pin", "2222").commit();
        assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(LocalBackupService.class, backup).create().handleIntent()));
        prefs.edit().putString("pin", "9999").commit();

        // as the companion app asks for it
        assertEquals(1, context.getContentResolver().update(
                android.net.Uri.parse("content://com.dalnolor.zentaza.providers.AppDataProvider/restore"), new android.content.ContentValues(), null, null));
        Intent restore = org.robolectric.Shadows.shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(LocalRestoreService.class.getName(), restore.getComponent().getClassName());
        assertTrue(BackupTestSupport.runUntilComplete(() ->
                Robolectric.buildIntentService(LocalRestoreService.class, restore).create().handleIntent()));

        assertEquals("2222", prefs.getString("pin", null));
    }

    @Test
    public void localBackupIsNotKeptInTheSharedDocumentsFolder() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pin", "1234").commit();
        assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(
                LocalBackupService.class, new Intent(context, LocalBackupService.class)).create().handleIntent()));

        File shared = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
        assertFalse(new File(shared, "zentaza-backups").exists());
    }

    @Test
    public void localBackupThatCannotBeWrittenEndsWithoutBeingReportedDone() throws Exception {
        // A file stands where the backups folder goes, so no copy can be written.
        assertTrue(new File(BackupPaths.documentsDirectory(), "zentaza-backups").createNewFile());
        AtomicReference<BackupSession> atEnd = new AtomicReference<>(new BackupSession());
        FirestoreBackups.BackupListener end = new FirestoreBackups.BackupListener() {
            @Override
            public void onBackupFileAdded(String name) {
            }

            @Override
            public void onBackupComplete() {
                atEnd.set(FirestoreBackups.getInstance().getCurrentBackupSession());
            }
        };
        FirestoreBackups.getInstance().addListener(end);
        assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(
                LocalBackupService.class, new Intent(context, LocalBackupService.class)).create().handleIntent()));
        FirestoreBackups.getInstance().deleteListener(end);
        assertNull("the screens are left no session to report as backed up", atEnd.get());
    }
}
