package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import app.util2.AppUtils;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.activities.onboarding.OnboardingActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    }

    private Intent launch() {
        Activity a = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LaunchActivity.class))
                .setup().get();
        // LaunchActivity routes from an AsyncTask on the app's own pool: wait for its onPostExecute
        for (int i = 0; i < 100; i++) {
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

    @Test
    public void newInstallGoesToOnboarding() {
        Intent next = launch();
        assertNotNull(next);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }

    private void setUp() {
        // what the onboarding's PIN step writes
        Utility.setPinValue(context, "1234");
        AppUtils.setFirstTime(context, false);
    }

    @Test
    public void setUpUserWithoutUsageAccessGoesToPermissions() {
        setUp();
        Intent next = launch();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setUpUserWithPermissionsGoesToTheKidsHome() {
        setUp();
        ShadowSettings.setCanDrawOverlays(true);
        long now = System.currentTimeMillis();
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.paint")
                        .setFirstTimeStamp(now - 30_000).setLastTimeStamp(now - 1_000).build());
        Intent next = launch();
        assertNotNull(next);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }
}
