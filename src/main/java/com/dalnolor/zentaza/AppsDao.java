/*
 * Wraps the apps table of AppsDbHelper for inserts and deletes by row id. open must run before
 * insertApp or deleteApp, because open is what sets the database field. It creates the helper
 * once, reuses it on later calls, and close closes that helper.
 */
package com.dalnolor.zentaza;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class AppsDao {

    private Context context;
    private SQLiteDatabase database;
    private AppsDbHelper dbHelper;

    public AppsDao(Context context) {
        this.context = context;
    }

    private ContentValues buildValues(String packageName, String className, String title, int active) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("class", className);
        values.put("title", title);
        values.put("active", active);
        return values;
    }

    public long insertApp(String packageName, String className, String title, int active) {
        ContentValues values = buildValues(packageName, className, title, active);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return this.database.insert("apps", null, values);
    }

    public void close() {
        this.dbHelper.close();
    }

    public boolean deleteApp(long appId) {
        // The id is concatenated into the where clause; the result is true only when at least one
        // row was removed.
        return this.database.delete("apps", "_id=" + appId, null) > 0;
    }

    public AppsDao open() throws SQLException {
        if (this.dbHelper == null) {
            this.dbHelper = new AppsDbHelper(this.context);
        }
        this.database = this.dbHelper.getWritableDatabase();
        return this;
    }
}
