package com.dalnolor.dnsblockvpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;
import vpn.apps.VpnFacade;

/** VpnFacade starts and stops the DNS filter service with its command intents. */
@RunWith(RobolectricTestRunner.class)
public class DnsVpnServiceTest {

    @Test
    public void serviceRefusesWithoutConsentAndStartsThenStopsWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // no VPN permission from Android: the service stops itself and stays STOPPED
        VpnFacade.INSTANCE.startVpn(app);
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<DnsVpnService> refused =
                Robolectric.buildService(DnsVpnService.class, start).create().startCommand(0, 1);
        assertEquals(VpnStatus.STOPPED, DnsVpnService.Companion.getStatusFlow().getValue());
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());

        // with the permission: foreground notification, STARTING while the rules load
        ShadowVpnService.setPrepareResult(null);
        ServiceController<DnsVpnService> controller =
                Robolectric.buildService(DnsVpnService.class, start).create().startCommand(0, 2);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertEquals(VpnStatus.STARTING, DnsVpnService.Companion.getStatusFlow().getValue());
        assertTrue(VpnFacade.INSTANCE.isVpnRunning());

        // a stop before the engine comes up wins; the engine is never created afterwards
        VpnFacade.INSTANCE.stopVpn(app);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VpnStatus.STOPPED, DnsVpnService.Companion.getStatusFlow().getValue());
        assertFalse(VpnFacade.INSTANCE.isVpnRunning());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
