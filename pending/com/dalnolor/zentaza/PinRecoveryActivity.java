package com.dalnolor.zentaza;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import ui.BaseActivity;

/**
 * Asks for the parent email the PIN can be recovered with, stores it and sends the PIN there.
 * Account setup, sign-in, the security settings and cloud backup open it.
 */
public class PinRecoveryActivity extends BaseActivity {
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_recovery);
        emailInput = findViewById(R.id.pin_recovery_email);
        emailInput.setText(Utility.getUserEmail(getApplicationContext()));
        findViewById(R.id.pin_recovery_save).setOnClickListener(this::onSave);
        findViewById(R.id.pin_recovery_skip).setOnClickListener(v -> finish());
    }

    private void onSave(View view) {
        String email = emailInput.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.pin_recovery_invalid_email));
            return;
        }
        Utility.setUserEmail(getApplicationContext(), email);
        Utility.logEvent("/PinRecoveryEmailSaved");
        new SendPinTask(getApplicationContext(), true, true).execute();
        finish();
    }
}
