package com.dalnolor.zentaza.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class LocalRestoreServiceTest {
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

    private File backupFolder(BackupSession session, String category) {
        File dir = new File(BackupPaths.documentsDirectory(), "zentaza-backups/" + session.id + "/" + category);
        dir.mkdirs();
        return dir;
    }

    private void restore(BackupSession session) throws Exception {
        Intent intent = new Intent(context, LocalRestoreService.class).putExtra("restore_session", session);
        assertTrue(BackupTestSupport.runUntilComplete(
                () -> Robolectric.buildIntentService(LocalRestoreService.class, intent).create().handleIntent()));
    }

    @Test
    public void restoreGivesBackThePreferencesAndDatabaseOfTheBackup() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("pin", "1234").putInt("app_icon_size_i", 3).putLong("since", 1L << 40)
                .putBoolean("blockGoogleMarketPlace", true).putFloat("scale", 1.5f)
                .putStringSet("allowed", new HashSet<>(Arrays.asList("a.b", "c.d"))).commit();
        BackupSession session = new BackupSession("LOCAL", "device");
        String prefsName = context.getPackageName() + "_preferences.xml";
        Files.copy(new File(context.getDataDir(), "shared_prefs/" + prefsName).toPath(),
                new File(backupFolder(session, "shared_prefs"), prefsName).toPath());
        byte[] db = "database bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(backupFolder(session, "databases"), "KidsLauncher.db3").toPath(), db);
        new File(context.getDataDir(), "databases").mkdirs();
        prefs.edit().clear().putString("later", "x").commit();

        restore(session);

        assertEquals("1234", prefs.getString("pin", null));
        assertEquals(3, prefs.getInt("app_icon_size_i", 0));
        assertEquals(1L << 40, prefs.getLong("since", 0));
        assertTrue(prefs.getBoolean("blockGoogleMarketPlace", false));
        assertEquals(1.5f, prefs.getFloat("scale", 0), 0f);
        assertEquals(new HashSet<>(Arrays.asList("a.b", "c.d")), prefs.getStringSet("allowed", null));
        assertTrue("keys missing from the backup are gone", !prefs.contains("later"));
        assertArrayEquals(db, Files.readAllBytes(context.getDatabasePath("KidsLauncher.db3").toPath()));
    }

    @Test
    public void corruptPreferencesFileLeavesThePreferencesAsTheyWere() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("pin", "1234").commit();
        BackupSession session = new BackupSession("LOCAL", "device");
        Files.write(new File(backupFolder(session, "shared_prefs"), context.getPackageName() + "_preferences.xml").toPath(),
                "<map><string name=\"pin\">0000</str".getBytes(StandardCharsets.UTF_8));
        backupFolder(session, "databases");

        restore(session);

        assertEquals("1234", prefs.getString("pin", null));
    }
}
