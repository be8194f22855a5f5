/*
 * Implements LaunchHandler for LockActivity. Preparing and launching both disable the lock
 * activity through LockManager, isEnabled always returns false, and stop does nothing.
 */
package com.dalnolor.zentaza;

import android.content.Context;

class LockScreenHandler implements LaunchHandler {

    @Override
    public void prepare(Context context) {
        LockManager.disableLockActivity(context, context.getPackageManager());
    }

    @Override
    public Class getTargetClass(Context context) {
        return LockActivity.class;
    }

    @Override
    public void launch(Context context) {
        LockManager.disableLockActivity(context, context.getPackageManager());
    }

    @Override
    public boolean isEnabled(Context context) {
        return false;
    }

    @Override
    public void stop(Context context) {

    }
}
