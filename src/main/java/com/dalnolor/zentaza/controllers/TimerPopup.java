/*
 * Shows a small draggable countdown window over other apps while none of this app's activities is
 * in the foreground and the remaining time is low. Activity lifecycle callbacks drive it. When the
 * last resumed activity pauses and a scheduler or lock is set, setVisible(true) runs two seconds
 * later; it registers a broadcast receiver and starts a one-minute refreshTimer loop. Any resume
 * cancels that and hides the window. Both the receiver and refreshTimer call showOverlay only at
 * five minutes or less. hideOverlay removes the window when the current package is a home screen.
 */
package com.dalnolor.zentaza.controllers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KPTimerAlertReceiver;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.text.SimpleDateFormat;
import java.util.List;

public class TimerPopup implements View.OnTouchListener, Application.ActivityLifecycleCallbacks {
    private Context context;
    /**
     * True between setVisible(true) and setVisible(false); isPopupAllowed requires it, so no
     * overlay is created while it is false.
     */
    private boolean visible;
    private View popupView;
    private WindowManager windowManager;
    private TextView overlayTimerText;
    private KidsLauncher launcher;
    private Runnable pauseRunnable;
    /**
     * Created in the constructor without a Looper argument, so it posts to the constructing
     * thread's Looper; pauseRunnable and refreshRunnable both run there.
     */
    private Handler handler;
    private Runnable refreshRunnable;
    /**
     * Number of this app's activities currently resumed; onActivityPaused acts only when it drops
     * to zero.
     */
    private int resumedCount;
    /**
     * A zero-sized window pinned at the top-left and added together with the popup. Its on-screen
     * position is the origin that onTouch subtracts when moving the popup.
     */
    private View touchShield;
    /**
     * Popup's screen position at ACTION_DOWN, used to tell a tap from a drag.
     */
    private int startX, startY;
    /**
     * Set once the popup has actually moved, so ACTION_UP can consume the gesture.
     */
    private boolean dragged;
    /**
     * Popup corner minus touch point at ACTION_DOWN, so the finger stays on the same spot of the
     * popup while dragging.
     */
    private float touchOffsetX, touchOffsetY;
    private KPTimerAlertHomeReceiver homeReceiver;

