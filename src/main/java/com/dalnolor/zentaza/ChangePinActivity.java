/*
 * Lets the user set a new numeric pin by typing it twice, then stores it through Utility. After
 * saving, it either hands the pin to SendPinTask for the stored account email, or, during
 * onboarding with no usable email, opens account setup. onCreate sets up the two masked inputs and
 * btnClickHandler validates and saves. Cancel and the back key both go through
 * showDefaultPinWarning, which keeps the screen open behind a warning while the stored pin is
 * still "4321".
 */
package com.dalnolor.zentaza;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ui.BaseActivity;

import app.insets.EdgeToEdgeHelper;
import app.insets.PasswordMaskTransformation;

import com.dalnolor.zentaza.activities.AccountSetupActivity;

/**
 * Change pin activity handles user updates to the pin page.
 */
public class ChangePinActivity extends BaseActivity {
    /**
     * Filled only after a successful save. A value that is null or shorter than 7 characters
     * counts as no account.
     */
    private String accountEmail;
    /**
     * Singleton taken in onCreate. It is needed only for setFirstTimeSetting, because the other
     * Utility calls here are static.
     */
    private Utility utility;
    private EditText pinInput;
    private EditText repeatPinInput;
    /**
     * At most one warning is tracked. It is dismissed and cleared before a new one is built and
     * again in onPause, so repeated back presses do not stack dialogs.
     */
    private androidx.appcompat.app.AlertDialog warningDialog;
    private String pinValue;

