package com.dalnolor.zentaza;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBAdapter {

	private SQLiteDatabase database;
	private DBHelper helper;
	private Context context;

	public DBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Needs a prior open(), because helper is null until then.
	 */
	public void close() {
		helper.close();
	}

	/**
	 * Creates the helper once and reuses it. Each call fetches the writable database, which can
	 * trigger onCreate or onUpgrade.
	 */
	public DBAdapter open() {

		if (helper == null)
			helper = new DBHelper(context);

		database = helper.getWritableDatabase();

		return this;

	}

	/**
	 * Returns the new row id, or -1 on failure. Every column is not null in the schema.
	 */
	public long insertApp(String packageName, String className, String title, int active) {

		ContentValues contentValues = buildValues(packageName, className, title, active);

		return database.insert(DBHelper.APPS_TABLE, null, contentValues);

	}

	private ContentValues buildValues(String packageName, String className, String title, int active) {

		ContentValues values = new ContentValues();

		values.put(DBHelper.APP_PACKAGE, packageName);
		values.put(DBHelper.APP_CLASS_NAME, className);
		values.put(DBHelper.APP_TITLE, title);
		values.put(DBHelper.APP_ACTIVE, active);

		return values;

	}

	/**
	 * True only if at least one row was removed.
	 */
	public boolean deleteById(long rowId) {

		return database.delete(DBHelper.APPS_TABLE, DBHelper.KEY_ID + "=" + rowId, null) > 0;

	}

	public boolean deleteByPackage(String packageName) {

		return database.delete(DBHelper.APPS_TABLE, DBHelper.APP_PACKAGE + "=?", new String[] { packageName }) > 0;

	}

}
