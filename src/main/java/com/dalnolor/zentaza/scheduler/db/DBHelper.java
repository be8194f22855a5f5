/*
 * Manages the scheduler's SQLite database times.db through one static connection that open()
 * creates and getDatabase() hands out, so initialize() or open() must run before any static method
 * that reads it. A new database gets five tables, a default profile and seven per-day Applications
 * rows. On a version change the old file is copied to the cache directory, every table is dropped
 * and recreated, and rows are copied back column by column before version-specific statements run.
 * exportToJson() turns the tables into JSON, splitting stored times into hours and minutes and
 * adding users and categories from elsewhere in the app.
 */
package com.dalnolor.zentaza.scheduler.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.scheduler.Utility;
import db.ZentaZaDbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    /**
     * Set by each constructor call to the context's cache directory, so both are null until the
     * first DBHelper exists; the path of the copied file times.db.old is built from backupDir.
     */
    public static String cacheDir,backupDir ;
    /**
     * The one shared connection, null until open() has run.
     */
    private static SQLiteDatabase db;
    /**
     * Run in order by createTables. Times are stored as Julian day numbers, so TotalTime defaults
     * to the value for 23:59:59.999 and UsingTime to the value for 00:00. SQLite accepts NULL in
     * these non-integer primary key columns and treats NULLs as distinct, so rows that differ only
     * by a NULL ObjectType or Day are not rejected as duplicates.
     */
    private static final String[] createTableStatements = new String[]
            {
                    "CREATE TABLE AppNames(AppId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "AppName TEXT NOT NULL UNIQUE)",

                    "CREATE TABLE TimeProfiles(PrfId LONG PRIMARY KEY NOT NULL, " +
                            "Name TEXT NOT NULL, " +
                            "IsDefault BOOL NOT NULL DEFAULT 0)",

                    "CREATE TABLE Users(UserId LONG PRIMARY KEY NOT NULL, " +
                            "PrfId LONG NOT NULL)",

                    "CREATE TABLE Applications(" +
                            "PrfId LONG NOT NULL, " +
                            "AppId INTEGER NOT NULL, " +
                            "ObjectType Integer NULL, " +
                            "Day INTEGER NULL, " +
                            "TotalTime DATETIME NOT NULL DEFAULT (julianday('23:59:59.999')), " +
                            "UsingTime DATETIME NOT NULL DEFAULT (julianday('00:00')), " +
                            "TimeStamp DATETIME NOT NULL, " +
                            "PRIMARY KEY(PrfId,AppId,ObjectType,Day)" +
                            ")",

                    "CREATE TABLE AppTimes(" +
                            "PrfId LONG NOT NULL, " +
                            "AppId INTEGER NOT NULL, " +
                            "ObjectType INTEGER NULL, " +
                            "Day INTEGER NOT NULL, " +
                            "TimeStart DATETIME NOT NULL, " +
                            "TimeEnd DATETIME NOT NULL, " +
                            "PRIMARY KEY(PrfId,AppId,ObjectType,Day,TimeStart)" +
                            ")"
            };

    /**
     * Meant for freshly created tables: each Applications insert takes PrfId and AppId from a
     * subquery returning the first row of its table, which is the seeded row only while each table
     * holds one. The TimeProfiles insert is a plain INSERT, so running the set twice fails on
     * PrfId 0, while the AppNames insert is skipped if AppId 0 exists. The seven rows cover Day
     * values 0 to 6 and keep the column defaults for TotalTime and UsingTime.
     */
    private static final String[] seedStatements = new String[]
            {
                    // add KP application
                    "INSERT  OR IGNORE INTO AppNames(AppId, AppName) VALUES(0, 'com.dalnolor.zentaza')",

                    // Add default profile
                    "INSERT INTO TimeProfiles(PrfId, Name, IsDefault) VALUES(0, '[DEFAULT_PROFILE_NAME]', 1)",

                    // Add usage times for zentaza for each day
                    "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY) VALUES((SELECT PrfId FROM TimeProfiles), (SELECT AppId FROM AppNames), julianday('now','localtime'),0)",
                    "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY) VALUES((SELECT PrfId FROM TimeProfiles), (SELECT AppId FROM AppNames), julianday('now','localtime'),1)",
                    "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY) VALUES((SELECT PrfId FROM TimeProfiles), (SELECT AppId FROM AppNames), julianday('now','localtime'),2)",
                    "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY) VALUES((SELECT PrfId FROM TimeProfiles), (SELECT AppId FROM AppNames), julianday('now','localtime'),3)",
                    "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY) VALUES((SELECT PrfId FROM TimeProfiles), (SELECT AppId FROM AppNames), julianday('now','localtime'),4)",
                    "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY) VALUES((SELECT PrfId FROM TimeProfiles), (SELECT AppId FROM AppNames), julianday('now','localtime'),5)",
                    "INSERT INTO Applications(PrfId, AppId, TimeStamp,DAY) VALUES((SELECT PrfId FROM TimeProfiles), (SELECT AppId FROM AppNames), julianday('now','localtime'),6)"
            };

    /**
     * Applied on the step to version 2: each row with a NULL Day is copied seven times with Day 0
     * to 6, then the originals are deleted. Every SELECT matches only NULL-Day rows, so copies
     * made by earlier statements are not copied again, and the delete must come last.
     */
    private static final String[] upgradeStatements = {
            //For daywise tracking
            "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day) SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 0 From Applications where Day is Null",
            "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day) SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 1 From Applications where Day is Null",
            "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day) SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 2 From Applications where Day is Null",
            "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day) SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 3 From Applications where Day is Null",
            "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day) SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 4 From Applications where Day is Null",
            "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day) SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 5 From Applications where Day is Null",
            "INSERT INTO Applications(PrfId, AppId, TimeStamp,TotalTIme, UsingTime, Day) SELECT PrfId, AppId, TimeStamp,TotalTIme, UsingTime, 6 From Applications where Day is Null",
            "DELETE FROM Applications WHERE Day IS NULL"
    };

    private Context context;
    private int schemaVersion = 1;
    /**
     * Set by onUpgrade before it calls onCreate, so the recreated tables stay unseeded and are
     * filled only from the copied rows; nothing resets it on this instance.
     */
    private boolean upgrading;

    /**
     * Private, so instances come only from open(). SQLiteOpenHelper compares the version 4 passed
     * here with the stored one to choose onCreate or onUpgrade when getWritableDatabase runs.
     */
    private DBHelper(Context context) {
        super(context, "times.db", null, 4);
        this.context = context;
        schemaVersion = Math.max(4, schemaVersion);
        cacheDir = context.getCacheDir().toString();
        backupDir = cacheDir;
    }

    /**
     * The placeholder is swapped for the localized default profile name before each statement
     * runs; only the TimeProfiles statement contains it.
     */
    public static void insertSeedData(SQLiteDatabase db, Context context) {
        for (String statement : DBHelper.seedStatements) {
            db.execSQL(statement.replace("[DEFAULT_PROFILE_NAME]", context.getText(R.string.default_profile_name)));
        }
    }

    private void createTables(SQLiteDatabase db) {
        for (String statement : DBHelper.createTableStatements) {
            db.execSQL(statement);
        }
    }

    /**
     * Lists user tables from sqlite_master, leaving out android_metadata and sqlite_sequence.
     * Returns null if the query throws before the list exists, or the names read so far if a later
     * step throws; the exception is only logged.
     */
    private static ArrayList<String> queryTableNames(SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList<String> tableNames = null;
        try {
            cursor = db.query("sqlite_master",

                    new String[]{"name"},
                    "type = ? AND tbl_name != 'android_metadata' AND tbl_name!='sqlite_sequence' ",
                    new String[]{"table"},
                    null, null, null);
            tableNames = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {

                String name = cursor.getString(0);
                tableNames.add(name);
            }
        } catch (Exception ex) {
            Utility.logException("getTableNamesFromDB", "DBHelper", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tableNames;
    }

    public void seedDatabase(SQLiteDatabase db) {
        insertSeedData(db, context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);

        // Seeding is skipped during an upgrade because the copy step restores AppNames,
        // TimeProfiles and Applications rows from the old file, and seeded rows with the same keys
        // would make those inserts fail.
        if (!this.upgrading) {
            seedDatabase(db);
        }
    }

    /**
     * Upgrade by file copy: copy the database file, drop every table, recreate the schema, then
     * copy back every column whose name still exists. Version-specific statements run last.
     * Exceptions are logged and rethrown, so the helper does not record currVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currVersion) {
        try {
            this.upgrading = true;
            Utility.logVerbose("Database upgrading to : " + currVersion + ", oldVersion : " + oldVersion , "DBHelper");

            Utility.logVerbose("Upgrade init on : " + new Date().toString(), "DBHelper");
            long startTime = System.currentTimeMillis();
            Utility.logVerbose("Caching old database", "DBHelper");
            // The file is copied before any table is dropped, so the copy holds the old schema and
            // data. If copying fails nothing is dropped or migrated and the method returns
            // normally, so the helper still records the new version over the unchanged tables.
            if (cacheOldDatabase()) {
                Utility.logVerbose("Caching old completed " , "DBHelper");

                Utility.logVerbose("Dropping old tables before recreating schema" , "DBHelper");
                // Kept to decide later which recreated tables get data copied back.
                ArrayList<String> tables = getTableNames(db);
                for (String curTable : tables) {
                    dropTable(db, curTable);
                }
                Utility.logVerbose("Dropping tables completed", "DBHelper");
                this.schemaVersion = currVersion;
                Utility.logVerbose("Creating new schema, version : " + currVersion, "DBHelper");
                onCreate(db);
                Utility.logVerbose("Schema creation completed", "DBHelper");
                File cachedFile = new File(backupDir + File.separator + "times.db.old");

                //open cached database and copy data to the new one
                SQLiteDatabase cachedDb = SQLiteDatabase.openDatabase(cachedFile.toString(), null, SQLiteDatabase.OPEN_READONLY);
                try {
                ArrayList<String> currTables = getTableNames(db);
                for (String tableName : currTables) {
                    // Tables new to this schema stay empty, and old tables missing from the new
                    // schema are not copied anywhere.
                    if (tables.contains(tableName)) //if the table was present before copy the data
                    {
                        Cursor cursor = cachedDb.query(tableName, null, null, null, null, null, null);
                        try {
                        // Checks for at least one row, then steps back before the first row so the
                        // copy loop starts at row one; an empty old table is skipped. The column
                        // cursor below uses the same step.
                        if (cursor.moveToNext()) {
                            cursor.moveToPrevious();
                            Cursor columnCursor = db.rawQuery("PRAGMA table_info(" + tableName + ");", null);
                            try {
                            if (columnCursor.moveToNext()) {
                                columnCursor.moveToPrevious();
                                int columnIndex = columnCursor.getColumnIndex("name");
                                ArrayList<String> columns = new ArrayList<String>(columnCursor.getCount());
                                while (columnCursor.moveToNext()) {
                                    columns.add(columnCursor.getString(columnIndex));
                                }

                                // Keeps the old cursor's index of each column whose name still
                                // exists in the new table. If the old table had A, B and C and the
                                // new one has A and C, indexes 0 and 2 are kept.
                                String[] columnsCached = cursor.getColumnNames();
                                ArrayList<Integer> cachedMatchedColumns = new ArrayList<Integer>();
                                for (int i = 0; i < columnsCached.length; i++) {
                                    if (columns.contains(columnsCached[i])) {
                                        cachedMatchedColumns.add(Integer.valueOf(i));
                                    }
                                }

                                if (cachedMatchedColumns.size() > 0) {
                                    while (cursor.moveToNext()) {
                                        ContentValues values = new ContentValues();
                                        for (int i = 0; i < cachedMatchedColumns.size(); i++) {
                                            Integer index = cachedMatchedColumns.get(i);
                                            // NULL values are left out so the new column's default
                                            // applies, for example julianday('23:59:59.999') for
                                            // TotalTime.
                                            if (cursor.isNull(index)) {
                                            } else {
                                                // Values are put as text; NUMERIC and INTEGER
                                                // affinity on the target column turns numeric text
                                                // back into numbers.
                                                values.put(columnsCached[index], cursor.getString(index));
                                            }
                                        }
                                        // A row that breaks a constraint makes insert return -1
                                        // instead of throwing, so it is skipped and copying goes
                                        // on.
                                        db.insert(tableName, null, values);
                                    }
                                }
                            }
                            } finally {
                                columnCursor.close();
                            }
                        }
                        } finally {
                            cursor.close();
                        }
                    }
                }
                } finally {
                    cachedDb.close();
                }
                // Reached only after a full pass; after an exception the copy stays in the cache
                // directory until the next cacheOldDatabase call overwrites it.
                cachedFile.delete();
                // Runs after the copy so the statements act on the restored rows, for example
                // splitting old NULL-Day Applications rows into seven per-day rows.
                applyUpgradeStatements(db, oldVersion, currVersion);
            } else
                Utility.logVerbose("Caching old database FAILED", "DBHelper");
            Utility.logVerbose("Total time for upgrading: " + (System.currentTimeMillis() - startTime) + " ms"  , "DBHelper");
            Utility.logVerbose( "Upgrade finished on : " + new Date().toString() , "DBHelper");
        } catch (Exception ex) {
            Utility.logException("onUpgrade scheduler DB", "DBHelper", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Copies the live times.db byte for byte to times.db.old in backupDir with a 1 KB buffer,
     * overwriting any earlier copy. Any exception is logged and gives false, and a partly written
     * copy may remain.
     */
    private boolean cacheOldDatabase() {
        boolean success = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File dbFile = context.getDatabasePath("times.db");
            fis = new FileInputStream(dbFile);
            fos = new FileOutputStream(backupDir + File.separator + "times.db.old");
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
            fos.flush();
            fos.close();
            fis.close();
            success = true;
        } catch (Exception ex) {
            Utility.logException("cacheOldDB", "DBHelper", ex);
            success = false;
        } finally {
            // Closing a stream that is already closed has no effect; these calls matter when the
            // copy failed part way.
            try { if (fos != null) fos.close(); } catch (Exception ignored) { }
            try { if (fis != null) fis.close(); } catch (Exception ignored) { }
        }
        return success;
    }

    /**
     * Opens the shared connection only if none exists; an open one is kept.
     */
    public static void initialize(Context context) {
        open(context, false);
    }

    /**
     * With reinitialize true an open connection is closed, ignoring errors, and the recursive call
     * builds a new helper through the db == null branch. Building the helper and calling
     * getWritableDatabase is where onCreate or onUpgrade runs.
     */
    public static void open(Context context, boolean reinitialize) {
        if (db == null) {
            db = new DBHelper(context).getWritableDatabase();
        } else if (reinitialize) {
            try {
                db.close();
            } catch (Exception e) {
            } finally {
                db = null;
            }

            open(context, false);
        }
    }

    public static SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Same query and failure behaviour as queryTableNames.
     */
    public static ArrayList<String> getTableNames(SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList<String> tableNames = null;
        try {
            cursor = db.query("sqlite_master",

                    new String[]{"name"},
                    "type = ? AND tbl_name != 'android_metadata' AND tbl_name!='sqlite_sequence' ",
                    new String[]{"table"},
                    null, null, null);
            tableNames = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {

                String name = cursor.getString(0);
                tableNames.add(name);
            }
        } catch (Exception ex) {
            Utility.logException("getTableNamesFromDB", "DBHelper", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tableNames;
    }

    /**
     * Builds one array of row objects per user table, keyed by table name, then a Category array,
     * and needs the shared connection open. Each value is written as a string and NULL becomes an
     * empty string. An exception is logged and the object built so far is returned, so tables
     * after a failing one are missing.
     */
    public static JSONObject exportToJson(Context context) {
        JSONObject resultSet = new JSONObject();
        try {
            String destPath = "data/data/" + context.getPackageName()
                    + "/databases/times.db";
            ArrayList<String> tables = queryTableNames(getDatabase());
            for (String table : tables) {
                JSONArray tableRows = new JSONArray();
                resultSet.put(table, tableRows);
                String query = "SELECT  * FROM "+table;
                if(table.equals("Applications")){
                    // Applications is exported without TimeStamp, with AppName added as
                    // PackageName only when ObjectType is NULL and each time split into whole
                    // hours and minutes. For the default TotalTime, julianday('23:59:59.999'),
                    // STRFTIME gives '23' and '59', so TotalTimeHours is 23 and TotalTimeMinutes
                    // is 59.
                    query = "SELECT  PrfId, a.AppId, ObjectType, Day, (select AppName from AppNames as b where b.appId = a.AppId and a.ObjectType IS NULL) PackageName, "+
                            "CAST(STRFTIME('%H', TotalTime) AS INT)TotalTimeHours,CAST(STRFTIME('%M', TotalTime) AS INT)TotalTimeMinutes,"+
                            "CAST(STRFTIME('%H', UsingTime) AS INT)UsedTimeHours,CAST(STRFTIME('%M', UsingTime) AS INT)UsedTimeMinutes "+
                                " FROM Applications as a ";
                }else if(table.equals("AppTimes")){
                    // AppTimes gets the same PackageName rule, with start and end split into
                    // hourStart, minuteStart, hourEnd and minuteEnd.
                    query = "SELECT PrfId, AppId, ObjectType, Day, (select AppName from AppNames as b where b.appId = a.AppId and a.ObjectType IS NULL) PackageName, "+
                            "CAST(STRFTIME('%H', TimeStart) AS INT) hourStart,CAST(STRFTIME('%M', TimeStart) AS INT) minuteStart,"+
                            "CAST(STRFTIME('%H', TimeEnd) AS INT) hourEnd,CAST(STRFTIME('%M', TimeEnd) AS INT) minuteEnd "+
                            " FROM AppTimes as a";
                }
                Cursor cursor = getDatabase().rawQuery(query,null);
                // On an empty cursor moveToFirst leaves it after the last row, so the table
                // exports as an empty array.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int totalColumn = cursor.getColumnCount();
                    JSONObject rowObj = new JSONObject();
                    for (int i = 0; i < totalColumn; i++) {
                        if( cursor.getColumnName(i) != null ) {
                            try {
                                if( cursor.getString(i) != null ) {
                                    Utility.logVerbose(cursor.getString(i), "DBHelper");

                                    rowObj.put(cursor.getColumnName(i), cursor.getString(i));
                                }
                                else
                                {
                                    rowObj.put( cursor.getColumnName(i), "" );
                                }
                            } catch( Exception e ) {
                                Utility.logException("TAG_NAME", "DBHelper", e);
                            }
                        }
                    }
                    tableRows.add(rowObj);
                    cursor.moveToNext();
                }
                cursor.close();
                Utility.logVerbose(resultSet.toJSONString(), "DBHelper");

                // The exported Users rows come first; addUsers appends users from the other source
                // that are missing.
                if(table.equals("Users")){
                    addUsers(tableRows, context);
                }
                else if(table.equals("AppNames")){
                }
            }
            addCategories(resultSet, context);
        } catch( Exception e ) {
            com.dalnolor.zentaza.Utility.logError("test", "DBHelper", e);
        }
        return resultSet;
    }

    /**
     * Visits each version after oldVersion up to currVersion. Only step 2 has statements, so going
     * from 1 to 4 visits 2, 3 and 4 and runs upgradeStatements once, while going from 2 or 3 runs
     * none.
     */
    private static void applyUpgradeStatements(SQLiteDatabase db, int oldVersion, int currVersion) {
        while (++oldVersion <= currVersion) {
            String[] statements = null;
            switch (oldVersion) {
                case 2: {
                    statements = DBHelper.upgradeStatements;
                }
                break;
            }

            if (statements != null) {
                for (String statement : statements) {
                    db.execSQL(statement);
                }
            }
        }
    }

    /**
     * Before dropping tableName, recursively drops any other table whose first foreign-key entry
     * refers to it. IF EXISTS makes a second drop harmless when onUpgrade's list names a table
     * already dropped this way. Failures are logged and not rethrown, so the table may remain.
     */
    private void dropTable(SQLiteDatabase db, String tableName) {
        try {
            ArrayList<String> tables = getTableNames(db);
            Cursor cursorFKList = null;
            for (String curTable : tables) {
                if (curTable.equals(tableName)) {
                    continue;
                }
                cursorFKList = db.rawQuery("PRAGMA foreign_key_list('" + curTable + "');", null);
                int tableNameIndex = cursorFKList.getColumnIndex("table");
                // No column named table is treated as a table without foreign keys.
                if (tableNameIndex != -1) {
                    if (cursorFKList.moveToNext() && cursorFKList.getString(tableNameIndex).equals(tableName)) //does this table have a FK constraint on the table to be deleted? if so delete it first
                    {
                        dropTable(db, curTable);
                    }
                    cursorFKList.close();
                } else {
                    cursorFKList.close();
                    continue; //no foreign keys in this table
                }
            }

            Utility.logVerbose("dropped : " + tableName  , "DBHelper");
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception ex) {
            com.dalnolor.zentaza.Utility.logError("dropped failed : " + tableName , "DBHelper", ex);
        }
    }

    /**
     * Opens the shared connection if needed and adds the AppNames row with AppId 0 for the app's
     * own package when no row has that name. INSERT OR IGNORE adds nothing if AppId 0 already has
     * another name. Errors are logged, not thrown.
     */
    public static void ensureDefaultAppName(Context context) {
        Cursor cursor = null;
        try {
            initialize(context);
            SQLiteDatabase database = DBHelper.getDatabase();
            cursor = database.query("(SELECT AppId FROM AppNames WHERE AppName='com.dalnolor.zentaza')", null, null, null, null, null, null);
            if(cursor != null && cursor.getCount() == 0){
                database.execSQL("INSERT  OR IGNORE INTO AppNames(AppId, AppName) VALUES(0, 'com.dalnolor.zentaza')");
            }
        } catch(Exception e){
            Utility.logException("copyDatabaseToSDCARD", "DBHelper", e);
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Appends {PrfId "0", UserId} for each id from ZentaZaDbUtils.getUsers(context) that is not already in
     * jsonArray. PrfId 0 is the seeded default profile. Ids are compared as strings, matching the
     * string values exported from Users. Exceptions stop the loop and close the cursor.
     */
    private static void addUsers(JSONArray jsonArray, Context context){
        Cursor cursor = null;
        try {
            cursor =  ZentaZaDbUtils.getUsers(context);
            if( cursor != null ){
                // Throws if the cursor lacks _id or name; the catch then closes the cursor and no
                // users are appended.
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int namesIndex = cursor.getColumnIndexOrThrow("name");
                String uid = null;
                String uname = null;
                while (cursor.moveToNext()) {
                    JSONObject userObj = new JSONObject();
                    uid = ""+cursor.getInt(idIndex);
                    uname = cursor.getString(namesIndex);

                    if( uname != null ) {
                        uname = uname.replaceAll("'","");
                    }
                    boolean addUser = true;
                    // Users appended in earlier iterations are in jsonArray too, so an id repeated
                    // by the cursor is added only once.
                    if(jsonArray != null && jsonArray.size() > 0){
                        for(int i = 0; i < jsonArray.size(); i++){
                            JSONObject obj = (JSONObject)jsonArray.get(i);
                            if(obj.get("UserId").equals(uid)){
                                addUser = false;
                                break;
                            }
                        }
                    }
                    if(addUser){
                        userObj.put("PrfId","0");
                        userObj.put("UserId",uid);
                        jsonArray.add(userObj);
                    }
                }
                cursor.close();
            }
        }
        catch( Exception e ) {
            if( cursor != null ) {
                cursor.close();
            }
        }
    }

    /**
     * Adds a Category array of id and name pairs from the launcher's category list; a null or
     * empty list writes no Category key.
     */
    @SuppressWarnings("unchecked")
    private static void addCategories(JSONObject jsonObject, Context context){
        List<Category> categories = KidsLauncher.getInstance().getCategories();
        if(categories != null && categories.size() > 0){
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("Category",jsonArray);

            for(int i = 0; i < categories.size(); i++){
                Category kpCategory = categories.get(i);
                JSONObject obj = new JSONObject();
                obj.put("id",kpCategory.getId());
                obj.put("name",kpCategory.getName());
                jsonArray.add(obj);
            }
        }
    }
}
