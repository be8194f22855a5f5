/*
 * Checks the permission to draw over other apps and resolves by opening the overlay permission
 * screen for this package.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class DisplayOverlaysWarningCheck extends SimpleWarningCheck {

    public DisplayOverlaysWarningCheck(Activity activity) {
        this.activity = activity;
    }

    private Activity activity;

    @Override
    public boolean isPermissionGranted() {
        // Below API 23 this returns false, because Settings.canDrawOverlays only exists from M.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.DISPLAY_OVERLAY;
    }

    @Override
    public void resolve(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
