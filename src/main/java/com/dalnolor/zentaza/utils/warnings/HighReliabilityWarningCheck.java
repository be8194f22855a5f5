/*
 * Warning check that passes once the app is exempt from battery optimization; resolve asks Utility
 * to request that exemption, passing null as the second argument.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;

import com.dalnolor.zentaza.Utility;

public class HighReliabilityWarningCheck extends WarningCheckBase {

    Activity activity;
    HighReliabilityWarningCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSatisfied() {
        return Utility.isBatteryOptimizationIgnored(activity);
    }

    @Override
    public void resolve(Activity activity) {
        Utility.requestIgnoreBatteryOptimization(activity, null);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.HIGH_RELIABILITY;
    }
}
