package com.dalnolor.zentaza.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnolor.zentaza.db.DatabaseOpenHelper;

/**
 * Read access to the launcher's own database (users, kids' apps and their categories) for the
 * scheduler. Written from its callers (scheduler Utility, SchedulerService, ServiceHelper,
 * TimeProviderQueries, DBHelper, TimesDatabaseHelper, ScheduleSql); tables as in DatabaseOpenHelper.
 */
public class KPUtility {

    private static DatabaseOpenHelper helper;

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new DatabaseOpenHelper(context.getApplicationContext());
        }
        return helper.getReadableDatabase();
    }

    /** Columns _id and name, one row a user. */
    public static Cursor getUsersCursor(Context context) {
        return db(context).rawQuery("SELECT _id, name FROM Users ORDER BY _id", null);
    }

    /** The apps chosen for the kids, with package_name and class_name. */
    public static Cursor getAppsCursor(Context context) {
        return db(context).rawQuery("SELECT * FROM KidsApplications WHERE selected=1", null);
    }

    /** Columns _id (the package name) and name (the label). */
    public static Cursor getAppNamesCursor(Context context) {
        return db(context).rawQuery("SELECT package_name AS _id, name FROM KidsApplications", null);
    }

    /** The category id of the package, or -1 when the launcher does not list it. */
    public static long getAppCategory(String packageName, Context context) {
        Cursor c = db(context).rawQuery("SELECT category_id FROM KidsApplications WHERE package_name=? LIMIT 1",
                new String[]{packageName});
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }
}
