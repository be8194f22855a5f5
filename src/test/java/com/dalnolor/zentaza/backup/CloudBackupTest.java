package com.dalnolor.zentaza.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.FirestoreBackupIntentService;
import com.dalnolor.zentaza.firebase.FirestoreRestoreIntentService;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    private Context context;
    private SharedPreferences prefs;
    private File db;
    private final byte[] dbBytes = "apps and schedules".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BackupTestSupport.linkDataDir(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Utility.setUserId(context, "parent@example.com");
        prefs.edit().putString("pin", "1234").commit();
        db = context.getDatabasePath("KidsLauncher.db3");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), dbBytes);
    }

    @After
    public void tearDown() throws Exception {
        BackupTestSupport.unlinkDataDir(context);
    }

    private BackupSession backUp() throws Exception {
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
        try {
            assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(
                    FirestoreBackupIntentService.class, new Intent()).create().handleIntent()));
        } finally {
            FirestoreBackups.getInstance().deleteListener(keep);
        }
        assertNotNull(made.get());
        return made.get();
    }

    private boolean restore(BackupSession session) throws Exception {
        Intent intent = new Intent().putExtra("restore_session", session);
        return BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(
                FirestoreRestoreIntentService.class, intent).create().handleIntent());
    }

    @Test
    public void cloudBackupThenRestoreGivesBackPreferencesAndDatabase() throws Exception {
        BackupSession session = backUp();
        prefs.edit().clear().putString("pin", "9999").commit();
        Files.write(db.toPath(), new byte[] {0});

        assertTrue(restore(session));

        assertEquals("1234", prefs.getString("pin", null));
        assertArrayEquals(dbBytes, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void fileRecordLeadingOutOfItsFolderIsSkipped() throws Exception {
        BackupSession session = backUp();
        FirebaseStorage.getInstance().getReference().child("elsewhere/times.db")
                .putFile(android.net.Uri.fromFile(writeTemp("foreign")));
        Map<String, Object> record = new HashMap<>();
        record.put("bucket", "shared_prefs");
        record.put("name", "../databases/times.db");
        record.put("url", "gs://local/elsewhere/times.db");
        FirebaseFirestore.getInstance().collection(BackupPaths.filesPath(session)).document().set(record);

        assertTrue(restore(session));

        assertFalse(context.getDatabasePath("times.db").exists());
        assertArrayEquals(dbBytes, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void fileMissingFromStorageIsNotRestoredAndTheSessionStillEnds() throws Exception {
        BackupSession session = backUp();
        FirebaseStorage.getInstance().getReference()
                .child(KPFirebaseStorage.buildStoragePath(session, "databases", android.net.Uri.fromFile(db))).delete();
        Files.write(db.toPath(), new byte[] {0});
        prefs.edit().putString("pin", "9999").commit();

        assertTrue(restore(session));

        assertEquals("the preferences still come back", "1234", prefs.getString("pin", null));
        assertFalse("the database is not restored", db.exists() && db.length() == dbBytes.length);
    }

    @Test
    public void fileMissingFromStorageLeavesTheDatabaseOnTheDevice() throws Exception {
        BackupSession session = backUp();
        FirebaseStorage.getInstance().getReference()
                .child(KPFirebaseStorage.buildStoragePath(session, "databases", android.net.Uri.fromFile(db))).delete();
        byte[] onDevice = Files.readAllBytes(db.toPath());

        assertTrue(restore(session));

        assertTrue("the database on the device is kept", db.exists());
        assertArrayEquals(onDevice, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void backupOnADeviceWithoutDatabasesStillKeepsThePreferences() throws Exception {
        db.delete();
        assertTrue("no database made yet", db.getParentFile().delete());
        BackupSession session = backUp();
        prefs.edit().putString("pin", "9999").commit();

        assertTrue(restore(session));

        assertEquals("1234", prefs.getString("pin", null));
    }

    private File writeTemp(String text) throws Exception {
        File f = new File(context.getCacheDir(), "upload.bin");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
