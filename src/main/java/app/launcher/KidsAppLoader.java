package app.launcher;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;

public class KidsAppLoader {

    /**
     * Reads the list of installed apps from the database, with consideration for the user's preferred sort method.
     *
     * @param mContext Launcher context
     * @return installed applications in the chosen order
     */
    public static ArrayList<KidsApplication> loadInstalledApps(KidsLauncher mContext) {
        // The result is never null; after a failure it holds whatever rows were read before it,
        // possibly none.
        ArrayList<KidsApplication> apps = new ArrayList<KidsApplication>();
        ArrayList<KidsApplication> migratedApps = new ArrayList<KidsApplication>();
        try {

            SQLiteDatabase db = mContext.getDatabase();
            long userId = mContext.getCurrentUser().getId();
            StringBuilder builder = new StringBuilder();
            // The join keeps only the apps linked to the current user's id.
            builder.append("SELECT  * from KidsApplications, UserApplications WHERE KidsApplications._id = UserApplications.app_id")
                    .append(" AND UserApplications.user_id = ").append(userId);

            // sort by category first when the sort mode is 1, or when it is 2 and the previous mode was 1
            StringBuilder builderSort = new StringBuilder();
            // Mode 2 reads CATEGORY_PREVIOUS, which defaults to 0. Any mode other than 1 or 2
            // falls back to display order, then name.
            if (Utility.getCategoryMode(mContext) == 2) {
                SharedPreferences laucherPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                if (laucherPref.getInt("CATEGORY_PREVIOUS", 0) == 1) {
                    builderSort.append("category_id, display_order, name");
                } else {
                    builderSort.append("display_order, name");
                }
            } else if (Utility.getCategoryMode(mContext) == 1) {
                builderSort.append("category_id, display_order, name");
            } else {
                builderSort.append("display_order, name");
            }
            builder.append(" ORDER BY ").append(builderSort.toString());

            Cursor c = db.rawQuery(builder.toString(), null);
            try {
            while (c.moveToNext()) {
                KidsApplication app = new KidsApplication(c);
                // Rows for packages that are no longer installed are dropped unless they can be
                // moved to the current launcher activity. Moved rows are kept and saved below.
                if (app.isInstalled(mContext.getPackageManager())) {
                    apps.add(app);
                } else if (app.migrateToCurrentLauncherActivity(mContext.getPackageManager())) {
                    apps.add(app);
                    migratedApps.add(app);
                }
            }

            } finally {
                c.close();
            }

            // now that we're out of the read cursor, do the migration write-back
            for (KidsApplication app : migratedApps) {
                app.updateById(db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including failure.
            mContext.closeDatabase();
        }
        return apps;
    }
}
