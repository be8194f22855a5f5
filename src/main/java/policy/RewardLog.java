package policy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reward minutes spent on the kids' home ("time id session type key minutes" lines, type 1 for
 * an app's pool and 2 for a category's), at most MAX_ENTRIES, each tied to the app session in
 * which the reward was offered.
 */
public final class RewardLog {
    public static final int MAX_ENTRIES = 100;
    public static final List<String> entries = Collections.synchronizedList(new ArrayList<>());

    private RewardLog() {
    }

    public static void record(String id, int sessionId, int type, String key, int minutes) {
        synchronized (entries) {
            entries.add(System.currentTimeMillis() + " " + id + " " + sessionId + " " + type + " "
                    + key + " " + minutes);
            if (entries.size() > MAX_ENTRIES) {
                entries.remove(0);
            }
        }
    }

    /** The id of the latest app session (RecordAppSessions row), or -1 when there is none. */
    public static int currentSessionId(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT _id FROM RecordAppSessions ORDER BY _id DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
