/*
 * Checks the runtime permission to post notifications and requests it on resolve. The permission
 * exists only from Android 13 (TIRAMISU), so on older releases the check is always satisfied and
 * resolve does nothing.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PostNotificationCheck extends WarningCheckBase {

    Activity activity;

    PostNotificationCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSatisfied() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Reads the permission through the activity captured at construction, while resolve
            // uses the activity passed in.
            if (ContextCompat.checkSelfPermission(this.activity,
                    Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED)
                return true;
            else return false;
        } else {
            return true;
        }
    }

    @Override
    public void resolve(Activity activity) {
        // Uses request code 0; the user's answer arrives in that activity's
        // onRequestPermissionsResult, not here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.POST_NOTIFICATION;
    }

}
