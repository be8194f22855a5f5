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
	 * Hands the app's database back (KidsLauncher counts its users).
	 */
	public void close() {
		((KidsLauncher) context.getApplicationContext()).closeDatabase();
	}

	/**
	 * The apps the parent approves live in the app's own database (KidsLauncher.db3), which
	 * KidsLauncher opens and shares.
	 */
	public DBAdapter open() {

		database = ((KidsLauncher) context.getApplicationContext()).getDatabase();

		return this;

	}

	/**
	 * Returns the new row id, or -1 on failure. name, package_name and class_name are not null in the schema.
	 */
	public long insertApp(String packageName, String className, String title, int active) {

		ContentValues contentValues = buildValues(packageName, className, title, active);

		return database.insert("KidsApplications", null, contentValues);

	}

	private ContentValues buildValues(String packageName, String className, String title, int active) {

		ContentValues values = new ContentValues();

		values.put("package_name", packageName);
		values.put("class_name", className);
		values.put("name", title);
		values.put("selected", active);

		return values;

	}

	/**
	 * True only if at least one row was removed.
	 */
	public boolean deleteById(long rowId) {

		return database.delete("KidsApplications", DBHelper.KEY_ID + "=" + rowId, null) > 0;

	}

	/**
	 * Removes the package's apps and their approvals for every user.
	 */
	public boolean deleteByPackage(String packageName) {

		database.delete("UserApplications", "app_id IN (SELECT _id FROM KidsApplications WHERE package_name=?)", new String[] { packageName });
		return database.delete("KidsApplications", "package_name=?", new String[] { packageName }) > 0;

	}

}
