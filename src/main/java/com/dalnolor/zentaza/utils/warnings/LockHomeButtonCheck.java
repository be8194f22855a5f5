/*
 * Checks that the home button is locked to the app; resolve enables the lock activity and then
 * either relaunches the app or locks directly. Both methods branch on
 * GlobalDataHolder.isExiting(). While exiting, the state comes from the stored Utility flag and
 * the fix goes through a fresh LaunchActivity; otherwise LockManager is queried and the lock is
 * applied in place.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.Utility;

public class LockHomeButtonCheck extends WarningCheckBase {
    Activity activity;

    public LockHomeButtonCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSatisfied() {
        if (!Utility.isPlatformSupported(activity)) {
            return true;
        }
        if (GlobalDataHolder.isExiting()) {
            return Utility.isHomeButtonLocked(activity);
        }
        // Any exception from LockManager counts as unlocked, so the warning shows instead of the
        // check failing.
        try {
            return LockManager.isHomeButtonLocked(activity);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void resolve(Activity activity) {
        LockManager.enableLockActivity(activity, activity.getPackageManager());
        if (GlobalDataHolder.isExiting()) {
            Intent intent = new Intent(activity.getApplicationContext(),
                    LaunchActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            // This branch locks through the shared Utility instance, using the application context
            // rather than the activity.
            Utility.getInstance().lockHomeButton(activity.getApplicationContext());
        }
    }

    @Override
    public WarningCheck.CheckTypes getType() {
        return CheckTypes.LOCK_HOME_BUTTON;
    }
}
