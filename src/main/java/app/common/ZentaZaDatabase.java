/*
 * Local SQLite store with URL and domain tables named blacklist and whitelist, plus category rows,
 * location points and queued remote messages. The constructor opens "zentaza.db" at schema version
 * 3 through DatabaseHelper, which creates or upgrades it, and precompiles an insert per table plus
 * an update for message status. The database handle is static, so every instance shares the last
 * one opened and close on any instance closes it for all. Remote messages are replaced by
 * MessageId on insert, read back by row id into a RemoteMessage2, and have their status changed
 * with a fresh timestamp.
 */
package app.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.mdm.remote.RemoteMessage2;

public class ZentaZaDatabase {
    private static SQLiteDatabase database;
    /**
     * Compiled statements are bound to the handle open when this instance was built and are reused
     * across calls, so each call rebinds every parameter before executing.
     */
    private SQLiteStatement blacklistStatement;
    private SQLiteStatement whitelistStatement;
    private SQLiteStatement locationStatement;
    private SQLiteStatement categoryStatement;
    private SQLiteStatement insertMessageStatement;
    private SQLiteStatement updateMessageStatement;

    private Context context;

    /**
     * Database helper to manage creating or opening a database
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Raising this version number makes SQLiteOpenHelper call onUpgrade on databases
            // created with a lower one.
            super(context, "zentaza.db", null, 3);
        }

        // The following is called if the DB doesn't exist.
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE blacklist(id INTEGER PRIMARY KEY, url TEXT, domain TEXT, accountID TEXT, dateAdded TEXT, allowed TEXT)");
            db.execSQL("CREATE TABLE whitelist(id INTEGER PRIMARY KEY, url TEXT, domain TEXT, accountID TEXT, dateAdded TEXT, allowed TEXT)");
            db.execSQL("CREATE TABLE location(id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, timestamp INTEGER)");
            db.execSQL("CREATE TABLE category(id INTEGER PRIMARY KEY, categoryID TEXT, name TEXT, description TEXT, accountID TEXT, disallowed TEXT)");
            // AUTOINCREMENT keeps RemoteMessage Ids from being reused after rows are deleted,
            // which insertRemoteMessage does before every insert.
            db.execSQL("CREATE TABLE RemoteMessage(Id INTEGER PRIMARY KEY AUTOINCREMENT, MessageId TEXT, action TEXT NOT NULL,Message TEXT NOT NULL,ExecutionRequired INTEGER DEFAULT (0),Status INTEGER DEFAULT (0),DateCreated INTEGER ,DateRecieved INTEGER ,DateUpdated INTEGER  );");
            // Errors from the metadata table, for example if it already exists, are swallowed so
            // the tables created above remain in place.
            try {
                db.execSQL("CREATE TABLE android_metadata (locale TEXT)");
                db.execSQL("INSERT INTO android_metadata(locale) VALUES('en_US')");
            } catch (Exception ex) {

            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A database below version 3 only gains the location table and keeps its rows; an
            // upgrade from version 3 or later drops every table and rebuilds the schema, losing
            // all stored data.
            if (oldVersion < 3) {
                db.execSQL("CREATE TABLE location(id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, timestamp INTEGER)");
            } else {
                Log.w("KPRC", "Upgrading database, this will drop tables and recreate.");
                db.execSQL("DROP TABLE IF EXISTS blacklist");
                db.execSQL("DROP TABLE IF EXISTS whitelist");
                db.execSQL("DROP TABLE IF EXISTS location");
                db.execSQL("DROP TABLE IF EXISTS category");
                db.execSQL("DROP TABLE IF EXISTS RemoteMessage");
                onCreate(db);
            }
        }
    }

    /**
     * Failures while opening or compiling are only logged; the instance is still built with null
     * statements, and the methods below catch the errors that follow and return their failure
     * values.
     */
    public ZentaZaDatabase(Context context) {
        try {
            this.context = context;
            DatabaseHelper helper = new DatabaseHelper(context);

            database = helper.getWritableDatabase();

            this.blacklistStatement = database.compileStatement("insert into blacklist(url, domain, accountID, dateAdded, allowed) values (?,?,?,?,?)");
            this.whitelistStatement = database.compileStatement("insert into whitelist(url, domain, accountID, dateAdded, allowed) values (?,?,?,?,?)");
            this.locationStatement = database.compileStatement("insert into location(latitude, longitude, timestamp) values (?,?,?)");
            this.categoryStatement = database.compileStatement("insert into category(categoryID, name, description, accountID, disallowed) values (?,?,?,?,?)");
            this.insertMessageStatement = database.compileStatement("insert into RemoteMessage(MessageId,action,Message,ExecutionRequired,Status,DateCreated,DateRecieved,DateUpdated ) values (?,?,?,?,?,?,?,?)");
            this.updateMessageStatement = database.compileStatement("update RemoteMessage SET Status=?,DateUpdated=? WHERE Id=?");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("KPSB", "Unable to create or open database");
        }
    }

