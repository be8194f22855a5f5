/*
 * Floats a draggable countdown over other apps while the remaining allowed time is five minutes or
 * less. It follows the application's activity lifecycle: when one of its activities resumes, the
 * countdown is switched off and the window removed. Once pauses catch up with resumes, it switches
 * on again after two seconds, if a scheduler or lock time is set. While on, updateTimer reads lock
 * time and reschedules itself every minute on the handler, and SchedulerReceiver handles scheduler
 * broadcasts. Both paths show the window through showOverlay and hide it when the home screen is
 * in front.
 */
package app.base;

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
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.TimerAlertReceiver;
import com.dalnolor.zentaza.Utility;

import java.text.SimpleDateFormat;
import java.util.List;

public class TimerOverlay implements View.OnTouchListener, Application.ActivityLifecycleCallbacks {

	private TextView timerText;
	/**
	 * Overlay's on-screen top-left at ACTION_DOWN, used to tell a real drag from a touch that has
	 * not moved.
	 */
	private int startX;
	private int startY;

	/**
	 * Offset from the finger to the overlay's top-left at ACTION_DOWN; adding the current raw
	 * touch point gives the new top-left.
	 */
	private float downX;
	private float downY;

	private boolean dragged;

	private Context context;
	private Handler handler;
	private Runnable pauseTask;
	private Runnable refreshTask;

	private SchedulerReceiver receiver;

	private KidsLauncher app;
	/**
	 * Resumed minus paused activities of the application; at zero or below none of them is in
	 * front.
	 */
	private int resumeCount;
	private boolean enabled;
	private WindowManager windowManager;
	private View overlayView;
	private View anchorView;

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be built on a
	 * thread that has one, such as the main thread.
	 */
	public TimerOverlay(Context context) {
		this.context = context;
		app = (KidsLauncher) context.getApplicationContext();
		handler = new Handler();
		app.registerActivityLifecycleCallbacks(this);
	}

	/**
	 * Adds the window only when overlay permission is granted, none is showing yet, the popup
	 * setting is on, the overlay is enabled and home is not in front; exceptions while adding are
	 * logged.
	 */
	private void showOverlay() {
		if (Settings.canDrawOverlays(context)) {
			try {
				if (overlayView == null && Utility.isShowingTimerPopup(context) && canShowOverlay()) {
					windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					overlayView = inflater.inflate(R.layout.timer_overlay_popup, null, false);
					overlayView.setOnTouchListener(this);

					timerText = (TextView) overlayView.findViewById(R.id.timer_overlay_txt);

					WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
					params.gravity = Gravity.TOP | Gravity.LEFT;

					params.x = 0;
					// The window starts at the left edge, 300 pixels down from the top.
					params.y = 300;

					windowManager.addView(overlayView, params);

					// Zero-sized view used to find the window origin while dragging
					anchorView = new View(context);

					WindowManager.LayoutParams anchorParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
					anchorParams.gravity = Gravity.TOP | Gravity.LEFT;

					anchorParams.x = 0;
					anchorParams.y = 0;
					anchorParams.width = 0;
					anchorParams.height = 0;

					windowManager.addView(anchorView, anchorParams);
				}
			} catch (Exception e) {
				Utility.logError("Error adding time popup", "TimerPopup", e);
			}

		}
	}

