/*
 * Copies schedule data once from another installed package's content provider into the local times
 * database, replacing the rows in each local table. doInBackground returns early if the migrated
 * flag is already set, or if that package is absent or below version code 11. For each of five
 * tables it queries the provider, empties the local table and inserts every row under the same
 * column names. It sets the flag after all tables finish and clears it on any exception.
 * TimesDatabaseHelper must have opened its shared database first, because getDatabase returns null
 * until then.
 */
package app.migrate;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalnolor.zentaza.Utility;

public class MigrationTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used for the migrated flag, the package manager and the content resolver.
     */
    private Context context;

    public MigrationTask(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        if(Utility.isSchedulerMigrated(context)){
            return null;
        }

        PackageManager pkMg = context.getPackageManager();
        try
        {
            // Only versionCode is read. A package at version code 10 or lower ends the task before
            // any local table is touched.
            PackageInfo pInfo = pkMg.getPackageInfo("com.dalnolor.scheduler", PackageManager.GET_ACTIVITIES);
            // Returns without setting the flag, so the copy is retried on a later run. A missing
            // package throws, and the task returns the same way.
            if(pInfo.versionCode < 11)
            {
                return null;
            }

        }
        catch (Exception e)
        {
            return null;
        }

        try {
            SQLiteDatabase database = TimesDatabaseHelper.getDatabase();
            // Provider paths and local table names match by index, with one exception:
            // TimeProfiles is read from the TimeProfilesMig path and written back to the local
            // TimeProfiles table.
            String[] tables = new String[] {"AppNames", "Users", "TimeProfiles", "AppTimes", "Applications"};
            for (int i=0; i<5; i++){
                String tableMigration = tables[i];
                if (tableMigration.equals("TimeProfiles")){
                    tableMigration = "TimeProfilesMig";
                }
                Uri tableUri = Uri.parse("content://com.dalnolor.scheduler.times/" + tableMigration);
                Cursor cursor = context.getContentResolver().query(tableUri, null, null, null, null);
                String[] columnNames = cursor.getColumnNames();
                // Local rows are cleared only once the provider answered. A null cursor throws
                // above, so the table keeps its rows.
                database.delete(tables[i], null, null);

                // Cancelling ends the copy of rows for the current table.
                while (cursor.moveToNext() && !this.isCancelled())
                {
                    ContentValues values = new ContentValues();
                    for (int j=0; j<columnNames.length; j++) {
                        int columnType = cursor.getType(j);
                        // NULL and BLOB cells are not put, so the inserted row gets the column's
                        // default or NULL in those places.
                        switch (columnType) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                long longValue = cursor.getLong(j);
                                values.put(columnNames[j], longValue);
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                double doubleValue = cursor.getDouble(j);
                                values.put(columnNames[j], doubleValue);
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                String textValue = cursor.getString(j);
                                values.put(columnNames[j], textValue);
                                break;
                        }
                    }
                    // Passing the first column as the null-column hack lets insert write a row
                    // even when every cell was skipped, instead of building an empty INSERT.
                    database.insert(tables[i], columnNames[0], values);
                }

                cursor.close();
            }

            Utility.trackPageView("/scheduler_migrated", context);

            Utility.setSchedulerMigrated(context, true);


        }
        catch (Exception ex)
        {
            // Cleared on failure, so a failed copy is retried on a later run.
            Utility.setSchedulerMigrated(context, false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
}
