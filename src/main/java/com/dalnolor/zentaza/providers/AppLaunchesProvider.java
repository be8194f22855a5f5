/*
 * Exposes two SQLite tables, AppLaunches and RecordAppSessions, through content URIs: query copies
 * matching rows into an in-memory MatrixCursor, delete removes rows older than a caller-given
 * cutoff, and insert writes one AppLaunches record. Every operation first asks GlobalDataHolder
 * for the launcher and uses its database; with no launcher it returns null or 0 without touching
 * storage. insert and delete call closeDatabase in a finally block. Exceptions are logged and
 * turned into a null or zero result instead of reaching the caller.
 */
package com.dalnolor.zentaza.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.AppLaunches;

/**
 * Provider that can access records of app launches
 */
public class AppLaunchesProvider extends ContentProvider {

    /**
     * Base URI; callers append a path such as getAllApps, and its authority must equal the one
     * registered in the matcher below.
     */
    public static final Uri contentUri = Uri.parse("content://com.dalnolor.zentaza.providers.AppLaunchesProvider");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * GET_ALL_APPS selects the AppLaunches table and GET_APPS_SESSION the RecordAppSessions table
     * in both query and delete; insert does not consult the matcher.
     */
    private static final int GET_ALL_APPS = 1;
    private static final int GET_APPS_SESSION = 2;
    private static final int ADD_APP = 3;

    static {
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AppLaunchesProvider", "getAllApps", GET_ALL_APPS);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AppLaunchesProvider", "getAppsSession", GET_APPS_SESSION);
        uriMatcher.addURI("com.dalnolor.zentaza.providers.AppLaunchesProvider", "addApp", ADD_APP);
    }

    private Context context;

    @Override
    public boolean onCreate() {
        context = getContext();
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        KidsLauncher kl = null;
        int count = 0;
        try {
            kl = GlobalDataHolder.getInstance(getContext()).getLauncher();
            // The delete clause has one placeholder, so selectionArgs must supply the cutoff; with
            // null args nothing is deleted and 0 is returned, and the finally block still closes
            // the database.
            if (kl == null || selectionArgs == null) {
                return 0;
            }
            SQLiteDatabase db = kl.getDatabase();
            // For example getAllApps with selectionArgs {"500"} removes every AppLaunches row
            // whose launch_time is below 500; an unmatched path such as addApp deletes nothing and
            // returns 0.
            switch (uriMatcher.match(uri)) {
                case GET_APPS_SESSION: {
                    count = db.delete("RecordAppSessions", "app_session_start < ?", selectionArgs);
                    break;
                }
                case GET_ALL_APPS: {
                    count = db.delete("AppLaunches", "launch_time < ?", selectionArgs);
                    break;
                }
                default:
                    break;
            }

        } catch (Exception e) {
            // A failure leaves count at 0, so the caller sees the same result as an empty delete.
            Utility.logError("query", "AppLaunchesProvider", e);
        } finally {
            if (kl != null) {
                kl.closeDatabase();
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        KidsLauncher kl = null;
        try {
            if (uri != null) {
                Utility.logVerbose(uri.toString(), "AppLaunchesProvider");
            }
            kl = GlobalDataHolder.getInstance(getContext()).getLauncher();
            if (kl == null) return null;

            // getAsLong returns a boxed Long, so a missing launch_time or session_id throws a
            // NullPointerException on unboxing, which the catch below turns into a null result.
            String packageName = values.getAsString("package_name");
            long launchTime = values.getAsLong("launch_time");
            long sessionId = values.getAsLong("session_id");
            SQLiteDatabase db = kl.getDatabase();
            // The id of -1 is set before the record is stored; the returned URI is only getId()
            // rendered as bare text, such as "42", with no scheme or authority.
            AppLaunches appLaunch = new AppLaunches(-1, packageName, launchTime, sessionId);
            appLaunch.insert(db);
            return Uri.parse(String.valueOf(appLaunch.getId()));

        } catch (Exception e) {
            Utility.logError("insert", "AppLaunchesProvider", e);
        } finally {
            if (kl != null) {
                kl.closeDatabase();
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            String tableName = null;
            String[] columnNames = null;

            if (uri != null) {
                Utility.logVerbose(uri.toString(), "AppLaunchesProvider");
            }

            KidsLauncher kl = GlobalDataHolder.getInstance(getContext()).getLauncher();
            if (kl == null) return null;
            SQLiteDatabase db = kl.getDatabase();

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The match code is kept because the copy loop below needs it to pick which columns to
            // read.
            int match = uriMatcher.match(uri);
            switch (match) {
                case GET_APPS_SESSION:
                    tableName = "RecordAppSessions";
                    // These names define both the returned cursor's columns and the columns read
                    // back, so a caller's projection must include all of them; a null projection
                    // selects every column.
                    columnNames = new String[]{"_id", "app_session_start", "app_session_end"};
                    break;
                case GET_ALL_APPS:
                    tableName = "AppLaunches";
                    columnNames = new String[]{"_id", "package_name", "launch_time", "session_id"};
                    break;
                default:
                    return null;
            }

            // Strict mode makes the builder validate the caller-supplied selection before running
            // the query.
            qb.setStrict(true);

            qb.setTables(tableName);
            cursor = qb.query(db,
                    projection,
                    selection, selectionArgs,
                    null, null, sortOrder, null);

            // Rows are copied into a MatrixCursor because the database cursor is closed in the
            // finally block before the result is returned.
            MatrixCursor cArr = new MatrixCursor(columnNames);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (match == GET_ALL_APPS) {
                        long id = cursor.getLong(cursor.getColumnIndex(columnNames[0]));
                        String packageName = cursor.getString(cursor.getColumnIndex(columnNames[1]));
                        // launch_time and session_id are read as strings, so SQLite converts
                        // stored integers to text, for example 500 becomes "500".
                        String launchTime = cursor.getString(cursor.getColumnIndex(columnNames[2]));
                        String sessionId = cursor.getString(cursor.getColumnIndex(columnNames[3]));
                        cArr.addRow(new Object[]{id, packageName, launchTime, sessionId});
                    } else {
                        long id = cursor.getLong(cursor.getColumnIndex(columnNames[0]));
                        // Session rows keep their start and end values as longs.
                        long startDate = cursor.getLong(cursor.getColumnIndex(columnNames[1]));
                        long endDate = cursor.getLong(cursor.getColumnIndex(columnNames[2]));
                        cArr.addRow(new Object[]{id, startDate, endDate});
                    }
                }
            }
            return cArr;
        } catch (Exception e) {
            // On failure the method falls through to return null.
            Utility.logError("query", "AppLaunchesProvider", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Updates are not supported; the call always reports 0 rows changed.
        return 0;
    }
}
