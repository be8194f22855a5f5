package com.dalnolor.zentaza.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.FirestoreBackupIntentService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
