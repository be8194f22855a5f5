package com.dalnolor.zentaza.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dalnolor.zentaza.utils.WebHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The 30-minute report of app launches to the reporting API (here on this machine). */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchesReportingWorkerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private HttpServer server;
    private String savedUrl;
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        savedUrl = WebHelper.publicApiUrl;
        WebHelper.publicApiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ContentValues launch = new ContentValues();
        launch.put("package_name", "org.example.paint");
        launch.put("launch_time", 1_700_000_000_000L);
        launch.put("session_id", 5L);
        app.getContentResolver().insert(Uri.parse("content://com.dalnolor.zentaza.providers.AppLaunchesProvider/addApp"), launch);
    }

    @After
    public void tearDown() {
        WebHelper.publicApiUrl = savedUrl;
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the worker off the main thread; the API's answer comes back through the main looper. */
    private WorkInfo.State run() throws Exception {
        testutil.WorkManagers.initialize(app, executor);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AppLaunchesReportingWorker.class).build();
        WorkManager.getInstance(app).enqueue(request);
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        for (int i = 0; i < 500 && (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            state = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState();
            // A retry puts the work back in the queue with a back-off: the attempt count tells it ran.
            if (state == WorkInfo.State.ENQUEUED && WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getRunAttemptCount() > 0) break;
        }
        return state;
    }

    private long lastReported() {
        return PreferenceManager.getDefaultSharedPreferences(app).getLong(AppLaunchesReportingWorker.LAST_REPORTED, 0);
    }

    @Test
    public void launchesAreReportedOnce() throws Exception {
        answer = "{\"jsonrpc\":\"2.0\",\"status\":200}";
        assertEquals(WorkInfo.State.SUCCEEDED, run());
        assertTrue(received.get(0), received.get(0).contains("\"method\":\"addAppLaunches\"")
                && received.get(0).contains("org.example.paint"));
        assertEquals(1_700_000_000_000L, lastReported());

        // Nothing new since: no second request.
        assertEquals(WorkInfo.State.SUCCEEDED, run());
        assertEquals(1, received.size());
    }

    @Test
    public void refusedReportIsRetriedLater() throws Exception {
        answer = "{\"jsonrpc\":\"2.0\",\"status\":500,\"error\":{\"code\":1,\"message\":\"no account\"}}";
        assertEquals(WorkInfo.State.ENQUEUED, run());
        assertEquals(1, received.size());
        assertEquals(0, lastReported());
    }
}
