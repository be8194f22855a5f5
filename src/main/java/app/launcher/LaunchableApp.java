/*
 * Builds the short list of companion apps the launcher can offer: a video player, a browser and a
 * store, each identified by a fixed package name. Each is found by asking the PackageManager for a
 * launcher activity in that package. For the video player and store, which are only considered
 * when their plugin is enabled, a missing install falls back to whatever can open the market URL,
 * and that entry carries its own label, icon and installable flag. Entries keep the ResolveInfo
 * they came from, so callers can read the resolved activity and package name.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.util.ArrayList;
import java.util.List;

public class LaunchableApp {

    private String packageName;
    /**
     * Label and icon ids stay zero for entries found installed; the market fallbacks set both, and
     * the public constructor sets only the label.
     */
    public int labelResId;
    public int iconResId;
    /**
     * True from the public constructor and the market fallbacks; left false for entries found
     * installed.
     */
    public boolean installable;

    /**
     * Null for entries made by the public constructor; otherwise the first activity the query
     * matched.
     */
    private ResolveInfo resolveInfo;

    /**
     * Describes an app by package and label alone, marked installable, with no ResolveInfo or
     * icon.
     */
    public LaunchableApp(String pkgName, int labelId) {
        installable = true;
        packageName = pkgName;
        labelResId = labelId;
    }

    /**
     * Used only by findLaunchableApps, which then fills in the package name and, for fallbacks,
     * the display fields.
     */
    private LaunchableApp(ResolveInfo ri) {
        resolveInfo = ri;
    }

    /**
     * Result order is video player, browser, store; each appears at most once and is left out when
     * no query matches, so the list can be empty.
     */
    public static ArrayList<LaunchableApp> findLaunchableApps(Context context) {
        ArrayList<LaunchableApp> result = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();

        // Look for videoPlayer, or at least return url for store or install
        if (Utility.isPluginEnabled("com.dalnolor.kidsvideoplayer", context)) {

            // A MAIN/LAUNCHER intent restricted to one package matches only that package's
            // launcher activities, so it matches only when the package is installed.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage("com.dalnolor.kidsvideoplayer");

            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
            // Null and empty results both count as no match; only the first match is used.
            if (infoList != null && infoList.size() > 0) {
                LaunchableApp app = new LaunchableApp(infoList.get(0));
                app.packageName = app.resolveInfo.activityInfo.applicationInfo.packageName;

                result.add(app);
            } else {
                // Fallback: look for any activity that can view the plugin's market URL; the first
                // handler becomes the entry's ResolveInfo.
                infoList = packageManager
                        .queryIntentActivities(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsvideoplayer", false))),
                                0
                        );
                if (infoList != null && infoList.size() > 0) {
                    LaunchableApp app = new LaunchableApp(infoList.get(0));
                    // The package is set to the plugin's name rather than taken from the
                    // ResolveInfo, which points at the URL handler.
                    app.packageName = "com.dalnolor.kidsvideoplayer";
                    app.labelResId = R.string.kidsVideoPlayer;
                    app.iconResId = R.drawable.kvp_icon;
                    app.installable = true;

                    result.add(app);
                }
            }
        }

        // browser - must be installed
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage("com.dalnolor.kidsafebrowser");

        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        // Unlike the other two, the browser has neither a plugin check nor a market fallback.
        if (infoList != null && infoList.size() > 0) {
            LaunchableApp app = new LaunchableApp(infoList.get(0));
            app.packageName = app.resolveInfo.activityInfo.applicationInfo.packageName;

            result.add(app);
        }

        // store - look for store, or at least return url for store or install
        if (Utility.isPluginEnabled("com.dalnolor.kidsplacestore", context)) {

            // Reuses intent and infoList from the browser lookup, with the same two-step lookup as
            // the video player.
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage("com.dalnolor.kidsplacestore");

            infoList = packageManager.queryIntentActivities(intent, 0);
            if (infoList != null && infoList.size() > 0) {
                LaunchableApp app = new LaunchableApp(infoList.get(0));
                app.packageName = app.resolveInfo.activityInfo.applicationInfo.packageName;

                result.add(app);
            } else {
                infoList = packageManager
                        .queryIntentActivities(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsplacestore", false))),
                                0
                        );
                if (infoList != null && infoList.size() > 0) {
                    LaunchableApp app = new LaunchableApp(infoList.get(0));
                    app.packageName = "com.dalnolor.kidsplacestore";
                    app.labelResId = R.string.kps;
                    app.iconResId = R.drawable.kps_icon;
                    app.installable = true;

                    result.add(app);
                }
            }

        }

        return result;
    }

    /**
     * Same query as the browser lookup in findLaunchableApps, reduced to a yes or no answer.
     */
    public static boolean isBrowserInstalled(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage("com.dalnolor.kidsafebrowser");

            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
            return infoList != null && infoList.size() > 0;
        } catch (Exception ex) {
            // Any exception from the package query is reported as not installed.
            return false;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
