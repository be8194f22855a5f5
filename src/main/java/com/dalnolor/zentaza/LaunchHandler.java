/*
 * Contract for a launch mode: an enabled check, prepare, launch and stop steps, and the class it
 * targets.
 */
package com.dalnolor.zentaza;

import android.content.Context;

interface LaunchHandler {
    boolean isEnabled(Context context);

    void prepare(Context context);

    void launch(Context context);

    void stop(Context context);

    Class getTargetClass(Context context);
}
