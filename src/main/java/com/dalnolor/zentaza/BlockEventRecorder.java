package com.dalnolor.zentaza;

import android.content.Context;

import blocklog.BlockLog;

/** Records each package the watchdog blocks into the block log. */
public final class BlockEventRecorder {
    private BlockEventRecorder() {
    }

    public static void record(Context context, String packageName) {
        BlockLog.add(System.currentTimeMillis() + " " + packageName);
    }
}
