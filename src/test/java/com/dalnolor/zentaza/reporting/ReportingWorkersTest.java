package com.dalnolor.zentaza.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.dalnolor.zentaza.utils.WebHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import torvilor.AppLaunchScheduler;
import torvilor.DnsStatsScheduler;

/** The reporting workers as their schedulers queue them, posting to a local reporting API. */
@RunWith(RobolectricTestRunner.class)
public class ReportingWorkersTest {

    private final List<JSONObject> posted = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String oldUrl;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                posted.add(new JSONObject(body.toString("UTF-8")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] answer = "{\"jsonrpc\":\"2.0\",\"status\":200,\"result\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        oldUrl = WebHelper.publicApiUrl;
        WebHelper.publicApiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        testutil.WorkManagers.initialize(app, Runnable::run);
    }

    @After
    public void tearDown() {
        // the queued periodic work stays in the shared WorkManager; a later test must not run it
        WorkManager.getInstance(app).cancelAllWork();
        WebHelper.publicApiUrl = oldUrl;
        server.stop(0);
    }

    /**
     * Runs the worker that the scheduler queued under this name, as WorkManager does once its
     * network constraint is met (Robolectric reports no network to WorkManager's tracker):
     * doWork on a background thread, the main looper turning for the reply.
     */
    private ListenableWorker.Result runQueued(String name) throws Exception {
        List<WorkInfo> queued = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        assertEquals(1, queued.size());
        WorkerFactory factory = ((androidx.work.impl.WorkManagerImpl) WorkManager.getInstance(app))
                .getConfiguration().getWorkerFactory();
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, queued.get(0).getTags(),
                    new WorkerParameters.RuntimeExtras(), 0, 0, background,
                    kotlin.coroutines.EmptyCoroutineContext.INSTANCE, new WorkManagerTaskExecutor(background),
                    factory, null, null);
            String workerClass = queued.get(0).getTags().stream().filter(t -> t.contains(".")
                    && !t.contains("Scheduler")).findFirst().get();
            androidx.work.Worker worker = (androidx.work.Worker) factory
                    .createWorkerWithDefaultFallback(app, workerClass, params);
            Future<ListenableWorker.Result> result = background.submit(worker::doWork);
            for (int i = 0; i < 400 && !result.isDone(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            return result.get();
        } finally {
            background.shutdownNow();
        }
    }

    @Test
    public void appLaunchesAreSentAndTheNewestSentTimeIsKept() throws Exception {
        Uri add = Uri.parse("content://com.dalnolor.zentaza.providers.AppLaunchesProvider/addApp");
        for (String[] row : new String[][]{{"org.kids.paint", "1000"}, {"org.kids.read", "2000"}}) {
            ContentValues v = new ContentValues();
            v.put("package_name", row[0]);
            v.put("launch_time", Long.parseLong(row[1]));
            v.put("session_id", 7L);
            app.getContentResolver().insert(add, v);
        }

        new AppLaunchScheduler().startReporting(app);
        assertEquals(ListenableWorker.Result.success(), runQueued("AppLaunchScheduler.PeriodicReporter"));

        assertEquals(1, posted.size());
        assertEquals("addAppLaunches", posted.get(0).getString("method"));
        JSONArray launches = posted.get(0).getJSONArray("params").getJSONArray(2);
        assertEquals(2, launches.length());
        assertEquals("org.kids.paint", launches.getJSONObject(0).getString("package_name"));
        assertEquals(2000L, PreferenceManager.getDefaultSharedPreferences(app)
                .getLong(AppLaunchesReportingWorker.LAST_REPORTED, 0));
    }

    @Test
    public void dnsStatsAreSentDaily() throws Exception {
        new DnsStatsScheduler().startReporting(app);
        assertEquals(ListenableWorker.Result.success(), runQueued("DnsStatsScheduler.PeriodicReporter"));

        assertEquals(1, posted.size());
        assertEquals("addDnsStats", posted.get(0).getString("method"));
        JSONObject stats = posted.get(0).getJSONArray("params").getJSONObject(2);
        assertTrue(stats.has("filtering"));
        assertTrue(stats.getInt("rules") >= 0);
    }
}