    /**
     * Handles the scheduler broadcast registered in registerHomeReceiver and shows the smallest of
     * the app, KP and category remaining times.
     */
    private class KPTimerAlertHomeReceiver extends KPTimerAlertReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three remaining times are treated as minutes and the smallest wins. For example,
            // 12, 4 and 30 give 4, which is 240 seconds; that is not above 300, so the overlay
            // shows the formatted 240 seconds.
            long appOrKpMinutes = Math.min(getAppRemainingTime(intent), getKpRemainingTime(intent));
            long scheduleMinutes = Math.min(appOrKpMinutes, getCatRemainingTime(intent));
            long scheduleSeconds = scheduleMinutes * 60;
            // On a home screen the popup is removed. hideOverlay cancels the refresh callback, so
            // it is posted again to keep the minute loop going. showOverlay below then declines to
            // recreate the popup, because isPopupAllowed fails on the home screen.
            if (popupView != null && isHomeScreen()) {
                hideOverlay();
                if (refreshRunnable != null) {
                    handler.postDelayed(refreshRunnable, 60000L);
                }
            }
            if (scheduleSeconds <= 5 * 60) {
                showOverlay();
                if (overlayTimerText != null) {
                    overlayTimerText.setText(formatTime(scheduleSeconds));
                }
            }
        }
    }

    /**
     * The application of the given context must be KidsLauncher or the cast fails. The
     * registration makes every activity of the app feed resumedCount until release is called.
     */
    public TimerPopup(Context parent) {
        context = parent;
        launcher = (KidsLauncher) context.getApplicationContext();
        handler = new Handler();
        launcher.registerActivityLifecycleCallbacks(this);
    }

    private boolean isPopupAllowed() {
        return !isHomeScreen() && visible;
    }

    /**
     * Runs once a minute. With a lock set, it computes the remaining lock time and, at five
     * minutes or less, shows or updates the popup, or hides it on a home screen. With no lock and
     * no scheduler, it hides the popup and stops. Otherwise it reposts itself after 60 seconds. An
     * exception skips the repost, which ends the loop until setVisible(true) starts it again.
     */
    private void refreshTimer() {
        try {
            long maxAllowedTime = Utility.getLockMilliseconds(context);
            if (maxAllowedTime > 0) {
                long timeLeft = maxAllowedTime - Utility.getLockUsedTime(context);
                SimpleDateFormat time = new SimpleDateFormat("hh:mm");

                // Example: a 3,600,000 ms lock with 3,400,000 ms used leaves 200,000 ms, which is
                // under 300,000, so after the division below the text shows 200 seconds.
                if (timeLeft <= 5 * 60 * 1000) {
                    if (popupView != null && isHomeScreen()) {
                        hideOverlay();
                    } else {
                        showOverlay();
                        if (overlayTimerText != null) {
                            timeLeft += System.currentTimeMillis();
                            timeLeft -= System.currentTimeMillis();
                            timeLeft /= 1000;
                            overlayTimerText.setText(KPTimerAlertReceiver.formatTime(timeLeft));
                        }
                    }
                }
            } else if (!Utility.isSchedulerEnabled(context)) {
                hideOverlay();
                return;
            }
            // A new runnable replaces the field on each pass, so removeCallbacks in hideOverlay
            // and setVisible targets the one most recently posted here.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshTimer();
                }
            };
            handler.postDelayed(refreshRunnable, 60000L);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resume cancels a pending delayed show and stops the receiver and the refresh loop, so
        // the popup is not shown over the app's own screens.
        resumedCount++;
        if(pauseRunnable!=null)
            handler.removeCallbacks(pauseRunnable);
        setVisible(false);
        hideOverlay();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
        // Moving between the app's own activities pauses one and resumes another. The count, plus
        // the two-second delay that a following resume cancels, keeps the popup from flashing
        // during such switches.
        if (resumedCount > 0) {
            return;
        }
        // The delayed show is armed only when a schedule or a time lock exists.
        if (Utility.isSchedulerEnabled(context) || Utility.getLockMilliseconds(context) > 0) {
            pauseRunnable = new Runnable() {
                @Override
                public void run() {
                    setVisible(true);
                }
            };
            handler.postDelayed(pauseRunnable, 2 * 1000);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * On down, the popup grows to 1.1 scale and records its offset from the finger. On move, it
     * repositions the window. On up, it restores the scale and consumes the event only if a drag
     * happened, so a plain tap still reaches the popup's own click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchShield != null && popupView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float xWhereTouched = event.getRawX();
                float yWhereTouched = event.getRawY();
                dragged = false;

                int[] popupLoc = new int[2];
                popupView.getLocationOnScreen(popupLoc);

                startX = popupLoc[0];
                startY = popupLoc[1];

                touchOffsetX = startX - xWhereTouched;
                touchOffsetY = startY - yWhereTouched;
                popupView.setScaleX(1.1f);
                popupView.setScaleY(1.1f);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int[] touchShieldLoc = new int[2];
                touchShield.getLocationOnScreen(touchShieldLoc);

                float xWhereTouched = event.getRawX();
                float yWhereTouched = event.getRawY();
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) popupView.getLayoutParams();
                int currentX = (int) (xWhereTouched + touchOffsetX);
                int currentY = (int) (yWhereTouched + touchOffsetY);
                // Movement under one pixel on both axes before any drag counts as no drag, so
                // jitter during a tap does not move the window.
                if (Math.abs(currentX - startX) < 1 && Math.abs(currentY - startY) < 1 && !dragged) {
                    return false;
                }
                // Layout x and y are relative to the overlay origin, so the touch shield's screen
                // position is subtracted. For example, shield at (0, 24), finger at (100, 500) and
                // offset (-20, -10) give (80, 466).
                params.x = currentX - touchShieldLoc[0];
                params.y = currentY - touchShieldLoc[1];
                windowManager.updateViewLayout(popupView, params);
                dragged = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                popupView.setScaleX(1f);
                popupView.setScaleY(1f);
                if (dragged)
                    return true;
            }
        }
        return false;
    }

    /**
     * On API 23 and later nothing happens without the draw-over-apps permission. Creating the
     * popup requires four things: no existing popup, the Utility.isShowingTimerPopup setting,
     * visibility, and a non-home screen. So repeated calls do not add more windows.
     */
    private void showOverlay() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!(Settings.canDrawOverlays(context))) {
                return;
            }
        }
        if (popupView == null && Utility.isShowingTimerPopup(context) && isPopupAllowed()) {
            windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.timer_overlay_popup, null, false);
            popupView.setOnTouchListener(this);
            overlayTimerText = (TextView) popupView.findViewById(R.id.timer_overlay_txt);

            int LAYOUT_FLAG;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // TYPE_APPLICATION_OVERLAY is required from Android O on; older versions use
                // TYPE_SYSTEM_ALERT.
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            // Not focusable and not touch-modal, so key input and touches outside the popup go to
            // the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,//width
                    WindowManager.LayoutParams.WRAP_CONTENT,//height
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = 0;
            // Starts at the left edge, 300 pixels below the top of the overlay area.
            params.y = 300;
            windowManager.addView(popupView, params);

            // Added after the popup with the same gravity and zero size. It marks the on-screen
            // overlay origin for onTouch and has no area to catch touches.
            touchShield = new View(context);
            WindowManager.LayoutParams touchShieldParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,//width
                    WindowManager.LayoutParams.WRAP_CONTENT,//height
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
            touchShieldParams.gravity = Gravity.LEFT | Gravity.TOP;
            touchShieldParams.x = 0;
            touchShieldParams.y = 0;
            touchShieldParams.width = 0;
            touchShieldParams.height = 0;
            windowManager.addView(touchShield, touchShieldParams);
        }
    }

    private void registerHomeReceiver() {
        homeReceiver = new KPTimerAlertHomeReceiver();
        // Listens for the scheduler service's broadcast action; unregisterHomeReceiver undoes
        // this.
        IntentFilter timeIntentFilter = new IntentFilter("com.dalnolor.zentaza.scheduler.service.SchedulerService");
        context.registerReceiver(homeReceiver, timeIntentFilter);
    }

    /**
     * True when the home-check setting is on and the package from
     * GlobalDataHolder.getCurrentPackage belongs to an activity that handles the HOME intent,
     * excluding the settings package. With the setting off it returns false.
     */
    private boolean isHomeScreen() {
        if (Utility.isHomeCheckEnabled(launcher)) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_HOME);

            List<ResolveInfo> resolveInfoList = launcher.getPackageManager()
                    .queryIntentActivities(intent, 0);

            for (ResolveInfo info : resolveInfoList)
                if (info.activityInfo.packageName.equals(GlobalDataHolder.getCurrentPackage()) && !info.activityInfo.packageName.equals("com.android.settings")) {
                    return true;
                }
        }
        return false;
    }

    /**
     * The popup and the shield are removed together because showOverlay adds them together.
     * Nulling popupView lets showOverlay create a new pair, and the pending refresh is cancelled.
     */
    private void hideOverlay() {
        if (popupView != null) {
            windowManager.removeView(popupView);
            windowManager.removeView(touchShield);
            popupView = null;
            touchShield = null;

            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
        }
    }

    private void unregisterHomeReceiver() {
        if (homeReceiver != null) {
            context.unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }

    /**
     * Call when the popup's owner goes away. It detaches the lifecycle callbacks, cancels a
     * pending delayed show, stops the receiver and the refresh loop, and removes any window.
     */
    public void release() {
        launcher.unregisterActivityLifecycleCallbacks(this);
        if (pauseRunnable != null)
            handler.removeCallbacks(pauseRunnable);
        setVisible(false);
        hideOverlay();
    }

    /**
     * true registers the receiver and starts the refresh loop at once. false unregisters it and
     * cancels the loop but leaves an existing window in place, so callers follow it with
     * hideOverlay.
     */
    public void setVisible(boolean visibility) {
        visible = visibility;
        if (visibility) {
            registerHomeReceiver();
            refreshTimer();
        } else {
            unregisterHomeReceiver();
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
        }
    }
}
