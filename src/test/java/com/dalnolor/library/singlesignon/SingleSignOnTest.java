package com.dalnolor.library.singlesignon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnolor.library.licenses.License;
import com.dalnolor.library.licenses.LicenseFetcher;
import com.dalnolor.library.licenses.LicenseFetcherResponseCallBack;
import com.dalnolor.library.licenses.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import licenseserver.RefusingLicenseServer;
import license.LicenseApi;
import license.LicenseData;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {
    private RefusingLicenseServer server;

    @Before
    public void startServer() throws Exception {
        server = new RefusingLicenseServer();
        System.setProperty("license.server.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("license.server.url");
        server.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer from the licence client", done.getAsBoolean());
    }

    @Test
    public void refusedLicenceFetchAnswersNoLicence() throws Exception {
        List<LicenseData> answers = new ArrayList<>();
        boolean[] called = {false};
        SingleSignOn.fetchLicense("parent@example.com", "kp", license -> {
            called[0] = true;
            answers.add(license);
        });
        waitFor(() -> called[0]);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void refusedExtensionReachesTheFailurePath() throws Exception {
        List<Exception> failures = new ArrayList<>();
        LicenseApi.extendLicense(new ServerConfig(server.baseUrl(), "", ""), "parent@example.com", "lic-1", 1,
                new license.LicenseFetcher.ResponseCallback() {
                    @Override
                    public void onFailure(Exception error) {
                        failures.add(error);
                    }

                    @Override
                    public void onResponse(Response response) {
                        throw new AssertionError("refused extension was taken as granted");
                    }
                });
        waitFor(() -> !failures.isEmpty());
        assertTrue(failures.get(0).getMessage().contains("403"));
    }

    @Test
    public void olderLicenceClientReportsTheRefusalAsAnError() throws Exception {
        List<Exception> errors = new ArrayList<>();
        LicenseFetcher.fetchLicenses(new ServerConfig(server.baseUrl(), "", ""), "parent@example.com",
                new LicenseFetcherResponseCallBack() {
                    @Override
                    public void onSuccess(List<License> licenses) {
                        throw new AssertionError("refused fetch delivered licences");
                    }

                    @Override
                    public void onError(Exception exception) {
                        errors.add(exception);
                    }
                });
        waitFor(() -> !errors.isEmpty());
    }
}
