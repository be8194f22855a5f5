/*
 * Shows a one-time reboot warning driven by a stored flag: the check fails until resolve sets the
 * flag to true, after which it reads as satisfied.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;

import com.dalnolor.zentaza.Utility;

public class RebootCheck extends WarningCheckBase {
    Activity activity;
    public RebootCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSatisfied() {
        return Utility.isRebootCheckDone(activity);
    }

    @Override
    public void resolve(Activity activity) {
        Utility.setRebootCheckDone(activity, true);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.REBOOT_CHECK;
    }
}
