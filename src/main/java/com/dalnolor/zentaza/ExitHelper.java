/*
 * Decides whether to show the exit tip dialog and shows it, using three default-preference keys
 * plus the install date from Utility. shouldShowExitDialog reads the flags and hands off to
 * showExitDialog, which builds and shows the dialog on the main looper. The dialog's buttons write
 * the flags back through the small editor helpers and then finish the activity. Cancelling the
 * dialog also finishes the activity. A true result means the dialog was posted, not that the user
 * has answered it.
 */
package com.dalnolor.zentaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the exit tip dialog, and again five days after the user asked to be reminded later
 */
public class ExitHelper
{
	/**
	 * Sets the permanent opt-out that shouldShowExitDialog checks first; commit writes
	 * synchronously, so the flag is stored before the activity is finished right after.
	 */
	private static void markDontShowAgain(final SharedPreferences.Editor editor) {
		editor.putBoolean("tip1_dontshowagain", true);
		editor.commit();
	}

	/**
	 * Stores the current time as the start of the five-day wait that shouldShowExitDialog
	 * measures.
	 */
	private static void setRemindLater(final SharedPreferences.Editor editor){
		editor.putBoolean("tip1_remindlater", true);
		editor.putLong("tip1_remind_start_date", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Removes both reminder keys; the remind-later button calls this just before setRemindLater
	 * writes them again.
	 */
	private static void clearRemindLater(final SharedPreferences.Editor editor){
		editor.remove("tip1_remindlater");
		editor.remove("tip1_remind_start_date");
		editor.commit();
	}

	/**
	 * Checks run in order: the opt-out returns false, then a pending reminder decides alone, and
	 * only without one is the install date compared to now.
	 */
	public static boolean shouldShowExitDialog(final AppCompatActivity activity) {
		boolean result = false;
		try {
			final SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(activity);
			if (store.getBoolean("tip1_dontshowagain", false)) {
				Utility.logVerbose("showExitDialog:dontShow", "ExitHelper");
				return false;
			}

			Utility.getInstance();
			final long firstLaunch = Utility.getInstalledDate(activity);
			// Both reminder values read as 0 or false when the key was never written.
			final long remindDate = store.getLong("tip1_remind_start_date", 0);
			final boolean remindLater = store.getBoolean("tip1_remindlater", false);
			long today = 0;

			if (remindLater) {
				Utility.logVerbose("showExitDialog:remindLater", "ExitHelper");
				// A missing start date counts as now, so the wait is never over: now + 432000000
				// is always later than now. Example: a reminder stored at T shows the dialog on
				// the first check at or after T + 432000000 ms (5 × 86400000).
				today = remindDate == 0 ? System.currentTimeMillis() : remindDate;
				// five days after the reminder was requested
				long nextLaunch = today + 432000000L;
				if (System.currentTimeMillis() < nextLaunch) {
					return false;
				} else {
					try {
						Utility.logVerbose("showExitDialog:RemindLaunchExitDialog", "ExitHelper");
						showExitDialog(activity);
						return true;
					} catch (Exception e) {
						Utility.logError("launchExitDialog", "ExitHelper", e);
					}

				}
				// Reached only when showExitDialog threw; the result is still true.
				return true;
			}

			// Without a reminder, the dialog is posted once the current time has reached the
			// install date; a future install date gives false.
			today = System.currentTimeMillis();
			long nextLaunch = firstLaunch;
			if (today >= nextLaunch) {
				try {
					Utility.logVerbose("showExitDialog:FirstTimeLaunchExitDialog", "ExitHelper");
					showExitDialog(activity);
					return true;
				} catch (Exception e) {
					Utility.logError("launchExitDialog", "ExitHelper", e);
					return true;
				}
			}

		} catch (Exception e) {
			Utility.logError("launchExitDialog", "ExitHelper", e);
			return false;
		}
		return false;
	}


	/**
	 * Work is posted to the main looper because the dialog must be built and shown there. The
	 * method returns before the dialog exists, and the try covers only creating the handler and
	 * posting.
	 */
	private static void showExitDialog(final AppCompatActivity activity) {
		try{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Utility.logVerbose("launchExitDialog", "ExitHelper");

					final SharedPreferences.Editor editor =
							PreferenceManager.getDefaultSharedPreferences(activity).edit();

					// One listener serves both buttons and tells them apart by `which`.
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// Handle neutral and positive button clicks
							switch (which) {
								// "Don't show" button: the opt-out is stored, and the finally
								// block dismisses the dialog and finishes the activity even if
								// storing fails.
								case AlertDialog.BUTTON_NEUTRAL:
									try {
										Utility.logVerbose("launchExitDialog::noThanksBtn", "ExitHelper");
										if (editor != null) {
											markDontShowAgain(editor);
										}
									} catch (Exception e) {

									} finally {
										dialog.dismiss();
										activity.finish();
									}
									break;
								// "Remind me later" button: restarts the five-day wait, and falls
								// back to the permanent opt-out if that write throws.
								case AlertDialog.BUTTON_POSITIVE:
									try {
										Utility.logVerbose("launchExitDialog::remindMeLaterBtn", "ExitHelper");
										if(editor != null){
											clearRemindLater(editor);
											setRemindLater(editor);
										}
									} catch (Exception e) {
										if (editor != null) {
											markDontShowAgain(editor);
										}
									} finally {
										dialog.dismiss();
										activity.finish();
									}
									break;
								default:
									break;
							}
						}
					};


					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					// Cancelling finishes the activity but changes no flag, so the next check
					// decides the same way again.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							activity.finish();
						}
					});
					builder.setPositiveButton(R.string.remindMeLaterBtn, onClickListener);
					builder.setNeutralButton(R.string.dontShowMeBtn, onClickListener);
					builder.setMessage(R.string.tip1);

					LayoutInflater inflater =
							(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					// The exit_dialog layout root must be a TextView for this cast. Its left
					// compound drawable must be set in the layout, because index 0 is tinted with
					// the accent colour.
					TextView dialogView = (TextView)inflater.inflate(R.layout.exit_dialog,
							null, false);
					dialogView.setText(R.string.tipDialogTitle);
					Drawable[] compoundDrawables = dialogView.getCompoundDrawables();
					compoundDrawables[0].setColorFilter(new PorterDuffColorFilter(
							activity.getResources()
									.getColor(R.color.colorAccent),
							PorterDuff.Mode.SRC_IN));
					builder.setCustomTitle(dialogView);
					final Dialog dialog = builder.create();

					// The dialog is created in every case but is shown only while the activity is
					// neither finishing nor restricted.
					if (!activity.isFinishing() && !activity.isRestricted()) {
						dialog.show();
					}
					Utility.logVerbose("launchExitDialog:Shown", "ExitHelper");
				}
			});
		}catch(Exception e){
			Utility.logError("launchExitDialog", "ExitHelper", e);
		}
	}
}
