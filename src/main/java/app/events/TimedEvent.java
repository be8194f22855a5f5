package app.events;

/**
 * A record kept by AppSession, found by its timestamp.
 */
public class TimedEvent {
    private final long timestamp;

    public TimedEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
