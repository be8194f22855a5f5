/*
 * Wraps one device-critical permission as a warning check: it is granted when the permission id is
 * resolved, its text comes from the permission's localized strings, and resolving it opens that
 * permission's settings screen.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Context;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.controllers.devicecritical.DeviceCriticalSettingsController;
import com.dalnolor.zentaza.controllers.devicecritical.Permission;

public class CriticalPermissionCheck extends SimpleWarningCheck {
    Context context;
    Permission permission;

    CriticalPermissionCheck(Context context, Permission permission) {
        this.context = context;
        this.permission = permission;
    }

    @Override
    public boolean isPermissionGranted() {
        // Only the permission's id is checked, so two checks built for the same id report the same
        // state.
        return Utility.isPermissionResolved(context, permission.getId());
    }

    @Override
    public String getTitle(Context context) {
        return permission.getLocalizedDescription(context);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.CRITICAL_SETTING;
    }

    @Override
    public void resolve(Activity activity) {
        DeviceCriticalSettingsController.openPermissionSettings(activity, permission);
    }

    @Override
    public String getDescription(Context context) {
        return permission.getLocalizedTitle(context);
    }
}
