package blocklog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The latest blocks of this process ("time package" lines, at most MAX_ENTRIES). The watchdog
 * writes them to a file when it finds itself blocking in a loop.
 */
public final class BlockLog {
    public static final int MAX_ENTRIES = 100;
    public static final List<String> entries = Collections.synchronizedList(new ArrayList<>());

    private BlockLog() {
    }

    public static void add(String entry) {
        synchronized (entries) {
            entries.add(entry);
            if (entries.size() > MAX_ENTRIES) {
                entries.remove(0);
            }
        }
    }
}
