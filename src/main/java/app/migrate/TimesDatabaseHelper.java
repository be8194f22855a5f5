/*
 * Keeps one process-wide SQLite connection to times.db at schema version 6. Its jobs are to create
 * and seed the schema, export every table to JSON, and rebuild the schema when the version
 * changes. openDatabase or ensureOpen must run before getDatabase or exportToJson, because both
 * read a static field that stays null until a helper opens it. On upgrade, onUpgrade copies the
 * database file into the cache directory, drops all tables and recreates them through onCreate
 * with seeding suppressed. It then copies back the old columns that still exist by name and runs
 * the per-version steps in applyMigrations.
 */
package app.migrate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import db.ZentaZaDbUtils;
import app.util2.AppUtils;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.model.Category;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TimesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Both cache fields are set to the app cache directory by the constructor. onUpgrade writes
     * and reads times.db.old under cacheDir.
     */
    public static String cacheDir = null;
    public static String cacheDirFallback = null;
    public static final String externalDir = Environment.getExternalStorageDirectory().toString();

    /**
     * Shared connection returned by getDatabase. It stays null until openDatabase runs, and is
     * replaced when openDatabase is called with reopen.
     */
    private static SQLiteDatabase database = null;
    /**
     * onCreate runs these in order, creating six tables. In Applications, TotalTime defaults to
     * the julian day of 23:59:59.999 and UsingTime to that of 00:00, so an exported default row
     * reads 23 hours 59 minutes total and 0 hours 0 minutes used.
     */
    private static final String[] createStatements = new String[] {
            "CREATE TABLE AppNames(AppId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "AppName TEXT NOT NULL UNIQUE)"
            , "CREATE TABLE TimeProfiles(PrfId LONG PRIMARY KEY NOT NULL, " +
                    "Name TEXT NOT NULL, IsDefault BOOL NOT NULL DEFAULT 0)"
            , "CREATE TABLE Users(UserId LONG PRIMARY KEY NOT NULL, PrfId LONG NOT NULL)"
            , "CREATE TABLE Applications(PrfId LONG NOT NULL, " +
                    "AppId INTEGER NOT NULL, ObjectType Integer NULL" +
                    ", Day INTEGER NULL" +
                    "" +
                    ", TotalTime DATETIME NOT NULL DEFAULT (julianday('23:59:59.999')), " +
                    "UsingTime DATETIME NOT NULL DEFAULT (julianday('00:00')), TimeStamp DATETIME NOT NULL, " +
                    "PRIMARY KEY(PrfId,AppId,ObjectType,Day))"
            , "CREATE TABLE AppTimes(PrfId LONG NOT NULL, AppId INTEGER NOT NULL, " +
                    "ObjectType INTEGER NULL, Day INTEGER NOT NULL, TimeStart DATETIME NOT NULL, TimeEnd DATETIME NOT NULL, " +
                    "PRIMARY KEY(PrfId,AppId,ObjectType,Day,TimeStart))"

            , "CREATE TABLE TimerOverride("
            + "OverrideId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "RequestId TEXT NOT NULL UNIQUE, "
            + "UserId LONG NOT NULL, "
            + "ObjectType INTEGER NOT NULL, "
            + "Target TEXT NOT NULL, "
            + "GrantedSecs INTEGER NOT NULL, "
            + "CreatedAt DATETIME NOT NULL, "
            + "ExpiresAt DATETIME NOT NULL"
            + ")"
    };

    /**
     * The profile-name placeholder is replaced before each statement runs. The seven Applications
     * inserts give the default profile and app one row for each Day from 0 to 6. They take PrfId
     * and AppId from single-value subqueries, which on a fresh database resolve to the seeded
     * profile 0 and app 0.
     */
    private static final String[] seedStatements = new String[]
            {
                    "INSERT  OR IGNORE INTO AppNames(AppId, AppName)" +
                            " VALUES(0, 'com.dalnolor.zentaza')"
                    , "INSERT INTO TimeProfiles(PrfId, Name, IsDefault) VALUES" +
                    "(0, '[DEFAULT_PROFILE_NAME]', 1)"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY)" +
                    " VALUES((SELECT PrfId FROM TimeProfiles)," +
                    " (SELECT AppId FROM AppNames), julianday('now','localtime'),0)"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY)" +
                    " VALUES((SELECT PrfId FROM TimeProfiles)," +
                    " (SELECT AppId FROM AppNames), julianday('now','localtime'),1)"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY)" +
                    " VALUES((SELECT PrfId FROM TimeProfiles)," +
                    " (SELECT AppId FROM AppNames), julianday('now','localtime'),2)"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY)" +
                    " VALUES((SELECT PrfId FROM TimeProfiles)," +
                    " (SELECT AppId FROM AppNames), julianday('now','localtime'),3)"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY)" +
                    " VALUES((SELECT PrfId FROM TimeProfiles)," +
                    " (SELECT AppId FROM AppNames), julianday('now','localtime'),4)"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY)" +
                    " VALUES((SELECT PrfId FROM TimeProfiles)," +
                    " (SELECT AppId FROM AppNames), julianday('now','localtime'),5)"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY)" +
                    " VALUES((SELECT PrfId FROM TimeProfiles)," +
                    " (SELECT AppId FROM AppNames), julianday('now','localtime'),6)"
            };

    /**
     * For every Applications row whose Day is NULL, these statements insert seven copies with Day
     * 0 to 6 and then delete the NULL-day originals. For example, 2 such rows become 14. Each
     * SELECT reads only NULL-day rows, so copies made by an earlier statement are not copied
     * again.
     */
    private static final String[] upgradeStatements = new String[]
            {
                    "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day)" +
                            " SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 0 From Applications where Day is Null"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day)" +
                    " SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 1 From Applications where Day is Null"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day)" +
                    " SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 2 From Applications where Day is Null"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day)" +
                    " SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 3 From Applications where Day is Null"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day)" +
                    " SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 4 From Applications where Day is Null"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day)" +
                    " SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 5 From Applications where Day is Null"
                    , "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day)" +
                    " SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 6 From Applications where Day is Null"
                    , "DELETE FROM Applications WHERE Day IS NULL"
            };
    /**
     * Holds 6 after construction, since Math.max(6, 1) is 6, and holds newVersion once onUpgrade
     * has run.
     */
    private int schemaVersion = 1;
    private Context context;

    /**
     * Set by onUpgrade so that onCreate skips seeding, because the data is imported from the old
     * file instead. openDatabase builds a new helper each time it opens, so the flag starts false.
     */
    private boolean upgrading;

    private TimesDatabaseHelper(Context context) {
        // Version 6 is passed to SQLiteOpenHelper. When getWritableDatabase is called, it runs
        // onCreate for a new file or onUpgrade for an older one.
        super(context, "times.db", null, 6) ;
        this.context = context;
        this.schemaVersion = Math.max(6, 1);
        cacheDirFallback = cacheDir = context.getCacheDir().toString();
    }

    // Adds every Kids Place user missing from the array, bound to the default profile
    private static void appendUsers(JSONArray jsonArray, Context ctx)
    {

        Cursor userCursor = null;
        try {
            userCursor = ZentaZaDbUtils.getUsers(ctx);
            if(userCursor != null)
            {
                int userIdCol = userCursor.getColumnIndexOrThrow("_id");
                int nameIdCol = userCursor.getColumnIndexOrThrow("name");
                while(userCursor.moveToNext()) {
                    JSONObject jsonUserObject = new JSONObject();
                    // The id is built as a string so it compares equal to the string UserId values
                    // that exportToJson reads with getString. For example, _id 3 becomes "3" and
                    // matches an exported "3".
                    String userId = "" + userCursor.getInt(userIdCol);
                    String name = userCursor.getString(nameIdCol);
                    if (name != null) {
                        name = name.replaceAll("'", "");
                    }
                    boolean found = false;
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jo = (JSONObject) jsonArray.get(i);
                            Object existingUserId = jo.get("UserId");
                            if (existingUserId.equals(userId)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // PrfId "0" binds the user to profile 0, the default profile inserted by
                        // seedDefaults.
                        jsonUserObject.put("PrfId", "" + 0);
                        jsonUserObject.put("UserId", "" + userId);
                        jsonArray.add(jsonUserObject);
                    }
                }
                userCursor.close();
            }

        } catch (Exception ex)
        {
            // On failure the cursor is closed, and users appended before the error stay in the
            // array.
            if(userCursor != null)
                userCursor.close();
        }
    }

    public static void ensureOpen(Context context) {openDatabase(context, false);}

    /**
     * With reopen, the current connection is closed, any close error is ignored and the field is
     * nulled in finally. The recursive call then opens a fresh helper. Without reopen, an already
     * open connection is kept.
     */
    public static void openDatabase(Context context, boolean reopen) {
        if (database == null)
            database = new TimesDatabaseHelper(context).getWritableDatabase();
        else if (reopen) {
            try {
                database.close();
            } catch (Exception ignored) {
            } finally {
                database = null;
            }
            openDatabase(context, false);
        }
    }

    public static void seedDefaults(SQLiteDatabase database, Context context) {
        for (String sql : seedStatements) {
            // The localized default profile name replaces the placeholder directly in the SQL
            // text.
            database.execSQL(sql.replace("[DEFAULT_PROFILE_NAME]", context.getText(R.string.default_profile_name)));
        }
    }

    public static void ensureZentazaApp(Context context)
    {
        Cursor cursor = null;
        try
        {
            ensureOpen( context);

            // Wrapping the SELECT in parentheses passes it to query as a table source, so getCount
            // is the number of rows named after this package.
            cursor = getDatabase().query("(SELECT AppId FROM AppNames " +
                            "WHERE AppName='com.dalnolor.zentaza')",
                    null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() == 0)
            {
                // Runs only when no such row exists. Because of OR IGNORE, nothing is inserted if
                // AppId 0 is already held by another name.
                getDatabase().execSQL("INSERT  OR IGNORE INTO AppNames(AppId, AppName)" +
                        " VALUES(0, 'com.dalnolor.zentaza')");
            }
        } catch (Exception ex)
        {
            AppUtils.logException("copyDatabaseToSDCARD", "DBHelper", ex);
        } finally
        {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Copies times.db byte for byte into cacheDir as times.db.old and returns false on any
     * exception. The loop stops when read returns -1 at end of file. On the normal path the
     * streams are closed and nulled inside try, so finally closes only what an exception left
     * open.
     */
    private boolean cacheOldDatabase()
    {
        boolean success = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(context.getDatabasePath("times.db"));

            out = new FileOutputStream(cacheDir + File.separator
                    + "times.db.old");

            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            out.flush();
            out.close();
            out = null;

            in.close();
            in = null;

        } catch (Exception e) {
            AppUtils.logException("cacheOldDB", "DBHelper", e);
            success = false;
        } finally {
            try { if (out != null) out.close(); } catch (Exception ignored) { }
            try { if (in != null) in.close(); } catch (Exception ignored) { }
        }
        return success;
    }

    /**
     * Reads the static connection, so the database must already be open. Each table from
     * readTableNames becomes an array of row objects keyed by column name. Every value is exported
     * as a string, and NULL becomes "". A failed column is logged and left out of its row. Any
     * other exception stops the export and returns what was built so far.
     */
    public static JSONObject exportToJson(Context context) {
        JSONObject resultExport = new JSONObject();
        try {

            context.getPackageName();
            ArrayList<String> tableNames = readTableNames(database);

            for (String table : tableNames) {

                JSONArray tableArray = new JSONArray();
                resultExport.put(table, tableArray);

                String query = "SELECT  * FROM " + table;
                if (table.equals("Applications")) {
                    // Converts the stored julian-day times into integer hour and minute fields.
                    // PackageName is filled only for rows whose ObjectType is NULL and is NULL
                    // otherwise.
                    query = "SELECT  PrfId, a.AppId, ObjectType, Day, (select AppName from AppNames as b where b.appId = a.AppId and a.ObjectType IS NULL) PackageName, CAST(STRFTIME('%H', TotalTime) AS INT)TotalTimeHours,CAST(STRFTIME('%M', TotalTime) AS INT)TotalTimeMinutes,CAST(STRFTIME('%H', UsingTime) AS INT)UsedTimeHours,CAST(STRFTIME('%M', UsingTime) AS INT)UsedTimeMinutes  FROM Applications as a ";
                }  else if (table.equals("AppTimes"))
                {
                    query = "SELECT PrfId, AppId, ObjectType, Day, (select AppName from AppNames as b where b.appId = a.AppId and a.ObjectType IS NULL) PackageName, CAST(STRFTIME('%H', TimeStart) AS INT) hourStart,CAST(STRFTIME('%M', TimeStart) AS INT) minuteStart,CAST(STRFTIME('%H', TimeEnd) AS INT) hourEnd,CAST(STRFTIME('%M', TimeEnd) AS INT) minuteEnd  FROM AppTimes as a";
                } else if (table.equals("TimerOverride")) {
                    // datetime() renders the julian-day timestamps as readable date-time text.
                    query = "SELECT OverrideId, RequestId, UserId, ObjectType, Target, GrantedSecs, datetime(CreatedAt) CreatedAt,datetime(ExpiresAt) ExpiresAt  FROM TimerOverride";
                }
                Cursor cursor = database.rawQuery(query, null);
                // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
                // body never runs.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    int totalColumn = cursor.getColumnCount();
                    JSONObject rowObject = new JSONObject();

                    for (int i = 0; i < totalColumn; i++) {
                        if (cursor.getColumnName(i) != null) {
                            try {
                                if (cursor.getString(i) != null) {
                                    AppUtils.logDebug(cursor.getString(i), "DBHelper");
                                    rowObject.put(cursor.getColumnName(i),
                                            cursor.getString(i));
                                } else {
                                    rowObject.put(cursor.getColumnName(i), "");
                                }
                            } catch (Exception e) {
                                AppUtils.logException("TAG_NAME", "DBHelper", e);
                            }
                        }
                    }

                    tableArray.add(rowObject);
                    cursor.moveToNext();
                }
                cursor.close();
                AppUtils.logDebug(resultExport.toJSONString(), "DBHelper");

                // The Users array is exported first, then appendUsers adds users found only in the
                // external user list.
                if (table.equals("Users")) {
                    appendUsers(tableArray, context);
                }
            }

            //save categories
            addCategories(resultExport, context);

        } catch (Exception e) {
            Utility.logError("test", "DBHelper", e);
        }
        return resultExport;
    }

    private void createTables(SQLiteDatabase database) {
        for (String sql : createStatements)
            database.execSQL(sql);
    }

    /**
     * Before dropping a table, this looks at every other table's foreign-key list. It reads the
     * first row's referenced table, and if that is the target, it drops the referencing table
     * first by recursion. Errors are logged and not rethrown, so onUpgrade carries on with the
     * remaining tables.
     */
    private void dropTableCascade(SQLiteDatabase database, String table) {
        try
        {
            ArrayList<String> listTables = getTableNames(database);
            for (String tableName : listTables) {
                if(tableName.equals(table))
                {
                    continue;
                }
                Cursor cursor = database.rawQuery("PRAGMA foreign_key_list('"+tableName+"');", null);
                int index = cursor.getColumnIndex("table");
                // A missing "table" column means there is nothing to follow, so the cursor is
                // closed and the scan moves on.
                if(index != -1) {
                    if (cursor.moveToNext()) {
                        String refTable = cursor.getString(index);
                        if (refTable.equals(table)) {
                            dropTableCascade(database, tableName);
                        }
                    }
                }
                else
                {
                    cursor.close();
                    continue;
                }

                cursor.close();
            }

            AppUtils.logDebug("dropped : " + table, "DBHelper");
            database.execSQL("DROP TABLE IF EXISTS " + table);
        } catch (Exception ex)
        {
            Utility.logError("dropped failed : " + table, "DBHelper", ex);
        }
    }

    public static SQLiteDatabase getDatabase() { return database; }

    /**
     * Returns the names of user tables, leaving out android_metadata and sqlite_sequence. If the
     * query throws, it returns null.
     */
    private static ArrayList<String> readTableNames(SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList<String> result = null;
        try {
            cursor = db.query("sqlite_master", new String[]{"name"},
                    "type = ? AND tbl_name != 'android_metadata' AND tbl_name!='sqlite_sequence' "
                    , new String[]{"table"}, null, null, null);
            result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext())
                result.add(cursor.getString(0));
        } catch (Exception ex) {

            AppUtils.logException("getTableNamesFromDB", "DBHelper", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Same query and result as readTableNames. onUpgrade and dropTableCascade use it to list
     * tables before and after the rebuild.
     */
    public static ArrayList<String> getTableNames(SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList<String> result = null;
        try {
            cursor = db.query("sqlite_master", new String[]{"name"},
                    "type = ? AND tbl_name != 'android_metadata' AND tbl_name!='sqlite_sequence' "
                    , new String[]{"table"}, null, null, null);
            result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext())
                result.add(cursor.getString(0));
        } catch (Exception ex) {

            AppUtils.logException("getTableNamesFromDB", "DBHelper", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Adds a Category array only when the launcher reports at least one category. Otherwise the
     * export has no Category key.
     */
    private static void addCategories(JSONObject resultExport, Context context){
        List<Category> categories = KidsLauncher.getInstance().getCategories();
        if(categories != null && categories.size() > 0)
        {
            JSONArray tableArray = new JSONArray();
            resultExport.put("Category" , tableArray);
            for(int i = 0; i < categories.size(); i++)
            {
                Category c = categories.get(i);
                JSONObject tableData = new JSONObject();
                tableData.put("id", c.getId());
                tableData.put("name", (c.getName()));
                tableArray.add(tableData);
            }
        }
    }

    /**
     * Runs the step for each version after oldVersion up to newVersion, and only version 2 has
     * one. Example: from 1 to 6, v takes the values 2 to 6 and upgradeStatements run once at v =
     * 2. From 2 or above, nothing runs. Incrementing oldVersion changes only the local copy.
     */
    private static void applyMigrations(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int v = ++oldVersion; v <= newVersion; v++) {
            switch (v) {
                case 2: {
                    for (String sql: upgradeStatements) {
                        db.execSQL(sql);
                    }

                    break;
                }
            }
        }
    }

    public void seed(SQLiteDatabase database) { TimesDatabaseHelper.seedDefaults(database, context); }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs on a fresh file and again from onUpgrade after the old tables are dropped.
        createTables(database);
        if (!upgrading)
            seed(database);
    }

    /**
     * Every step runs inside one try block, and any exception is only logged. If caching the old
     * file fails, no table is dropped and the existing tables stay as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            upgrading = true;
            AppUtils.logDebug("Database upgrading to : " + newVersion + ", oldVersion : " + oldVersion, "DBHelper");

            AppUtils.logDebug("Upgrade init on : " + (new Date()).toString(), "DBHelper");
            long start = System.currentTimeMillis();

            // 1) Caching old database
            AppUtils.logDebug("Caching old database", "DBHelper");
            if (cacheOldDatabase())
            {
                AppUtils.logDebug("Caching old completed ", "DBHelper");

                // 2) Dropping old db before creating new
                AppUtils.logDebug("Dropping old tables before recreating schema", "DBHelper");
                // Captured before dropping so the import step knows which tables existed in the
                // old file.
                ArrayList<String> oldTablesList = getTableNames(db);
                for(String tableName: oldTablesList) {
                    dropTableCascade(db, tableName);
                }
                AppUtils.logDebug("Dropping tables completed", "DBHelper");

                // 3) create db with new definition
                schemaVersion = newVersion;
                AppUtils.logDebug("Creating new schema, version : " + newVersion, "DBHelper");
                // upgrading is already true here, so only the tables are created and no seed rows
                // are inserted.
                onCreate(db);
                AppUtils.logDebug("Schema creation completed", "DBHelper");

                // 4) import data from old db - only columns that still exist
                File oldDatabaseFile = new File(cacheDir + File.separator + "times.db.old");
                SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldDatabaseFile.toString(),
                        null, SQLiteDatabase.OPEN_READONLY);
                Cursor oldCursor = null;
                Cursor newCursor = null;
                try {
                ArrayList<String> newTablesList = getTableNames(db);

                for(String tableName: newTablesList) {
                    // Only tables present both before and after the rebuild are imported. New
                    // tables start empty.
                    if (oldTablesList.contains(tableName)) {
                        oldCursor = oldDatabase.query(tableName, null, null, null, null, null, null);
                        // This confirms the old table has at least one row, then steps back before
                        // the first row so the copy loop starts at row one.
                        if (oldCursor.moveToNext()) {
                            oldCursor.moveToPrevious();

                            newCursor = db.rawQuery("PRAGMA table_info(" + tableName + ");", null);
                            if (newCursor.moveToNext()) {
                                newCursor.moveToPrevious();
                                int newColumnNameIndex = newCursor.getColumnIndex("name");
                                ArrayList<String> newTableColumns = new ArrayList<String>(newCursor.getCount());
                                while (newCursor.moveToNext())
                                    newTableColumns.add(newCursor.getString(newColumnNameIndex));

                                String[] oldColumns = oldCursor.getColumnNames();
                                ArrayList<Integer> oldColumnsToMigrate = new ArrayList<Integer>();
                                for (int i = 0; i < oldColumns.length; i++) {
                                    // Columns are matched by name. For example, an old column
                                    // missing from the new schema is skipped, and a new column
                                    // absent from the old one gets its default.
                                    if (newTableColumns.contains(oldColumns[i]))
                                        oldColumnsToMigrate.add(i);
                                }

                                if (oldColumnsToMigrate.size() > 0) {
                                    while (oldCursor.moveToNext()) {
                                        ContentValues values = new ContentValues();
                                        for (int i = 0; i < oldColumnsToMigrate.size(); i++) {
                                            Integer columnIdx = oldColumnsToMigrate.get(i);
                                            // NULL cells are left out so column defaults apply.
                                            // Other values are copied as text, and SQLite's column
                                            // affinity converts them, so "3" lands in an INTEGER
                                            // column as 3.
                                            if (!oldCursor.isNull(columnIdx))
                                                values.put(oldColumns[columnIdx], oldCursor.getString(columnIdx));
                                        }
                                        // SQLiteDatabase.insert returns -1 instead of throwing
                                        // when a row violates a constraint, so a rejected row is
                                        // skipped and the copy goes on.
                                        db.insert(tableName, null, values);
                                    }
                                }
                            }
                            newCursor.close();
                        }
                        oldCursor.close();
                    }
                }
                } finally {
                    if (newCursor != null) newCursor.close();
                    if (oldCursor != null) oldCursor.close();
                    oldDatabase.close();
                }
                // Removed only after the read-only connection has been closed in finally.
                oldDatabaseFile.delete();

                // migrate data
                applyMigrations(db, oldVersion, newVersion);
            }
            else
            {
                AppUtils.logDebug("Caching old database FAILED", "DBHelper");
            }

            AppUtils.logDebug("Total time for upgrading: " +
                    (System.currentTimeMillis() - start) + " ms", "DBHelper");

            AppUtils.logDebug("Upgrade finished on : " + (new Date()).toString(), "DBHelper");
        }
        catch (Exception ex) {
            AppUtils.logException("onUpgrade scheduler DB", "DBHelper", ex);
        }
    }
}
