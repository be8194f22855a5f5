package com.dalnolor.zentaza.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The "sound the alarm" command's end: SoundService plays in the foreground, opens the stop
 * screen, and stops when that screen goes away or the screen turns off.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {
    private Application app;

    @Before
    public void registerKpIntegration() {
        app = RuntimeEnvironment.getApplication();
        // The KP integration (ZentaZaIntegrationImpl) comes with the core part; the notification
        // only needs its launcher component.
        IntegrationsHolder.register((KpIntegration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{KpIntegration.class},
                (proxy, method, args) -> method.getName().equals("getLauncherComponent")
                        ? new ComponentName(app, StopSoundActivity.class) : null));
    }

    @Test
    public void alarmRunsInForegroundUntilStopScreenPauses() {
        ServiceController<SoundService> controller = Robolectric.buildService(SoundService.class, new Intent(app, SoundService.class)).create().startCommand(0, 1);
        SoundService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(app.getString(com.dalnolor.zentaza.R.string.find_device_notification),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent stopScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(StopSoundActivity.class.getName(), stopScreen.getComponent().getClassName());

        Robolectric.buildActivity(StopSoundActivity.class, stopScreen).setup().pause();
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void repeatedAlarmOpensOneStopScreenAndScreenOffStopsIt() {
        ServiceController<SoundService> controller = Robolectric.buildService(SoundService.class).create().startCommand(0, 1);
        controller.startCommand(0, 2);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
