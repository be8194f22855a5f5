/*
 * Acts as a routing screen with no layout of its own: each time it resumes it sends the user to
 * the onboarding wizard until the wizard is marked shown. After that it opens the settings screen
 * once the service is enabled and a valid license is stored, or shows an account-setup dialog that
 * closes the activity when dismissed. When the service is not yet enabled, it asks the KP
 * integration to refresh and sets waitingForAccountSetup. That flag survives recreation through
 * onSaveInstanceState and onCreate.
 */
package com.dalnolor.zentaza.remotecontrol;

import com.dalnolor.zentaza.R;
import app.common.AppLog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;
import com.dalnolor.zentaza.remotecontrol.onboarding_wizard.WizardActivity;

public class KPRemoteControlActivity extends AppCompatActivity {

    /**
     * Set when a refresh was requested because the service was disabled. The next onResume clears
     * it and only rechecks the state, without asking for another refresh.
     */
    private boolean waitingForAccountSetup = false;


    /**
     * finishes activity on dismissing dialog
     */
    private void closeOnDismiss(DialogInterface dialog) {
        finish();
    }

    private void showAccountSetupDialog() {
        // If no KP integration is registered, no dialog appears and the activity stays open with
        // nothing on screen.
        KpIntegration kpIntegration = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
        if (kpIntegration != null) {
            kpIntegration.showDialog(
                    getString(R.string.setup_account),
                    getString(R.string.required_parental),
                    getSupportFragmentManager(),
                    dialog -> closeOnDismiss(dialog));
        }
    }

    private void openSettings() {
        Intent i = new Intent(this, KPRCSettingsActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9942 is the request code passed to startActivityForResult in onResume. RESULT_OK marks
        // the wizard as shown so the following onResume skips it; any other result, such as
        // backing out of the wizard, closes this activity.
        if (requestCode == 9942) {
            if (resultCode == RESULT_OK) {
                AppLog.logDebug("KPRemoteControl Activity Did not Finish", "KPRemoteControlActivity");
                AppLog.setShowWizard(this, true);
            } else {
                AppLog.logDebug("KPRemoteControl Activity Did  Finish", "KPRemoteControlActivity");
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            waitingForAccountSetup = savedInstanceState.getBoolean("isWaitingForAccountSetup", waitingForAccountSetup);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.logDebug("KPRemoteControl Resumed", "KPRemoteControlActivity");
        // Returning here leaves the rest of the routing to the resume that follows the wizard's
        // result.
        if (!AppLog.isWizardShown(this)) {
            Intent i = new Intent(this, WizardActivity.class);
            startActivityForResult(i, 9942);
            return;
        } else {
            if (waitingForAccountSetup) {
                waitingForAccountSetup = false;
                // If the service is still disabled at this point, nothing is shown and the flag is
                // already cleared, so the following resume takes the refresh branch again.
                if (AppLog.isServiceEnabled(this)) {
                    if (AppLog.hasValidLicenseStored(this)) {
                        openSettings();
                        // Finishing right after launching settings keeps back navigation from
                        // settings from landing on this routing screen.
                        finish();
                    } else {
                        showAccountSetupDialog();
                    }
                }
            } else {
                if (AppLog.isServiceEnabled(this)) {
                    if (AppLog.hasValidLicenseStored(this)) {
                        openSettings();
                        finish();
                    } else {
                        showAccountSetupDialog();
                    }

                } else {
                    // Set before calling refresh so that, when this activity resumes again, it
                    // takes the recheck branch instead of refreshing a second time.
                    waitingForAccountSetup = true;
                    KpIntegration kpIntegration = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
                    if (kpIntegration != null) {
                        kpIntegration.refresh(this);
                    }
                }
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one read back in onCreate.
        outState.putBoolean("isWaitingForAccountSetup", waitingForAccountSetup);
    }
}
