package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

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
}
