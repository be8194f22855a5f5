/*
 * Shows a full-screen overlay above other apps with a headline, an optional message and a close
 * button. show() adds the view only when overlay permission is granted, then registers for
 * activity lifecycle callbacks so that any activity of this app resuming dismisses it. dismiss()
 * cancels a pending timer, removes the view and unregisters. popupView serves as the shown-state
 * flag, and with delayed close enabled a timer reveals the close button after the timeout.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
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
    private Runnable dismissRunnable;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this object; that thread needs a looper, such as the main thread.
     */
    private Handler handler;
    private final String message;
    private View popupView;
    private final long timeout;
    private KidsLauncher app;
    private WindowManager windowManager;

    private void addPopup() {
        // TYPE_APPLICATION_OVERLAY windows need the draw-over-other-apps permission; without it
        // nothing is added and show() returns false.
        if (!Settings.canDrawOverlays(context)) {
            Utility.logVerbose("Unable to show block popup, don't have permission", "BlockPopup");
            return;
        }
        if (popupView == null) {
            try {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popupView = inflater.inflate(R.layout.block_popup, null, false);
                TextView textView = popupView.findViewById(R.id.headline);
                textView.setText(Utility.getBlockPopupHeadline(context));

                if (message != null) {
                    ((TextView) popupView.findViewById(R.id.textView16)).setText(message);
                }
                popupView.findViewById(R.id.close).setOnClickListener(v -> onCloseClicked(v));

                // The timer only reveals the close button; it never dismisses the overlay on its
                // own.
                if (Utility.isDelayedCloseEnabled(context)) {
                    dismissRunnable = () -> onTimeout();
                    handler.postDelayed(dismissRunnable, timeout);
                }

                // Not focusable, so key input stays with whatever is underneath; not touch-modal,
                // so touches outside the window's bounds pass through.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        , PixelFormat.TRANSLUCENT);

                windowManager.addView(popupView, lp);
            } catch (Exception e) {
                // Undo partial setup so popupView stays null, show() reports failure and a later
                // show() can retry from scratch.
                if (dismissRunnable != null) handler.removeCallbacks(dismissRunnable);
                dismissRunnable = null;
                popupView = null;
                Utility.logError("initializePopup", "BlockPopup", e);
                Utility.logEvent("initializePopup error");
            }
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onTimeout() {
        popupView.findViewById(R.id.close).setVisibility(View.VISIBLE);
        // Cleared so dismiss() does not try to remove a callback that has already run.
        dismissRunnable = null;
        Utility.logEvent("BlockPopupClose");
    }

    public void dismiss() {
        // The null check makes repeated dismiss() calls harmless and keeps removeView from running
        // on a view that was never added.
        if (popupView != null) {
            if (dismissRunnable != null) handler.removeCallbacks(dismissRunnable);
            windowManager.removeView(popupView);
            popupView = null;
            app.unregisterActivityLifecycleCallbacks(this);

        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dismiss();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public BlockPopup(Context context) {
        // Defaults: a 10000 ms delay before the close button appears, and no custom message.
        this(context, 10000, null);
    }

    public BlockPopup(Context context, long timeout, String message) {
        this.context = context;
        // The application object must be a KidsLauncher, or this cast throws ClassCastException.
        app = (KidsLauncher) context.getApplicationContext();
        handler = new Handler();
        this.timeout = timeout;
        this.message = message;
    }

    public boolean show() {
        // When the popup is already showing, nothing is re-added or re-registered, and true is
        // returned.
        if (popupView == null) {
            addPopup();
            if (popupView != null) app.registerActivityLifecycleCallbacks(this);
        }
        return popupView != null;
    }
}
