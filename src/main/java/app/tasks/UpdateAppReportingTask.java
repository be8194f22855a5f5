/*
 * Background task that checks the given package against the installed apps held by
 * GlobalDataHolder and, for each match, inserts a launch row linked to the last row of
 * RecordAppSessions. The database and the app list are fetched in the constructor, on the thread
 * that creates the task, and are used later from the background thread.
 */
package app.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.AppLaunches;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;

public class UpdateAppReportingTask extends AsyncTask<Void, Void, Void> {
   private Context context;
   private GlobalDataHolder dbHelper;
   private SQLiteDatabase database;
   private ArrayList<KidsApplication> installedApps;
   private String packageName;

   public UpdateAppReportingTask(Context context, String packageName) {
      this.context = context;
      this.packageName = packageName;
      this.dbHelper = GlobalDataHolder.getInstance(context);
      this.database = this.dbHelper.getLauncher().getDatabase();
      this.installedApps = this.dbHelper.getApps();
   }

   // Adds a launch entry tied to the latest recorded session
   private void recordAppLaunch(String appPackage) {
      try {
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         builder.setStrict(true);
         builder.setTables("RecordAppSessions");
         // Reads all rows of the session table; the last row the cursor returns supplies the
         // session id for the new launch.
         Cursor cursor = builder.query(this.database, null, null, null, null, null, null, null);
         // When the table is empty, moveToLast returns false and no launch is recorded.
         if (cursor != null && cursor.moveToLast()) {
            long sessionId = cursor.getLong(cursor.getColumnIndex("_id"));
            (new AppLaunches(-1L, appPackage, System.currentTimeMillis(), sessionId)).insert(this.database);
         }
         if (cursor != null) {
            cursor.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
         Utility.logError("addNewAppLaunchInDatabase", "UpdateAppReportingTask", e);

         // A query failure, such as a missing table, leads to creating RecordAppSessions with its
         // id, start and end columns so that later launches can be linked. The launch that hit the
         // error is not recorded.
         try {
            this.database.execSQL("CREATE TABLE IF NOT EXISTS RecordAppSessions(_id INTEGER PRIMARY KEY AUTOINCREMENT, app_session_start INTEGER ,app_session_end INTEGER )");
         } catch (Exception createError) {
            createError.printStackTrace();
            Utility.logError("addNewAppLaunchInDatabase", "UpdateAppReportingTask", createError);
         }
      }

   }

   @Override
   protected Void doInBackground(Void... params) {
      try {
         if (this.installedApps.size() != 0) {
            for (KidsApplication application : this.installedApps) {
               // Matching ignores case. If the list holds the package more than once, one launch
               // row is added per match, so two matching entries give two rows.
               if (this.packageName.equalsIgnoreCase(application.packageName)) {
                  this.recordAppLaunch(this.packageName);
               }
            }
         }
      } catch (Exception e) {
         Utility.logError("SendPinActivity:doInBackground", "UpdateAppReportingTask", e);
      }

      return null;
   }

   @Override
   protected void onCancelled() {
   }

   @Override
   protected void onPostExecute(Void result) {
   }
}
