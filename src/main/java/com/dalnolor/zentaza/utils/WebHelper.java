/*
 * Sends JSON-RPC style requests over HTTP POST with OkHttp and parses the replies with
 * json-simple. Login goes to a public endpoint and the reporting calls to a second one, each
 * overridable by a system property. One static OkHttpClient is shared by all instances and rebuilt
 * lazily when missing; below Android M it trusts only a certificate bundled as a raw resource.
 * Network, status and parse failures are logged and reach callers as a null result.
 */
package com.dalnolor.zentaza.utils;

import android.os.Build;
import android.content.Context;
import android.util.Log;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

public class WebHelper {

    /**
     * The system property reporting.public.api.url overrides this default, read once when the
     * class initializes; login requests go here.
     */
    public static String publicApiUrl = System.getProperty("reporting.public.api.url", "https://service.example/v2/public_api/");

    /**
     * The system property reporting.api.url overrides this default; postToApi and the reporting
     * calls post here.
     */
    public static String apiUrl = System.getProperty("reporting.api.url", "https://service.example/v2/api/");
    /**
     * The client is static and shared by all instances. It is created on the first construction
     * without locking; each reply gets its own parser.
     */
    private static OkHttpClient httpClient;
    private static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private ContainerFactory containerFactory;
    private Context context;


    public WebHelper(Context c) {
        this.context = c;
        if (httpClient == null) {
            httpClient = createHttpClient();
        }
        if (containerFactory == null) {
            // Yields LinkedList for arrays and LinkedHashMap for objects, so object keys would
            // keep reply order.
            containerFactory = new ContainerFactory() {
                @Override
                public List creatArrayContainer() {
                    return new LinkedList();
                }

                @Override
                public Map createObjectContainer() {
                    return new LinkedHashMap();
                }
            };
        }

    }

