package db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.scheduler.db.DBHelper;
import com.dalnolor.zentaza.scheduler.db.TimeProfilesManagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import java.util.Map;

/**
 * Queries on the main database (KidsApplications, Categories, Users, UserApplications) for code
 * that has only a Context. Values are passed as parameters. Callers close the cursors.
 */
public final class ZentaZaDbUtils {

    private ZentaZaDbUtils() {
    }

    private static SQLiteDatabase db(Context context) {
        return ((KidsLauncher) context.getApplicationContext()).getDatabase();
    }

    /** Every app, with its package name as _id and its label as name. */
    public static Cursor getAppsCursor(Context context) {
        return db(context).rawQuery("SELECT package_name AS _id, name FROM KidsApplications", null);
    }

    /** The category of the app, or -2 (no category) when the package is not listed. */
    public static long getAppCategoryId(String packageName, Context context) {
        Cursor cursor = null;
        try {
            cursor = db(context).rawQuery("SELECT category_id FROM KidsApplications WHERE package_name = ?",
                    new String[]{packageName});
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Utility.logError("getAppCategoryId", "ZentaZaDbUtils", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return -2;
    }

    public static Cursor getSelectedApps(Context context) {
        return db(context).query("KidsApplications", null, "selected = ?", new String[]{"1"}, null, null, null);
    }

    public static Cursor getCategories(Context context) {
        return db(context).query("Categories", null, null, null, null, null, null);
    }

    public static Cursor getUsers(Context context) {
        return db(context).query("Users", null, null, null, null, null, null);
    }

    public static Cursor getUserCursor(Context context) {
        return getUsers(context);
    }

    public static Cursor getAppUserMappings(Context context) {
        return db(context).query("UserApplications", null, null, null, null, null, null);
    }

    /** True when pin is the parent PIN that Utility stores. */
    public static boolean isPinValid(Context context, String pin) {
        return !TextUtils.isEmpty(pin) && pin.equals(Utility.getPin(context));
    }
    /** The app's preferences as rows of key, value, label (the key) and type. */
    public static Cursor getSettings(Context context) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value", "label", "type"});
        for (Map.Entry<String, ?> e : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet()) {
            Object v = e.getValue();
            if (v == null || v instanceof java.util.Set) continue;
            cursor.addRow(new Object[]{e.getKey(), String.valueOf(v), e.getKey(), v.getClass().getSimpleName().toLowerCase(Locale.ROOT)});
        }
        return cursor;
    }

    /** Stores a preference as getSettings lists it; an unknown type is kept as a string. */
    public static void saveSetting(Context context, String key, String value, String type) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        try {
            switch (type == null ? "" : type) {
                case "boolean": editor.putBoolean(key, Boolean.parseBoolean(value)); break;
                case "integer": editor.putInt(key, Integer.parseInt(value)); break;
                case "long": editor.putLong(key, Long.parseLong(value)); break;
                case "float": editor.putFloat(key, Float.parseFloat(value)); break;
                default: editor.putString(key, value);
            }
            editor.apply();
        } catch (NumberFormatException e) {
            Utility.logError("saveSetting " + key, "ZentaZaDbUtils", e);
        }
    }

    public static long addCategory(Context context, String title) {
        ContentValues values = new ContentValues();
        values.put("name", title);
        return db(context).insert("Categories", null, values);
    }

