/*
 * Describes launcher plugin entries. An entry is either an installed companion app resolved by its
 * launcher activity, a web fallback resolved through a market URL when that app is missing, or an
 * entry of this app given by package name and label. loadPlugins always checks the browser and
 * checks the store only when it is enabled. Each adds at most one entry, preferring the installed
 * launcher activity over the market link.
 */
package com.dalnolor.zentaza.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.util.ArrayList;
import java.util.List;

public class ZentaZaPlugin {

	/**
	 * icon and label are resource ids set for web fallbacks (label also for this app's own entries).
	 * Installed plugins leave them at 0.
	 */
	public boolean isWebFallback;
	public int icon;
	public int label;
	/**
	 * For installed and fallback plugins, loadPlugins sets this after construction.
	 */
	private String packageName;

	/**
	 * Null for entries made with the public constructor.
	 */
	private ResolveInfo resolveInfo;

	/**
	 * Used only by loadPlugins, which fills in packageName and, for fallbacks, icon, label and
	 * isWebFallback.
	 */
	private ZentaZaPlugin(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	/** An entry of this app itself (stories, tasks), keyed "<package>:<name>" and titled by a string resource. */
	public ZentaZaPlugin(String packageName, int label) {
		this.packageName = packageName;
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}

	public static ArrayList<ZentaZaPlugin> loadPlugins(Context context) {
		ArrayList<ZentaZaPlugin> plugins = new ArrayList<>();

		final PackageManager pm = context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage("com.dalnolor.kidsvideoplayer");
		pm.queryIntentActivities(mainIntent, 0);

		Intent browserIntent = new Intent(Intent.ACTION_MAIN, null);
		browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		browserIntent.setPackage("com.dalnolor.kidsafebrowser");
		List<ResolveInfo> kpsb = pm.queryIntentActivities(browserIntent, 0);
		// Only the first resolved activity is used.
		if (kpsb != null && kpsb.size() > 0) {
			ZentaZaPlugin plugin = new ZentaZaPlugin(kpsb.get(0));
			// Taken from the resolved activity's application, so it names the installed browser
			// package.
			plugin.packageName = plugin.resolveInfo.activityInfo.applicationInfo.packageName;
			plugins.add(plugin);
		} else {

			// A VIEW intent for the market URL resolves to whichever activity handles that link.
			// resolveInfo then belongs to that handler, not to the plugin.
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsafebrowser", false)));
			kpsb = pm.queryIntentActivities(browserIntent, 0);
			if (kpsb != null && kpsb.size() > 0) {
				ZentaZaPlugin kpsbPlugin = new ZentaZaPlugin(kpsb.get(0));
				// Set explicitly because the resolved activity belongs to a different app.
				kpsbPlugin.packageName = "com.dalnolor.kidsafebrowser";
				kpsbPlugin.label = R.string.kpsb;
				kpsbPlugin.icon = R.drawable.kpsb_icon;
				kpsbPlugin.isWebFallback = true;
				plugins.add(kpsbPlugin);
			}
		}

		// The store entry is considered only when Utility reports it enabled.
		if (Utility.isPluginEnabled("com.dalnolor.kidsplacestore", context)) {
			Intent storeIntent = new Intent(Intent.ACTION_MAIN, null);
			storeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			storeIntent.setPackage("com.dalnolor.kidsplacestore");
			List<ResolveInfo> kpsStore = pm.queryIntentActivities(storeIntent, 0);
			if (kpsStore != null && kpsStore.size() > 0) {
				ZentaZaPlugin plugin = new ZentaZaPlugin(kpsStore.get(0));
				plugin.packageName = plugin.resolveInfo.activityInfo.applicationInfo.packageName;
				plugins.add(plugin);
			} else {

				// Same fallback as the browser: resolve the market link and mark the entry as a
				// web fallback with this app's icon and label.
				storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsplacestore", false)));
				kpsStore = pm.queryIntentActivities(storeIntent, 0);
				if (kpsStore != null && kpsStore.size() > 0) {
					ZentaZaPlugin storePlugin = new ZentaZaPlugin(kpsStore.get(0));
					storePlugin.packageName = "com.dalnolor.kidsplacestore";
					storePlugin.label = R.string.kps;
					storePlugin.icon = R.drawable.kps_icon;
					storePlugin.isWebFallback = true;
					plugins.add(storePlugin);
				}
			}
		}
		// Can be empty when neither the installed app nor the market link resolves.
		return plugins;
	}
}
