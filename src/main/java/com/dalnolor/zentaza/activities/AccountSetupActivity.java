/*
 * Screen for linking, managing, unlinking or deleting the user's account. In onCreate, a signed-in
 * user sees their email, an unlink button and a delete button, and the continue button is hidden.
 * Other users never see the screen idle: the continue click is simulated at once, which starts
 * sign-in. A sign-in result carrying request code 9961 closes the screen when SignInHelper reports
 * success. Failures in the button handler fall back to PinRecoveryActivity.
 */
package com.dalnolor.zentaza.activities;


import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.insets.EdgeToEdgeHelper;

import com.dalnolor.zentaza.PinRecoveryActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;

import app.account.SignInHelper;

import app.base.DialogWrapperFragment;
import ui.BaseActivity;

public class AccountSetupActivity extends BaseActivity {
    private boolean firstRun = true;

    /**
     * Runs from the confirmation dialog's positive button; its parameters exist only to match
     * DialogInterface.OnClickListener. It reads the token first, then unlinks and signs out, then
     * opens the web view with that token in the query string and closes this screen.
     */
    private void deleteAccount(DialogInterface dialog, int which) {
        Toast.makeText(this, R.string.delete_account_instrcutions, Toast.LENGTH_LONG).show();
        String idToken = Utility.getFirebaseToken(this);
        KPFirebaseUser.unlinkAndSignOut(this);
        Intent intent = new Intent(AccountSetupActivity.this, WebViewActivity.class);
        intent.setData(Uri.parse("https://app.vendor.example/login?idToken=" + idToken));
        startActivity(intent);
        finish();
    }

    /** The signed-in account is managed on the web control panel, opened with the account's token. */
    private void showManageAccount() {
        String token = Utility.getFirebaseToken(this);
        Intent intent = new Intent(this, WebViewActivity.class);
        // A null token is passed on as an empty string, so injectWebToken always receives a
        // non-null value.
        intent.setData(Uri.parse(Utility.injectWebToken(Utility.getRemoteControlWebUrl(this), token == null ? "" : token)));
        startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's id. onCreate also calls it directly with the continue
     * button.
     */
    public void btnClickHandler(View view) {
        try {
            int id = view.getId();
            if (id == R.id.btnContinue) {
                    // For a linked user, continue opens account management, and otherwise it
                    // starts sign-in.
                    if (Utility.isFirebaseUser(this))
                        showManageAccount();
                    else
                        SignInHelper.startSignIn(this);

            } else if (id == R.id.cancel) {
                    // Unlinking records the skip and moves on to PIN recovery, and this screen
                    // closes.
                    KPFirebaseUser.unlinkAndSignOut(this);
                    Utility.logEvent("/SSOSkipped");
                    startActivity(new Intent(getApplicationContext(), PinRecoveryActivity.class));
                    finish();
            } else if (id == R.id.cancel2) {
                    // A null negative listener means cancel only dismisses the dialog. OK calls
                    // deleteAccount. The dialog is shown through a fragment.
                    DialogWrapperFragment fragment = DialogWrapperFragment.withDialog(new AlertDialog.Builder(this)
                            .setMessage(R.string.delete_account_confirmation)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.ok, this::deleteAccount)
                            .create());
                    fragment.show(getSupportFragmentManager(), "");
            }
        } catch (Exception e) {
            // Any failure, including a missing view, leads to PIN recovery, so the user is not
            // left on this screen.
            Utility.logError("SSO btnClickHandler", "AccountSetupActivity", e);
            startActivity(new Intent(getApplicationContext(), PinRecoveryActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9961) { // SSO request code
            try {
                // Successfully signed in
                if (SignInHelper.handleSignInResult(this, requestCode, resultCode, data)) {
                    finish();
                }
            } catch (Exception e) {
                // The activity stays open after a failure here, because finish runs only on
                // success.
                Utility.reportException("Failed after SSO call", "AccountSetupActivity", e, true);
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setup);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.onboarding_motion_layout);
        // The linked-user layout replaces the taglines, relabels the cancel button as unlink,
        // reveals the delete button and hides continue.
        if (Utility.isFirebaseUser(this)) {
            TextView tagline = findViewById(R.id.tagline);
            TextView tagline2 = findViewById(R.id.tagline2);

            tagline.setText(R.string.manage_account);
            tagline2.setText(getString(R.string.manage_linked_account, Utility.getUserEmail(this)));
            ((Button) findViewById(R.id.cancel)).setText(R.string.manage_account_unlink);
            findViewById(R.id.cancel2).setVisibility(View.VISIBLE);

            findViewById(R.id.btnContinue).setVisibility(View.GONE);
        } else {
            // Here isFirebaseUser is false, so this simulated click goes straight to
            // SignInHelper.startSignIn.
            btnClickHandler(findViewById(R.id.btnContinue));
        }
        Utility.logEvent("/AccountSetupActivity");
    }
}
