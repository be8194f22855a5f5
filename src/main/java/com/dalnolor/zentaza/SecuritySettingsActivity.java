package com.dalnolor.zentaza;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.base.DialogWrapperFragment;
import app.base.KidsLauncherActionBarActivity;
import androidx.biometric.BiometricManager;
import app.insets.EdgeToEdgeHelper;

import com.google.firebase.auth.FirebaseUser;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;
import com.dalnolor.zentaza.model.AuthenticationMode;
import com.dalnolor.library.singlesignon.SingleSignOn;

import java.util.HashMap;

/**
 * Activity for managing the Security Settings of the application app.
 */
public class SecuritySettingsActivity extends KidsLauncherActionBarActivity {

    private RadioGroup authModeGroup;
    /**
     * Maps each authentication mode to its radio button id. Lookups unbox the Integer from get, so
     * a mode with no entry here throws a NullPointerException instead of selecting nothing.
     */
    private static final HashMap<AuthenticationMode, Integer> modeIdMap = new HashMap<>();
    private CheckBox forgetWithKwCheckBox;

    static {
        modeIdMap.put(AuthenticationMode.PIN, R.id.pin);
        modeIdMap.put(AuthenticationMode.PIN_AND_FINGERPRINT, R.id.pin_fingerprint);
        modeIdMap.put(AuthenticationMode.DALNOLOR_ACCOUNT, R.id.dalnolor_account);
    }

    /**
     * Enables the tagline and the forget-with-account checkbox only when Utility.isFirebaseUser is true and
     * the account mode is not checked. Otherwise it dims them to 0.6 alpha and disables them.
     * Because save stores the checkbox only while it is enabled, disabling it here also keeps its
     * stored value unchanged.
     */
    private void updateOptionStates() {
        View[] fadeView = {findViewById(R.id.tagline_3), findViewById(R.id.forgoetWithKW)};
        boolean enabled = Utility.isFirebaseUser(this);
        if (enabled) {
            // With no button checked this is -1, which matches no mapped id, so the state from
            // Utility.isFirebaseUser stands.
            int checkedId = authModeGroup.getCheckedRadioButtonId();
            for (AuthenticationMode m : modeIdMap.keySet()) {
                if (checkedId == modeIdMap.get(m)) {
                    if (m == AuthenticationMode.DALNOLOR_ACCOUNT)
                        enabled = false;
                    break;
                }
            }
        }
        for (int i = 0; i < fadeView.length; i++) {
            View v = fadeView[i];
            v.setAlpha(enabled ? 1f : 0.6f);
            v.setEnabled(enabled);
        }
    }

    /**
     * Runs only from onResume, not from the radio listener, so these controls keep their state
     * until the next resume. They are gone when Utility.isFirebaseUser is true, and otherwise dimmed and
     * disabled while the account mode is checked.
     */
    private void updateRecoveryOptionVisibility() {
        View pinRecoveryBtn = findViewById(R.id.pin_recovery_option_button);
        View pinRecoveryText = findViewById(R.id.pin_recovery_option_txt);

        boolean signedInWithZentaZa = Utility.isFirebaseUser(this);

        if (signedInWithZentaZa) {
            // hide the pin recovery controls
            pinRecoveryBtn.setVisibility(View.GONE);
            pinRecoveryText.setVisibility(View.GONE);
        } else {
            pinRecoveryBtn.setVisibility(View.VISIBLE);
            pinRecoveryText.setVisibility(View.VISIBLE);

            // fade in out the pin recovery controls
            View[] fadeView = {pinRecoveryBtn, pinRecoveryText};
            boolean enabled = true;
            int checkedId = authModeGroup.getCheckedRadioButtonId();
            for (AuthenticationMode m : modeIdMap.keySet()) {
                if (checkedId == modeIdMap.get(m)) {
                    if (m == AuthenticationMode.DALNOLOR_ACCOUNT)
                        enabled = false;
                    break;
                }
            }
            for (View view : fadeView) {
                view.setAlpha(enabled ? 1f : 0.6f);
                view.setEnabled(enabled);
            }
        }
    }


    /**
     * Any exception from the helper is logged and counts as unavailable, so the fingerprint option
     * is hidden rather than breaking onCreate.
     */
    private boolean isBiometricAvailable() {
        boolean canAuthenticate = false;
        try {
            // 0 means biometric authentication can be used
            canAuthenticate = BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
        } catch (Exception e) {
            Utility.logError("isBiometricAvailable", "SecuritySettingsActivity", e);
        }
        return canAuthenticate;
    }

