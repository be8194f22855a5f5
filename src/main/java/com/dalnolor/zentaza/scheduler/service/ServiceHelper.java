/*
 * Builds the list of launcher activities to show, keeping only those whose package and class match
 * a row of the selected-apps cursor, with activities of Utility.basePackageName moved to the
 * front. When the cursor is null or empty, or anything throws, it returns every launcher activity
 * instead.
 */
package com.dalnolor.zentaza.scheduler.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.dalnolor.zentaza.scheduler.Utility;
import db.ZentaZaDbUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceHelper {
    public static List<ResolveInfo> getLaunchableActivities(Context context) {
        List<ResolveInfo> packagesList = new ArrayList<ResolveInfo>();
        PackageManager packageManager = context.getPackageManager();
        Cursor curApps = null;
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            curApps = ZentaZaDbUtils.getSelectedApps(context);
            if (curApps != null && curApps.getCount() > 0) {
                // For each launcher activity, the cursor is scanned from the top until a row
                // matches both the package and the class; contains keeps an activity from being
                // added twice.
                List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
                for (ResolveInfo ri : pkgAppsList) {
                    int packageNameNdx = curApps.getColumnIndexOrThrow("package_name");
                    int classNameNdx = curApps.getColumnIndexOrThrow("class_name");

                    while (curApps.moveToNext()) {

                        String packName = curApps.getString(packageNameNdx);
                        String className = curApps.getString(classNameNdx);
                        if (packName != null && packName.equals(ri.activityInfo.packageName) && className.equals(ri.activityInfo.name)) {
                            if (!packagesList.contains(ri))
                                packagesList.add(ri);
                            break;
                        }
                    }

                    // Rewinds to before the first row so that the next activity's scan starts from
                    // the top; without it, moveToNext would resume after the previous match or
                    // stay at the end.
                    curApps.moveToPosition(-1);

                    // Base-package activities are put at index 0 even when they are not selected;
                    // if there are several, the last one visited ends up first.
                    if (null != ri && null != ri.activityInfo.packageName
                            && ri.activityInfo.packageName.equals(Utility.basePackageName)) {
                        packagesList.remove(ri);
                        packagesList.add(0, ri);
                    }
                }
            } else {
                return (packageManager.queryIntentActivities(mainIntent, 0));
            }

        } catch (Exception e) {
            return (packageManager.queryIntentActivities(mainIntent, 0));
        } finally {
            // Runs on every path, including the early returns, so the cursor is always closed.
            if (curApps != null)
                curApps.close();
        }

        return packagesList;


    }
}
