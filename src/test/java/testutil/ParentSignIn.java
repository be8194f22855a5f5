package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnolor.library.R;
import com.dalnolor.library.singlesignon.SingleSignOnActivity;
import com.dalnolor.zentaza.activities.AccountSetupActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A parent makes an account as the app's account setup offers it (sign-in screen, Firebase Auth stand-in). */
public final class ParentSignIn {
    private ParentSignIn() {}

    public static AccountSetupActivity signUp(Application app, String email) {
        AccountSetupActivity setup = Robolectric.buildActivity(AccountSetupActivity.class,
                new Intent(app, AccountSetupActivity.class)).setup().get();
        ShadowActivity.IntentForResult toSignIn = shadowOf(setup).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(9961, toSignIn.requestCode);
        SingleSignOnActivity sso = Robolectric.buildActivity(SingleSignOnActivity.class, toSignIn.intent).setup().get();
        ListView choices = sso.findViewById(R.id.list);
        choices.getAdapter().getView(0, null, choices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sso.findViewById(R.id.sso_email_address)).setText(email);
        ((EditText) sso.findViewById(R.id.sso_password)).setText("secret1");
        sso.findViewById(R.id.sso_manual_sign_in_button_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(setup).receiveResult(toSignIn.intent, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return setup;
    }
}
