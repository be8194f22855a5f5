package com.dalnolor.zentaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Hands a screen's rating request to the app's rating flow (RatingDialog). */
public class RatingPrompter {

    /** Utility.logEventBundle reports each analytics event here; the rating flow keeps its own state in prefs. */
    public static void onAnalyticsEvent(String eventName, Bundle params) {
    }

    /**
     * Asks for a store review as a rating campaign named source, when the context is an activity
     * and RatingDialog's rules allow a rating now.
     */
    public static void showRatingPrompt(Context context, final String source) {
        if (context instanceof Activity && RatingDialog.shouldShowRating((Activity) context)) {
            RatingDialog.create((Activity) context).rateFromCampaign(source, () -> {});
        }
    }
}
