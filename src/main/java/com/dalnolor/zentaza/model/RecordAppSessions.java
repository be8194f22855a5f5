/*
 * Models one stored app session, an id with start and end values, as a row of the
 * RecordAppSessions table. Insert, update and delete all target the row by id, and insert replaces
 * the id with the one SQLite returns. Equality and hashing use the id alone.
 */
package com.dalnolor.zentaza.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.io.Serializable;

public class RecordAppSessions implements Serializable, BaseColumns {

    private static final long serialVersionUID = 3460056963369405494L;
    /**
     * -1 means no row yet, so setupContentValues(2) leaves _ID out and SQLite assigns one.
     */
    private long id;
    private long app_session_start;
    private long app_session_end;

    public RecordAppSessions(Cursor cursor) {
        setValuesFromCursor(cursor);
    }


    /**
     * Passing -1 as appSessionId lets insert receive a generated id.
     */
    public RecordAppSessions(long appSessionId, long appSessionStart, long appSessionEnd) {
        super();
        this.id = appSessionId;
        this.app_session_start = appSessionStart;
        this.app_session_end = appSessionEnd;


    }

    /**
     * Deletes the row whose _id equals this id; returns the number of rows removed.
     */
    public int delete(SQLiteDatabase database) {
        return database.delete("RecordAppSessions", BaseColumns._ID + " =?",
                new String[]{String.valueOf(getId())});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RecordAppSessions other = (RecordAppSessions) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public long getApp_session_end() {
        return app_session_end;
    }

    public long getApp_session_start() {
        return app_session_start;
    }

    public long getId() {
        return id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves; id 5 gives 31 * 1 + 5
        // = 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }


    /**
     * Overwrites id with the new row id, or with -1 when SQLiteDatabase.insert fails. The values
     * are never empty, so no null-column hack is needed.
     */
    public long insert(SQLiteDatabase database) {
        id = database.insert("RecordAppSessions", null, setupContentValues(2));
        return id;

    }

    public void setApp_session_end(long appSessionEnd) {
        app_session_end = appSessionEnd;
    }

    public void setApp_session_start(long appSessionStart) {
        app_session_start = appSessionStart;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setValuesFromCursor(Cursor cursor) {

    }

    /**
     * Case 2 falls through into 3, so an insert also writes start and end. _ID is added for any id
     * except -1, including 0. Other operation values give empty ContentValues.
     */
    public ContentValues setupContentValues(int operation) {
        ContentValues values = new ContentValues();
        switch (operation) {
            case 2:
                if (this.id != -1)
                    values.put(BaseColumns._ID, this.id);
            case 3:
                values.put("app_session_start", this.getApp_session_start());
                values.put("app_session_end", this.getApp_session_end());
                break;
        }
        return values;
    }

    /**
     * Writes only start and end to the row matching this id; returns the number of rows changed.
     */
    public int update(SQLiteDatabase database) {
        return database.update("RecordAppSessions", setupContentValues(3),
                _ID + " =?", new String[]{String.valueOf(getId())});
    }
}
