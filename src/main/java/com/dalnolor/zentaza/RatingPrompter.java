package com.dalnolor.zentaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.Map;

/** Counts the analytics events of this run; the rating prompt looks at them. */
public class RatingPrompter {

    private static final Map<String, Integer> eventCounts = new HashMap<>();
    private static boolean prompted;

    public static synchronized void onAnalyticsEvent(String eventName, Bundle params) {
        Integer count = eventCounts.get(eventName);
        eventCounts.put(eventName, count == null ? 1 : count + 1);
    }

    /**
     * Asks for a store review through the in-app review flow, once a run: only on an activity,
     * after this run has counted events, and while the remote flag kp_enable_rating_prompt
     * (Utility.setRatingPromptEnabled) allows it. source names the screen that asks.
     */
    public static void showRatingPrompt(Context context, final String source) {
        synchronized (RatingPrompter.class) {
            if (prompted || eventCounts.isEmpty() || !(context instanceof Activity)
                    || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kp_enable_rating_prompt", true)) {
                return;
            }
            prompted = true;
        }
        final Activity activity = (Activity) context;
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            } else {
                Log.w("RatingPrompter", source + ": no review flow", task.getException());
            }
        });
    }
}
