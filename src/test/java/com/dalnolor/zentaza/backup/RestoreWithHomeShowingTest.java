package com.dalnolor.zentaza.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A restore that reaches the app while the kids' home is showing (its views watch the preferences). */
@RunWith(RobolectricTestRunner.class)
public class RestoreWithHomeShowingTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BackupTestSupport.linkDataDir(context);
        System.setProperty("robolectric.bindRealServices", "true");
        testutil.ViewModelFactories.reset();
        testutil.WorkManagers.initialize(context, Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        BackupTestSupport.unlinkDataDir(context);
    }

    @Test
    public void restoreBringsTheSettingsBackWhileTheHomeShows() throws Exception {
        Intent home = new Intent(context, LauncherActivity.class).putExtra("extra_starting_from_lock", false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int mode = Utility.getCategoryMode(context);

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
        assertNotNull(made.get());

        // The parent switches the home's category mode in the settings afterwards.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("CATEGORY_MODE", String.valueOf(mode == 1 ? 3 : 1)).commit();
        shadowOf(Looper.getMainLooper()).idle();

        Intent restore = new Intent(context, LocalRestoreService.class).putExtra("restore_session", made.get());
        assertTrue(BackupTestSupport.runUntilComplete(() ->
                Robolectric.buildIntentService(LocalRestoreService.class, restore).create().handleIntent()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(mode, Utility.getCategoryMode(context));
        assertFalse(launcher.isFinishing());
    }
}
