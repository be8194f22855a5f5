package com.dalnolor.zentaza.backup;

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
