/*
 * LaunchHandler used when grown-up mode is on. It targets LockActivityWithGrownUpMode and counts
 * as enabled when Utility reports the home button locked. Its stop disables the lock activity,
 * while prepare and launch do nothing.
 */
package com.dalnolor.zentaza;

import android.content.Context;

class GrownUpLockStrategy implements LaunchHandler {

    @Override
    public void prepare(Context context) {

    }

    @Override
    public Class getTargetClass(Context context) {
        return LockActivityWithGrownUpMode.class;
    }

    @Override
    public void launch(Context context) {

    }

    @Override
    public boolean isEnabled(Context context) {
        return Utility.isHomeButtonLocked(context);
    }

    @Override
    public void stop(Context context) {
        LockManager.disableLockActivity(context, context.getPackageManager());
    }
}
