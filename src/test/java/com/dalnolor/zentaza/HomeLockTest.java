package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import com.dalnolor.zentaza.activities.ZentaZaNowActivity;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The home lock: LockEnableActivity makes the app's lock activity the default home; grown-up mode lets the parent out. */
@RunWith(RobolectricTestRunner.class)
public class HomeLockTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageManager pm = context.getPackageManager();
    private static final Intent HOME = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

    @After
    public void clear() {
        GlobalDataHolder.setExiting(false);
    }

    private List<String> homes() {
        List<String> names = new ArrayList<>();
        for (ResolveInfo ri : pm.queryIntentActivities(HOME, 0)) names.add(ri.activityInfo.name);
        return names;
    }

    /** LaunchActivity's intent for the screen: the current home's class. */
    private ActivityController<LockEnableActivity> lockEnableScreen() {
        return Robolectric.buildActivity(LockEnableActivity.class, new Intent(context, LockEnableActivity.class)
                .putExtra("HomeLauncherClass", LockManager.getHomeLauncherClassName(context))).setup();
    }

    @Test
    public void enablingMakesTheLockActivityTheHomeAndHomeOpensTheKidsHome() {
        shadowOf(context.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_HOME);
        ActivityController<LockEnableActivity> c = lockEnableScreen();
        c.get().findViewById(R.id.btnChildLockEnable).performClick();
        Intent role = LaunchRouteTest.nextStarted(c.get());
        assertNotNull(role);
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.getAction());
        assertTrue(Utility.isHomeButtonLocked(context));

        c.pause().resume(); // back from the system's role screen
        ComponentName lock = new ComponentName(context, LockActivityWithGrownUpMode.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(lock));
        assertTrue(homes().contains(LockActivityWithGrownUpMode.class.getName()));
        assertFalse(homes().contains(LockActivity.class.getName()));

        // a press of home: the lock activity sends it to LaunchActivity, which shows the kids' home
        LockActivityWithGrownUpMode home = Robolectric.buildActivity(LockActivityWithGrownUpMode.class, HOME).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LAUNCH_AUTO_START", next.getStringExtra("mode"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void afterAGrownUpExitHomeOpensGrownUpMode() {
        Utility.lockHomeButton(context);
        LockManager.enableLockActivityStarting(context, pm, false);
        LockManager.exitApp(context, pm);
        assertTrue(GlobalDataHolder.isExiting());
        Intent next = shadowOf(Robolectric.buildActivity(LockActivityWithGrownUpMode.class, HOME).setup().get())
                .getNextStartedActivity();
        assertEquals(ZentaZaNowActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void disablingTurnsTheLockOffAndGoesBackToTheKidsHome() {
        Utility.lockHomeButton(context);
        LockManager.enableLockActivityStarting(context, pm, false);
        ActivityController<LockEnableActivity> c = lockEnableScreen();
        c.get().findViewById(R.id.btnDisableLock).performClick();
        assertFalse(Utility.isHomeButtonLocked(context));
        assertFalse(homes().contains(LockActivityWithGrownUpMode.class.getName()));
        ShadowActivity s = shadowOf(c.get());
        assertEquals(LauncherActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void afterDisablingTheLockActivityCountsAsOff() {
        Utility.lockHomeButton(context);
        LockManager.enableLockActivityStarting(context, pm, false);
        lockEnableScreen().get().findViewById(R.id.btnDisableLock).performClick();
        assertFalse(LockManager.isLockActivityEnabled(context));
    }
}
