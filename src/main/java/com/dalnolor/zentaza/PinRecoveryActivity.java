package com.dalnolor.zentaza;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The PIN-recovery screen for parents without an account: it stores the parent email and sends
 * the PIN there, the way the first-run PIN screen does, so a forgotten PIN can be recovered.
 */
public class PinRecoveryActivity extends AppCompatActivity {

    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_recovery);
        emailField = findViewById(R.id.pin_recovery_email);
        emailField.setText(Utility.getUserEmail(this));
        findViewById(R.id.pin_recovery_save).setOnClickListener(v -> saveEmail());
        findViewById(R.id.pin_recovery_skip).setOnClickListener(v -> finish());
    }

    private void saveEmail() {
        String email = emailField.getText().toString().trim().replaceAll("\\s+", "");
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.pin_recovery_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }
        Context context = getApplicationContext();
        // A new address must not inherit the old address's verified or confirmation-sent flags.
        if (!email.equals(Utility.getUserEmail(context))) {
            Utility.setIsEmailVerified(context, false);
            Utility.setParentEmailConfirmationSent(context, false);
        }
        Utility.setUserEmail(context, email);
        if (!Utility.isUserEmailSaved(context)) {
            new SendPinTask(context, true).execute();
        } else {
            new SendPinTask(context, false, true).execute();
        }
        Utility.logEvent("/PinRecoveryEmailSaved");
        finish();
    }
}
