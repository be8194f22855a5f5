/*
 * Shows a bottom-sheet rating prompt and keeps its state in the default SharedPreferences: launch
 * counts, first-launch and reminder timestamps, and rated, remind-later and don't-show-again
 * flags. create builds the dialog and stores prefs and prefsEditor in static fields, which
 * checkLaunchPrompt, hasBeenInstalledLongEnough, rateFromCampaign, requestGooglePlayReview and
 * onClick then read, so create must run first and each call replaces what every instance shares.
 * Static checks such as checkLaunchPrompt, shouldShowRatingDashboard and shouldPromptRating decide
 * when to show it by comparing counts and elapsed milliseconds. The three buttons and the Play
 * in-app review paths write the outcome back through small helpers that each commit at once.
 */
package com.dalnolor.zentaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class RatingDialog extends BottomSheetDialogFragment implements OnClickListener {
    /**
     * Set by create or, after the fragment is re-created, by onAttach; used for logging, review
     * flows and finishing the host.
     */
    private Activity activity;
    private LinearLayout noThanksLayout;
    private LinearLayout ratingLayout;
    /**
     * Shared across calls; set by rateFromDashboard and openRatingUrl and read by
     * openStoreListing.
     */
    private static String rateUrl;
    private LinearLayout remindLayout;
    /**
     * Shared by all instances and overwritten by each create; null until create has run in this
     * process, which onClick checks before writing.
     */
    private static Editor prefsEditor;
    private static SharedPreferences prefs;

    /**
     * Clears reminder and rated bookkeeping before setting the flag; rate_clickedrated is left as
     * it was, so checkLaunchPrompt's early exit needs it set elsewhere.
     */
    private static void markDontShowAgain(Editor editor) {
        clearRemindLater(editor);
        clearRatedState(editor);
        editor.putBoolean("rate_dontshowagain", true);
        editor.commit();
    }

    /**
     * Sets both flags that together make checkLaunchPrompt and shouldPromptRating return false at
     * once, and stamps the current time.
     */
    public static void markRated(Editor editor) {
        editor.putBoolean("rate_clickedrated", true);
        editor.putLong("rated_start_date", System.currentTimeMillis());
        editor.putBoolean("rate_dontshowagain", true);
        editor.commit();

    }

    private static void setRemindLater(Editor editor) {
        editor.putBoolean("rate_remindlater", true);
        editor.putLong("remind_start_date", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Removing app_first_launch as well restarts both the launch count and the elapsed-time window
     * in checkLaunchPrompt.
     */
    private static void resetLaunchCount(Editor editor) {
        editor.remove("app_launch_count");
        editor.remove("app_first_launch");
        editor.commit();
    }

    private static void clearRatedState(Editor editor) {
        editor.remove("rated_launch_count");
        editor.remove("rated_start_date");
        editor.commit();
    }


    public static void markRatedSilently(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor ed4 = preferences.edit();
        clearRemindLater(ed4);
        markRated(ed4);
    }

    private static void clearRemindLater(Editor editor) {
        editor.remove("rate_remindlater");
        editor.remove("remind_launch_count");
        editor.remove("remind_start_date");
        editor.commit();
    }

    /**
     * Also refreshes the static prefs and prefsEditor and stamps app_first_launch only while it is
     * still 0, so later calls keep the first timestamp.
     */
    public static RatingDialog create(Activity context) {
        RatingDialog rateMyApp = new RatingDialog();
        rateMyApp.activity = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        if (prefs.getLong("app_first_launch", 0L) == 0L) {
            prefsEditor.putLong("app_first_launch",
                    System.currentTimeMillis()).apply();
        }
        return rateMyApp;
    }

    private void launchReviewFlow(final String prefKey, final String eventPrefix, final ReviewManager manager, final Runnable runnable, final Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            prefs.edit().putBoolean(prefKey, true).apply();
            Utility.logMessageWithContext(eventPrefix + "_ReviewLaunched", activity);
            manager.launchReviewFlow(activity,task.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    runnable.run();
                }
            });
            return;
        }
        Utility.logMessageWithContext(eventPrefix + "_ReviewFailed", activity);
        try {
            // A failed store launch is ignored so runnable still runs.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception unused) {
        }
        runnable.run();
    }

    private void onGooglePlayReviewComplete(ReviewManager manager,
                                            Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // The rated-with-Google-Play flag is set as soon as the flow is launched, without
            // waiting for its outcome; on failure nothing is stored, so a later request can try
            // again.
            manager.launchReviewFlow(activity, task.getResult());
            Utility.setHasRatedWithGooglePlay(activity,true);
            Utility.logMessageWithContext("/RateWithGooglePlayRequestLaunched",activity);
        } else {
            Utility.logMessageWithContext("/RateWithGooglePlayRequestFailed",activity);
        }
    }

    /**
     * Reads the static rateUrl, so a caller must set it first; a null or unusable URL ends in the
     * catch with nothing opened or logged.
     */
    private static void openStoreListing(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(rateUrl));
            context.startActivity(intent);
            Utility.logMessageWithContext("/RatingRatedFromDashboardIntent", context);
        } catch (Exception exc) {
        }
    }

    public static void rateFromDashboard(Context context) {
        try {
            Editor ed4 = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Preferences are written before the store is opened, so the app counts as rated even
            // if no app handles the intent.
            rateUrl = Utility.getStoreUrl(false);
            Utility.setHasRatedWithGooglePlay(context,true);
            clearRemindLater(ed4);
            markRated(ed4);
            openStoreListing(context);
            Utility.logMessageWithContext("/RatingRatedFromDashboard",context);
        } catch (Exception exception) {
        }
    }

    /**
     * Opens a store URL built with the given rate event; unlike rateFromDashboard it changes no
     * rating preferences.
     */
    public static void openRatingUrl(Context context, String rateEvent) {
        try {
            Editor ed4 = PreferenceManager.getDefaultSharedPreferences(context).edit();
            rateUrl = Utility.buildStoreUrl(false,rateEvent);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(rateUrl));
            context.startActivity(intent);
            Utility.logMessageWithContext("/RatingRatedFromDashboard",context);
        } catch (Exception e) {
        }
    }

    public static boolean shouldShowRating(Activity context) {
        // create runs here for its side effects: it resets the static preferences and stamps a
        // missing first launch before the age check reads it, so a first-ever call sees about zero
        // days elapsed.
        if (!create(context).hasBeenInstalledLongEnough()) {
            return false;
        } else if (Utility.hasRatedWithGooglePlay(context)) {
            return false;
        } else if (Utility.hasRateEvent(context, 2)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the static prefs, so create must have run; if it has not, the resulting exception is
     * caught and false is returned.
     */
    public static boolean checkLaunchPrompt(androidx.appcompat.app.AppCompatActivity context) {
        try {
            boolean dontShcl = prefs.getBoolean("rate_dontshowagain", false);
            boolean rtclc = prefs.getBoolean("rate_clickedrated", false);
            // Both flags are needed for this exit; don't-show-again alone still lets the counters
            // below update, but never lets this method return true.
            if (dontShcl && rtclc) {
                return false;
            }
            long rctl = prefs.getLong("app_launch_count", 0L);
            long rmLc = prefs.getLong("remind_launch_count", 0L);
            long frstl = prefs.getLong("app_first_launch", 0L);
            long rndsd = prefs.getLong("remind_start_date", 0L);
            Editor ed4 = prefs.edit();
            // Reminder mode needs at least 10 launches since the reminder and 864000000 ms, that
            // is 10 days, from remind_start_date: the 10th launch on day 11 clears the reminder
            // and returns true, while the 10th on day 4 only saves the count.
            if (prefs.getBoolean("rate_remindlater", false)) {
                rctl = rmLc + 1;
                ed4.putLong("remind_launch_count", rctl);
                if (rndsd == 0) {
                    rndsd = System.currentTimeMillis();
                    ed4.putLong("remind_start_date", rndsd);
                }
                if (rctl < 10 || dontShcl) {
                    ed4.commit();
                    return false;
                } else if (System.currentTimeMillis() >= rndsd + 864000000) {
                    // clearRemindLater removes the keys just put on this editor and commits, so
                    // the reminder count and date restart.
                    clearRemindLater(ed4);
                    return true;
                } else {
                    ed4.commit();
                    return false;
                }
            }
            // Normal mode needs at least 20 launches and 1296000000 ms, that is 15 days, since the
            // first launch: the 20th launch on day 16 resets both counters and returns true, while
            // the 20th on day 10 keeps counting.
            rctl++;
            ed4.putLong("app_launch_count", rctl);
            if (frstl == 0) {
                frstl = System.currentTimeMillis();
                ed4.putLong("app_first_launch", frstl);
            }
            if (rctl >= 20 && !dontShcl) {
                if (System.currentTimeMillis() >= frstl + 1296000000) {
                    resetLaunchCount(ed4);
                    return true;
                }
                ed4.commit();
                return false;
            } else {
                ed4.commit();
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads its own local preferences rather than the static ones, so it works before create has
     * run.
     */
    public static boolean shouldShowRatingDashboard(FragmentActivity context) {
        boolean shtr = false;
        long rctl;
        long frstl;
        boolean rmlaler;
        Editor ed4;
        SharedPreferences prefs;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("rate_clickedrated", false)) {
                return false;
            }
            rctl = prefs.getLong("app_launch_count", 0L);
            frstl = prefs.getLong("app_first_launch", 0L);
            rmlaler = prefs.getBoolean("rate_remindlater", false);
        } catch (Exception e) {
            return false;
        }
        try {
            // After enough launches only the elapsed time counts; before that only a pending reminder does
            if (rctl >= 15) {
                // 259200000 ms is 3 days; with app_first_launch still 0 this test passes, so 15
                // launches alone are enough.
                if (System.currentTimeMillis() >= frstl + 259200000) {
                    Utility.logMessageWithContext("/RatingDisplayedOnDashboard", context);
                    shtr = true;
                }
            } else if (rmlaler) {
                Utility.logMessageWithContext("/RatingDisplayedOnDashboard", context);
                shtr = true;
            }
        } catch (Exception e) {
            // An exception while deciding returns true and skips the count update below.
            return true;
        }
        // The launch count is bumped on every call that gets this far, whether or not the card is
        // shown.
        long rctl1 = rctl + 1;
        try {
            ed4 = prefs.edit();
            ed4.putLong("app_launch_count", rctl1);
            ed4.commit();
        } catch (Exception e) {
        }
        return shtr;
    }

    /**
     * Writes nothing, and judges the count as if this launch were already added.
     */
    public static boolean shouldPromptRating(Context context) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean dontShcl = pref.getBoolean("rate_dontshowagain", false);
            boolean rtclc = pref.getBoolean("rate_clickedrated", false);
            if (dontShcl && rtclc) {
                return false;
            }
            long rctl = pref.getLong("app_launch_count", 0L);
            long frstl = pref.getLong("app_first_launch", 0L);
            rctl += 1;
            // A missing first launch is treated as now, so the 3-day check below fails and false
            // is returned.
            if (frstl == 0) {
                frstl = System.currentTimeMillis();
            }
            // Needs a stored count of at least 9, since 9 + 1 reaches 10, and 3 days since the
            // first launch.
            if (rctl < 10 || dontShcl) {
                return false;
            } else {
                return System.currentTimeMillis() >= frstl + 259200000;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is set only by create, so a fragment the system re-creates takes its activity
        // from here.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three rows use this fragment as their click listener; onClick tells them apart by
        // view id.
        View view = inflater.inflate(R.layout.apprate_dialog, container,
                false);
        ratingLayout = view
                .findViewById(R.id.linearRating);
        remindLayout = view
                .findViewById(R.id.linearRemind);
        noThanksLayout = view
                .findViewById(R.id.linearNoThanks);
        ratingLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        noThanksLayout.setOnClickListener(this);
        return view;

    }


    public boolean hasBeenInstalledLongEnough() {
        long frstl = prefs.getLong("app_first_launch", 0L);
        if (frstl == 0) {
            return true;
        }
        long diffmls = System.currentTimeMillis() - frstl;
        // Whole days elapsed, truncated, must exceed the minimum: with a minimum of 3, 3.9 days
        // gives 3 and fails, while 4 days passes.
        return (diffmls / 86400000L) > Utility.getMinimumRateDays(activity);

    }

    public void rateFromCampaign(String campaignId, final Runnable onComplete) {
        // null becomes default and every character outside letters, digits and underscore becomes
        // an underscore, so spring-sale gives the key rate_campaign_launched_spring_sale.
        final String sanitizedId = campaignId == null ? "default" : campaignId.replaceAll("[^A-Za-z0-9_]", "_");
        final String prefKey = "rate_campaign_launched_" + sanitizedId;
        final String eventPrefix = "RatingCampaign_" + sanitizedId;
        try {
            // Skips when Play rating is off, the user chose don't-show-again, this campaign
            // already launched, or rate event 2 is recorded; onComplete still runs so the caller
            // can continue.
            if (!Utility.isRateWithGooglePlay(activity) ||
                    prefs.getBoolean("rate_dontshowagain", false) ||
                    prefs.getBoolean(prefKey, false) ||
                    Utility.hasRateEvent(activity, 2)) {
                Utility.logMessageWithContext(eventPrefix + "_Skipped", activity);
                onComplete.run();
                return;
            }
            Utility.logMessageWithContext(eventPrefix + "_Clicked", activity);
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            final Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<ReviewInfo> task) {
                    launchReviewFlow(prefKey, eventPrefix, manager, onComplete, task);
                }
            });
        } catch (Exception ex) {
            Utility.logError("rateFromCampaign", "RatingHelper", ex);
            onComplete.run();
        }
    }

    /**
     * Returns true once the request is issued, not once a review is shown; the outcome is handled
     * later in onGooglePlayReviewComplete.
     */
    public boolean requestGooglePlayReview() {
        if (!Utility.isRateWithGooglePlay(activity)) {
            return false;
        }
        // The skip checks run in this order and each logs its own reason, so the first one that
        // matches sets the event name.
        if (Utility.hasRatedWithGooglePlay(activity)) {
            Utility.logMessageWithContext("RateWithGooglePlaySkippedRated"
                    + Utility.getRateWithGooglePlayCampaign(activity), activity);
            return false;
        }
        if (prefs.getBoolean("rate_dontshowagain", false)) {
            Utility.logMessageWithContext("RateWithGooglePlaySkippedDontShow", activity);
            return false;
        }
        if (Utility.hasRateEvent(activity, 2)) {
            Utility.logMessageWithContext("RateWithGooglePlaySkippedThumbsDown", activity);
            return false;
        }
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        final Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<ReviewInfo> task) {
                onGooglePlayReviewComplete(manager, task);
            }
        });
        Utility.logMessageWithContext("RateWithGooglePlayRequest", activity);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every branch calls dismiss() in finally, whether its preference writes succeed or not.
        switch (v.getId()) {
            case R.id.linearRating:
                try {
                    // rateFromDashboard catches its own errors, so the fallback below is reached
                    // only if the logging call throws.
                    rateFromDashboard(activity);
                    Utility.logMessageWithContext("/RatingRated", activity);
                } catch (Exception e) {
                    if (prefsEditor != null) {
                        markDontShowAgain(prefsEditor);
                    }
                } finally {
                    // This branch dismisses without finishing the host activity, unlike the other
                    // two.
                    dismiss();
                }
                break;
            case R.id.linearRemind:
                try {
                    if (prefsEditor != null) {
                        // Counters and any old reminder are cleared before setRemindLater stamps a
                        // fresh start date, so checkLaunchPrompt counts reminder launches from
                        // zero.
                        resetLaunchCount(prefsEditor);
                        clearRemindLater(prefsEditor);
                        setRemindLater(prefsEditor);
                    }
                    Utility.logMessageWithContext("/RatingRemindMeLater", activity);
                } catch (Exception e) {
                    if (prefsEditor != null) {
                        markDontShowAgain(prefsEditor);
                    }
                } finally {
                    dismiss();
                    activity.finish();
                }
                break;
            case R.id.linearNoThanks:
                try {
                    if (prefsEditor != null) {
                        // Sets only don't-show-again, not clicked-rated, so checkLaunchPrompt
                        // keeps counting but never returns true, while shouldShowRatingDashboard,
                        // which does not read that flag, can still return true.
                        markDontShowAgain(prefsEditor);
                    }
                    Utility.logMessageWithContext("/RatingNoThanks", activity);
                } catch (Exception e) {
                    if (prefsEditor != null) {
                        markDontShowAgain(prefsEditor);
                    }
                } finally {
                    dismiss();
                    activity.finish();
                }
                break;
        }
    }
}