    /**
     * While the default pin is still set, shows a warning dialog with cancel/ok options; ok closes the screen.
     * Otherwise the screen is closed right away.
     */
    private void showDefaultPinWarning() {
        try {
            // If getPin returns null, equals throws NullPointerException. The catch below logs it,
            // and the screen stays open.
            if (Utility.getPin(getApplicationContext()).equals("4321")) {
                if (warningDialog != null && warningDialog.isShowing()) {
                    warningDialog.dismiss();
                    warningDialog = null;
                }
                warningDialog = new androidx.appcompat.app.AlertDialog.Builder(ChangePinActivity.this)
                        .setTitle(R.string.defaultPinDlgTitle)
                        .setMessage(R.string.defaultPinDlgMsg)
                        .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog and leaves the user on the pin
                                // screen.
                                try {
                                    dialog.dismiss();
                                } catch (final Exception e) {
                                }
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    // OK closes the dialog and then the activity. Exceptions in
                                    // either step are swallowed.
                                    finish();
                                } catch (final Exception e) {
                                }
                            }
                        })
                        .show();
            } else {
                finish();
            }
        } catch (Exception e) {
            Utility.logError("evaluateKeyedEvent", "ChangePinActivity", e);
        }
    }

    /**
     * Digits only: "1.5", "-3", "1e3", " 12 " and "NaN" are refused. A null argument throws
     * NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str) {
        // matches needs the whole string to fit, so "12a" fails. "" fails because + needs at least
        // one digit. Non-ASCII digits fail too, because [0-9] covers only ASCII.
        return str.matches("[0-9]+");
    }

    /**
     * Handles the cancel and set-pin buttons.
     */
    public void btnClickHandler(final View v) {
        // A null view casts to null and is skipped by the check below. A view that is not a Button
        // throws ClassCastException here.
        final Button btnSender = (Button) v;
        if (btnSender != null) {
            if (btnSender.getId() == R.id.cancel) {
                // The cancel event is logged whether the warning is shown or the screen closes at
                // once.
                showDefaultPinWarning();
                Utility.logEvent("/SetPinCancel");
            }
            // update Pin
            else if (btnSender.getId() == R.id.setPin) {
                try {
                    // The hint is read before the new pin is saved, so the check below sees the
                    // hint as it was before this save.
                    final String hint = Utility.getPinHint(getApplicationContext());
                    pinValue = pinInput.getText().toString();
                    //Prevent alphabet entry to pin. Only numbers are allowed
                    if (!isNumeric(pinValue)) {
                        Toast.makeText(getApplicationContext(), R.string.numeric_pin_only, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The repeat value is never checked for digits. A non-numeric repeat can only
                    // fail as a mismatch against the first value.
                    final String repeatPinValue = repeatPinInput.getText().toString();

                    if (pinValue != null && pinValue.equals("")) {
                        Toast.makeText(getApplicationContext(), R.string.incorrect_pin1, Toast.LENGTH_SHORT).show();

                    } else if (pinValue != null && pinValue.equals(repeatPinValue)) {
                        // The pin is saved first, then the first-time flag is cleared. Example:
                        // new pin "1234" with hint "Initial Pin is 4321" clears the hint to "".
                        // New pin "4321" keeps the hint.
                        Utility.setPinValue(getApplicationContext(), pinValue);
                        utility.setFirstTimeSetting(getApplicationContext(), false);
                        if (!pinValue.equals("4321") && hint != null && hint.equals("Initial Pin is 4321")) {
                            Utility.setPinHint(getApplicationContext(), "");
                        }

                        Utility.logEvent("/PinUpdated");
                        accountEmail = Utility.getUserEmail(getApplicationContext());
                        if (accountEmail == null || accountEmail.length() < 7) {
                            if (getIntent().getExtras() != null && getIntent().getBooleanExtra("onBoarding", false)) {
                                startActivity(new Intent(getApplicationContext(), AccountSetupActivity.class));
                            }
                        } else {
                            // SendPinTask is started with three null arguments, and finish() runs
                            // right after it.
                            new SendPinTask(getApplicationContext(), false, true).execute(null, null, null);
                            Utility.logEvent("/PinSent");
                        }
                        // This runs on every successful save, so the screen closes even when
                        // account setup has just been started.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.pin_mismatch, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // On any failure, the user is told, the home helper is set up again, and both
                    // inputs are looked up again from the layout. A later click then uses fresh
                    // views.
                    Toast.makeText(getApplicationContext(), R.string.error_updating_pin, Toast.LENGTH_SHORT).show();
                    DefaultHomeHelper.init(getApplicationContext());
                    Utility.logError("btnClickHandler:btnExit:", "ChangePinActivity", e);
                    pinInput = (EditText) findViewById(R.id.pin);
                    repeatPinInput = (EditText) findViewById(R.id.repeat_pin);
                }
            }
        }
    }

    /**
     * Intercepts the back key to show the default pin warning.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key is consumed, so the back key does not close the
        // activity directly. The matching ACTION_UP and all other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    showDefaultPinWarning();
                    return true;

                default:
                    return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Inflate the layout
            setContentView(R.layout.manage_pin);
            utility = Utility.getInstance();
            pinInput = (EditText) findViewById(R.id.pin);
            // The phone keypad also offers characters such as * and #. isNumeric then refuses them
            // when the pin is set.
            pinInput.setInputType(InputType.TYPE_CLASS_PHONE);
            pinInput.setTransformationMethod(new PasswordMaskTransformation());
            repeatPinInput = (EditText) findViewById(R.id.repeat_pin);
            repeatPinInput.setInputType(InputType.TYPE_CLASS_PHONE);
            repeatPinInput.setTransformationMethod(new PasswordMaskTransformation());
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            EdgeToEdgeHelper.applyWindowInsets(this, R.id.onboarding_motion_layout);
        } catch (Exception e) {
            // A failure during setup is logged and the activity stays up. If the inputs were not
            // assigned, the first set-pin click fails and its catch looks them up again.
            Utility.logError("onCreate", "ChangePinActivity", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dropped when the activity pauses, so a later back press builds a fresh one
        // instead of reusing a dialog tied to the paused window.
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            warningDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.logVerbose("onResume", "ChangePinActivity");
    }


}
