/*
 * Creates and versions the applicationdata SQLite database, which holds one apps table. Each row
 * carries a package, a class, a title and an integer active flag under an autoincrement _id.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppsDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with the
     * older number.
     */
    private static final int DATABASE_VERSION = 1;

    public AppsDbHelper(Context context) {
        super(context, "applicationdata", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists apps (_id integer primary key autoincrement, package text not null, class text not null, title text not null,  active integer not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(AppsDbHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Upgrades keep no rows: the table is dropped and then rebuilt empty by onCreate.
        db.execSQL("DROP TABLE IF EXISTS apps");
        onCreate(db);
    }
}
