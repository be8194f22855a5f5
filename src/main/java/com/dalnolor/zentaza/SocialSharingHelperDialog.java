/*
 * Bottom-sheet prompt that asks the user to share the app, plus the static check that decides when
 * to show it. shouldShowDialog reads the default shared preferences and calls showDialog once
 * enough time has passed since install or since a "remind later" choice. showDialog creates the
 * fragment and shows it through the activity's fragment manager. onCreateView wires the four
 * option rows to onClick and stores a preferences editor in a static field. Each option handler
 * writes the user's choice back through that editor, so the next shouldShowDialog call sees it.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SocialSharingHelperDialog extends BottomSheetDialogFragment
		implements View.OnClickListener {
	LinearLayout layoutShareFb;
	LinearLayout layoutShareNoFb;
	LinearLayout layoutBugMeLater;
	LinearLayout layoutNever;
	/**
	 * Host activity, set by newInstance and set again from getActivity() in onCreateView; most
	 * choices finish it after dismissing.
	 */
	AppCompatActivity activity;
	/**
	 * Static, so every instance shares it and it holds the editor from the most recently created
	 * view; it stays null until onCreateView runs, which is why each handler checks it before
	 * writing.
	 */
	static SharedPreferences.Editor prefsEditor;

	public static SocialSharingHelperDialog newInstance(AppCompatActivity activity) {
		SocialSharingHelperDialog f = new SocialSharingHelperDialog();
		f.activity = activity;
		return f;
	}

	/**
	 * Once this is stored, shouldShowDialog returns false before any timing check; commit writes
	 * synchronously.
	 */
	private static void setDontShowAgain(SharedPreferences.Editor editor) {
		editor.putBoolean("share_dontshowagain", true);
		editor.commit();
	}

	/**
	 * Stamps the current time as the start of the wait that shouldShowDialog measures for a
	 * reminder.
	 */
	private static void setRemindLater(SharedPreferences.Editor editor) {
		editor.putBoolean("share_remindlater", true);
		editor.putLong("share_remind_start_date",
				System.currentTimeMillis());
		editor.commit();

	}

	/**
	 * Drops both reminder keys, so shouldShowDialog goes back to timing from the install date
	 * unless a new reminder is set afterwards.
	 */
	private static void clearRemindLater(SharedPreferences.Editor editor) {

		editor.remove("share_remindlater");
		editor.remove("share_remind_start_date");
		editor.commit();

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.social_share_bottom_sheet_dialog, container, false);
		layoutShareFb = v.findViewById(R.id.layout_share_fb);
		layoutShareNoFb = v.findViewById(R.id.layout_share_no_fb);
		layoutBugMeLater = v.findViewById(R.id.layout_bug_me_later);
		layoutNever = v.findViewById(R.id.layout_never);

		layoutShareFb.setOnClickListener(this);
		layoutShareNoFb.setOnClickListener(this);
		layoutBugMeLater.setOnClickListener(this);
		layoutNever.setOnClickListener(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The editor comes from the default preferences, the same store that shouldShowDialog
		// reads.
		prefsEditor = prefs.edit();
		// Takes the host from the fragment itself, so the field is set even when the fragment was
		// not built through newInstance.
		activity = (AppCompatActivity) getActivity();


		Utility.logVerbose("launchExitDialog:Shown", TAG);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_share_fb:
				try {
					Utility.logVerbose("launchShareDialog::remindMeLaterBtn", TAG);
					// openFacebookPage logs its own errors instead of throwing them, so the
					// preferences below are still written when the page fails to open.
					openFacebookPage(activity);
					if (prefsEditor != null) {
						clearRemindLater(prefsEditor);
						setDontShowAgain(prefsEditor);
					}
					Utility.trackPageView("/facebook_sceen", activity);
				} catch (Exception e) {
					// If anything above throws, the prompt is still suppressed for good.
					if (prefsEditor != null)
						setDontShowAgain(prefsEditor);
				} finally {
					// The sheet closes and the host activity finishes whether or not sharing
					// started.
					dismiss();
					activity.finish();
				}
				break;
			case R.id.layout_share_no_fb:
				try {
					Utility.logVerbose("launchShareDialog::shareBtn", TAG);
					// A null package leaves the chooser open to every app that accepts plain text.
					shareWithPackage(activity, null);
					if (prefsEditor != null) {
						clearRemindLater(prefsEditor);
						setDontShowAgain(prefsEditor);
					}
					Utility.trackPageView("/share_screen", activity);
				} catch (Exception e) {
					if (prefsEditor != null)
						setDontShowAgain(prefsEditor);
				} finally {
					dismiss();
					activity.finish();
				}
				break;
			case R.id.layout_bug_me_later:
				try {
					Utility.logVerbose("launchShareDialog::remindMeLaterBtn", TAG);
					if (prefsEditor != null) {
						// Clearing and then setting restarts the wait from now, even when a
						// reminder was already pending.
						clearRemindLater(prefsEditor);
						setRemindLater(prefsEditor);
					}
					Utility.trackPageView("/SocialShareRemindMeLater", activity);
				} catch (Exception e) {
					// An error while saving the reminder turns into a permanent opt-out.
					if (prefsEditor != null)
						setDontShowAgain(prefsEditor);
				} finally {
					dismiss();
					// Here an exception from finish is swallowed, so onClick returns normally.
					try {
						activity.finish();
					} catch (Exception ef) {
					}
				}
				break;
			case R.id.layout_never:
				try {
					Utility.logVerbose("launchShareDialog::neverBtn", TAG);
					if (prefsEditor != null) {
						clearRemindLater(prefsEditor);
						setDontShowAgain(prefsEditor);
					}
					Utility.trackPageView("/SocialShareRemindMeNever", activity);
				} catch (Exception e) {
				} finally {
					dismiss();
					try {
						activity.finish();
					} catch (Exception ef) {
					}
				}
				break;
			// Only dismisses; preferences and the activity are left untouched.
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}

	public static void showDialog(AppCompatActivity activity) {
		SocialSharingHelperDialog newFragment = SocialSharingHelperDialog.newInstance(activity);
		newFragment.show(activity.getSupportFragmentManager(), null);
	}

	/**
	 * Returns true when the prompt is due and shows it as a side effect. Small screens in
	 * landscape get false before any preference is read.
	 */
	public static boolean shouldShowDialog(AppCompatActivity a) {
		if (!Utility.isLargeScreen(a)&&a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			return false;

		boolean show = true;
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(a);
			boolean dontshowagain = prefs.getBoolean(
					"share_dontshowagain", false);
			// An earlier share or "never" choice overrides every timing rule.
			if (dontshowagain == true) {
				show = false;
				Utility.logVerbose("showExitDialog:dontShow", TAG);
				return show;
			}

			Utility.getInstance();
			long installTime = Utility.getInstalledDate(a);
			long remindTime = prefs.getLong(
					"share_remind_start_date", 0);
			boolean remindLater = prefs.getBoolean(
					"share_remindlater", false);
			// Wait in milliseconds, added either to the reminder start time or to the install
			// time.
			long reminderDue = 1209600000L;
			long nowTime = 0;
			if (remindLater == true) {
				Utility.logVerbose("showExitDialog:remindLater", TAG);
				// A reminder flag with no stored time starts counting from now, so the prompt is
				// not shown on this call.
				if (remindTime == 0)
					remindTime = System.currentTimeMillis();
				nowTime = System.currentTimeMillis();
				remindTime = remindTime + reminderDue;
				// Example: with a reminder saved at time T, the prompt appears once now >= T +
				// 1209600000; before that, false is returned.
				if (nowTime < remindTime) {
					show = false;
					return show;
				} else {
					// a failure while showing still counts as shown
					try {
						Utility.logVerbose("showShareDialog:RemindLaunchExitDialog", TAG);
						showDialog(a);
					} catch (Exception e) {
						Utility.logError("launchShareDialog", TAG, e);
					}
					return show;
				}
			} else {
				nowTime = System.currentTimeMillis();
				// Without a reminder, the same delay is counted from the install time that Utility
				// returns.
				reminderDue += installTime;
				if (nowTime < reminderDue) {
					show = false;
					return show;
				} else {
					try {
						Utility.logVerbose("showShareDialog:FirstTimeLaunchExitDialog", TAG);
						showDialog(a);
					} catch (Exception e) {
						Utility.logError("launchShareDialog", TAG, e);
					}
					return show;
				}
			}

		} catch (Exception e) {
			// Any error while reading preferences or the install date hides the prompt.
			show = false;
			Utility.logError("launchShareDialog", TAG, e);
		}
		return show;
	}

	/**
	 * Builds a plain-text send intent, with the store URL appended to the share message, and opens
	 * it in a chooser, limited to packageName when one is given. NEW_TASK allows a start from a
	 * non-activity context, and errors are only logged.
	 */
	private static void shareWithPackage(Context context, String packageName) {
		String bodytotShare = null;
		try {
			Resources res = context.getResources();
			bodytotShare = res.getString(R.string.app_share_message) + "\n"
					+ Utility.getStoreUrl(true);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT,
					res.getString(R.string.app_share_subject));
			share.putExtra(Intent.EXTRA_TEXT, bodytotShare);
			share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (packageName != null) {
				share.setPackage(packageName);
			}

			context.startActivity(Intent.createChooser(share, res
					.getString(R.string.app_share_title)));
		} catch (final Exception e) {
			Utility.logError("showShareOptions:", TAG, e);
		}
	}

	/**
	 * Shares through the app package when it is installed, and otherwise opens Utility.facebookUrl
	 * in a viewer. Errors are only logged, so callers cannot tell whether anything opened.
	 */
	private static void openFacebookPage(Context context) {
		try {
			if (Utility.isPackageInstalled("com.facebook.katana", context)) {
				shareWithPackage(context, "com.facebook.katana");
			} else {
				final Uri uri = Uri.parse(Utility.facebookUrl);
				final Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
				likeIng.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(likeIng);
			}
		} catch (final Exception e) {
			Utility.logError("showFacebookPage:", TAG, e);
		}
	}

	static final String TAG = "SocialSharingHelper";
}
