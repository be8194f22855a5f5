package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dalnolor.zentaza.model.KidsApplication;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.WorkManagers;

/** Apps installed while the kids' home runs: auto-approval and the companion apps' install receiver. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {
    private KidsLauncher app;

    @Before
    public void setUp() {
        app = (KidsLauncher) RuntimeEnvironment.getApplication();
        WorkManagers.initialize(app, Executors.newSingleThreadExecutor());
    }

    /** Installs a package with one launcher activity, after the app has cached the launcher activities. */
    private void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private KidsApplication row(String pkg) {
        try {
            return KidsApplication.getByPackageName(pkg, app.getDatabase());
        } finally {
            app.closeDatabase();
        }
    }

    private void runAutoApprove() throws Exception {
        AutoApproveWorker.schedule(app);
        WorkManager wm = WorkManager.getInstance(app);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = wm.getWorkInfosForUniqueWork("auto_approve_oneshot").get(5, TimeUnit.SECONDS);
            if (!infos.isEmpty() && infos.get(0).getState().isFinished()) {
                assertEquals(WorkInfo.State.SUCCEEDED, infos.get(0).getState());
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("auto-approve did not finish");
    }

    @Test
    public void newlyInstalledAppIsApprovedOnlyWhenAutoApproveIsOn() throws Exception {
        GlobalDataHolder.getInstance(app).getLauncherActivities(app);
        install("com.example.before");
        shadowOf(app.getPackageManager()).addChangedPackage(0, "com.example.before");
        // Off: nothing is queued.
        AutoApproveWorker.schedule(app);
        assertEquals(0, WorkManager.getInstance(app).getWorkInfosForUniqueWork("auto_approve_oneshot").get().size());

        Utility.setAutoApproveEnabled(app, true);
        // The first run only takes the baseline: what changed before it is not approved.
        runAutoApprove();
        install("com.example.game");
        shadowOf(app.getPackageManager()).addChangedPackage(1, "com.example.game");
        runAutoApprove();
        assertNotNull(row("com.example.game"));
        assertNull(row("com.example.before"));
    }

    private static final String LINKED_APP =
            "SELECT k._id FROM KidsApplications k, UserApplications u WHERE u.app_id = k._id AND k.package_name = ?";

    /** Paint installed and approved for the current child; returns its KidsApplications id once linked. */
    private long installAndApprovePaint() throws Exception {
        install("com.example.paint");
        android.content.pm.ResolveInfo info = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.paint"), 0).get(0);
        app.getRepository().updateAppMembership(true, new KidsApplication(app, info, 0, app.getCategories().get(0).getId()));
        long paint = -1;
        for (int i = 0; i < 300 && paint < 0; i++) {
            Thread.sleep(20);
            paint = linkedAppId(LINKED_APP, "com.example.paint");
        }
        return paint;
    }

    @Test
    public void uninstalledApprovedAppLosesItsRows() throws Exception {
        long paint = installAndApprovePaint();
        assertNotNull(row("com.example.paint"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.paint")).setClass(app, UninstallReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row("com.example.paint"));
        assertEquals(-1, linkedAppId("SELECT app_id FROM UserApplications WHERE app_id = ?", String.valueOf(paint)));
    }

    @Test
    public void updatedApprovedAppKeepsItsRows() throws Exception {
        installAndApprovePaint();

        // an update: the old version's removal comes flagged as replaced
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.paint"))
                .putExtra(Intent.EXTRA_REPLACING, true).setClass(app, UninstallReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(-1, linkedAppId(LINKED_APP, "com.example.paint"));
    }

    @Test
    public void appInsertedThroughDbAdapterIsDeletedByPackage() {
        DBAdapter adapter = new DBAdapter(app).open();
        try {
            adapter.insertApp("com.example.paint", "com.example.paint.Main", "Paint Box", 1);
            assertTrue(adapter.deleteByPackage("com.example.paint"));
        } finally {
            adapter.close();
        }
    }

    private long linkedAppId(String sql, String arg) {
        try (android.database.Cursor c = app.getDatabase().rawQuery(sql, new String[] {arg})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            app.closeDatabase();
        }
    }

    @Test
    public void installedCompanionAppIsAddedToTheKidsHome() {
        Robolectric.setupContentProvider(com.dalnolor.zentaza.providers.AppDataProvider.class,
                "com.dalnolor.zentaza.providers.AppDataProvider");
        GlobalDataHolder.getInstance(app).getLauncherActivities(app);
        install("com.dalnolor.letters");
        install("com.example.other");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")).setClass(app, InstallReceiver.class));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dalnolor.letters")).setClass(app, InstallReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row("com.example.other"));
        assertNotNull(row("com.dalnolor.letters"));
    }
}
