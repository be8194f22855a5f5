package com.dalnolor.zentaza;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Counts the analytics events of this run; the rating prompt looks at them. */
public class RatingPrompter {

    private static final Map<String, Integer> eventCounts = new HashMap<>();

    public static synchronized void onAnalyticsEvent(String eventName, Bundle params) {
        Integer count = eventCounts.get(eventName);
        eventCounts.put(eventName, count == null ? 1 : count + 1);
    }
}
