package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Context;

import com.dalnolor.zentaza.Utility;

import com.dalnolor.zentaza.controllers.devicecritical.DeviceCriticalSettingsController;
import app.model.Permission;

/**
 * One instance per Permission. Title and summary come from that Permission, because CheckTypes
 * returns 0 for CRITICAL_SETTING. The enabled state is looked up by the setting's id.
 */
public class CriticalSettingWarningCheck extends WarningCheckBase {
    Context context;
    Permission setting;

    CriticalSettingWarningCheck(Context context, Permission setting) {
        this.context = context;
        this.setting = setting;
    }

    @Override
    public boolean isSatisfied() {
        return Utility.isPermissionResolved(context, setting.getId());
    }

    @Override
    public void resolve(Activity activity) {
        DeviceCriticalSettingsController.openPermissionSettings(activity, setting);
    }

    @Override
    public String getTitle(Context context) {
        return setting.getLocalizedTitle(context);
    }

    @Override
    public String getSummary(Context context) {
        return setting.getLocalizedDesc(context);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.CRITICAL_SETTING;
    }
}
