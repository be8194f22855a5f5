package com.dalnolor.zentaza.providers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the launcher screens (their receivers for "com.dalnolor.zentaza.providers.AppDataProvider")
 * that a companion app changed the apps. Calls that come close together send one broadcast.
 */
public class DelayedBroadcastScheduler {
    static final String ACTION = "com.dalnolor.zentaza.providers.AppDataProvider";
    static final long DELAY_MS = 1000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable send = new Runnable() {
        @Override
        public void run() {
            context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()));
        }
    };

    public DelayedBroadcastScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scheduleBroadcast() {
        handler.removeCallbacks(send);
        handler.postDelayed(send, DELAY_MS);
    }
}
