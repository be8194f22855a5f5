package com.dalnolor.zentaza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Opens the device's home screen. init remembers the package of the default home at the
 * service's start; openHome starts it, or a plain HOME intent when none was found.
 */
public final class DefaultHomeHelper {
    private static String homePackage;

    private DefaultHomeHelper() {
    }

    public static void init(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        homePackage = info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
    }

    public static void openHome(Context context, PackageManager pm) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        if (homePackage != null && !"android".equals(homePackage)) {
            home.setPackage(homePackage);
        }
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
