package com.dalnolor.zentaza.scheduler.db;

import app.migrate.TimesDatabaseHelper;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;

/**
 * Replaces the five local scheduler tables with rows read from the com.dalnolor.scheduler content
 * provider. TimesDatabaseHelper must already be open.
 */
public class MigrateFromSchedulerTask extends AsyncTask<Void, Void, Void>{
    private Context context;
    public MigrateFromSchedulerTask(Context context){
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if(Utility.isSchedulerMigrated(context)){
            return null;
        }

        PackageManager pm = context.getPackageManager();
        try {
            // Throws when the package is not installed; any failure here ends the task without
            // touching the flag, so the check repeats on a later run.
            PackageInfo pInfo = pm.getPackageInfo("com.dalnolor.scheduler", PackageManager.GET_ACTIVITIES);
            if(pInfo.versionCode < 11){
                return null;
            }
        } catch(Exception e){
            return null;
        }

        try {
            SQLiteDatabase db = TimesDatabaseHelper.getDatabase();
            String[] tables = new String[] { "AppNames", "Users", "TimeProfiles", "AppTimes", "Applications" };
            for (String table : tables) {
                String tableAccess = table;
                // Profile rows are read from the TimeProfilesMig path but written to the local
                // TimeProfiles table.
                if(table.equals("TimeProfiles")){
                    tableAccess="TimeProfilesMig";
                }
                Uri baseUri = Uri.parse("content://com.dalnolor.scheduler.times/" + tableAccess);
                ContentResolver cr = context.getContentResolver();
                Cursor c = cr.query(baseUri, null, null, null, null);
                // Returns without setting the flag, with the tables before this one already
                // replaced.
                if (c == null) {
                    return null;
                }
                // Each table is cleared once its cursor is obtained, before its rows are read. A
                // failure or cancellation part way leaves earlier tables replaced and later ones
                // cleared or empty.
                db.delete(table, null, null);
                String[] columnNames = c.getColumnNames();

                while (c.moveToNext() && !this.isCancelled()) {
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < columnNames.length; i++) {
                        // Values keep their provider type; BLOB and NULL columns are left out, so
                        // the local column gets its default or NULL.
                        int type = c.getType(i);
                        switch (type) {
                            case Cursor.FIELD_TYPE_BLOB:
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                cv.put(columnNames[i], c.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                cv.put(columnNames[i], c.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                // do nothing
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                cv.put(columnNames[i], c.getString(i));
                                break;
                            default:
                        }
                    }
                    // The first column name serves as the null-column hack, so a row whose values
                    // were all skipped is still inserted.
                    db.insert(table,columnNames[0], cv);
                }
                c.close();
            }

            Utility.trackPageView("/scheduler_migrated", context);
            // Reached only after every table has been processed.
            Utility.setSchedulerMigrated(context, true);
        } catch (Exception e) {
            // Cleared on failure, so a failed copy is retried on a later run.
            Utility.setSchedulerMigrated(context, false);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
