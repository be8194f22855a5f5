/*
 * Reads app usage from UsageStatsManager. getUsageEvents returns activities that have moved to the
 * foreground and not yet to the background, and queryUsageStats returns per-app usage totals. When
 * the one-minute event window is empty, a shared lookback counter widens a second query by five
 * minutes per empty call. The counter resets when the short window finds events.
 */
package app.insets;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.dalnolor.zentaza.Utility;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class UsageStatsHelper {

    public static final String TAG = UsageStatsHelper.class.getSimpleName();

    /**
     * Minutes used by the fallback query. It starts at 0 and is shared by all callers.
     */
    private static final AtomicInteger lookbackMinutes = new AtomicInteger(0);

    /**
     * Replaced by each event query that reads at least one event. A query that reads no events
     * keeps the previous list.
     */
    public static List<EventLogEntry> recentEvents = null;

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy HH:mm:ss");

    public static List<UsageEvents.Event> getUsageEvents(Context context) {
        ArrayList<UsageEvents.Event> resultEvents = new ArrayList<>();

        List<UsageEvents.Event> events = UsageStatsHelper.queryUsageEvents(context, 1);
        if (events.isEmpty()) {
            // Example: with no events at all, the first call checks 1 minute, then 0 minutes, sets
            // the counter to 5 and returns empty. The next call checks 1 minute, then 5.
            int minsToLookup = lookbackMinutes.get();
            events = UsageStatsHelper.queryUsageEvents(context, minsToLookup);

            if (events.isEmpty()) {
                minsToLookup = minsToLookup + 5;
                lookbackMinutes.set(minsToLookup);
                Utility.logVerbose("Usage stats in last minute returned empty, will try again with " + lookbackMinutes.get() + " minutes", TAG);
                return resultEvents;
            }
        } else {
            // The counter is reset only here, when the one-minute window has events. A result from
            // the wider window keeps the counter as it is.
            lookbackMinutes.getAndSet(0);
        }

        resultEvents.addAll(events);
        return resultEvents;
    }

    private static List<UsageEvents.Event> queryUsageEvents(Context context, int minutes) {
        UsageStatsManager usageStatsManager = getUsageStatsManager(context);
        Calendar cal = Calendar.getInstance();
        long endTime = cal.getTimeInMillis();
        // The window ends now and starts the given number of minutes earlier, so 0 gives a window
        // of zero length.
        cal.add(Calendar.MINUTE, -minutes);
        long startTime = cal.getTimeInMillis();
        UsageEvents events = usageStatsManager.queryEvents(startTime, endTime);

        // An insertion-ordered set of foreground events. A background event removes the entries
        // with the same package and class name.
        Set<UsageEvents.Event> resultEvents = new LinkedHashSet<UsageEvents.Event>();
        List<EventLogEntry> receivedEvents = new ArrayList<>();
        while (events.hasNextEvent()) {
            // A fresh Event is made on each step, because getNextEvent fills the object passed to
            // it and the set keeps references to those objects.
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);

            if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                // Removes every stored entry with the same package and class, so an activity
                // brought forward twice and sent back once leaves no entry.
                removeMatching(resultEvents, event);
                receivedEvents.add(new EventLogEntry("removed", event));
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                resultEvents.add(event);
                receivedEvents.add(new EventLogEntry("added", event));
            } else {
                // Event types other than these two are only logged.
                receivedEvents.add(new EventLogEntry("skipped", event));
            }
            UsageStatsHelper.recentEvents = receivedEvents;
        }
        // Copied into a list in the order the foreground events arrived.
        return new ArrayList<>(resultEvents);
    }

    public static List<UsageStats> queryUsageStats(Context context) {
        List<UsageStats> usageStatsList = null;

        try {
            UsageStatsManager usageStatsManager = getUsageStatsManager(context);

            Calendar cal = Calendar.getInstance();
            long endTime = cal.getTimeInMillis();
            cal.add(Calendar.SECOND, -60);
            long startTime = cal.getTimeInMillis();
            Format formatter = dateFormat;
            Utility.logVerbose("start time:" + formatter.format(startTime), TAG);
            Utility.logVerbose("end time:" + formatter.format(endTime), TAG);

            usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);

            // A null list skips the retry and is returned as it is. An empty one is retried over
            // the last 24 hours, which is 86,400,000 ms.
            if (usageStatsList != null && usageStatsList.isEmpty()) {
                long interval = (long) 24 * 60 * 60 * 1000;
                startTime = endTime - interval;
                usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
                Utility.logVerbose("reseting start time 24 hours back:" + formatter.format(startTime), TAG);
            }

        } catch (Exception e) {
            // On failure, the list read so far is returned, and it may be null.
            Utility.reportException("getUsageStatsList", TAG, e, true);
        }
        return usageStatsList;
    }

    private static void removeMatching(Set<UsageEvents.Event> events, UsageEvents.Event background) {
        Iterator<UsageEvents.Event> it = events.iterator();
        while (it.hasNext()) {
            UsageEvents.Event e = it.next();
            if (Objects.equals(e.getPackageName(), background.getPackageName())
                    && Objects.equals(e.getClassName(), background.getClassName())) {
                it.remove();
            }
        }
    }

    private static UsageStatsManager getUsageStatsManager(Context context) {
        return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

}