    /** Adds a user by name; key is the user's id in the source the caller reads from. */
    public static long addUser(Context context, String name, String key) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("image", "");
        return db(context).insert("Users", null, values);
    }

    private static long appId(SQLiteDatabase db, String packageName) {
        Cursor cursor = db.rawQuery("SELECT _id FROM KidsApplications WHERE package_name = ?", new String[]{packageName});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** Replaces the users that the app is given to. */
    public static void setAppUsers(Context context, String packageName, String[] userIds) {
        SQLiteDatabase db = db(context);
        long appId = appId(db, packageName);
        if (appId < 0) return;
        db.delete("UserApplications", "app_id = ?", new String[]{String.valueOf(appId)});
        for (String userId : userIds) {
            ContentValues values = new ContentValues();
            values.put("app_id", appId);
            values.put("user_id", Long.parseLong(userId));
            db.insert("UserApplications", null, values);
        }
    }

    /**
     * Selects the app for the user, with its category and Wi-Fi flag when given. An app that is
     * not listed yet is added only when its class name is given.
     */
    public static void addUserApp(Context context, String packageName, long userId, Long categoryId,
                                  Boolean wifiEnabled, String className) {
        SQLiteDatabase db = db(context);
        ContentValues values = new ContentValues();
        values.put("selected", 1);
        if (categoryId != null) values.put("category_id", categoryId);
        if (wifiEnabled != null) values.put("wifi_enabled", wifiEnabled ? 1 : 0);
        long appId = appId(db, packageName);
        if (appId < 0) {
            if (className == null) return;
            values.put("name", packageName);
            values.put("package_name", packageName);
            values.put("class_name", className);
            appId = db.insert("KidsApplications", null, values);
        } else {
            db.update("KidsApplications", values, "_id = ?", new String[]{String.valueOf(appId)});
        }
        Cursor cursor = db.rawQuery("SELECT 1 FROM UserApplications WHERE app_id = ? AND user_id = ?",
                new String[]{String.valueOf(appId), String.valueOf(userId)});
        try {
            if (cursor.moveToFirst()) return;
        } finally {
            cursor.close();
        }
        ContentValues link = new ContentValues();
        link.put("app_id", appId);
        link.put("user_id", userId);
        db.insert("UserApplications", null, link);
    }

    /** Puts the package on the allowed list (WhitelistPacakges) once. */
    public static void registerPackage(Context context, String packageName) {
        SQLiteDatabase db = db(context);
        Cursor cursor = db.rawQuery("SELECT 1 FROM WhitelistPacakges WHERE package_name = ?", new String[]{packageName});
        try {
            if (cursor.moveToFirst()) return;
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        db.insert("WhitelistPacakges", "package_name", values);
    }
    // The timer database (times.db, opened by scheduler.db.DBHelper).

    public static String getTimerTablesJson(Context context) {
        return DBHelper.exportToJson(context).toString();
    }

    private static long copy(File from, File to) throws IOException {
        long total = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                total += read;
            }
        }
        return total;
    }

    /** Copies times.db aside; returns the bytes copied, 0 when nothing could be copied. */
    public static long backupTimerDb(Context context) {
        try {
            File db = context.getDatabasePath("times.db");
            return copy(db, new File(db.getPath() + ".bak"));
        } catch (Exception e) {
            Utility.logError("backupTimerDb", "ZentaZaDbUtils", e);
            return 0;
        }
    }

    /** Puts the copy from backupTimerDb back and reopens the timer database. */
    public static void restoreTimerDb(Context context) throws IOException {
        File db = context.getDatabasePath("times.db");
        File backup = new File(db.getPath() + ".bak");
        if (!backup.exists()) return;
        SQLiteDatabase open = DBHelper.getDatabase();
        if (open != null) open.close();
        copy(backup, db);
        DBHelper.open(context, true);
    }

    public static void clearTimerAppTimes(Context context) {
        DBHelper.getDatabase().delete("AppTimes", null, null);
    }

    /**
     * The timer id of an app: appId itself for a typed object (a category), else the AppNames
     * id of the package, which is added when missing.
     */
    private static String timerAppId(String appId, String objectType) {
        if (!TextUtils.isEmpty(objectType)) return appId;
        SQLiteDatabase db = DBHelper.getDatabase();
        db.execSQL("INSERT OR IGNORE INTO AppNames(AppName) VALUES(?)", new Object[]{appId});
        Cursor cursor = db.rawQuery("SELECT AppId FROM AppNames WHERE AppName = ?", new String[]{appId});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : appId;
        } finally {
            cursor.close();
        }
    }

    private static String time(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static void addTimerAppTime(Context context, long prfId, String appId, int day, int hourStart,
                                       int minuteStart, int hourEnd, int minuteEnd, String objectType) {
        DBHelper.getDatabase().execSQL("INSERT OR REPLACE INTO AppTimes(PrfId, AppId, ObjectType, Day, TimeStart, TimeEnd) "
                        + "VALUES(?, ?, ?, ?, julianday(?), julianday(?))",
                new Object[]{prfId, timerAppId(appId, objectType), TextUtils.isEmpty(objectType) ? null : objectType,
                        day, time(hourStart, minuteStart), time(hourEnd, minuteEnd)});
    }

    public static void addTimerApplication(Context context, long prfId, String appId, String packageName, int day,
                                           int totalHours, int totalMinutes, String objectType) {
        String id = TextUtils.isEmpty(objectType) ? timerAppId(packageName, null) : appId;
        DBHelper.getDatabase().execSQL("INSERT OR REPLACE INTO Applications(PrfId, AppId, ObjectType, Day, TotalTime, TimeStamp) "
                        + "VALUES(?, ?, ?, ?, julianday(?), julianday('now','localtime'))",
                new Object[]{prfId, id, TextUtils.isEmpty(objectType) ? null : objectType, day, time(totalHours, totalMinutes)});
    }

    public static void updateTimerUserProfile(Context context, String userId, String prfId) {
        TimeProfilesManagement.assignUserToProfile(Long.parseLong(userId), Long.parseLong(prfId));
    }
}
