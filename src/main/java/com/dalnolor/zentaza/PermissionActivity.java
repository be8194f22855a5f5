/*
 * Shows the permissions onboarding screen in one of two layouts and applies window insets to its
 * motion layout.
 */
package com.dalnolor.zentaza;

import android.os.Bundle;

import app.base.KidsLauncherActionBarActivity;
import app.insets.EdgeToEdgeHelper;

public class PermissionActivity extends KidsLauncherActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact value A selects activity_permissions; any other value, null included,
        // selects the B layout.
        if ("A".equals(Utility.getPermissionVersion(PermissionActivity.this)))
            setContentView(R.layout.activity_permissions);
        else
            setContentView(R.layout.activity_permissions_b);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.onboarding_motion_layout);
    }
}
