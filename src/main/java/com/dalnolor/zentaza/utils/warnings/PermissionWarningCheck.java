/*
 * Wraps one Android runtime permission as a warning check. Whether it is granted is asked of the
 * activity stored at construction, while resolve requests it through the activity passed in; the
 * check type is fixed by the caller.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import javax.annotation.Nonnull;

class PermissionWarningCheck extends SimpleWarningCheck {
    final Activity activity;
    final String permission;
    final WarningCheck.CheckTypes type;

    PermissionWarningCheck( @NonNull Activity activity, @NonNull String permission, WarningCheck.CheckTypes type) {
        this.activity = activity;
        this.permission = permission;
        this.type = type;
    }

    @Override
    public void resolve( @Nonnull Activity activity ) {
        // Android reports the user's answer to that activity's onRequestPermissionsResult under
        // request code 0.
        ActivityCompat.requestPermissions(activity, new String[]{ permission }, 0);
    }

    @Override
    public boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public WarningCheck.CheckTypes getType() {
        return type;
    }
}
