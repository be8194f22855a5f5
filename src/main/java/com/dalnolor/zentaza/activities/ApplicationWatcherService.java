/*
 * Keeps the KidsApplications table in step with app installs and removals. onCreate builds a
 * receiver and a filter for package add and remove broadcasts, onStartCommand registers the
 * receiver, and onDestroy unregisters it. A removal deletes the package's rows. An addition
 * inserts one row for each launcher activity of the new package. After each broadcast that has an
 * action, the launcher is refreshed.
 */
package com.dalnolor.zentaza.activities;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.List;

public class ApplicationWatcherService extends Service {
    private PackageChangeReceiver packageReceiver;
    private IntentFilter packageFilter;
    private KidsLauncher launcher;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        packageReceiver = new PackageChangeReceiver();
        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        packageFilter.addDataScheme("package");
        // The application object supplies both the database and refresh().
        launcher = (KidsLauncher) getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerReceiver(packageReceiver, packageFilter);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null)
                return;
            SQLiteDatabase db = launcher.getDatabase();
            // For a URI such as package:com.example.app, the scheme-specific part is the package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();
            String action = intent.getAction();
            // Removals that are part of an update (EXTRA_REPLACING true) are skipped, so rows
            // survive app upgrades.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                db.delete("KidsApplications", "package_name=?", new String[]{packageName});
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                PackageManager manager = getPackageManager();
                final Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
                intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
                intentToResolve.setPackage(packageName);
                // Only launcher entry points are stored. A package with no launcher activity adds
                // no rows.
                List<ResolveInfo> ris = manager.queryIntentActivities(intentToResolve, 0);
                for (ResolveInfo ri : ris) {
                    KidsApplication kapp = new KidsApplication(ApplicationWatcherService.this, ri, 0, -2L);
                    kapp.insert(db);
                }
            }
            // The refresh runs even when neither branch changed the database, for example for a
            // replacing install.
            launcher.refresh();
        }
    }
}
