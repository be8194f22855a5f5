package downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

/** Looks up this app's downloads in the system DownloadManager (it only reports the app's own). */
public class DownloadTracker {
    private final DownloadManager manager;

    private DownloadTracker(Context context) {
        manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadTracker getInstance(Context context) {
        return new DownloadTracker(context);
    }

    /** The title of download {@code id}, or null when this app has no such download. */
    public String getDownloadInfo(long id) {
        if (manager == null || id < 0) return null;
        try (Cursor c = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (c == null || !c.moveToFirst()) return null;
            String title = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
            return title != null ? title : "";
        }
    }
}
