package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.os.Looper;

import com.dalnolor.zentaza.admin.KPDeviceAdminReceiver;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Guards around the kids' home: device admin (uninstall protection) and closing the notification shade. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGuardsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Not exiting, as at the app's start (a former test's exit outlives it: the shade would be left open).
        GlobalDataHolder.setExiting(false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void disablingDeviceAdminBringsTheKidsHomeBack() {
        Intent disabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setClass(app, KPDeviceAdminReceiver.class);
        app.sendBroadcast(disabled);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        Utility.setDeviceAdminEnabled(app, true);
        app.sendBroadcast(disabled);
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("LAUNCH_AUTO_START", launch.getStringExtra("mode"));
        assertFalse(Utility.isDeviceAdminEnabled(app));
    }

    /** The screen receiver hands the intent on from its own thread; the service takes it on the main thread. */
    private static void awaitServiceRunning(boolean running) throws InterruptedException {
        for (int i = 0; i < 300 && ZentaZaService.isServiceRunning() != running; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(running, ZentaZaService.isServiceRunning());
    }

    @Test
    public void screenOnRestartsTheWatchdogWhichClosesTheShadeAndScreenOffStopsIt() throws Exception {
        ZentaZaAccessibilityService shade = Robolectric.buildService(ZentaZaAccessibilityService.class).create().get();
        Robolectric.buildService(ZentaZaService.class, new Intent(app, ZentaZaService.class)).create();
        ZentaZaService.setServiceRunning(false);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        awaitServiceRunning(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(shade).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        awaitServiceRunning(false);
        assertTrue(ZentaZaService.isScreenOff());
    }
}
