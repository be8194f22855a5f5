package com.dalnolor.zentaza.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalnolor.zentaza.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The control panel's PUSHDEVICECONFIG broadcast uploads the device config to the app's server. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String answer;

    @Before
    public void serverOnThisMachine() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Authorization")
                    + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remote_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").apply();
        Utility.setFirebaseToken(app, "token-1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private boolean push() throws InterruptedException {
        new SynchronizationReceiver().onReceive(app, new Intent("dalnolor.kpsbcontrolpanel.PUSHDEVICECONFIG"));
        android.content.SharedPreferences sync = app.getSharedPreferences("KPSB-Settings", Context.MODE_PRIVATE);
        for (int i = 0; i < 250 && !sync.contains("SyncOk"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return sync.getBoolean("SyncOk", false);
    }

    @Test
    public void configIsUploadedWithTheSignInToken() throws Exception {
        answer = "{\"data\":{\"saved\":1}}";
        assertTrue(push());
        String request = received.get(0);
        assertTrue(request, request.startsWith("/pushDeviceConfig Bearer token-1 "));
        assertTrue(request, request.contains("device-1"));
    }

    @Test
    public void refusedUploadIsNotMarkedSynced() throws Exception {
        answer = "{\"message\":\"unknown device\"}";
        assertFalse(push());
        assertEquals(1, received.size());
    }

    @Test
    public void theBroadcastStartsReportingWhoseNotificationOpensTheKidsHome() throws Exception {
        answer = "{\"data\":{\"saved\":1}}";
        push();
        Intent started = shadowOf(app).getNextStartedService();
        while (!ReportingService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        ReportingService service = Robolectric.buildService(ReportingService.class, started).create().get();
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        android.content.pm.ResolveInfo home = app.getPackageManager().resolveActivity(tap, 0);
        assertNotNull("the tap opens one of the app's screens", home);
        assertEquals(com.dalnolor.zentaza.activities.launcher.LauncherActivity.class.getName(), home.activityInfo.name);
    }
}
