package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.media.Analytics;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The catalogue download as the remote config starts it, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class StoriesCatalogDownloadWorkerTest {
    private static final String CATALOG = "[{\"title\":\"Bear\",\"desc\":\"d\",\"image\":\"i\",\"teaser\":\"t\",\"items\":[]}]";
    private HttpServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        testutil.WorkManagers.initialize(ctx, Executors.newSingleThreadExecutor());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/catalog_en.json", ex -> {
            byte[] body = CATALOG.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.createContext("/missing.json", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private WorkInfo await(String uniqueName, boolean untilFinished) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        while (true) {
            ShadowLooper.idleMainLooper();
            // The device is online: tell the network-constraint watchers so.
            for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
                cb.onCapabilitiesChanged(cm.getActiveNetwork(), online);
            }
            List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(uniqueName).get();
            WorkInfo info = infos.isEmpty() ? null : infos.get(0);
            if (info != null && (untilFinished ? info.getState().isFinished() : info.getRunAttemptCount() > 0
                    && info.getState() == WorkInfo.State.ENQUEUED)) return info;
            if (System.currentTimeMillis() > end) return info;
            Thread.sleep(50);
        }
    }

    @Test
    public void downloadsAndStoresTheLanguagesCatalogue() throws Exception {
        StoriesCatalogDownloadWorker.enqueue(ctx, url("/catalog_en.json"), "en");
        WorkInfo info = await("stories_catalog_download_en", true);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        Analytics.INSTANCE.setLanguageCode(ctx, "en");
        assertEquals(CATALOG, Analytics.readCatalogJson(ctx));
    }

    @Test
    public void serverErrorRetriesAndEmptyUrlFails() throws Exception {
        StoriesCatalogDownloadWorker.enqueue(ctx, url("/missing.json"), "de");
        WorkInfo retried = await("stories_catalog_download_de", false);
        assertEquals(WorkInfo.State.ENQUEUED, retried.getState());
        assertTrue(retried.getRunAttemptCount() > 0);
        Analytics.INSTANCE.setLanguageCode(ctx, "de");
        assertNull(Analytics.readCatalogJson(ctx));

        StoriesCatalogDownloadWorker.enqueue(ctx, "", "fr");
        assertEquals(WorkInfo.State.FAILED, await("stories_catalog_download_fr", true).getState());
    }
}
