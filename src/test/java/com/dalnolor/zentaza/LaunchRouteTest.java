package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.AppUtils;
import com.dalnolor.zentaza.activities.ZentaZaNowActivity;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.activities.onboarding.OnboardingActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The app's start: LaunchActivity, opened from the home screen's icon, routes a new install and a set-up user. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRouteTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void clear() {
        System.clearProperty("robolectric.bindRealServices");
        // The exit to grown-up mode sets the exiting flag; the next test starts as the app does.
        GlobalDataHolder.setExiting(false);
    }

    private ActivityController<LaunchActivity> launch() {
        return Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LaunchActivity.class))
                .setup();
    }

    /** LaunchActivity routes from an AsyncTask on the app's own pool: waits for what it starts. */
    static Intent nextStarted(Activity a) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    private static String target(Intent i) {
        assertNotNull("nothing started", i);
        return i.getComponent().getClassName();
    }

    /** What the onboarding's PIN step writes. */
    private void setUp() {
        Utility.setPinValue(context, "1234");
        AppUtils.setFirstTime(context, false);
    }

    private void grantPermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        long now = System.currentTimeMillis();
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.paint")
                        .setFirstTimeStamp(now - 30_000).setLastTimeStamp(now - 1_000).build());
    }

    @Test
    public void newInstallGoesToOnboarding() {
        assertEquals(OnboardingActivity.class.getName(), target(nextStarted(launch().get())));
    }

    @Test
    public void setUpUserWithoutUsageAccessGoesToPermissions() {
        setUp();
        assertEquals(PermissionActivity.class.getName(), target(nextStarted(launch().get())));
    }

    @Test
    public void setUpUserWithPermissionsGoesToTheKidsHome() {
        setUp();
        grantPermissions();
        assertEquals(LauncherActivity.class.getName(), target(nextStarted(launch().get())));
    }

    @Test
    public void permissionScreenCountsTheMissingPermissionsAndReturnsOnceAllAreGiven() {
        ActivityController<PermissionActivity> c = Robolectric.buildActivity(PermissionActivity.class).setup();
        TextView count = c.get().findViewById(R.id.permission_count);
        assertEquals("0 / 2", count.getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals("both are listed", 2, ((RecyclerView) c.get().findViewById(R.id.permissions_recyclerview)).getChildCount());
        assertFalse(c.get().findViewById(R.id.setup_apps).isEnabled());

        grantPermissions(); // given in the system's settings; the list is read again on return
        c.pause().resume();
        assertEquals("2 / 2", count.getText().toString());
        c.get().findViewById(R.id.setup_apps).performClick();
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
    }

    @Test
    public void afterTheTrialWindowTheStartAsksForThePin() {
        setUp();
        grantPermissions();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("installDateValue", System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000).commit();
        LaunchActivity a = launch().get();
        assertNull(nextStarted(a));

        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pin)).setText("0000");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Utility.getPinFailedCounter(context));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != pin && again.isShowing());

        ((EditText) again.findViewById(R.id.pin)).setText("1234");
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LauncherActivity.class.getName(), target(nextStarted(a)));
        assertEquals(0, Utility.getPinFailedCounter(context));
    }

    @Test
    public void exitFromTheKidsHomeOpensGrownUpMode() {
        setUp();
        grantPermissions();
        ActivityController<LaunchActivity> c = launch();
        Intent home = nextStarted(c.get());
        assertEquals(LauncherActivity.class.getName(), target(home));
        // the kids' home menu's exit ends LauncherActivity with result 999
        shadowOf(c.get()).receiveResult(home, 999, null);
        assertTrue(c.get().isFinishing());
        assertEquals(ZentaZaNowActivity.class.getName(), target(nextStarted(c.get())));
        assertTrue(LaunchActivity.grownUpModeActive.getValue());
    }

    @Test
    public void anAppNamedByAnotherAppPassesTheLockOnlyOnceThePinIsGiven() {
        setUp();
        grantPermissions();
        String chess = "com.example.chess";
        try {
            Robolectric.buildActivity(LaunchActivity.class,
                    new Intent(context, LaunchActivity.class).putExtra("package_name", chess)).setup();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse("let through before any PIN", ZentaZaService.whiteList.contains(chess));

            AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) pin.findViewById(R.id.pin)).setText("1234");
            pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ZentaZaService.whiteList.contains(chess));
        } finally {
            ZentaZaService.removeFromWhiteList(chess);
        }
    }
}
