package com.dalnolor.library.singlesignon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.library.R;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {

    @Test
    public void signingUpWithEmailEndsTheScreenWithTheNewUser() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new SingleSignOn.Builder("client-id").setShowGoogleSignOn(false).launchFromActivity(caller, 9961, null);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        SingleSignOnActivity sso = Robolectric.buildActivity(SingleSignOnActivity.class, started).setup().get();

        ListView choices = sso.findViewById(R.id.list);
        choices.getAdapter().getView(0, null, choices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) sso.findViewById(R.id.sso_email_address)).setText("parent@example.com");
        ((TextView) sso.findViewById(R.id.sso_password)).setText("secret1");
        sso.findViewById(R.id.sso_manual_sign_in_button_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sso.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        FirebaseUser user = shadowOf(sso).getResultIntent().getParcelableExtra("user");
        assertEquals("parent@example.com", user.getEmail());
        FirebaseUserMetadata metadata = user.getMetadata();
        assertEquals(metadata.getCreationTimestamp(), metadata.getLastSignInTimestamp());
    }
}
