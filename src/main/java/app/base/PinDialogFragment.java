/*
 * Shows a full-screen unlock dialog with a numeric keypad, a biometric prompt and an
 * account-password form, and hands each success to the PinDialogCallback given to newInstance.
 * onCreateDialog inflates the layout, binds the views and wires the listeners. onActivityCreated
 * then chooses between the password form and the keypad with its biometric prompt, so it depends
 * on those views already being bound. Typed digits build up in pin while pinIndicator shows one
 * asterisk per digit, and clearError resets both. Password sign-in goes through
 * EmailPasswordAuthenticator, which reports back through onLoadingChanged and onUserChanged.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseUser;
import com.dalnolor.zentaza.CommunicationManager;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.controllers.EmailPasswordAuthenticator;
import com.dalnolor.zentaza.model.AuthenticationMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PIN, biometric and account-password unlock dialog. Every success is reported through
 * PinDialogCallback.onPinEntered.
 */
public class PinDialogFragment extends DialogFragment implements View.OnClickListener,
        EmailPasswordAuthenticator.Listener {
    private TextView pinIndicator;
    private AppCompatImageView scanImage;
    private AppCompatActivity activity;
    private PinDialogCallback callbacks;
    /**
     * Digits entered so far, kept in step with one asterisk each in pinIndicator.
     */
    private String pin = "";
    private boolean showForgotPin;
    private EditText passwordInput;
    private EmailPasswordAuthenticator authenticator;
    private View pinForm;
    private View dalnolorForm;
    private View dalnolorSignIn;
    private View progressView;
    private TextView forgotPinView;
    /**
     * Created only in the keypad branch of onActivityCreated, together with promptInfo.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Shared by all instances; the biometric callbacks run on its single background thread, not on
     * the main thread.
     */
    private static final ExecutorService BIOMETRIC_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The hosting activity; a finishing one skips this setup.
            this.activity = (AppCompatActivity) getActivity();
            if (this.activity == null || this.activity.isFinishing()) {
                return;
            }
            // The password form replaces the keypad only when online in DALNOLOR_ACCOUNT mode.
            // Otherwise the keypad stays and the biometric prompt is prepared.
            if ((CommunicationManager.isInternetOn(activity))
                    && (Utility.getAuthenticationMode(activity) == AuthenticationMode.DALNOLOR_ACCOUNT)) {
                pinForm.setVisibility(View.GONE);
                dalnolorForm.setVisibility(View.VISIBLE);
                forgotPinView.setText(R.string.forgotPin);
                passwordInput.requestFocus();
                // Posted to the field's queue so the keyboard request runs after this setup
                // returns; any failure there is ignored.
                passwordInput.post(() -> {
                    try {
                        InputMethodManager imm1 = (InputMethodManager) passwordInput.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } catch (Exception e) {
                    }
                });
            } else {
                ExecutorService executor = BIOMETRIC_EXECUTOR;

                biometricPrompt = new BiometricPrompt(activity, executor,
                        new BiometricPrompt.AuthenticationCallback() {
                            // Errors and failed matches are only logged, leaving the dialog open
                            // for the keypad.
                            @Override
                            public void onAuthenticationError(
                                    int errorCode, @NonNull CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                Utility.logVerbose("AuthError : " + errString, "PinDialogFragment");
                            }

                            @Override
                            public void onAuthenticationSucceeded(
                                    @NonNull BiometricPrompt.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                Utility.logVerbose("AuthSuccess", "PinDialogFragment");
                                Utility.trackPageView(
                                        "/pinVerifiedWithBiometric", activity);
                                if (callbacks != null) {
                                    // Biometric success reports the current pin field, which may
                                    // be empty, with the biometric flag set.
                                    callbacks.onPinEntered(PinDialogFragment.this, PinDialogFragment.this.pin, false,true);
                                }
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                Utility.logVerbose("AuthFailure", "PinDialogFragment");
                            }
                        });

                promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.zentaza))
                        .setSubtitle(getString(R.string.biometric_auth))
                        .setDescription(getString(R.string.biometric_auth_desc))
                        .setNegativeButtonText(getString(android.R.string.cancel))
                        .build();

                // Prompt right away when fingerprint unlock is enabled
                if (Utility.getAuthenticationMode(getContext()) == AuthenticationMode.PIN_AND_FINGERPRINT) {
                    biometricPrompt.authenticate(promptInfo);
                }
            }
        } catch (Exception ex) {
            // Any setup failure is logged and leaves the dialog as onCreateDialog built it.
            Utility.logError("BioMetricAuthCatchError", "PinDialogFragment", ex);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.pin_fragment_delete) {
            // Delete drops the last digit and the last asterisk; on an empty pin it does nothing.
            if (this.pin.length() > 0) {
                this.pin = this.pin.substring(0, this.pin.length() - 1);
                this.pinIndicator.setText(this.pinIndicator.getText().toString()
                        .substring(0, this.pinIndicator.getText().length() - 1));
            }
        } else if (v.getId() == R.id.pin_fragment_go) {
            if (this.callbacks != null) {
                // Go reports the typed pin as it stands, with both flags false; no length or
                // content is checked here.
                this.callbacks.onPinEntered(this, this.pin, false,false);
            }
        } else {
            // Any other bound button is a digit key whose label is appended; for example, pin "12"
            // plus the key "3" gives "123" and "***".
            this.pinIndicator.append("*");
            this.pin += ((TextView) v).getText().toString();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Created before the guarded setup, so a dialog is always returned, possibly without
        // content if setup fails.
        final Dialog dialog = new Dialog(getActivity());

        try {
            View contentView;
            final FragmentActivity activity = getActivity();
            contentView =
                    getActivity().getLayoutInflater().inflate(R.layout.pin_fragment, null, false);

            this.pinForm = contentView.findViewById(R.id.pin_form);
            dalnolorForm = contentView.findViewById(R.id.dalnolor_form);
            this.progressView = contentView.findViewById(R.id.progress);
            this.dalnolorSignIn = contentView.findViewById(R.id.dalnolor_sign_in);
            this.passwordInput = (EditText) contentView.findViewById(R.id.password);
            // The authenticator reports progress and results back to this fragment through
            // onLoadingChanged and onUserChanged.
            this.authenticator = new EmailPasswordAuthenticator(getActivity(), this);

            this.pinIndicator =
                    (TextView) this.pinForm.findViewById(R.id.pin_fragment_txt_input_indicaotr);
            forgotPinView = (TextView) contentView.findViewById(R.id.textViewForgotPin);
            scanImage = (AppCompatImageView) pinForm.findViewById(R.id.imageviewScan);
            // The scan icon appears only in fingerprint mode, where tapping it runs the prompt
            // again.
            if (Utility.getAuthenticationMode(getContext()) == AuthenticationMode.PIN_AND_FINGERPRINT) {
                scanImage.setVisibility(View.VISIBLE);
            }
            // Any editor action on the password field, not only Done, clicks the sign-in button.
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    try {
                        dalnolorSignIn.performClick();
                        return true;
                    } catch(Exception e) {
                        Utility.logError("Error on enter", "PinDialogFragment", e);
                    }
                    return false;
                }
            });
            scanImage.setOnClickListener((v)->{
                biometricPrompt.authenticate(promptInfo);
            });
            String userName = Utility.getUserEmail(activity);
            TextView userEmail = (TextView) contentView.findViewById(R.id.user_email_indicator);
            userEmail.setText(userName);
            // Only buttons inside the keypad form get this fragment as click listener.
            this.bindClickListeners((ViewGroup) this.pinForm);

            // Landscape always hides the link; portrait shows it only when showForgotPin is set.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.forgotPinView.setVisibility(View.GONE);
            } else {
                if (this.showForgotPin) {
                    this.forgotPinView.setVisibility(View.VISIBLE);
                } else {
                    this.forgotPinView.setVisibility(View.GONE);
                }
            }
            this.forgotPinView.setOnClickListener((v) -> {
                // Switches to the password form only when it is not already showing and both
                // Utility checks pass; otherwise the tap does nothing.
                if (dalnolorForm.getVisibility() != View.VISIBLE && Utility.isFirebaseUser(getActivity()) && Utility
                        .getForgetPasswordWithCompanyAccount(getActivity())) {
                    dalnolorForm.setVisibility(View.VISIBLE);
                    pinForm.setVisibility(View.GONE);
                    forgotPinView.setText(R.string.forgotPin);
                }
            });

            this.dalnolorSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String password = passwordInput.getText().toString();
                    // Anything shorter than six characters, including empty input, gets the same
                    // error and is not sent.
                    if (TextUtils.isEmpty(password)) {
                        passwordInput.setError(getString(R.string.invalid_password));
                    } else if (password.length() < 6) {
                        passwordInput.setError(getString(R.string.invalid_password));
                    } else {
                        passwordInput.setError(null);
                        // Signs in with the stored user email and the entered password; the email
                        // is not typed here.
                        authenticator.signIn(Utility.getUserEmail(v.getContext()), password);
                    }
                }
            });

            // Drops the title bar and fills the screen; the window feature must be requested
            // before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x30000000));
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        } catch (Exception ex) {
            Utility.logError("onCreateDialog", "PinDialogFragment", ex);
        }
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            InputMethodManager imm1 = (InputMethodManager) passwordInput.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hides the keyboard when leaving; failures, such as passwordInput being unset after a
            // failed onCreateDialog, are swallowed.
            imm1.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        } catch (Exception e) { /* ignore*/ }
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        try {
            // Commits allowing state loss so showing after the host saved its state does not
            // throw; an IllegalStateException still means the dialog is silently not shown.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException exception) {
        }
    }

    public static PinDialogFragment newInstance(final PinDialogCallback callbacks) {
        // Defaults to showing the forgot-PIN link.
        return newInstance(callbacks, true);
    }

    public static PinDialogFragment newInstance(
            final PinDialogCallback callbacks,
            final boolean showForgotPin) {
        PinDialogFragment fragment = new PinDialogFragment();
        // Both values live only in fields, not in the arguments bundle, so a fragment the
        // framework re-creates starts with callbacks null and showForgotPin false.
        fragment.showForgotPin = showForgotPin;
        fragment.callbacks = callbacks;

        return fragment;
    }

    /** Clears the digits typed so far, after a wrong PIN. */
    public void clearError() {
        this.pin = "";
        // The indicator stays null until onCreateDialog has run.
        if (this.pinIndicator != null) {
            this.pinIndicator.setText("");
        }
    }

    private void bindClickListeners(final ViewGroup viewGroup) {
        // Walks the view tree depth first: Buttons and ImageButtons get this fragment as listener,
        // other containers are searched, and any other view is skipped.
        int count = viewGroup.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = viewGroup.getChildAt(index);
            if ((child instanceof Button) || (child instanceof ImageButton)) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                this.bindClickListeners((ViewGroup) child);
            }
        }
    }

    @Override
    public void onLoadingChanged(final boolean loading) {
        // While loading, the spinner shows and the password form is dimmed to half opacity.
        if (loading) {
            this.progressView.setVisibility(View.VISIBLE);
            this.dalnolorForm.setAlpha(0.5f);
        } else {
            this.progressView.setVisibility(View.GONE);
            this.dalnolorForm.setAlpha(1.0f);
        }
    }

    @Override
    public void onUserChanged(final FirebaseUser user) {
        if (user != null) {
            // A signed-in user counts as unlocked, and the callback gets the PIN from
            // Utility.getPin rather than anything typed.
            if (this.callbacks == null) {
                return;
            }
            this.callbacks.onPinEntered(this,
                    Utility.getPin(this.getActivity()), false, false);
        } else {
            try {
                // With no user, the password is cleared so the next attempt starts empty.
                this.passwordInput.setText("");
            } catch (Exception ex) {
            }
        }
    }

    public interface PinDialogCallback {
        /**
         * Called on every unlock path; isTriggeredByBioMetric is true only from the biometric
         * prompt, and every caller here passes false for isSocialAuthenticationSuccessfull.
         */
        void onPinEntered(PinDialogFragment pinDialog, String pin, boolean isSocialAuthenticationSuccessfull, boolean isTriggeredByBioMetric);
    }
}
