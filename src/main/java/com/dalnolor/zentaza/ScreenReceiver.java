/*
 * Turns screen on and off broadcasts into a start intent for ZentaZaService, but only when the
 * service state disagrees with the screen. That means screen off while the service runs, or screen
 * on while it is stopped. onReceive hands each broadcast to an executor. handleIntent keeps the
 * last screen state, builds the intent with the screen and unlock extras, and gives it to callback
 * when one is set, or starts the service in the foreground otherwise.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.insets.ExecutorProvider;

/**
 * Listens for screen on/off events and forwards them to ZentaZaService.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Kept across broadcasts; any action other than the two screen events leaves it unchanged.
     */
    private boolean screenOff;
    boolean deviceUnlocked = true;
    ExecutorProvider executor;
    public IntentHandler callback = null;

    private void handleIntent(Intent intent, Context context) {
        try {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
            } else if (intent.getAction().equals(android.content.Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
            }

            boolean isServiceRunning = ZentaZaService.isServiceRunning();
            // Example: SCREEN_OFF while the service runs gives true == true, so the intent is
            // sent; SCREEN_ON while it runs gives false, so nothing is sent.
            boolean fire = (isServiceRunning == screenOff);

            Utility.logVerbose("KP_TRACE ScreenReceiver: " + (screenOff ? "SCREEN_OFF" : "SCREEN_ON")
                    + " isServiceRunning=" + isServiceRunning
                    + " fire=" + fire
                    + " via=" + (callback != null ? "callback" : "startForegroundService"), "ScreenReceiver");

            if (fire) {
                final Intent newIntent = new Intent(context, ZentaZaService.class).setPackage(context.getPackageName());
                newIntent.putExtra("ScreenReceiver", true);
                newIntent.putExtra("screenOff", screenOff);
                newIntent.putExtra("deviceUnlocked", deviceUnlocked);
                if (callback != null) {
                    callback.handleIntent(newIntent);
                } else {
                    ContextCompat.startForegroundService(context, newIntent);
                }
            }
        } catch (Exception ex) {
            Utility.reportException("onReceive", "ScreenReceiver", ex, true);
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Created on the first broadcast this receiver instance handles and reused afterwards.
        if (executor == null)
            executor = new ExecutorProvider();
        executor.getSingleThreadExecutor().execute(() -> {
            handleIntent(intent, context);
        });
    }
}
