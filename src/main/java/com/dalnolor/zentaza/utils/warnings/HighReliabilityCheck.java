/*
 * Treats the app being exempt from battery optimization as satisfied and resolves by requesting
 * that exemption.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.preference.Preference;

import com.dalnolor.zentaza.Utility;

public class HighReliabilityCheck extends SimpleWarningCheck {

    Activity activity;

    HighReliabilityCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isPermissionGranted() {
        // The result depends only on the current exemption state, read on each call.
        return Utility.isBatteryOptimizationIgnored(activity);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.HIGH_RELIABILITY;
    }

    @Override
    public void resolve(Activity activity) {
        // No preference is passed to update.
        Utility.requestIgnoreBatteryOptimization(activity, null);
    }
}
