/*
 * Reads package names from a database table on a background thread and passes each one to
 * ZentaZaService.addToWhiteList. The first column of each row is taken as the package name. Errors
 * are logged, and the cursor is closed in finally either way.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

/**
 * Loads the whitelisted packages from the database into {@link ZentaZaService}.
 */
public class LoadWhiteListTask extends AsyncTask<Integer, String, Void> {
    private Context context;

    public LoadWhiteListTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Utility.logVerbose("LoadWhiteListTask", "LoadWhiteListTask");
        String tableName = "WhitelistPacakges";


        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = GlobalDataHolder.getInstance(context).getLauncher().getDatabase();
            cursor = db.query(tableName, null, null, null, null, null, null);
            // Calling moveToPosition and then moveToNext makes reading start at the row after
            // params[0], so -1 starts at row 0 and 2 starts at row 3. A missing argument throws
            // and is logged.
            cursor.moveToPosition(params[0]);

            while (cursor.moveToNext()) {
                String packageName = cursor.getString(0);
                ZentaZaService.addToWhiteList(packageName);
            }
        } catch (Exception e) {
            Utility.logError("error loading white list", "LoadWhiteListTask", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
