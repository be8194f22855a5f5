package app.insets;

import android.app.usage.UsageEvents;

/**
 * One usage event as UsageStatsHelper saw it: what it did with the event ("added", "removed",
 * "skipped") and the event itself.
 */
public class EventLogEntry {

    public final String action;
    public final UsageEvents.Event event;

    public EventLogEntry(String action, UsageEvents.Event event) {
        this.action = action;
        this.event = event;
    }
}
