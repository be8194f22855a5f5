/*
 * Maps one row of the AppLaunches table, holding a package name, a launch time and a session id
 * keyed by the BaseColumns _ID. insert, update and delete each run one statement on that table,
 * with setupContentValues choosing the columns. update and delete match the row by the current id,
 * so that id has to be set first, for example by insert. Equality and hashing use the id alone.
 */
package com.dalnolor.zentaza.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AppLaunches implements Serializable, BaseColumns {


    private static final long serialVersionUID = 3460056963369405494L;
    private long id;
    private String package_name;
    private long launch_time;
    private long session_id;

    public AppLaunches(long id, String package_name, long time, long session_id) {
        this.id = id;
        this.package_name = package_name;
        this.launch_time = time;
        this.session_id = session_id;
    }

    public AppLaunches(Cursor cursor) {
        setValuesFromCursor(cursor);
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public String getPackageName() {
        return package_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public long getLaunch_time() {
        return launch_time;
    }

    public void setLaunch_time(long launch_time) {
        this.launch_time = launch_time;
    }

    public long getSession_id() {
        return session_id;
    }

    public void setSession_id(long session_id) {
        this.session_id = session_id;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value replaces the
     * id so that later update and delete calls target that row.
     */
    public long insert(@NonNull final SQLiteDatabase db) {
        this.id = db.insert("AppLaunches", null, setupContentValues(2));
        return id;
    }

    public void setValuesFromCursor(Cursor cursor) {
    }

    /**
     * Returns how many rows changed, which is 0 when no row has this id.
     */
    public int update(@NonNull final SQLiteDatabase db) {
        return db.update("AppLaunches",
                setupContentValues(3),
                BaseColumns._ID + " =?",
                new String[]{String.valueOf(getId())});
    }

    public int delete(@NonNull final SQLiteDatabase db) {
        return db.delete("AppLaunches", BaseColumns._ID + " =?", new String[]{String.valueOf(getId())});
    }

    /**
     * Action 2 builds insert values, action 3 builds update values, and any other action gives an
     * empty set. For example, id 7 with action 2 gives _ID plus three columns, while action 3
     * gives only the three columns so the key is never rewritten. An id of -1 leaves _ID out on
     * insert, so the database assigns one.
     */
    public ContentValues setupContentValues(final int action) {

        final ContentValues contentValues = new ContentValues();
        switch (action) {
            case 2:
                // insert: also write the id, then fall through to the shared columns
                if (id != -1) {
                    contentValues.put(_ID, id);
                }
            case 3:
                contentValues.put("package_name", getPackage_name());
                contentValues.put("launch_time", getLaunch_time());
                contentValues.put("session_id", getSession_id());
                break;
            default:
                break;
        }
        return contentValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppLaunches that = (AppLaunches) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the id; id 5 gives 31 + 5 = 36.
        return 31 + (int) (id ^ (id >>> 32));
    }
}
