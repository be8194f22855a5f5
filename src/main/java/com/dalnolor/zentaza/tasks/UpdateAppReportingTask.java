/*
 * Records a launch of one package in the local SQLite database when that package is among the apps
 * held by GlobalDataHolder. The constructor captures the database and the app list up front.
 * doInBackground matches the package name case-insensitively against that list, and addAppLaunch
 * ties the launch to the last row of the RecordAppSessions table. When the insert path throws, the
 * table is created if it is absent, so a later launch can be recorded.
 */
package com.dalnolor.zentaza.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.AppLaunches;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;

public class UpdateAppReportingTask extends AsyncTask<Void,Void,Void> {

    private GlobalDataHolder globalDataHolder;
    private SQLiteDatabase database;
    private ArrayList<KidsApplication> applications;
    private Context context;
    private String packageName = null;

    /**
     * The database and app list are fetched here, on the creating thread, before the task runs.
     */
    public UpdateAppReportingTask(Context ctx,String packName){
        this.context=ctx;
        this.packageName=packName;
        globalDataHolder = GlobalDataHolder.getInstance(this.context);
        database = globalDataHolder.getLauncher().getDatabase();
        applications = globalDataHolder.getApps();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try{
            // An empty list records nothing.
            if(applications .size()!=0){

                   // A package that appears twice in the list is recorded twice, once for each
                   // match.
                   for (KidsApplication app:applications) {
                                // A null package name throws here and is only logged.
                                if (packageName.equalsIgnoreCase(app.packageName)) {
                                    addAppLaunch(packageName);
                                }
                            }
                }
            }catch (Exception ex){
                Utility.logError("SendPinActivity:doInBackground", "UpdateAppReportingTask", ex);
            }
            return null;
    }


    @Override
    protected void onPostExecute(Void v) {

    }
    @Override
    protected void onCancelled() {
    }
    private void addAppLaunch(String tempPackageName) {
        try {
            long appSessionID = 0L;
            SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
            // Strict mode makes the builder reject some malformed selection input; no selection is
            // passed here.
            sqlBuilder.setStrict(true);
            sqlBuilder.setTables("RecordAppSessions");
            // Fetches every row and column, then keeps only the last row returned, whose _ID
            // becomes the session the launch belongs to.
            Cursor appSessionList = sqlBuilder.query(this.database, null, null, null, null, null, null, null);
            // When the table has no rows, moveToLast returns false and no launch is inserted.
            if (appSessionList != null && appSessionList.moveToLast()){
                    appSessionID = appSessionList.getLong(appSessionList.getColumnIndex(BaseColumns._ID));

                // Built with -1 as its first argument, the package name, the current epoch
                // milliseconds and the session id.
                AppLaunches appLaunch = new AppLaunches(-1,tempPackageName, System.currentTimeMillis(),
                        appSessionID);
                appLaunch.insert(this.database);
            }
            if (appSessionList != null) {
                appSessionList.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utility.logError("addNewAppLaunchInDatabase", "UpdateAppReportingTask", ex);
            try{
                // The table has an autoincrement _ID and integer start and end columns. The launch
                // that failed is not retried here.
                String createAppLaunchDB = "CREATE TABLE IF NOT EXISTS RecordAppSessions(" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "app_session_start INTEGER " + "," +
                        "app_session_end INTEGER " + ")";
                this.database.execSQL(createAppLaunchDB);
            }catch (Exception e){
                e.printStackTrace();
                Utility.logError("addNewAppLaunchInDatabase", "UpdateAppReportingTask", e);
            }
        }

}  }
