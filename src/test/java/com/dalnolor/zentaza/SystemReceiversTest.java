package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import app.util2.AppUtils;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receivers the manifest registers: boot, unlock, keep-alive alarm, phone calls. */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void clear() {
        System.clearProperty("robolectric.bindRealServices");
    }

    private void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    private Intent startedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheWatchdogAndTheAppOnlyWhenAutoStartIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Intent s = startedService(); s != null; s = startedService()) {
            assertFalse(ZentaZaService.class.getName().equals(s.getComponent().getClassName()));
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        setPref("autoStart", true);
        setPref("lockOnRestart", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ZentaZaService.class.getName(), startedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("LAUNCH_ON_DEVICE_REBOOT", launch.getStringExtra("mode"));
    }

    @Test
    public void shutdownWhileLockedMakesTheNextBootStartTheHome() {
        org.robolectric.Robolectric.buildService(ZentaZaService.class, new Intent(app, ZentaZaService.class)).create();
        Utility.setZentaZaLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoStart", false));

        Utility.setZentaZaLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoStart", false));
        Utility.setZentaZaLocked(false);
    }

    @Test
    public void unlockWithoutSecureKeyguardTellsTheWatchdog() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = startedService();
        assertEquals(ZentaZaService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("DeviceUnlockedReceiver", false));
    }

    @Test
    public void keepAliveAlarmRearmsAndRestartsAStoppedWatchdog() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ZentaZaService.setServiceRunning(false);
        new Alarm().onReceive(app, new Intent(app, Alarm.class));
        assertNull(startedService());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        setPref("keepAlive", true);
        new Alarm().onReceive(app, new Intent(app, Alarm.class));
        assertEquals(ZentaZaService.class.getName(), startedService().getComponent().getClassName());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        ZentaZaService.setServiceRunning(true);
        new Alarm().onReceive(app, new Intent(app, Alarm.class));
        assertNull(startedService());
    }

    @Test
    public void ringingCallLetsTheDialerThroughWhileTheKidsHomeIsLocked() {
        // A set-up user whose kids' home holds the home role (the system's answer to the lock
        // screen's request); a press of home opens LaunchActivity in auto-start mode.
        Utility.setPinValue(app, "1234");
        AppUtils.setFirstTime(app, false);
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_HOME);
        // LaunchActivity binds ZentaZaService and gets its own binder, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(app, LaunchActivity.class).putExtra("mode", "LAUNCH_AUTO_START")).setup().get();
        assertNotNull(LaunchRouteTest.nextStarted(launch));

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", "555"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZentaZaService.isBlockingApps());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ZentaZaService.isBlockingApps());
    }
}
