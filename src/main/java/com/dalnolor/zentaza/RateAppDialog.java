/*
 * A bottom-sheet rating prompt plus static checks that decide when to ask, all kept in the default
 * SharedPreferences under the keys below. createForActivity must run before the instance methods
 * and before shouldShowAfterLaunch: it stores the activity, fills the static prefs and editor they
 * read, and records the first-launch time. The checks use different rules: launch counts plus
 * elapsed time, or whole days since first launch. The sheet's three rows lead to the store page, a
 * restarted reminder window, or an opt-out. The Play in-app review flow is a separate path.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class RateAppDialog extends BottomSheetDialogFragment implements  View.OnClickListener {

    private static final String PREF_RATE_DONTSHOWAGAIN = "rate_dontshowagain";
    private static final String PREF_RATE_CLICKEDRATED = "rate_clickedrated";
    private static final String PREF_RATED_START_DATE = "rated_start_date";
    private static final String PREF_RATED_LAUNCH_COUNT = "rated_launch_count";
    private static final String PREF_RATE_REMIND = "rate_remindlater";
    private static final String PREF_REMIND_START_DATE = "remind_start_date";
    private static final String PREF_REMIND_LAUNCH_COUNT = "remind_launch_count";
    private static final String PREF_APP_LAUNCH_COUNT = "app_launch_count";
    private static final String PREF_APP_FIRST_LAUNCH = "app_first_launch";

    /**
     * Set by createForActivity; onClick falls back to getActivity when it is null.
     */
    private Activity activity;
    private LinearLayout ratingLayout, remindLayout, noThanksLayout;
    /**
     * Static and written by rateFromDashboard and rateWithUrl just before it is used to build the
     * view intent.
     */
    private static String ratingUrl;
    /**
     * Shared by all instances and replaced by each createForActivity call; null until the first
     * call.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;


    /**
     * Sets only the don't-show flag and leaves clicked-rated unset. shouldShowAfterLaunch
     * therefore keeps counting launches but never shows, and shouldShowOnDashboard, which ignores
     * this flag, can still show.
     */
    private static void saveNoThanks(SharedPreferences.Editor prefsEditor) {
        clearRemindState(prefsEditor);
        clearRatedState(prefsEditor);
        prefsEditor.putBoolean(PREF_RATE_DONTSHOWAGAIN,true);
        prefsEditor.commit();
    }


    /**
     * Setting both flags is what the early exits in shouldShowAfterLaunch and isRatingDue test
     * for.
     */
    public static void saveRated(SharedPreferences.Editor prefsEditor) {
        prefsEditor.putBoolean(PREF_RATE_CLICKEDRATED,true);
        prefsEditor.putLong(PREF_RATED_START_DATE, System.currentTimeMillis());
        prefsEditor.putBoolean(PREF_RATE_DONTSHOWAGAIN,true);
        prefsEditor.commit();
    }

    /**
     * Moves shouldShowAfterLaunch to its reminder branch with a fresh start time.
     */
    private static void saveRemindLater(SharedPreferences.Editor prefsEditor) {
        prefsEditor.putBoolean(PREF_RATE_REMIND,true);
        prefsEditor.putLong(PREF_REMIND_START_DATE, System.currentTimeMillis());
        prefsEditor.commit();
    }

    /**
     * Removing both keys restarts the launch-count and elapsed-time window.
     */
    private static void clearAppLaunchState(SharedPreferences.Editor prefsEditor) {
        prefsEditor.remove(PREF_APP_LAUNCH_COUNT);
        prefsEditor.remove(PREF_APP_FIRST_LAUNCH);
        prefsEditor.commit();
    }

    private static void clearRatedState(SharedPreferences.Editor prefsEditor) {
        prefsEditor.remove(PREF_RATED_LAUNCH_COUNT);
        prefsEditor.remove(PREF_RATED_START_DATE);
        prefsEditor.commit();
    }

    private static void clearRemindState(SharedPreferences.Editor prefsEditor) {
        prefsEditor.remove(PREF_RATE_REMIND);
        prefsEditor.remove(PREF_REMIND_LAUNCH_COUNT);
        prefsEditor.remove(PREF_REMIND_START_DATE);
        prefsEditor.commit();
    }

    /**
     * The first-launch time is written only when absent, with apply so the disk write does not
     * block.
     */
    public static RateAppDialog createForActivity(Activity context) {
        RateAppDialog r = new RateAppDialog();
        r.activity = context;
        prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        // Remember the first launch time
        long firstLaunch = prefs.getLong(PREF_APP_FIRST_LAUNCH, 0);
        if (firstLaunch == 0)
            prefsEditor.putLong(PREF_APP_FIRST_LAUNCH, System.currentTimeMillis()).apply();
        return r;
    }


    /**
     * The user is marked as rated with Google Play as soon as the flow is launched; the flow's own
     * result is not observed.
     */
    private void onReviewFlowComplete(ReviewManager manager,Task<ReviewInfo> request) {
        if (request.isSuccessful()) {
            // We got the ReviewInfo object
            ReviewInfo reviewInfo = request.getResult();
            manager.launchReviewFlow(activity, reviewInfo);
            Utility.setHasRatedWithGooglePlay(activity, true);
            Utility.logEvent("/RateWithGooglePlayRequestLaunched");
        } else {
            // There was some problem, log or handle the error code.
            Utility.logEvent("/RateWithGooglePlayRequestFailed");
        }
    }

    /**
     * Clears any pending reminder, then stores both rated flags.
     */
    public static void markRated(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = p.edit();
        clearRemindState(prefsEditor);
        saveRated(prefsEditor);
    }

    /**
     * Reads the static ratingUrl, so callers must set it first; failures are swallowed.
     */
    private static void openStorePage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingUrl));
            context.startActivity(intent);
            Utility.logEvent("/RatingRatedFromDashboardIntent");
        } catch (Exception ex) {
        }
    }

    /**
     * The rated state is stored before the store page opens, so it is recorded even if no activity
     * can handle the link.
     */
    public static void rateFromDashboard(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            ratingUrl = Utility.getStoreUrl(false);
            Utility.setHasRatedWithGooglePlay(context, true);
            clearRemindState(prefsEditor);
            saveRated(prefsEditor);
            openStorePage(context);
            Utility.logEvent("/RatingRatedFromDashboard");
        } catch (Exception ex) {
        }
    }

    /**
     * Only opens the built link and logs; no rating state is stored here.
     */
    public static void rateWithUrl(Context context, String url) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            ratingUrl = Utility.buildStoreUrl(false, url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingUrl));
            context.startActivity(intent);
            Utility.logEvent("/RatingRatedFromDashboard");
        } catch (Exception ex) {
        }
    }

    /**
     * Calls createForActivity for its side effects. The result is true only when isTimeToRate
     * passes and neither hasRatedWithGooglePlay nor hasRateEvent(activity, 2) is true.
     */
    public static boolean shouldShowRating(Activity activity) {
        RateAppDialog r = createForActivity(activity);
        boolean isTimeToRate = r.isTimeToRate();
        if (!isTimeToRate)
            return false;
        return Utility.hasRatedWithGooglePlay(activity) || Utility.hasRateEvent(activity, 2) ? false : true;
    }



    // Shows or not the dialog based on already rated
    public static boolean shouldShowAfterLaunch(AppCompatActivity activity) {
        boolean shown = false;
        try {
            // Uses the static prefs from createForActivity; if they are still null, the exception
            // is caught and false is returned.
            boolean dontshow = prefs.getBoolean(PREF_RATE_DONTSHOWAGAIN, false);
            boolean clickedrated = prefs.getBoolean(PREF_RATE_CLICKEDRATED, false);
            if (dontshow && clickedrated)
                return false;

            long launchCount = prefs.getLong(PREF_APP_LAUNCH_COUNT, 0);
            long launchRemindCount = prefs.getLong(PREF_REMIND_LAUNCH_COUNT, 0);
            long firstLaunch = prefs.getLong(PREF_APP_FIRST_LAUNCH, 0);
            long remindStartDate = prefs.getLong(PREF_REMIND_START_DATE, 0);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            boolean remindLater = prefs.getBoolean(PREF_RATE_REMIND, false);
            // Each call in reminder mode counts one launch. Example: ten calls within three days
            // still return false until 10 days (864,000,000 ms) have passed since the reminder
            // started.
            if (remindLater) {
                launchRemindCount++;
                prefsEditor.putLong(PREF_REMIND_LAUNCH_COUNT, launchRemindCount);
                if (remindStartDate == 0) {
                    remindStartDate = System.currentTimeMillis();
                    prefsEditor.putLong(PREF_REMIND_START_DATE, remindStartDate);
                }
                if (remindLater && launchRemindCount >= 10 && !dontshow) {
                    // 10 days
                    if (System.currentTimeMillis() >= (remindStartDate + 864000000L)) {
                        // Removing the reminder keys also commits the pending count, and later
                        // calls go to the launch-count branch.
                        clearRemindState(prefsEditor);
                        shown = true;
                    } else {
                        prefsEditor.commit();
                        shown = false;
                    }
                } else {
                    prefsEditor.commit();
                    shown = false;
                }
            } else {
                launchCount++;
                prefsEditor.putLong(PREF_APP_LAUNCH_COUNT, launchCount);
                if (firstLaunch == 0) {
                    firstLaunch = System.currentTimeMillis();
                    prefsEditor.putLong(PREF_APP_FIRST_LAUNCH, firstLaunch);
                }

                // Example: the 20th launch on day 16 shows the prompt and clears the count and
                // first-launch time, so the next prompt needs another 20 launches and 15 days.
                if (launchCount >= 20 && !dontshow) {
                    if (System.currentTimeMillis() >= (firstLaunch + 1296000000L))// 15 days
                    {
                        clearAppLaunchState(prefsEditor);
                        shown = true;
                    } else {
                        prefsEditor.commit();
                        shown = false;
                    }
                } else {
                    prefsEditor.commit();
                    shown = false;
                }
            }
        } catch (Exception ex) {

        }
        // Any exception above leaves this false.
        return shown;
    }

    /**
     * Skips only when clicked-rated is set. It shows after 15 launches once 3 days (259,200,000
     * ms) have passed, or with fewer launches when a reminder is pending. A missing first-launch
     * time counts as 0, so the time test passes. The shared launch counter is increased after the
     * decision, whether or not the prompt shows.
     */
    public static boolean shouldShowOnDashboard(FragmentActivity activity) {
        boolean shown=false;
        SharedPreferences prefs=null;
        long launchCount=0;
        try {
            prefs = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            boolean clickedrated = prefs.getBoolean(PREF_RATE_CLICKEDRATED, false);
            if(clickedrated)
            {
                return false;
            }
            launchCount = prefs.getLong(PREF_APP_LAUNCH_COUNT, 0);
            long firstLaunch = prefs.getLong(PREF_APP_FIRST_LAUNCH, 0);
            boolean remindLater = prefs.getBoolean(PREF_RATE_REMIND, false);
            if (launchCount >= 15)
            {
                if (System.currentTimeMillis() >= firstLaunch + 259200000L)// 3 days
                {
                    shown=true;
                    Utility.logEvent("/RatingDisplayedOnDashboard");
                }
            } else if(remindLater)
            {
                shown=true;
                Utility.logEvent("/RatingDisplayedOnDashboard");
            }
        } catch (Exception ex) {
            // A read failure returns before the launch is counted.
            return shown;
        }
        try {
            launchCount++;
            SharedPreferences.Editor prefsEditor=prefs.edit();
            prefsEditor.putLong(PREF_APP_LAUNCH_COUNT, launchCount);
            prefsEditor.commit();
        }
        catch(Exception ex)
        {

        }
        return shown;

    }

    /**
     * Read-only: the current launch is added to the stored count without saving it. Example: a
     * stored 9 becomes 10 and qualifies once 3 days have passed. A missing first-launch time is
     * taken as now, so the 3-day test fails.
     */
    public static boolean isRatingDue(Context context) {
        boolean shown = false;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            boolean dontshow = prefs.getBoolean(PREF_RATE_DONTSHOWAGAIN, false);
            boolean clickedrated = prefs.getBoolean(PREF_RATE_CLICKEDRATED, false);
            if (dontshow && clickedrated)
                return false;

            long launchCount = prefs.getLong(PREF_APP_LAUNCH_COUNT, 0);
            long firstLaunch = prefs.getLong(PREF_APP_FIRST_LAUNCH, 0);

            launchCount++;
            if (firstLaunch == 0) {
                firstLaunch = System.currentTimeMillis();
            }
            if (launchCount >= 10 && !dontshow) {
                if (System.currentTimeMillis() >= (firstLaunch + 259200000L))// 3 days
                {
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return shown;
    }

    /**
     * Days are whole days by integer division, so 3.9 days gives 3 and must be strictly greater
     * than the minimum; a minimum of 3 needs 4 full days. A missing date returns true.
     */
    public boolean isTimeToRate() {
        long currentTime = System.currentTimeMillis();
        long firstlaunchdate = prefs.getLong(PREF_APP_FIRST_LAUNCH, 0);
        if (firstlaunchdate == 0)
            return true;
        firstlaunchdate = currentTime - firstlaunchdate;
        firstlaunchdate = firstlaunchdate / (1000 * 60 * 60 * 24);
        if (firstlaunchdate > Utility.getMinimumRateDays(activity))
            return true;
        else
            return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.apprate_dialog, container, false);
            this.ratingLayout = v.findViewById(R.id.linearRating);
            this.remindLayout = v.findViewById(R.id.linearRemind);
            this.noThanksLayout = v.findViewById(R.id.linearNoThanks);

            ratingLayout.setOnClickListener(this);
            remindLayout.setOnClickListener(this);
            noThanksLayout.setOnClickListener(this);
        return v;
    }

    /**
     * Checks run in order and each skip is logged. True means only that the review request was
     * sent; its result arrives later in onReviewFlowComplete.
     */
    public boolean requestInAppReview() {
        if (!Utility.isRateWithGooglePlay(activity)) {
            return false;
        }
        if (Utility.hasRatedWithGooglePlay(activity)) {
            Utility.logEvent("RateWithGooglePlaySkippedRated" + Utility.getRateWithGooglePlayCampaign(activity));
            return false;
        }
        if(prefs.getBoolean(PREF_RATE_DONTSHOWAGAIN, false))
        {
            Utility.logEvent("RateWithGooglePlaySkippedDontShow");
            return false;
        }
        if (Utility.hasRateEvent(activity, 2)) {
            Utility.logEvent("RateWithGooglePlaySkippedThumbsDown");
            return false;
        }

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(t-> onReviewFlowComplete(manager,t));
        Utility.logEvent("RateWithGooglePlayRequest");
        return true;
    }

    @Override
    public void onClick(View v) {
       // dismiss() runs in finally in every branch. A failure records no-thanks as a fallback. Only the
       // rating branch leaves the activity running.
       if (activity == null)
           activity = getActivity();
       switch (v.getId()) {
            case R.id.linearRating:
                try {
                    // rateFromDashboard catches its own exceptions, so the catch here only sees a
                    // logging failure.
                    rateFromDashboard(activity);
                    Utility.logEvent("/RatingRated");
                }
                catch(Exception e)
                {
                    if(prefsEditor!=null)
                        saveNoThanks(prefsEditor);
                }
                finally {
                    dismiss();
                }
                break;

            case R.id.linearNoThanks:
                try {
                    // Opting out here leaves clicked-rated unset.
                    if (prefsEditor != null)
                        saveNoThanks(prefsEditor);
                    Utility.logEvent("/RatingNoThanks");
                }
                catch(Exception e)
                {
                    if(prefsEditor!=null)
                        saveNoThanks(prefsEditor);
                }
                finally {
                    dismiss();
                    activity.finish();
                }
                break;

            case R.id.linearRemind:
                try {
                    // Clearing the launch state and old reminder first means the reminder branch
                    // starts from a count of zero with a new start time.
                    if (prefsEditor != null) {
                        clearAppLaunchState(prefsEditor);
                        clearRemindState(prefsEditor);
                        saveRemindLater(prefsEditor);
                    }
                    Utility.logEvent("/RatingRemindMeLater");
                }
                catch(Exception e)
                {
                    if(prefsEditor!=null)
                        saveNoThanks(prefsEditor);
                }
                finally {
                    dismiss();
                    activity.finish();
                }
                break;
        }
    }

    }
