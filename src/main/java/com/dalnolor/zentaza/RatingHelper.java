/*
 * Bottom-sheet rating prompt plus static checks that decide when to show it, all driven by
 * counters and dates in the default SharedPreferences. shouldPromptOnLaunch and
 * shouldShowOnDashboard both update app_launch_count on each call, while shouldShowRating and
 * isRated only read. The three sheet rows feed back into that state. Rating sets rate_clickedrated
 * and rate_dontshowagain, remind-later restarts the counters under the remind keys, and no-thanks
 * sets only rate_dontshowagain. create must run before shouldPromptOnLaunch, which reads the
 * static prefs that create assigns.
 */
package com.dalnolor.zentaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet asking the user to rate the application, together with helpers that
 * count app launches and launch times (in ms) to decide when to ask.
 * 
 * <p>The user can prevent any future prompting by selecting the "No Thanks" option.
 */
public class RatingHelper extends BottomSheetDialogFragment implements View.OnClickListener{
	
	
	/**
	 * Static and shared by every instance; assigned in create, so each new create replaces them
	 * for all instances.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;

	/**
	 * Set by create and null after the system recreates the fragment; onClick handles that by
	 * falling back to getActivity.
	 */
	private Activity activity;
	
	private static String ratingUrl;
	private LinearLayout ratingLayout;
	private LinearLayout remindLayout;
	private LinearLayout noThanksLayout;
	
	/**
	 * Use instead of the constructor: sets the activity and the static prefs this class relies on.
	 */
	public static RatingHelper create(Activity _activity) {
		RatingHelper fragment = new RatingHelper();
		fragment.activity = _activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
		prefsEditor = prefs.edit();
		return fragment;
	}

	/**
	 * Setting both flags makes shouldShowRating and shouldPromptOnLaunch return false at their
	 * first check.
	 */
	private static void markRated(SharedPreferences.Editor editor)
	{
		editor.putBoolean("rate_clickedrated", true);
		editor.putLong("rated_start_date", System.currentTimeMillis());
		editor.putBoolean("rate_dontshowagain", true);
		editor.commit();
	}
	
