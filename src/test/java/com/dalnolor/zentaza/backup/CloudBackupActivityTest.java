package com.dalnolor.zentaza.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.FirestoreBackupIntentService;
import com.dalnolor.zentaza.firebase.FirestoreRestoreIntentService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The cloud backup screen, as settings opens it for a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupActivityTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void signedInAccountIsRegisteredWithThisDeviceAndCanStartABackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = "parent@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        Utility.setIsFirebaseUser(app, true);
        Utility.setUserEmail(app, email);

        CloudBackupActivity screen = Robolectric.buildActivity(CloudBackupActivity.class,
                new Intent(app, CloudBackupActivity.class)).setup().get();
        idle();

        Fragment content = screen.getSupportFragmentManager().findFragmentById(R.id.cloud_backup_content);
        assertTrue(content instanceof CloudBackupActivity.UserBackupFragment);
        Task<DocumentSnapshot> stored = FirebaseFirestore.getInstance().collection("users").document(email).get();
        idle();
        assertTrue("the account's record is kept", stored.getResult().exists());

        content.requireView().findViewById(R.id.setup_as_new_device).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FirestoreBackupIntentService.class.getName(), started.getComponent().getClassName());
    }

    private static Intent startedService(Application app, Class<?> service) {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** The parent opens the backup screen and backs this device up as a new one. */
    private static CloudBackupActivity backUpFromTheScreen(Application app) throws InterruptedException {
        CloudBackupActivity screen = Robolectric.buildActivity(CloudBackupActivity.class,
                new Intent(app, CloudBackupActivity.class)).setup().get();
        idle();
        Fragment account = screen.getSupportFragmentManager().findFragmentById(R.id.cloud_backup_content);
        account.requireView().findViewById(R.id.setup_as_new_device).performClick();
        return screen;
    }

    @Test
    public void backupMadeFromTheScreenIsListedForTheDeviceAndRestoresAChangedSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        testutil.ParentSignIn.signUp(app, "parent@example.com");
        BackupTestSupport.linkDataDir(app);
        try {
            CloudBackupActivity screen = backUpFromTheScreen(app);
            Fragment account = screen.getSupportFragmentManager().findFragmentById(R.id.cloud_backup_content);
            assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(
                    FirestoreBackupIntentService.class, startedService(app, FirestoreBackupIntentService.class)).create().handleIntent()));

            // The parent opens this device's backups.
            ListView devices = account.requireView().findViewById(android.R.id.list);
            devices.performItemClick(null, 0, 0);
            idle();
            ListView sessions = screen.getSupportFragmentManager().findFragmentById(R.id.cloud_backup_content)
                    .requireView().findViewById(android.R.id.list);
            assertEquals("the backup just made is listed", 1, sessions.getAdapter().getCount());

            String mode = PreferenceManager.getDefaultSharedPreferences(app).getString("CATEGORY_MODE", null);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CATEGORY_MODE", "3").commit();
            sessions.performItemClick(null, 0, 0);
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent restore = startedService(app, FirestoreRestoreIntentService.class);
            assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(
                    FirestoreRestoreIntentService.class, restore).create().handleIntent()));
            assertEquals(mode, PreferenceManager.getDefaultSharedPreferences(app).getString("CATEGORY_MODE", null));
        } finally {
            BackupTestSupport.unlinkDataDir(app);
        }
    }

    @Test
    public void backupWhoseUploadFailsEndsWithoutSayingItIsComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        testutil.ParentSignIn.signUp(app, "parent@example.com");
        BackupTestSupport.linkDataDir(app);
        try {
            Fragment account = backUpFromTheScreen(app).getSupportFragmentManager().findFragmentById(R.id.cloud_backup_content);
            Intent backup = startedService(app, FirestoreBackupIntentService.class);
            // The storage can take no file: a file stands where the backups folder goes.
            java.io.File stored = new java.io.File(app.getFilesDir(), "storage/zentaza-backups");
            assertTrue(stored.getParentFile().mkdirs() && stored.createNewFile());
            assertTrue(BackupTestSupport.runUntilComplete(() -> Robolectric.buildIntentService(
                    FirestoreBackupIntentService.class, backup).create().handleIntent()));
            idle();
            assertEquals(android.view.View.GONE, account.requireView().findViewById(R.id.progress).getVisibility());
            assertNull("no backup-complete message", ShadowDialog.getLatestDialog());
        } finally {
            BackupTestSupport.unlinkDataDir(app);
        }
    }
}