    public void close() {
        try {
            database.close();
        } catch (Exception ex) {

        }
    }

    /**
     * Removes every row but keeps the table; errors such as an unknown table name are ignored.
     */
    public void deleteTable(String table) {
        try {
            database.delete(table, null, null);
        } catch (Exception ex) {

        }
    }

    /**
     * key is concatenated into the where clause and must be a real column name; only id is bound
     * as a parameter.
     */
    public void deleteWhere(String table, String key, String id) {
        try {
            database.delete(table, key + " = ?", new String[]{id});
        } catch (Exception ex) {

        }
    }

    /**
     * Queries by primary key, so at most one row matches, and always returns a fresh
     * RemoteMessage2, left as constructed when no row matches or the query throws, never null.
     * Columns map by index: action to sender, Message to text, ExecutionRequired to type, Status
     * to attempts, and DateCreated, DateRecieved and DateUpdated to update, fetch and display
     * time.
     */
    public RemoteMessage2 getRemoteMessage(long rowId) {
        RemoteMessage2 remoteMessage = new RemoteMessage2();
        Cursor cursor = null;
        try {
            cursor = database.query("RemoteMessage",
                    new String[]{
                            "Id",
                            "MessageId",
                            "action",
                            "Message",
                            "ExecutionRequired",
                            "Status",
                            "DateCreated",
                            "DateRecieved",
                            "DateUpdated"
                    },
                    "Id=?",
                    new String[]{
                            Long.toString(rowId)
                    },
                    null, null,
                    "Id");
            if (cursor.moveToFirst()) {
                do {
                    remoteMessage.setRowId(cursor.getInt(0));
                    remoteMessage.setMessageId(cursor.getString(1));
                    remoteMessage.setSender(cursor.getString(2));
                    remoteMessage.setText(cursor.getString(3));
                    remoteMessage.setType(cursor.getInt(4));
                    remoteMessage.setAttempts(cursor.getInt(5));
                    remoteMessage.setUpdateTime(cursor.getLong(6));
                    remoteMessage.setFetchTime(cursor.getLong(7));
                    remoteMessage.setDisplayTime(cursor.getLong(8));
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return remoteMessage;
    }

    /**
     * Deletes any row with the same MessageId first, so a non-null id keeps at most one row.
     * DateCreated takes updatetime, while the received and updated dates both take the current
     * time. Returns the new row id, or -1 when binding or the insert fails, for example when
     * action or message is null, since bindString rejects null and both columns are NOT NULL.
     */
    public long insertRemoteMessage(String messageId, String action, String message, int requiredExecution, int status, long updatetime) {

        deleteWhere("RemoteMessage", "MessageId", messageId);
        long resultRowId = -1;
        try {
            if (messageId != null) {
                insertMessageStatement.bindString(1, messageId);
            } else {
                insertMessageStatement.bindNull(1);
            }
            insertMessageStatement.bindString(2, action);
            insertMessageStatement.bindString(3, message);
            insertMessageStatement.bindLong(4, requiredExecution);
            insertMessageStatement.bindLong(5, status);
            insertMessageStatement.bindLong(6, updatetime);
            insertMessageStatement.bindLong(7, System.currentTimeMillis());
            insertMessageStatement.bindLong(8, System.currentTimeMillis());

            resultRowId = insertMessageStatement.executeInsert();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultRowId;
    }

    /**
     * Sets Status and stamps DateUpdated with the current time on the row with this Id; returns
     * the number of rows changed (0 for an unknown id, 1 otherwise) or -1 on error.
     */
    public long updateRemoteMessageStatus(long rowId, int status) {
        try {
            this.updateMessageStatement.bindLong(1, status);
            this.updateMessageStatement.bindLong(2, System.currentTimeMillis());
            this.updateMessageStatement.bindLong(3, rowId);
            return this.updateMessageStatement.executeUpdateDelete();
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }
}