	private static void markRemindLater(SharedPreferences.Editor editor)
	{
		editor.putBoolean("rate_remindlater", true);
		editor.putLong("remind_start_date", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Removing app_first_launch makes the next counted launch start a fresh 15-day window in
	 * shouldPromptOnLaunch.
	 */
	private static void clearLaunchState(SharedPreferences.Editor editor) {
		editor.remove("app_launch_count");
		editor.remove("app_first_launch");
		editor.commit();
	}

	/**
	 * Leaves rate_clickedrated in place; only the count and date keys are removed.
	 */
	private static void clearRatedState(SharedPreferences.Editor editor) {
		editor.remove("rated_launch_count");
		editor.remove("rated_start_date");
		editor.commit();
	}
	
	private static void clearRemindState(SharedPreferences.Editor editor) {
		editor.remove("rate_remindlater");
		editor.remove("remind_launch_count");
		editor.remove("remind_start_date");
		editor.commit();
	}

	@Override
	public void onClick(View view) {
		// Restores the activity and editor when the fragment was recreated and the assignments
		// made by create are gone.
		if (activity == null)
			activity = getActivity();
		if (prefsEditor == null && activity != null)
			prefsEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		switch (view.getId()) {
			// rateFromDashboard catches its own errors, so this catch only sees failures from
			// trackPageView; the sheet is dismissed either way.
			case R.id.linearRating:
				try {
					rateFromDashboard(activity);
					Utility.trackPageView("/RatingRated",activity);
				} catch (Exception e)
				{
					if (prefsEditor != null)
						markNoThanks(prefsEditor);
				} finally {
					dismiss();
				}
				break;
			case R.id.linearRemind:
				try {
					if (prefsEditor != null) {
						// Launch counters and remind keys are wiped first, then markRemindLater
						// writes a fresh flag and start date, so shouldPromptOnLaunch counts 10
						// reminded launches from zero.
						clearLaunchState(prefsEditor);
						clearRemindState(prefsEditor);
						markRemindLater(prefsEditor);
					}
					Utility.trackPageView("/RatingRemindMeLater",activity);
				} catch (Exception e) {
					if (prefsEditor != null)
						markNoThanks(prefsEditor);
				} finally {
					dismiss();
					// Runs after dismiss in both outcomes, closing the host activity.
					activity.finish();
				}
				

				break;
			case R.id.linearNoThanks:
				try {

					if (prefsEditor != null) {
						markNoThanks(prefsEditor);
					}
					Utility.trackPageView("/RatingNoThanks",activity);
				} catch (Exception e) {
					if (prefsEditor != null)
					{
						markNoThanks(prefsEditor);
					}
				} finally {
					dismiss();
					activity.finish();

				}

				break;
			default:
				break;
		}

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apprate_dialog, container, false);

		ratingLayout = view.findViewById(R.id.linearRating);
		remindLayout = view.findViewById(R.id.linearRemind);
		noThanksLayout = view.findViewById(R.id.linearNoThanks);
		// All three rows route to onClick, which switches on the view id.
		ratingLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		noThanksLayout.setOnClickListener(this);
		return view;
	}

	public static void rateFromDashboard(Context context) {
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEditor=preferences.edit();
			// Remind keys are cleared before marking rated so the remind branch of
			// shouldPromptOnLaunch is not taken again.
			ratingUrl =Utility.getStoreUrl(false);
			clearRemindState(prefsEditor);
			RatingHelper.markRated(prefsEditor);
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingUrl));
			context.startActivity(rateIntent);
			Utility.trackPageView("/RatingRatedFromDashboard",context);
			
		}catch (Exception e){}
	}


    /**
     * Read-only check: the incremented launch_count and the defaulted first-launch date are never
     * written. Example: a stored count of 9 becomes 10, which passes if three days (259,200,000
     * ms) have passed since app_first_launch. With no stored date, the date becomes now and the
     * check fails.
     */
    public static boolean shouldShowRating(Context context) {
	try {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    boolean dontshowagain = prefs.getBoolean("rate_dontshowagain", false);
	    boolean rated = prefs.getBoolean("rate_clickedrated", false);
	    if (dontshowagain && rated) {
		return false;
	    }

	    long launch_count = prefs.getLong("app_launch_count", 0);
	    long date_firstLaunch = prefs.getLong("app_first_launch", 0);

	    launch_count++;
	    if (date_firstLaunch == 0) {
		date_firstLaunch = System.currentTimeMillis();
	    }

	    if (!dontshowagain && launch_count >= 10) {

		if (System.currentTimeMillis() >= (date_firstLaunch + (1000 * 60 * 60 * 24 * 3))) {
		    return true;
		}

	    }

	} catch (Exception e) {
	}
	return false;

    }

	/**
	 * Sets rate_dontshowagain without rate_clickedrated, so shouldPromptOnLaunch gets past its
	 * early return, keeps counting and is then blocked by its dontshowagain tests.
	 * shouldShowOnDashboard reads only rate_clickedrated.
	 */
	private static void markNoThanks(SharedPreferences.Editor editor)
	{
		clearRemindState(editor);
		clearRatedState(editor);
		editor.putBoolean("rate_dontshowagain", true);
		editor.commit();
	}
	/**
     * Clears the remind-later state and marks the app as rated.
     */
    public static void resetRatingPrompt(Context context) {
        SharedPreferences.Editor prefsEditor=PreferenceManager.getDefaultSharedPreferences(context).edit();
        clearRemindState(prefsEditor);
        markRated(prefsEditor);
    }

	/**
	 * Counts one launch per call and returns true once per cycle. In remind mode it needs 10
	 * reminded launches and 10 days (864,000,000 ms) since remind_start_date; otherwise it needs
	 * 20 launches and 15 days since app_first_launch. Example: a stored count of 19 becomes 20
	 * and, if 15 days have passed, the launch keys are removed and the next call starts again from
	 * 1.
	 */
	public static boolean shouldPromptOnLaunch(AppCompatActivity activity) {
		try {

			// Reads the static prefs; if create was never called this throws and the catch returns
			// false.
			boolean dontshowagain = prefs.getBoolean("rate_dontshowagain", false);
			boolean rated = prefs.getBoolean("rate_clickedrated", false);
			if(dontshowagain && rated)
			{
				return false;
			}
			long launch_count = prefs.getLong("app_launch_count", 0);
			long remind_count = prefs.getLong("remind_launch_count", 0);
			long date_firstLaunch = prefs.getLong("app_first_launch", 0);
			long date_start_remind_interval = prefs.getLong("remind_start_date", 0);
			boolean remindLater = prefs.getBoolean("rate_remindlater", false);
			SharedPreferences.Editor editor = prefs.edit();
			boolean shouldPromptOnDashboard = false;
			if (remindLater) 
			{
				remind_count++;
				editor.putLong("remind_launch_count", remind_count);
				
				if (date_start_remind_interval == 0)
				{
					date_start_remind_interval = System.currentTimeMillis();
					editor.putLong("remind_start_date", date_start_remind_interval);
				}
				if(remind_count>=10 && !dontshowagain)
				{
				
					if (System.currentTimeMillis() >= (date_start_remind_interval+(1000 * 60 * 60 * 24 * 10)))
					{
						// Removing the remind keys in the same editor overrides the count just
						// put, and clearRemindState commits. With rate_remindlater gone, later
						// calls take the launch branch.
						clearRemindState(editor);
						shouldPromptOnDashboard=true;
					}
					else
					{
						editor.commit();
					}
				}
				else
				{
					editor.commit();
				}
			}
			else
			{
				launch_count++;
				editor.putLong("app_launch_count", launch_count);
				
				if(date_firstLaunch==0)
				{
					date_firstLaunch=System.currentTimeMillis();
					editor.putLong("app_first_launch", date_firstLaunch);
				}
				
				if(launch_count>=(20) && !dontshowagain)
				{
					if(System.currentTimeMillis()>=(date_firstLaunch+(1000 * 60 * 60 * 24 *15)))
					{
						// As in the remind branch, the removals override the put and
						// clearLaunchState commits.
						clearLaunchState(editor);
						shouldPromptOnDashboard=true;
					}
					else
					{
						editor.commit();	
					}
				}
				else
				{
					editor.commit();
				}
			}
			
			return shouldPromptOnDashboard;
			
		} catch (Exception ex) {
		}
		return false;
	}
	
	
	/**
	 * Shares app_launch_count with shouldPromptOnLaunch, so calling both on one launch advances
	 * the count twice. Returns true after 15 counted launches once three days have passed since
	 * app_first_launch; a missing date counts as 0 and passes. Below 15 launches it returns true
	 * whenever remind-later is set.
	 */
	public static boolean shouldShowOnDashboard(FragmentActivity activity) {
		boolean shouldPromptOnDashboard = false;
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);

			boolean rated = prefs.getBoolean("rate_clickedrated", false);
			if (rated) {
				return false;
			}
			long launch_count = prefs
					.getLong("app_launch_count", 0);
			long date_firstLaunch = prefs.getLong("app_first_launch", 0);

			boolean remindLater = prefs.getBoolean("rate_remindlater", false);

			if (launch_count >= 15) {
				if (System.currentTimeMillis() >= (date_firstLaunch
						+ (1000 * 60 * 60 * 24 * 3)))
				{
					shouldPromptOnDashboard = true;
					Utility.trackPageView("/RatingDisplayedOnDashboard",activity);
				}
			} else if (remindLater) {
				shouldPromptOnDashboard = true;
				Utility.trackPageView("/RatingDisplayedOnDashboard",activity);
			}
			
			// The count is incremented and saved whether or not the prompt is shown.
			launch_count++;
			SharedPreferences.Editor ed = prefs.edit();
			ed.putLong("app_launch_count", launch_count);
			ed.commit();
			
		} catch (Exception ex) {
		}
		return shouldPromptOnDashboard;
	}
	
	
	/**
	 * Opens the store listing with the given referrer source but writes no rating state, unlike
	 * rateFromDashboard; failures are swallowed.
	 */
	public static void rateFromSource(Context context,String source) {
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEditor=preferences.edit();
			ratingUrl =Utility.getMarketLinkWithReferrer("com.dalnolor.zentaza", source);
			

			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingUrl));
			context.startActivity(rateIntent);
			Utility.trackPageView("/RatingRatedFromDashboard",context);
			
		}catch (Exception e){}
	}
	
	/**
	 * Returns false when the read fails.
	 */
	public static boolean isRated(Context context) {
		boolean rated = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			rated = prefs.getBoolean("rate_clickedrated", false);
		} catch (Exception ex) {
		}
		return rated;
	}
}
