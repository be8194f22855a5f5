/*
 * Creates and versions the SQLite database "applicationdata", which holds one apps table with an
 * id, package, class, title and active flag. SQLiteOpenHelper calls onCreate when the file is
 * first made and calls onUpgrade when DATABASE_VERSION is above the stored version.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	public static final String KEY_ID = "_id"; 

	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "applicationdata"; 

	public static final String APPS_TABLE = "apps";
	public static final String APP_PACKAGE = "package";
	public static final String APP_CLASS_NAME = "class";
	public static final String APP_TITLE = "title";
	public static final String APP_ACTIVE = "active";

	/**
	 * The "if not exists" clause lets onCreate run again from onUpgrade without failing on an
	 * existing table.
	 */
	public static final String DATABASE_CREATE =
			"create table if not exists "+ APPS_TABLE + " (" 
					+ KEY_ID + " integer primary key autoincrement, "
					+ APP_PACKAGE + " text not null, " 
					+ APP_CLASS_NAME + " text not null, "
					+ APP_TITLE + " text not null,  " 
					+ APP_ACTIVE + " integer not null);";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// This drops every stored row; the literal table name must match APPS_TABLE so that
		// onCreate rebuilds the same table.
		db.execSQL("DROP TABLE IF EXISTS apps");
		onCreate(db);

	}

}
