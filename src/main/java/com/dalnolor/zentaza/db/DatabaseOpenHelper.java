/*
 * Opens the app's SQLite database at schema version 13. onCreate builds the categories, apps,
 * users, user-app links, whitelist, session and launch tables. On upgrade, the database file is
 * copied to the cache directory, every table is dropped, and the schema is rebuilt through
 * onCreate. Rows are then copied back column by column from that copy. If the copy fails, stepwise
 * ALTER migrations run instead. Any upgrade failure sets the global overlay flag and rethrows.
 */
package com.dalnolor.zentaza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Evaluated once when the class loads.
     */
    public static final String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
    public static String databaseName = "KidsLauncher.db3";
    /**
     * Static, and overwritten by every constructor call; the copy path in cacheOldDatabase and
     * onUpgrade is built from cacheDir.
     */
    public static String cachePath;
    public static String cacheDir;
    /**
     * Becomes max(13, 1) = 13 in the constructor and newVersion during an upgrade; the version
     * SQLiteOpenHelper actually uses is the literal passed to super.
     */
    private int version = 1;
    private Context context;


    public DatabaseOpenHelper(Context context) {
        // 13 is the schema version; when the stored version is lower, onUpgrade runs with it as
        // oldVersion.
        super(context, databaseName, null, 13);
        this.context = context;
        version = Math.max(13, this.version);
        cachePath = context.getCacheDir().toString();
        cacheDir = cachePath;
    }

    /**
     * Runs each step from oldVersion + 1 through newVersion, and only steps 4, 5 and 6 do
     * anything. Example: old 3, new 13 adds pin, then the four app columns, then the whitelist
     * table, and steps 7 to 13 fall to default. From old 6 onward nothing runs.
     */
    private static void applyMigrations(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 4:
                    db.execSQL("ALTER TABLE Users ADD  pin Text;");
                    break;
                case 5:
                    db.execSQL("ALTER TABLE KidsApplications ADD  wifi_enabled INTEGER DEFAULT 1; ");
                    db.execSQL("ALTER TABLE KidsApplications ADD  from_kpstore INTEGER DEFAULT 0; ");
                    db.execSQL("ALTER TABLE KidsApplications ADD  display_order INTEGER DEFAULT 0; ");
                    db.execSQL("ALTER TABLE KidsApplications ADD  block_apps INTEGER DEFAULT 0;");
                    break;
                case 6:
                    db.execSQL("CREATE TABLE WhitelistPacakges(package_name TEXT)");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs before onCreate and onUpgrade, so foreign keys are not enforced during
        // those, and restored rows may keep category_id -2. onOpen also switches them off.
        db.setForeignKeyConstraintsEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Categories is created first because KidsApplications.category_id references it.
        db.execSQL(DatabaseTableHelper.Categories.createTableSql);
        // category_id defaults to -2, the value restored or orphaned apps keep while foreign keys
        // are off.
        db.execSQL("CREATE TABLE KidsApplications(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, package_name TEXT NOT NULL, " +
                "class_name TEXT NOT NULL, category_id INTEGER DEFAULT -2 REFERENCES Categories(_id) ON DELETE SET DEFAULT , " +
                "selected INTEGER DEFAULT 0, wifi_enabled INTEGER DEFAULT 1, custom_filtering_enabled INTEGER DEFAULT 0, from_kpstore INTEGER DEFAULT 9999, display_order INTEGER DEFAULT 0, " +
                "block_apps INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE Users(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL, pin TEXT, image TEXT NOT NULL )");
        // No key or constraint, so the same app and user pair can be stored more than once.
        db.execSQL("CREATE TABLE UserApplications(app_id INTEGER , user_id INTEGER )");
        db.execSQL("CREATE TABLE WhitelistPacakges(" +
                "package_name TEXT)");
        // Moves a category's apps to category -2 before the category row is removed, independent
        // of the foreign-key setting.
        db.execSQL("CREATE TRIGGER delete_apps BEFORE DELETE " +
                "ON Categories BEGIN UPDATE KidsApplications " +
                "SET category_id = -2 WHERE category_id = old._id;" +
                "END;");
        // IF NOT EXISTS lets onUpgrade run these same statements on a database that may already
        // have the tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS RecordAppSessions" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, app_session_start INTEGER " +
                ",app_session_end INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS AppLaunches" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT " +
                ",launch_time INTEGER ,session_id INTEGER);");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys = OFF;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Utility.logVerbose("Database upgrading to : "
                    + newVersion + ", oldVersion : " + oldVersion, "DatabaseOpenHelper");
            Utility.logVerbose("Upgrade init on : " + new Date().toString(), "DatabaseOpenHelper");
            long upgradeStartTime = System.currentTimeMillis();
            // Rows still at display_order 0 move to 9999, and launch history is cleared. A failure
            // here, for example a missing column or table, is logged and the upgrade continues.
            if (oldVersion < 11) {
                Utility.logVerbose("OldVersionLessThanTen : " + oldVersion, "DatabaseOpenHelper");
                try {
                    ContentValues updatedRecords = new ContentValues();
                    updatedRecords.put("display_order", 9999);
                    db.update("KidsApplications", updatedRecords, "display_order=?", new String[]{String.valueOf(0)});
                    //delete past launches
                    db.delete("AppLaunches", null, null);
                } catch (Exception e) {
                    Utility.logError("onUpgrade", "DatabaseOpenHelper", e);
                }
            }
            // Creating these first puts them in the pre-drop name list, so rows from the copy can
            // be restored into them.
            if (oldVersion < 13) {
                db.execSQL("CREATE TABLE IF NOT EXISTS RecordAppSessions" +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, app_session_start INTEGER " +
                        ",app_session_end INTEGER )");
                db.execSQL("CREATE TABLE IF NOT EXISTS AppLaunches" +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT " +
                        ",launch_time INTEGER ,session_id INTEGER);");
            }
            Utility.logVerbose("Caching old database", "DatabaseOpenHelper");
            if (cacheOldDatabase()) {
                Utility.logVerbose("Caching old completed", "DatabaseOpenHelper");
                Utility.logVerbose("Dropping old tables before recreating schema", "DatabaseOpenHelper");
                // This pre-drop list is kept. Only tables that exist before and after
                // onCreate, and in the copy, are refilled.
                ArrayList<String> tableNames = getTableNames(db);
                for (String tableName : tableNames) {
                    // dropTable first drops any table whose foreign key points at this one, so
                    // later names in the list may already be gone.
                    dropTable(db, tableName);
                }
                Utility.logVerbose("Dropping tables completed", "DatabaseOpenHelper");
                this.version = newVersion;
                Utility.logVerbose("Creating new schema, version : " + newVersion, "DatabaseOpenHelper");
                // Recreates every table and the trigger at the current schema; the tables are
                // empty until the copy-back below.
                onCreate(db);
                Utility.logVerbose("Schema creation completed", "DatabaseOpenHelper");

                //Opening Cached DB
                File operationRecordsDir = new File(cacheDir
                        + File.separator + databaseName + ".old");
                String dbFilePath = operationRecordsDir.toString();
                // The copy is opened read-only, so the loop below can only read from it.
                SQLiteDatabase cacheDb = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READONLY);
                Cursor cacheTableDB = null;
                Cursor cursor_table = null;
                try {
                // Inside the try so the finally closes the cursors and the copy even if a query
                // throws.
                ArrayList<String> cachedTableNames = getTableNames(cacheDb);
                //Moving old data to new tables
                for (String tableName : getTableNames(db)) {
                    // A table new in this schema, or absent from the copy, keeps only what
                    // onCreate gave it.
                    if (!tableNames.contains(tableName) || !cachedTableNames.contains(tableName)) {
                        continue;
                    }

                    cacheTableDB = cacheDb.query(tableName, null, null, null, null, null, null);

                    // Probes for at least one row, then steps back before the first row so the
                    // copy loop below starts from the beginning; empty tables are skipped.
                    if (cacheTableDB.moveToNext()) {
                        cacheTableDB.moveToPrevious();
                    } else {
                        cacheTableDB.close();
                        continue;
                    }

                    // table_info returns one row per column of the new table, and its name field
                    // holds the column name.
                    cursor_table = db.rawQuery("PRAGMA table_info(" + tableName + ");", null);

                    if (cursor_table.moveToNext()) {
                        cursor_table.moveToPrevious();
                    } else {
                        cursor_table.close();
                        cacheTableDB.close();
                        continue;
                    }

                    int column_name_pos = cursor_table.getColumnIndex("name");

                    final ArrayList<String> column_names = new ArrayList<String>(cursor_table.getCount());
                    while (cursor_table.moveToNext()) {
                        column_names.add(cursor_table.getString(column_name_pos));
                    }

                    String[] all_keys = cacheTableDB.getColumnNames();

                    // Holds indexes into the copy's columns that also exist in the new table.
                    // Example: copy [_id, name, pin, old] against new [_id, name, pin, image]
                    // keeps 0, 1, 2, so old is dropped and image is left unset.
                    ArrayList<Integer> existing_keys = new ArrayList<Integer>();
                    for (int i = 0; i < all_keys.length; i++) {
                        if (column_names.contains(all_keys[i])) {
                            existing_keys.add(i);
                        }
                    }

                    if (existing_keys.size() > 0) {
                        while (cacheTableDB.moveToNext()) {
                            ContentValues content = new ContentValues();
                            for (int i = 0; i < existing_keys.size(); i++) {

                                Integer key = existing_keys.get(i);
                                // NULLs are left out so the column default applies, for example
                                // wifi_enabled becomes 1. Other values are put as strings and
                                // converted by column affinity, and _id is copied, so row ids are
                                // kept.
                                if (!cacheTableDB.isNull(key)) {
                                    content.put(all_keys[key], cacheTableDB.getString(key));
                                }
                            }
                            // insert reports failure by returning -1 instead of throwing, so a row
                            // the new schema rejects, such as one missing a NOT NULL value, is
                            // skipped.
                            db.insert(tableName, null, content);
                        }
                    }
                    cursor_table.close();
                    cacheTableDB.close();
                }
                } finally {
                    if (cursor_table != null) {
                        cursor_table.close();
                    }
                    if (cacheTableDB != null) {
                        cacheTableDB.close();
                    }
                    cacheDb.close();
                }
                // The copy is deleted only after every table is restored without an exception.
                operationRecordsDir.delete();
            } else {
                Utility.logError("Caching old database FAILED", "DatabaseOpenHelper");
                // Migrating data from older versions if caching is not available.
                try {
                    // A failed migration sets the overlay flag and fails the upgrade below.
                    applyMigrations(db, oldVersion, newVersion);
                } catch (Exception e) {
                    GlobalDataHolder.setOverlayEnabled(true);
                    throw e;
                }
            }
            long upgradeEndTime = System.currentTimeMillis();
            Utility.logVerbose("Total time for upgrading: "
                    + (upgradeEndTime - upgradeStartTime) + " ms", "DatabaseOpenHelper");
            Utility.logVerbose("Upgrade finished on : " + new Date().toString(), "DatabaseOpenHelper");
        } catch (Exception e) {
            // Thrown on, so SQLiteOpenHelper rolls the upgrade back and keeps the stored version;
            // the next open tries again.
            Utility.logError("onUpgrade", "DatabaseOpenHelper", e);
            GlobalDataHolder.setOverlayEnabled(true);
            throw e;
        }
    }

    /**
     * Copies the database file in 1024-byte chunks to cacheDir/databaseName + ".old", returning
     * true once the copy completes. Any exception, such as a missing file or an unwritable cache,
     * is logged and returns false. The finally block closes the streams again on either path,
     * ignoring close errors.
     */
    private boolean cacheOldDatabase() {
        InputStream is = null;
        OutputStream os = null;
        try {
            File dbFile = context.getDatabasePath(databaseName);
            is = new FileInputStream(dbFile);
            os = new FileOutputStream(cacheDir
                    + File.separator + databaseName + ".old");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            is.close();
            return true;
        } catch (Exception ex) {
            Utility.logError("cacheOldDB", "DatabaseOpenHelper", ex);
            return false;
        } finally {
            try { if (os != null) os.close(); } catch (Exception ignored) { }
            try { if (is != null) is.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * Generic method to drop the table
     */
    private void dropTable(SQLiteDatabase db, String tableName) {
        // Before dropping tableName, first drops, recursively, every other table whose first
        // listed foreign key targets it. Errors are logged rather than thrown, so one failed drop
        // does not stop onUpgrade's loop.
        Cursor cursor;
        try {
            List<String> tableNames = getTableNames(db);
            for (String item : tableNames) {
                if (item.equals(tableName)) {
                    continue;
                }
                cursor = db.rawQuery("PRAGMA foreign_key_list('" + item + "');", null);

                int columnIndex = cursor.getColumnIndex("table");
                if (columnIndex == -1) {
                    cursor.close();
                    continue;
                }
                if (cursor.moveToNext()) {
                    String value = cursor.getString(columnIndex);
                    if (value.equals(tableName)) {
                        dropTable(db, item);
                    }
                }
                cursor.close();
            }
            Utility.logVerbose("dropped : " + tableName, "DatabaseOpenHelper");
            // IF EXISTS keeps a table already removed by an earlier recursive call from raising an
            // error.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception ex) {
            Utility.logError("dropped failed : " + tableName, "DatabaseOpenHelper", ex);
        }
    }

    /**
     * Lists user tables from sqlite_master, leaving out android_metadata and sqlite_sequence. If
     * the query throws, the error is logged and null is returned, since the list is created only
     * after the query succeeds.
     */
    private ArrayList<String> getTableNames(SQLiteDatabase db) {
        ArrayList<String> tableNames = null;
        Cursor c = null;
        try {
            c = db.query("sqlite_master", new String[]{"name"},
                    "type = ? AND tbl_name != 'android_metadata' " +
                            "AND tbl_name!='sqlite_sequence' ",
                    new String[]{"table"}, null, null, null);
            tableNames = new ArrayList<String>(c.getCount());

            while (c.moveToNext()) {
                String name = c.getString(0);
                tableNames.add(name);
            }
        } catch (Exception e) {
            Utility.logError("getTableNamesFromDB", "DatabaseOpenHelper", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tableNames;
    }
}
