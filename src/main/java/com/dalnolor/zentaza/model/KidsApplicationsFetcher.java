/*
 * Loads the current user's installed apps by joining KidsApplications with UserApplications for
 * that user id. Rows are ordered by category first when category mode is 1, or in mode 2 when the
 * stored CATEGORY_PREVIOUS value is 1, and then by display order and name. Rows whose app is not
 * installed are dropped. Any exception is printed, and the apps gathered before it are returned.
 * The database is closed on every path.
 */
package com.dalnolor.zentaza.model;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

import java.util.ArrayList;

public class KidsApplicationsFetcher {

    /**
     * Runs a blocking SQLite query and builds every row, so it is meant to be called off the main
     * thread.
     */
    @WorkerThread
    public static ArrayList<KidsApplication> fetchApplications(@NonNull KidsLauncher launcher) {
        ArrayList<KidsApplication> apps = new ArrayList<>();

        try {
            Cursor curApps;
            // The statement ends in "ORDER BY", so one of the two column lists below must always
            // be appended before the query runs.
            String sql = "SELECT  * from KidsApplications, UserApplications "
                    + "WHERE KidsApplications._id = UserApplications.app_id AND UserApplications.user_id = "
                    + launcher.getCurrentUser().getId() + " ORDER BY ";
            boolean organizedByCategory = false;

            // Any category mode other than 1 or 2 keeps the flat display_order, name ordering.
            if (Utility.getCategoryMode(launcher) == 2) {
                //In auto mode the last stored categorization value decides the order
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(launcher);

                int categorySettingsPrevious = sharedPreferences.getInt("CATEGORY_PREVIOUS", 0);
                organizedByCategory = categorySettingsPrevious == 1;
            } else if (Utility.getCategoryMode(launcher) == 1) {
                organizedByCategory = true;
            }
            if (organizedByCategory) {
                sql += "category_id, display_order, name";
            } else {
                sql += "display_order, name";
            }

            final SQLiteDatabase db = launcher.getDatabase();

            curApps = db.rawQuery(sql, null);
            KidsApplication app;

            try {
                while (curApps.moveToNext()) {
                    app = new KidsApplication(curApps);
                    if (app.isInstalled(launcher.getPackageManager())) {
                        apps.add(app);
                    }
                }
            } finally {
                // Closes the cursor even when building a KidsApplication throws, before the outer
                // catch swallows the exception.
                curApps.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if getDatabase or rawQuery failed, so each call releases the database it
            // opened.
            launcher.closeDatabase();
        }
        return apps;

    }
}
