package com.dalnolor.library.singlesignon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.library.R;
import com.google.firebase.auth.FirebaseUser;

/**
 * The sign-in screen SingleSignOn.Builder starts. It lists the sign-in choices and finishes with
 * RESULT_OK and the signed-in user in the "user" extra, RESULT_CANCELED when left, or 2 when the
 * user asked to reset the password.
 */
public class SingleSignOnActivity extends AppCompatActivity {
    static final String EXTRA_EMAIL = "sso_email";
    static final String EXTRA_PRIVACY_URL = "sso_privacy_url";
    static final String EXTRA_GOOGLE = "sso_google";

    final SingleSignOnBaseFragment.Repository repository = new SingleSignOnBaseFragment.Repository(this);
    /** The result code finish() reports; the forgot-password link sets it to 2. */
    public int signInResult = Activity.RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SingleSignOnBaseFragment.Params params = new SingleSignOnBaseFragment.Params();
        params.email = getIntent().getStringExtra(EXTRA_EMAIL);
        params.privacyPolicyUrl = getIntent().getStringExtra(EXTRA_PRIVACY_URL);
        repository.getParams().set(params);
        SingleSignOnBaseFragment.ProviderConfig config = new SingleSignOnBaseFragment.ProviderConfig();
        config.googleEnabled = getIntent().getBooleanExtra(EXTRA_GOOGLE, false);
        repository.providerConfig.set(config);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new GoogleSignInFragment()).commit();
        }
    }

    void finishWithUser(FirebaseUser user) {
        signInResult = Activity.RESULT_OK;
        setResult(Activity.RESULT_OK, new Intent().putExtra("user", user));
        super.finish();
    }

    @Override
    public void finish() {
        if (signInResult != Activity.RESULT_OK) setResult(signInResult);
        super.finish();
    }
}