	private void registerReceiver() {
		receiver = new SchedulerReceiver();
		// From API 33 a receiver registered at runtime must declare whether other apps may reach
		// it; here it is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, new IntentFilter("com.dalnolor.zentaza.scheduler.service.SchedulerService"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, new IntentFilter("com.dalnolor.zentaza.scheduler.service.SchedulerService"));
		}

	}

	/**
	 * True only when the home check is on and the last recorded class name equals the package of
	 * an activity that answers the HOME intent, with the settings package excluded.
	 */
	private boolean isHomeForeground() {
		if (Utility.isHomeCheckEnabled(app)) {
			Intent mIntent = new Intent(Intent.ACTION_MAIN, null);

			mIntent.addCategory(Intent.CATEGORY_HOME);

			List<ResolveInfo> list = app.getPackageManager().queryIntentActivities(mIntent, 0);

			for (ResolveInfo el : list) {
				if (el.activityInfo.packageName.equals(GlobalDataHolder.getLastClassName())) {
					if (!el.activityInfo.packageName.equals("com.android.settings")) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Both windows are added together and removed together; the pending refresh is cancelled as
	 * well, and the receiver may post it again.
	 */
	private void removeOverlay() {
		if (overlayView != null) {
			windowManager.removeView(overlayView);
			windowManager.removeView(anchorView);
			overlayView = null;
			anchorView = null;
			if (refreshTask != null) {
				handler.removeCallbacks(refreshTask);
			}
		}
	}

	private void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private boolean canShowOverlay() {
		return !isHomeForeground() && enabled;
	}

	/**
	 * With lock time set, the window is shown and updated once 300000 ms or less remain, or
	 * removed if home is in front. With no lock time and no scheduler, the overlay is removed and
	 * the minute loop ends here. In other cases a new refreshTask reruns this method a minute
	 * later.
	 */
	private void updateTimer() {

		try {
			// The value is divided by 1000 for display, so it is treated as milliseconds, and
			// 300000 is five minutes. The expression below reduces to remainingMillis / 1000, so
			// 90000 shows 90 seconds.
			long remainingMillis;
			long lockMillis = Utility.getLockMilliseconds(context);
			if (lockMillis > 0) {
				remainingMillis = lockMillis - Utility.getLockUsedTime(context);
				SimpleDateFormat df = new SimpleDateFormat("hh:mm");
				if (remainingMillis <= 300000L) {
					if (overlayView != null && isHomeForeground()) {
						removeOverlay();
					} else {
						showOverlay();

						if (timerText != null) {
							long remaining = ((System.currentTimeMillis() + remainingMillis) - System.currentTimeMillis()) / 1000;
							timerText.setText(TimerAlertReceiver.formatTime(remaining));
						}
					}
				}
			} else {
				if (!Utility.isSchedulerEnabled(context)) {
					removeOverlay();
					return;
				}
			}
			// refreshTask is replaced on each run; removeOverlay and setActive(false) cancel the
			// one held here.
			refreshTask = new Runnable() {
				public void run() {
					TimerOverlay.this.updateTimer();
				}
			};
			handler.postDelayed(refreshTask, DateUtils.MINUTE_IN_MILLIS);
		} catch (Exception e) {

		}
	}

	/**
	 * Detaches from lifecycle events, then cancels pending activation, the receiver, the refresh
	 * loop and the window.
	 */
	public void release() {

		app.unregisterActivityLifecycleCallbacks(this);
		if (pauseTask != null) {
			handler.removeCallbacks(pauseTask);
		}
		setActive(false);

		removeOverlay();
	}

	/**
	 * Switching on registers the receiver and starts updateTimer; switching off unregisters it and
	 * stops the refresh but leaves any window shown, which callers remove separately.
	 */
	public void setActive(boolean active) {
		enabled = active;
		if (active) {
			registerReceiver();
			updateTimer();
		} else {
			unregisterReceiver();
			if (refreshTask != null) {
				handler.removeCallbacks(refreshTask);
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Any activity of this application in front switches the countdown off and cancels an
		// activation still pending from an earlier pause.
		resumeCount++;
		if (pauseTask != null) {
			handler.removeCallbacks(pauseTask);
		}
		setActive(false);
		removeOverlay();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumeCount--;
		// Because of the two-second delay, a resume within that time cancels the activation, so
		// passing between this app's own activities does not bring up the overlay.
		if (resumeCount <= 0) {
			if (Utility.isSchedulerEnabled(context) || Utility.getLockMilliseconds(context) > 0) {
				pauseTask = new Runnable() {
					public void run() {
						setActive(true);
					}
				};
				handler.postDelayed(pauseTask, 2000);
			}
		}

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

	/**
	 * Example: overlay at screen (0, 360) and finger down at (40, 380) give downX -40 and downY
	 * -20; moving to (140, 480) gives left 100 and top 460, and with the anchor at (0, 60) the
	 * window moves to x 100, y 400.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (anchorView == null || overlayView == null) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getRawX();
			float y = event.getRawY();

			dragged = false;

			int[] location = new int[2];
			overlayView.getLocationOnScreen(location);

			startX = location[0];
			startY = location[1];

			downX = startX - x;
			downY = startY - y;

			overlayView.setScaleX(1.1f);
			overlayView.setScaleY(1.1f);

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);

			float x = event.getRawX();
			float y = event.getRawY();

			WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayView.getLayoutParams();

			int left = (int) (downX + x);
			int top = (int) (downY + y);

			// Until a drag has started, a move under one pixel on both axes is ignored, so a tap
			// does not nudge the window.
			if ((Math.abs(left - startX) < 1 && Math.abs(top - startY) < 1) && !dragged) {
				return false;
			}

			// Subtracting the anchor's screen location turns screen coordinates into the window
			// coordinates that the layout params use.
			params.x = left - location[0];
			params.y = top - location[1];

			windowManager.updateViewLayout(overlayView, params);

			dragged = true;

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			overlayView.setScaleX(1f);
			overlayView.setScaleY(1f);
			// A release after a drag returns true and is consumed; a release without a drag
			// returns false.
			if (dragged) {
				return true;
			}
		}

		return false;
	}

	private class SchedulerReceiver extends TimerAlertReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The remaining times are multiplied by 60, so minutes become seconds and 300 is five
			// minutes. Example: 12, 4 and 9 give 4 * 60 = 240, which is at or under 300, so the
			// window shows 240 seconds.
			long remaining = Math.min(Math.min(getAppRemainingTime(intent), getKpRemainingTime(intent)), getCatRemainingTime(intent)) * 60;

			// Hiding the window cancels the refresh loop, so the loop is posted again to keep
			// updateTimer running.
			if (getOverlayView(TimerOverlay.this) != null && isHomeForegroundOf(TimerOverlay.this)) {
				hideOverlayOf(TimerOverlay.this);
				if (refreshTask != null) {
					handler.postDelayed(refreshTask, DateUtils.MINUTE_IN_MILLIS);
				}
			}

			if (remaining <= 300L) {

				showOverlayOf(TimerOverlay.this);

				if (getTimerText(TimerOverlay.this) != null) {
					getTimerText(TimerOverlay.this).setText(formatTime(remaining));
				}
			}
		}
	}

	/**
	 * These static helpers let the inner receiver reach the overlay's private state and methods.
	 */
	static View getOverlayView(TimerOverlay timerOverlay) {
		return timerOverlay.overlayView;
	}

	static TextView getTimerText(TimerOverlay overlay) {
		return overlay.timerText;
	}


	static void showOverlayOf(TimerOverlay overlay) {
		overlay.showOverlay();
	}

	static boolean isHomeForegroundOf(TimerOverlay overlay) {
		return overlay.isHomeForeground();
	}

	static void hideOverlayOf(TimerOverlay overlay) {
		overlay.removeOverlay();
	}


	static void refreshTimerOf(TimerOverlay overlay) {
		overlay.updateTimer();
	}
}
