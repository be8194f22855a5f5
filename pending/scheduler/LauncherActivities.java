/*
 * Filters the package manager's launcher activities down to those whose package name and class
 * name both appear as a row in the activities cursor. With no cursor, an empty cursor or any
 * exception, it returns the full unfiltered launcher list instead. The cursor is always closed in
 * the finally block.
 */
package scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import db.ZentaZaDbUtils;

public class LauncherActivities {
    public static List<ResolveInfo> getLauncherActivities(Context context) {
        List<ResolveInfo> LauncherApps = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        Cursor cursor = null;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            cursor = ZentaZaDbUtils.getActivitiesCursor(context);
            if (cursor == null || cursor.getCount() <= 0) {
                return manager.queryIntentActivities(mainIntent, 0);
            }
            Iterator it = manager.queryIntentActivities(mainIntent, 0).iterator();
            while (it.hasNext()) {
                ResolveInfo info = (ResolveInfo) it.next();
                // Column lookups throw if a column is missing, and the catch then turns that into
                // the unfiltered list.
                int index = cursor.getColumnIndexOrThrow("package_name");
                int actIndex = cursor.getColumnIndexOrThrow("class_name");
                while (cursor.moveToNext()) {
                    String pkgName = cursor.getString(index);
                    String actName = cursor.getString(actIndex);
                    // A row whose package matches but whose class name is null throws here, and
                    // the catch returns the full list.
                    if (pkgName != null && pkgName.equals(info.activityInfo.packageName) && actName.equals(info.activityInfo.name)) {
                        // The contains check keeps the result free of duplicates when the cursor
                        // holds repeated rows.
                        if (!LauncherApps.contains(info)) {
                            LauncherApps.add(info);
                        }
                        break;
                    }
                }
                // This rewinds the cursor to before its first row, so the next launcher entry is
                // compared against every row from the start, not just the rows after the previous
                // match.
                cursor.moveToPosition(-1);
            }
            return LauncherApps;
        } catch (Exception e) {
            return manager.queryIntentActivities(mainIntent, 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