    /**
     * Creates the Activity with Controls for Changing the Pin
     *
     * @param savedInstanceState saved Instance State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.security_settings);

            authModeGroup = findViewById(R.id.authenticaiton_mode);
            forgetWithKwCheckBox = findViewById(R.id.forgoetWithKW);

            setSupportActionBar(findViewById(R.id.toolbar));

            // The option is only hidden, so onResume can still check it when the stored mode is
            // PIN_AND_FINGERPRINT.
            findViewById(modeIdMap.get(AuthenticationMode.PIN_AND_FINGERPRINT)).setVisibility(isBiometricAvailable() ? View.VISIBLE : View.GONE);

            authModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    SecuritySettingsActivity.refreshOptionStates(SecuritySettingsActivity.this);

                }
            });

            Button pinRecoveryBtn = findViewById(R.id.pin_recovery_option_button);
            pinRecoveryBtn.setOnClickListener(view -> openPinRecovery(view));

            EdgeToEdgeHelper.applyWindowInsets(this, R.id.onboarding_motion_layout);

        } catch (Exception e) {
            Utility.logError("SecuritySettingsActivity#create", "SecuritySettingsActivity", e);
        }
    }

    static void refreshOptionStates(SecuritySettingsActivity securitySettingsActivity) {
        securitySettingsActivity.updateOptionStates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored mode's button is checked before the updates below so they read the current
        // selection. Checking it also fires the change listener. If this lookup throws, the later
        // steps in this block are skipped.
        try {
            ((RadioButton) findViewById(modeIdMap.get(Utility.getAuthenticationMode(this)))).setChecked(true);
            updateOptionStates();
            updateRecoveryOptionVisibility();
            forgetWithKwCheckBox.setChecked(Utility.getForgetPasswordWithCompanyAccount(this));
        } catch (Exception e) {
            Utility.logError("SecuritySettingsActivity#resume", "SecuritySettingsActivity", e);
        }
    }

    /**
     * Negative-button handler that puts the selection back to the stored mode, undoing the pick of
     * the account mode.
     */
    private void selectCurrentMode(View view, DialogInterface dialogInterface, int i) {
        ((RadioButton) findViewById(modeIdMap.get(Utility.getAuthenticationMode(view.getContext())))).setChecked(true);
    }

    private void openPinRecovery(View view) {
        Intent intent = new Intent(view.getContext(), PinRecoveryActivity.class);
        startActivity(intent);
    }

    /**
     * Handles the click of the various buttons in the UI.
     *
     * @param view the Clicked button
     */
    public void btnClickHandler(final View view) {

        Button btn = (Button) view;
        if (btn != null) {
            if (btn.getId() == R.id.cancel) {
                finish();
            } else if (btn.getId() == R.id.change_pin_button) {
                Intent intent = new Intent(this, ChangePinActivity.class);
                startActivity(intent);
            } else if (btn.getId() == R.id.save) {
                // A disabled checkbox is not saved, so its previous stored value stays.
                if (forgetWithKwCheckBox.isEnabled()) {
                    Utility.setForgetPasswordWithAccount(this, forgetWithKwCheckBox.isChecked());
                }
                int checkedId = authModeGroup.getCheckedRadioButtonId();
                // There is no break here. Each id maps to exactly one mode, so at most one branch
                // runs.
                for (AuthenticationMode m : modeIdMap.keySet()) {
                    if (checkedId == modeIdMap.get(m)) {
                        if (m == AuthenticationMode.DALNOLOR_ACCOUNT && !Utility.isFirebaseUser(this)) {
                            // an account must be linked before this mode can be used
                            DialogFragment accountRequiredDialog = DialogWrapperFragment.withDialog(new AlertDialog.Builder(view.getContext())
                                    .setTitle(R.string.dalnolor_account_required).setMessage(R.string.link_dalnolor).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String hmId = Utility.getUserId(view.getContext());
                                            // The request code passed to launchFromActivity must match the one
                                            // checked in onActivityResult.
                                            new SingleSignOn.Builder(getString(R.string.default_web_client_id))
                                                    .setAppName("https://vendor.example/privacy-policy/")
                                                    .setDeviceId(getString(R.string.home_title))
                                                    .setPolicyVersion(R.drawable.ic_launcher_home)
                                                    .setLogoUrl(hmId).setShowGoogleSignOn(false)
                                                    .launchFromActivity(SecuritySettingsActivity.this, 9961, null);
                                            Utility.logEvent("/SSOCalledFromSecurity");
                                        }
                                    }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                                        SecuritySettingsActivity.this.selectCurrentMode(view, dialog, which);
                                    }).create());
                            accountRequiredDialog.setCancelable(false);
                            accountRequiredDialog.show(getSupportFragmentManager(), "");
                        } else {
                            Utility.setAuthenticationMode(view.getContext(), m);
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only an OK result with a non-null user, after which Utility.isFirebaseUser holds, stores the account
     * mode and opens PinRecoveryActivity. Every other outcome falls through and stores PIN:
     * another request code, cancellation, a missing extra, null data, or a caught exception.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9961) {
            if (resultCode == Activity.RESULT_OK)
            {
                try {
                    FirebaseUser firebaseUser = data.getParcelableExtra("user");
                    if (firebaseUser != null) {
                        KPFirebaseUser.updateFirebaseUserSettings(this, firebaseUser);
                        //Make sure the login was successful before changing mode.
                        if (Utility.isFirebaseUser(this)) {
                            Utility.setAuthenticationMode(this, AuthenticationMode.DALNOLOR_ACCOUNT);
                            Intent intent = new Intent(this, PinRecoveryActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                } catch (Exception e) {
                    Utility.logError("Failed to get user", "SecuritySettingsActivity", e);
                }
            }

        }
        Utility.setAuthenticationMode(this, AuthenticationMode.PIN);
    }
}
