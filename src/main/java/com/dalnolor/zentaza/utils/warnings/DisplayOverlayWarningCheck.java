package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class DisplayOverlayWarningCheck extends WarningCheckBase {
    private Activity activity;

    public DisplayOverlayWarningCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSatisfied() {
        // Settings.canDrawOverlays exists from API 23.
        return Settings.canDrawOverlays(activity);
    }

    @Override
    public void resolve(Activity activity) {
        // The package: URI opens this app's overlay page directly rather than the list of all
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.DISPLAY_OVERLAY;
    }
}
