/*
 * Onboarding step in which the user either sets up apps or skips. Creation sets the onboarding
 * flag. Setup opens ManageAppsActivity marked fromOnBoarding, while Skip and Back both show a
 * dialog whose OK opens LauncherActivity. Either path starts the next screen in a cleared new task
 * and finishes this one.
 */
package com.dalnolor.zentaza.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.insets.EdgeToEdgeHelper;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;

import ui.BaseActivity;

public class SetupAppsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_apps);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.onboarding_motion_layout);
        Utility.setOnboardingFlag(this, true);

    }

    /**
     * Dispatches on the clicked view's id. Any other id does nothing, and exceptions are logged.
     */
    public void btnClickHandler(final View v) {
        try {

            if (v.getId() == R.id.btnSetup) {
                openNextScreen(false);
            } else if (v.getId() == R.id.btnSkip) {
                showSkipDialog();
            }


        } catch (Exception e) {
            Utility.logError("Setup Apps btnClickHandler", "SetupAppsActivity", e);
        }
    }

    /**
     * The dialog offers only a positive button. Dismissing it in any other way leaves the user on
     * this screen.
     */
    private void showSkipDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.manage_apps)
                .setMessage(R.string.manageAppsAlertTitle)
                .setPositiveButton(R.string.ok, (dialog, which) -> onSkipConfirmed(dialog,which))
                .show();
    }

    private void onSkipConfirmed(DialogInterface dialog, int which) {
        openNextScreen(true);
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes the existing activities from the task, so Back
     * from the next screen cannot return here. The page view is tracked after finish is called.
     */
    private void openNextScreen(boolean skipped) {
        Intent intent = null;
        if (skipped){
            intent = new Intent(this, LauncherActivity.class);
        }
        else {
            intent=new Intent(this, ManageAppsActivity.class);
            intent.putExtra("fromOnBoarding", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        Utility.trackPageView("/setupAppsActivity",this);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. Only the OK button of the skip dialog moves on.
        showSkipDialog();
    }
}