    /**
     * Synchronized on this instance, so two logins through the same helper run one after the
     * other; returns the raw reply or null.
     */
    public synchronized JSONObject login(String email, String p) {
        JSONObject jResult = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("method", "getKey");
            JSONArray ja = new JSONArray();
            JSONObject jParams = new JSONObject();
            jParams.put("accountAutoCreated", 1);
            jParams.put("email", email);
            jParams.put("password", p);
            jParams.put("idToken", Utility.getFirebaseToken(context));
            // The same jParams object is added twice, so the source field put after the first add
            // appears in both array entries.
            ja.add(jParams);
            jParams.put("source", "KP-Android");
            ja.add(jParams);
            jo.put("params", ja);
            // A null id is written as JSON null in the request.
            jo.put("id", null);

            // Blocking call; null means a transport, status or parse failure.
            jResult = postToPublicApi(jo.toJSONString());

            if (jResult != null) {
                try {
                    Utility.logEvent("/KPRCTokenReceived");
                } catch (Exception t) {
                    Utility.logError("getLicense", "WebHelper", t);
                    // If event logging fails, the reply is returned at once and the licenseState
                    // check below is skipped.
                    return jResult;
                }
                try {
                    // The parsed number is not kept and any failure, such as a missing
                    // licenseState, is ignored, so the return value is jResult either way.
                    Integer.parseInt(jResult.get("licenseState").toString());
                } catch (Exception t) {

                }
            }

        } catch (Exception t) {
            Utility.logError("Failed to get API Token", "WebHelper", t);
        }
        return jResult;
    }


    /**
     * Returns the parsed body only when the response is successful. A reply that is not a JSON object
     * fails the cast and ends as null.
     */
    public JSONObject postToPublicApi(String jsonData) {
        try {
            if (httpClient == null) {
                // Recreated here in case an earlier build failed and left the shared client null.
                httpClient = createHttpClient();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
            Request.Builder builder = new Request.Builder().post(rb).addHeader("content-type", "application/json; charset=utf-8");
            Request request = builder.url(publicApiUrl).build();
            // execute blocks the calling thread; on Android's main thread the platform throws, and
            // the catch turns that into null.
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it, so only the failure path needs the
                // explicit close.
                String json = response.body().string();
                Object obj = new JSONParser().parse(json);
                return (JSONObject) obj;
            }
            response.close();
        } catch (Exception e1) {
            Utility.logError("postData2", "WebHelper", e1);
        }
        return null;
    }

    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Loads the single bundled certificate that becomes the only trust anchor of the
            // returned factory.
            InputStream caInput = context.getResources().openRawResource(R.raw.intermediate_dalnolor_com);
            Certificate ca;
            ca = cf.generateCertificate(caInput);
            caInput.close();
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory store, which must happen before
            // setCertificateEntry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source select the defaults; only the trust
            // managers are custom.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | KeyManagementException e) {
            Utility.logError("SSLSocketFactory", "WebHelper", e);
        } catch (Exception t) {
            Utility.logError("SSLSocketFactory", "WebHelper", t);
        }
        // Returns null on any failure, and buildHttpClient passes that null to the builder
        // unchanged.
        return null;
    }

    /**
     * Wraps postToApi; any exception, such as one from a null data argument, is swallowed and
     * gives null.
     */
    public synchronized JSONObject postJsonObject(JSONObject data) {
        JSONObject result = null;
        try {
            result = postToApi(data.toJSONString());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Uses this instance's context, which older devices need to read the raw certificate.
     */
    public OkHttpClient createHttpClient() {
        OkHttpClient client = null;
        client = buildHttpClient(context);
        return client;
    }

    public static OkHttpClient buildHttpClient(Context c) {
        try {
            // Timeouts are 90 seconds each, while the pool keeps up to 100 idle connections for
            // only 90 milliseconds after their last use.
            OkHttpClient.Builder b = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(100, 90, TimeUnit.MILLISECONDS));

            // The pinned factory is used only below API 23; newer devices use the platform's
            // default trust.
            if (GlobalDataHolder.sdkVersion < Build.VERSION_CODES.M) {
                SSLSocketFactory sslSocketFactory = createSslSocketFactory(c);
                b.sslSocketFactory(sslSocketFactory);

            }
            // Also replaces the shared static client, so every instance picks up the new one; on
            // failure the previous shared client, possibly null, is returned instead.
            httpClient = b.build();

        } catch (Exception t) {
            Utility.logError("getNewHttpClient", "WebHelper", t);
        }
        return httpClient;
    }

    /**
     * Returns null when the stored licence end date is empty or on any failure. The license check runs outside
     * the try, so getLicenseEndDate must not return null here.
     */
    public String getReportingStatus() {
        String res = null;
        String license = Utility.getLicenseEndDate(context);
        // An empty licence end date skips the request entirely and yields null.
        if (!license.equals("")) {
            try {

                JSONObject jo = new JSONObject();
                jo.put("method", "getReportingStatus");
                JSONArray ja = new JSONArray();
                // Params are positional: user id first, then device id.
                ja.add(Utility.getUserId(context));
                ja.add(Utility.getDeviceId(context));
                jo.put("params", ja);
                Utility.logVerbose("getReportingStatus", jo.toJSONString());
                JSONObject jResult = postToApi(jo.toJSONString());
                // A null reply throws here, before the null check, and the catch turns it into a
                // null result.
                Utility.logVerbose("getReportingStatus", jResult.toJSONString());
                if (jResult != null) {
                    JSONArray jresult = (JSONArray) jResult.get("result");
                    // Read from the top level of the reply, not from result; a value that is not a
                    // JSON string fails the cast and gives null.
                    res = (String) jResult.get("reportingEnabled");

                }
            } catch (Exception e) {
                Utility.logError("getReportingStatus + ", "WebHelper", e);
            }
        }
        return res;
    }

    public JSONObject postToApi(String jsonData) {
        JSONObject jResult = null;
        try {
            if (httpClient == null) {
                httpClient = createHttpClient();
            }
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
            Request.Builder builder = new Request.Builder().post(rb).addHeader("content-type", "application/json; charset=utf-8");
            builder.url(apiUrl);
            Request request = builder.build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                // Writes the full reply body to the Android log at warning level.
                Log.w("Result", json);
                Object obj = new JSONParser().parse(json);
                Utility.logVerbose(json, "WebHelper:postDataResponse");
                try {
                    // A top-level JSON null gives null and is logged; an object with an error key
                    // is logged but still returned; a non-object reply throws, is printed, then
                    // fails again at the return below and ends as null.
                    jResult = (JSONObject) obj;
                    if (jResult == null) {
                        Utility.logVerbose("register::failed::request::" + jsonData + "::response::null",
                                "WebHelper");
                    } else if (jResult.get("error") != null) {
                        Utility.logVerbose("register::failed:request::" + jsonData + "::response::" + json,
                                "WebHelper");
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                }

                return (JSONObject) obj;
            } else {
                // Non-2xx replies log the request and status code, close the response and end as
                // null.
                Utility.logVerbose("postData::failed:request::" + jsonData + "::response::" + response.code(),
                        "WebHelper");
                response.close();
            }
        } catch (Exception e1) {
            Utility.logError("postData", "WebHelper", e1);
        }
        return null;
    }




    public void setReportingEnabled(int res) {
        try {
            String license = Utility.getLicenseEndDate(context);
            // Same licence gate as getReportingStatus; params are user id, device id and then the
            // new value res.
            if (!license.equals("")) {
                JSONObject jo = new JSONObject();
                jo.put("method", "updateReportingStatus");
                JSONArray ja = new JSONArray();
                ja.add(Utility.getUserId(context));
                ja.add(Utility.getDeviceId(context));
                ja.add(res);
                jo.put("params", ja);
                Utility.logVerbose("setReportingEnable", jo.toJSONString());
                JSONObject jsonObject = postToApi(jo.toJSONString());
                // The reply is only logged; a null reply throws here and is printed, and the
                // caller gets nothing back either way.
                Utility.logVerbose("setReportingEnableResult", jsonObject.toJSONString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
