/*
 * Collects an email and password, validates them locally, and hands them to an
 * EmailPasswordAuthenticator for sign-in or account creation. The email is prefilled from
 * repository params read in onCreate, and whether one is present decides which of the two layout
 * buttons signs in and which signs up. The authenticator is created in onActivityCreated with this
 * fragment as listener; its callbacks dim the form while loading and store a successful user in
 * the repository. The forgot-password button sets a result on the hosting SingleSignOnActivity and
 * finishes it.
 */
package com.dalnolor.library.singlesignon;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseUser;
import com.dalnolor.library.R;

public class ManualSignInFragment extends SingleSignOnBaseFragment implements EmailPasswordAuthenticator.Listener {

    private EmailPasswordAuthenticator authenticator;
    private TextInputEditText emailField;
    private TextInputEditText passwordField;
    private View contentView, progressView;
    private String prefillEmail;


    /**
     * Checks both fields instead of stopping at the first error, so both errors appear at once;
     * e.g. an empty email with a 4-character password marks the email "required", the password
     * "invalid", and returns false.
     */
    private boolean validateInput() {
        boolean isValid = true;

        String email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.required));
            isValid = false;
        } else {
            // Format is checked with the platform's EMAIL_ADDRESS pattern; a match also clears any
            // error shown earlier.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError(null);
            } else {
                emailField.setError(getString(R.string.invalid));
                isValid = false;
            }
        }

        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.required));
            isValid = false;
        } else {
            // Passwords shorter than six characters are rejected before any network call, e.g.
            // "abcde" (5) fails while "abcdef" (6) passes.
            if (password.length() < 6) {
                passwordField.setError(getString(R.string.invalid));
                isValid = false;
            } else {
                passwordField.setError(null);

            }
        }

        return isValid;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is both host and listener, so loading and user changes come back to this
        // instance.
        authenticator = new EmailPasswordAuthenticator(this, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params and their value must be non-null by onCreate. Otherwise this read
        // throws.
        prefillEmail = getRepository().getParams().get().email;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sso_manual_sign_in, container, false);

        emailField = view.findViewById(R.id.sso_email_address);
        passwordField = view.findViewById(R.id.sso_password);
        progressView = view.findViewById(R.id.sso_progress);
        contentView = view.findViewById(R.id.sso_content);

        // Each click re-runs validation and reads the field text only after it passes.
        View.OnClickListener signInListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    authenticator.signIn(email, password);
                }
            }
        };
        View.OnClickListener signUpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    authenticator.createAccount(email, password);
                }
            }
        };

        emailField.setText(prefillEmail);
        // a prefilled email address swaps the sign-in and sign-up buttons
        int signInBtnId, signUpBtnId;
        // With no prefill, button 1 signs in and button 2 signs up; a prefilled email reverses
        // this, putting sign-up on button 1.
        if (TextUtils.isEmpty(prefillEmail)) {
            signUpBtnId = R.id.sso_manual_sign_in_button_2;
            signInBtnId = R.id.sso_manual_sign_in_button_1;

        } else {
            signUpBtnId = R.id.sso_manual_sign_in_button_1;
            signInBtnId = R.id.sso_manual_sign_in_button_2;
        }
        Button signInBtn = view.findViewById(signInBtnId);
        Button signUpBtn = view.findViewById(signUpBtnId);
        signInBtn.setText(R.string.sign_in);
        signInBtn.setOnClickListener(signInListener);
        signUpBtn.setText(R.string.sign_up);
        signUpBtn.setOnClickListener(signUpListener);

        View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host activity is cast to SingleSignOnActivity, and 2 is stored in its
                // signInResult before it finishes.
                SingleSignOnActivity ssoActivity = (SingleSignOnActivity) getActivity();

                ssoActivity.signInResult = 2;

                ssoActivity.finish();
            }
        };
        view.findViewById(R.id.sso_forgot_password_btn).setOnClickListener(forgotPasswordListener);
        return view;
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Dims the form and shows progress while a request runs, restoring both afterwards.
        if (isLoading) {
            progressView.setVisibility(View.VISIBLE);
            contentView.setAlpha(.5f);
        } else {
            progressView.setVisibility(View.GONE);
            contentView.setAlpha(1f);
        }
    }

    @Override
    public void onUser(FirebaseUser user) {
        // save user
        if (getRepository() != null && user != null) {
            getRepository().setUser(user);
        }

    }
}
