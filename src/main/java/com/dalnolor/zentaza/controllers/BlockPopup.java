/*
 * Covers the screen with a full-size overlay that says the app is starting, and removes it when
 * any activity of the app resumes. showPopupIfNeeded adds the overlay and registers this object
 * for activity lifecycle callbacks only if that succeeded. onActivityResumed then calls
 * dismissPopup, which removes the view and unregisters again. A close button appears three seconds
 * after the overlay is shown as a manual way out.
 */
package com.dalnolor.zentaza.controllers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

public class BlockPopup implements Application.ActivityLifecycleCallbacks {

    private Context context;
    private View popupView;
    private WindowManager windowManager;
    private Handler handler;
    private KidsLauncher launcher;
    /**
     * Set while the delayed close-button reveal is pending. The runnable clears it once it has
     * run, so dismissPopup only cancels a reveal that is still waiting.
     */
    private Runnable dismissRunnable;

    public BlockPopup(Context context) {
        this.context = context;
        this.launcher = (KidsLauncher) context.getApplicationContext();
        // Created on the constructing thread, which must have a Looper; the delayed reveal runs on
        // that thread.
        this.handler = new Handler();
    }


    private void showPopup() {
        // Below API 23 there is no runtime overlay check. From API 23 on, without the user's grant
        // nothing is shown and only a log line is written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            if (popupView == null) {
                try {
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.block_popup, null, false);

                    TextView textView = (TextView) popupView.findViewById(R.id.textViewLoading);
                    textView.setText(context.getResources().getString(R.string.starting_app, Utility.getAppTitle(context)));
                    popupView.findViewById(R.id.close).setOnClickListener(v -> dismissPopup());
                    // The close button only appears after a delay
                    dismissRunnable = () -> {
                        popupView.findViewById(R.id.close).setVisibility(View.VISIBLE);
                        dismissRunnable = null;
                    };
                    handler.postDelayed(dismissRunnable, 3000);
                    int windowType;
                    // API 26 and above need TYPE_APPLICATION_OVERLAY for app overlays; older
                    // versions use TYPE_SYSTEM_ALERT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            windowType,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT
                    );


                    windowManager.addView(popupView, params);
                    Utility.logEvent("initializePopup");
                } catch (Exception e) {
                    // Resets every field this block set, so a later showPopupIfNeeded tries again
                    // instead of finding a half-built popup.
                    if (dismissRunnable != null) handler.removeCallbacks(dismissRunnable);
                    dismissRunnable = null;
                    popupView = null;
                    Utility.logError("initializePopup", "BlockPopup", e);
                    Utility.logEvent("initializePopup error");
                }
            }
        } else {
            Utility.logVerbose("Unable to show block popup, don't have permission", "BlockPopup");
        }
    }

    /**
     * Does nothing when no popup is shown, so a second call from a resume callback or the close
     * button has no effect.
     */
    public void dismissPopup() {
        if (popupView != null) {
            if (dismissRunnable != null) {
                handler.removeCallbacks(dismissRunnable);
            }
            windowManager.removeView(popupView);
            popupView = null;
            launcher.unregisterActivityLifecycleCallbacks(this);
        }

    }

    /**
     * Returns true when a popup is showing after the call, whether it was just added or was
     * already there. False means the permission was missing or adding the view failed.
     */
    public boolean showPopupIfNeeded() {
        if (popupView == null) {
            showPopup();
            if (popupView != null) launcher.registerActivityLifecycleCallbacks(this);
        }
        return popupView != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The first resume of any activity in the app ends the popup, since dismissPopup also
        // unregisters these callbacks.
        dismissPopup();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
