/*
 * Handles package-install broadcasts. It takes the package name from the intent's data URI,
 * records a tracked page view for listed packages, and registers listed packages with ZentaZa
 * through the AppDataProvider content provider. Both checks scan the same
 * KidsLauncher.preinstalledPackages list, so any tracked package is also added. Every failure is
 * logged and swallowed.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

@Deprecated
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final String action = intent.getAction();
            final Uri data = intent.getData();
            // The data is a package: URI whose scheme-specific part is the package name; a missing
            // URI throws here and is caught below.
            final String packageName = data.getSchemeSpecificPart();
            final String referrer = intent.getStringExtra("referrer");
            // A missing referrer becomes empty, so the tracked path ends in "::Ref::", for example
            // "/PromotedAppInstall/com.example.game::Ref::".
            final String refValue = referrer == null ? "" : referrer;
            if (isPromotedApp(packageName)) {
                Utility.trackPageView("/PromotedAppInstall/" + packageName + "::Ref::"
                        + refValue, context);
            }
            // Called for every install; addAppToZentaZa adds only packages on the preinstalled
            // list in KidsLauncher.
            addAppToZentaZa(packageName, context);
            Utility.logVerbose("package installled: " + packageName, "UninstallReceiver");
        } catch (Exception e) {
            Utility.logError("onReceive", "UninstallReceiver", e);
        }

    }

    private void addAppToZentaZa(final String packageName,
                                   final Context context) {
        try {

            if (isPreinstalledApp(packageName)) {
                // The launcher activities were cached before this package came; look them up anew.
                GlobalDataHolder.getInstance(context).clearLauncherActivities();
                final ContentResolver contentResolver = context
                        .getContentResolver();
                final ContentValues values = new ContentValues();

                // The new row belongs to the launcher's current user, with category -2, Wi-Fi
                // allowed and from_kpstore false.
                values.put("package_name",
                        packageName);
                values.put("user_id", Long.valueOf(GlobalDataHolder
                        .getInstance(context).getLauncher().getCurrentUser()
                        .getId()));
                values.put("category_id",
                        Long.valueOf(-2L));
                values.put("wifi_enabled", Boolean.valueOf(true));
                values.put("from_kpstore", Boolean.valueOf(false));

                // The row is written through the provider's addApp URI, so storage rules live in
                // AppDataProvider.
                contentResolver
                        .insert(
                                Uri.parse("content://com.dalnolor.zentaza.providers.AppDataProvider/addApp"),
                                values);
            }
        } catch (Exception e) {
            Utility.logError("addAppToZentaZa:", "UninstallReceiver", e);

        }

    }

    /**
     * Linear scan of the preinstalled list; a null name, no match, or an exception while reading
     * the list all give false.
     */
    private boolean isPromotedApp(final String pkg) {
        try {
            for (int i = 0; i < KidsLauncher.preinstalledPackages.length; i++) {
                if ((pkg != null) && (pkg.equals(KidsLauncher.preinstalledPackages[i]))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same scan as isPromotedApp; a null name, no match, or an exception gives false.
     */
    private boolean isPreinstalledApp(final String pkgName) {
        try {
            for (int i = 0; i < KidsLauncher.preinstalledPackages.length; i++) {
                if ((pkgName != null) && (pkgName.equals(KidsLauncher.preinstalledPackages[i]))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
