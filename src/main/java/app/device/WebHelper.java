/*
 * Sends JSON POST requests to a remote REST service for a device app and turns each reply into a
 * JSONObject with "result" and "error" keys, or into a service-enabled flag for registration. Each
 * public call reads the Firebase token through AppLog, builds a flat JSON body and hands it to
 * postV3Api, then maps the parsed reply to that shape. postV3Api joins the endpoint name to a base
 * URL read from shared preferences and sends the request on one static OkHttpClient. That client
 * is built by createHttpClient, which on older Android also uses createSslSocketFactory. If the
 * token is missing or empty, a call stops before any request is sent.
 */
package app.device;

import android.os.Build;
import app.common.AppSession;
import app.common.AppLog;
import app.common.ResIdsFourth;


import android.content.Context;
import android.util.Log;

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
import java.util.Set;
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
     * This client is static, so every WebHelper instance shares it (each reply gets its own parser). The
     * synchronized methods lock per instance, so two instances can still send requests at the same
     * time.
     */
    private static OkHttpClient httpClient;
    private static char[] hexDigits = "0123456789abcdef".toCharArray();
    private ContainerFactory collections;
    /**
     * Context given at construction. Every instance method except sendRegistrationIdToBackend uses
     * it to read the token, the device and user IDs, and the server URL preference.
     */
    private Context context;

    /**
     * Only the first instance creates the client. Later instances reuse the static one.
     */
    public WebHelper(Context context) {
        this.context = context;
        // createHttpClient assigns the static field only when the build succeeds. So if an earlier
        // attempt left it null, a new instance tries the build again here.
        if (httpClient == null)
            httpClient = getHttpClient();

        if (collections == null) {
            collections = new ContainerFactory() {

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
     * Builds a client with 90-second connect, read and write timeouts and a pool of up to 100 idle
     * connections, each kept idle for at most 90 milliseconds. The result is stored in the static
     * field as well as returned, so calling this replaces the client that every WebHelper shares.
     * If any step throws, the error is logged and the field's previous value, which may be null,
     * is returned unchanged.
     */
    public static OkHttpClient createHttpClient(Context context) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(100, 90, TimeUnit.MILLISECONDS));
            // Older Android versions need the bundled CA to be trusted explicitly
            if (AppSession.sdkVersion < Build.VERSION_CODES.M) {
                // Below API level M the client trusts the certificate loaded by
                // createSslSocketFactory. On M and later the builder keeps the platform's default
                // trust settings.
                builder.sslSocketFactory(createSslSocketFactory(context));
            }
            httpClient = builder.build();
        } catch (Exception e) {
            AppLog.logError("getNewHttpClient", "WebHelper", e);
        }
        return httpClient;
    }

    public synchronized JSONObject disconnectDevice(String deviceID) {
        JSONObject res = new JSONObject();
        res.put("result", null);
        res.put("error", "disconnectDevice V3 endpoint not yet implemented");
        AppLog.logError("disconnectDevice V3 endpoint not yet implemented", "WebHelper",
                new Exception("V3 endpoint not available"));
        return res;
    }

    /**
     * Reads one X.509 certificate from a raw resource and stores it as the only entry in an empty
     * key store of the platform's default type. It then builds a TLS context whose trust managers
     * come from that store, so a server chain is accepted only if it leads to that certificate.
     * Every failure is logged and ends in a null return, so callers must cope with null.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(ResIdsFourth.secondResId);
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty store. setCertificateEntry fails on a
            // store that has not been loaded first.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean the client presents no certificate of its own. A null
            // SecureRandom lets the platform choose its default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (KeyStoreException i) {
            AppLog.logError("SSLSocketFactory", "WebHelper", i);
        } catch (CertificateException e) {
            AppLog.logError("SSLSocketFactory", "WebHelper", e);
        } catch (NoSuchAlgorithmException no) {
            AppLog.logError("SSLSocketFactory", "WebHelper", no);
        } catch (IOException ie) {
            AppLog.logError("SSLSocketFactory", "WebHelper", ie);
        } catch (KeyManagementException km) {
            AppLog.logError("SSLSocketFactory", "WebHelper", km);
        } catch (Exception e) {
            AppLog.logError("SSLSocketFactory", "WebHelper", e);
        }
        return null;
    }

    /**
     * Fetches one device's configuration. The body carries deviceID, plus messageID only when it
     * is non-empty. Success is judged only by a non-null "data" value, not by a "result" field.
     * Any exception, such as data or deviceConfig not being a JSON object, is reported to the
     * server and leaves the return value null. Callers must therefore handle null as well as the
     * error object.
     */
    public synchronized JSONObject pullDeviceConfig(String deviceID, String messageID) {
        JSONObject res = null;
        try {
            // Get Firebase token
            String firebaseToken = AppLog.getServiceToken(context);

            // Check if token exists
            if (firebaseToken == null || firebaseToken.isEmpty()) {
                JSONObject errorRes = new JSONObject();
                errorRes.put("result", null);
                errorRes.put("error", "Firebase authentication required. Please login again.");
                Log.w("WebHelper", "pullDeviceConfig (V3) - ERROR: No Firebase token");
                AppLog.logError("pullDeviceConfig V3 error: No Firebase token", "WebHelper",
                        new Exception("Firebase token not available"));
                return errorRes;
            }

            // Build params - V3 API sends these in body
            JSONObject params = new JSONObject();
            params.put("deviceID", deviceID);
            if (messageID != null && !messageID.isEmpty()) {
                params.put("messageID", messageID);
            }

            Log.w("pullDeviceConfig (V3) send", params.toJSONString());

            // Send token as Bearer in header - V3 API requires Firebase token
            JSONObject response = postV3Api("pullDeviceConfig", params.toJSONString(), firebaseToken);

            // postV3Api failures carry no data, so they land here. For example, an HTTP 500 reply
            // becomes {"result":null,"error":"API call failed with code: 500"}.
            if (response == null || response.get("data") == null) {
                JSONObject errorRes = new JSONObject();
                errorRes.put("result", null);
                if (response != null && response.get("message") != null) {
                    errorRes.put("error", response.get("message"));
                } else {
                    errorRes.put("error", "Unknown error");
                }
                res = errorRes;
                AppLog.logError("pullDeviceConfig V3 error", "WebHelper",
                        new Exception(errorRes.toJSONString()));
                return res;
            }

            // V3 returns data as response["data"]["deviceConfig"]["settings"]
            JSONObject dataObj = (JSONObject) response.get("data");

            // Log the deviceConfig structure
            Log.w("pullDeviceConfig (V3) - dataObj structure", dataObj.toJSONString());

            // These checks only log which parts of deviceConfig are present. The returned value is
            // the same whether or not they are found.
            if (dataObj.get("deviceConfig") != null) {
                Log.w("pullDeviceConfig (V3) - deviceConfig exists", "true");
                JSONObject deviceConfig = (JSONObject) dataObj.get("deviceConfig");

                // Check for V3-specific fields
                if (deviceConfig.get("settings") != null) {
                    Log.w("pullDeviceConfig (V3) - settings exists", "true");
                } else {
                    Log.w("pullDeviceConfig (V3) - settings missing", "false");
                }

                if (deviceConfig.get("timer_tables") != null) {
                    Log.w("pullDeviceConfig (V3) - timer_tables exists", "true");
                } else {
                    Log.w("pullDeviceConfig (V3) - timer_tables missing", "false");
                }
            } else {
                Log.w("pullDeviceConfig (V3) - deviceConfig missing", "false");
            }

            // The whole data object becomes "result", not just deviceConfig, so callers read
            // result.deviceConfig.settings. License, licenseReporting, licenseState and endDate
            // are copied from the top level of the reply only when they are non-null.
            res = new JSONObject();
            // data is directly in response["data"]
            res.put("result", dataObj);
            res.put("error", null);

            // Preserve status fields from response
            if (response.get("license") != null) {
                res.put("license", response.get("license"));
            }
            if (response.get("licenseReporting") != null) {
                res.put("licenseReporting", response.get("licenseReporting"));
            }
            if (response.get("licenseState") != null) {
                res.put("licenseState", response.get("licenseState"));
            }
            if (response.get("endDate") != null) {
                res.put("endDate", response.get("endDate"));
            }

            Log.w("pullDeviceConfig result (V3)", res.toJSONString());
        } catch (Exception e) {
            AppLog.logErrorToServer("error parsing message time", "WebHelper", e, AppSession.getCurrentTag(), context);
        }
        return res;
    }


    /**
     * Lists the devices for the signed-in account by posting an empty JSON object to listDevices.
     * Unlike pullDeviceConfig, success here needs the reply's "result" to equal "success". An
     * exception returns null after printing the stack trace.
     */
    public synchronized JSONObject getDeviceList() {
        JSONObject res = null;
        try {
            // Get Firebase token
            String firebaseToken = AppLog.getServiceToken(context);
            // Log comprehensive API information before calling
            Log.w("WebHelper", "===========================================");
            Log.w("WebHelper", "getDeviceList - API CALL START (V3 ONLY)");
            Log.w("WebHelper", "Firebase token available: " + (firebaseToken != null && !firebaseToken.isEmpty()));
            Log.w("WebHelper", "Using V3 REST API: kp/api/listDevices");
            Log.w("WebHelper", "===========================================");

            // Check if token exists
            if (firebaseToken == null || firebaseToken.isEmpty()) {
                JSONObject errorRes = new JSONObject();
                // An empty array rather than null keeps the same result shape as a successful
                // listing, so a caller that only iterates sees no devices.
                errorRes.put("result", new JSONArray()); // Return empty array for devices
                errorRes.put("error", "Firebase authentication required. Please login again.");
                Log.w("WebHelper", "===========================================");
                Log.w("WebHelper", "getDeviceList (V3) - ERROR: No Firebase token");
                Log.w("WebHelper", "Response: " + errorRes.toJSONString());
                Log.w("WebHelper", "===========================================");
                AppLog.logError("getDeviceList V3 error: No Firebase token", "WebHelper",
                        new Exception("Firebase token not available"));
                return errorRes;
            }

            // V3 API - listDevices endpoint with an empty body
            JSONObject params = new JSONObject();

            // Send token as Bearer in header - V3 API requires Firebase token
            Log.w("WebHelper", "getDeviceList (V3) - Request body: " + params.toJSONString());
            JSONObject response = postV3Api("listDevices", params.toJSONString(), firebaseToken);

            // A failed postV3Api reply has result "failed", so it ends here with its message. For
            // example, a 401 reply gives error "API call failed with code: 401".
            if (response == null || !"success".equals(response.get("result"))) {
                // V3 error handling
                JSONObject errorRes = new JSONObject();
                errorRes.put("result", new JSONArray()); // Return empty array for devices
                if (response != null && response.containsKey("message")) {
                    errorRes.put("error", response.get("message"));
                } else {
                    errorRes.put("error", "Unknown error");
                }
                res = errorRes;
                Log.w("WebHelper", "===========================================");
                Log.w("WebHelper", "getDeviceList (V3) - ERROR");
                Log.w("WebHelper", "Response: " + res.toJSONString());
                Log.w("WebHelper", "===========================================");
                AppLog.logError("getDeviceList V3 error", "WebHelper",
                        new Exception(res.toJSONString()));
                return res;
            }

            // V3 API structure: response["data"]["devices"]
            Object dataObj = response.get("data");
            res = new JSONObject();

            // Whatever sits under data.devices is passed through unchanged, without checking that
            // it is an array. A missing data object or devices key yields an empty array.
            if (dataObj != null && dataObj instanceof JSONObject) {
                JSONObject dataJson = (JSONObject) dataObj;
                // Extract devices array from data
                if (dataJson.containsKey("devices")) {
                    Object devices = dataJson.get("devices");
                    res.put("result", devices);
                } else {
                    // If devices key doesn't exist, return empty array
                    res.put("result", new JSONArray());
                }
            } else {
                // If data is missing or not a JSONObject, return empty array
                res.put("result", new JSONArray());
            }
            res.put("error", null);

            Log.w("WebHelper", "===========================================");
            Log.w("WebHelper", "getDeviceList (V3) - SUCCESS");
            Log.w("WebHelper", "Response: " + res.toJSONString());
            Log.w("WebHelper", "===========================================");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The server's base URL; the "remote_server_url" setting points it elsewhere (e.g. a server on
     * this machine).
     */
    private String serverBaseUrl() {
        // The preference is read on every request, so a change to remote_server_url takes effect
        // on the next call without rebuilding the client. The endpoint name is appended with no
        // separator, so a custom base URL must end with "/" as the default does.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("remote_server_url", "https://api.service.example/backend_new/public/api/kp/api/");
    }

    /**
     * Instance wrapper over createHttpClient that uses this object's context. Calling it also
     * replaces the shared static client.
     */
    public OkHttpClient getHttpClient() {
        return createHttpClient(context);
    }
    
    /**
     * V3 API call - POSTs the JSON body to the V3 endpoint.
     * The Firebase token, if given, is sent as "Authorization: Bearer &lt;token&gt;".
     * 
     * @param endpoint API endpoint (e.g., "pullDeviceConfig", "listDevices")
     * @param requestBody JSON request body as string
     * @param firebaseToken Firebase ID token
     * @return JSONObject containing the response, or an object with result "failed" and a message on error
     */
    public JSONObject postV3Api(String endpoint, String requestBody, String firebaseToken) {
        // This method is not synchronized. The lazy creation here covers the case where earlier
        // build attempts left the shared client null.
        if (httpClient == null) {
            httpClient = getHttpClient();
        }
        
        try {
            @SuppressWarnings("deprecation")
            RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), 
                requestBody != null ? requestBody : "{}"
            );

            String finalURL;
            // Both branches give the base URL with the endpoint name appended, e.g. "listDevices"
            // gives the base plus "listDevices". A null endpoint throws here, inside the try, and
            // comes back as a "failed" result.
            if (endpoint.equals("getKey")) {
                finalURL = serverBaseUrl() + "getKey";
            } else {
                finalURL = serverBaseUrl() + endpoint;
            }
            
            Request.Builder requestBuilder = new Request.Builder()
                .post(body)
                .url(finalURL)
                .addHeader("Content-Type", "application/json");
            
            // V3 API requires Firebase token in Authorization header
            // Send token as Bearer: Authorization: Bearer <firebase_token>
            if (firebaseToken != null && !firebaseToken.isEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer " + firebaseToken);
            }
            
            Request request = requestBuilder.build();
            
            // Log the request
            Log.w("WebHelper", "===========================================");
            Log.w("WebHelper", "V3 API REQUEST (RemoteControl)");
            Log.w("WebHelper", "URL: " + finalURL);
            Log.w("WebHelper", "Method: POST");
            Log.w("WebHelper", "Body: " + (requestBody != null ? requestBody : "{}"));
            if (firebaseToken != null && !firebaseToken.isEmpty()) {
                // Only the scheme is logged, never the token value.
                Log.w("WebHelper", "Authorization: Bearer ...");
            }
            Log.w("WebHelper", "===========================================");
            
            // execute() blocks the calling thread until the reply arrives or a 90-second timeout
            // fires, so this must not run on Android's main thread. Reading body().string()
            // consumes the body, and it can be read only once.
            Response apiResponse = httpClient.newCall(request).execute();
            String responseBody = apiResponse.body() != null ? apiResponse.body().string() : "";

            // Log the response before any parsing
            Log.w("WebHelper", "===========================================");
            Log.w("WebHelper", "V3 API RESPONSE (RemoteControl)");
            Log.w("WebHelper", "Status: " + apiResponse.code());
            Log.w("WebHelper", "Body: " + responseBody);
            Log.w("WebHelper", "===========================================");
            
            // isSuccessful covers codes 200 to 299. The parsed reply is returned without checking
            // its own "result" field. A body that is empty, not JSON, or a top-level JSON array
            // throws, and the catch below turns it into a "failed" result.
            if (apiResponse.isSuccessful()) {
                // Parse the response
                JSONObject result = (JSONObject) new JSONParser().parse(responseBody);
                
                return result;
            } else {
                AppLog.recordLog("V3 API Error: " + apiResponse.code() + " - " + responseBody, "WebHelper");
                // Non-2xx replies are logged with their body but reduced to a status-code message.
                // For example, 404 gives {"result":"failed","message":"API call failed with code:
                // 404"}.
                JSONObject errorResult = new JSONObject();
                errorResult.put("result", "failed");
                errorResult.put("message", "API call failed with code: " + apiResponse.code());
                return errorResult;
            }
        } catch (Exception e) {
            // Any exception, including timeouts and parse errors, is turned into
            // {"result":"failed","message":"Network error: <exception message>"} rather than
            // passed to the caller.
            AppLog.logError("postV3Api error: " + (endpoint), "WebHelper", e);
            JSONObject errorResult = new JSONObject();
            errorResult.put("result", "failed");
            errorResult.put("message", "Network error: " + e.getMessage());
            return errorResult;
        }
    }

    // V3 API: pushes the device config through postV3Api
    public synchronized JSONObject pushDeviceConfig(JSONObject in) {
        // Expects in to hold "params" as a JSON array laid out as [ignored, deviceConfig object,
        // messageID]. The config's keys are copied flat into the body. For example, params ["x",
        // {"deviceID":"d1","settings":{}}, "m7"] sends
        // {"deviceID":"d1","settings":{},"messageID":"m7"}. Without a params array the body is
        // just {}. An exception, such as a null in or a non-object data value, is logged and
        // returns null.
        JSONObject res = null;
        try {
            // Get Firebase token
            String firebaseToken = AppLog.getServiceToken(context);
            
            // Check if token exists
            if (firebaseToken == null || firebaseToken.isEmpty()) {
                JSONObject errorRes = new JSONObject();
                errorRes.put("result", null);
                errorRes.put("error", "Firebase authentication required. Please login again.");
                AppLog.logError("pushDeviceConfig V3 error: No Firebase token", "WebHelper",
                        new Exception("Firebase token not available"));
                return errorRes;
            }
            
            // V3 API - extract params from old-style format if needed
            JSONObject params = new JSONObject();
            if (in.containsKey("params") && in.get("params") instanceof JSONArray) {
                JSONArray paramsArray = (JSONArray) in.get("params");
                // params.get(1) contains the deviceConfig object
                if (paramsArray.size() > 1 && paramsArray.get(1) instanceof JSONObject) {
                    JSONObject deviceConfig = (JSONObject) paramsArray.get(1);
                    // Copy all properties from deviceConfig to params (V3 API expects flat structure)
                    for (String key : (Set<String>) deviceConfig.keySet()) {
                        params.put(key, deviceConfig.get(key));
                    }
                }
                // params.get(2) contains messageID
                if (paramsArray.size() > 2 && paramsArray.get(2) != null) {
                    // Added after the copy, so the third array element overwrites any messageID
                    // inside deviceConfig.
                    params.put("messageID", paramsArray.get(2));
                }
            }
            
            JSONObject response = postV3Api("pushDeviceConfig", params.toJSONString(), firebaseToken);
            
            // As in pullDeviceConfig, success is judged by a non-null data value, not by the
            // reply's result field.
            if (response == null || !response.containsKey("data") || response.get("data") == null) {
                JSONObject errorRes = new JSONObject();
                errorRes.put("result", null);
                if (response != null && response.containsKey("message")) {
                    errorRes.put("error", response.get("message"));
                } else {
                    errorRes.put("error", "Unknown error");
                }
                res = errorRes;
                AppLog.logError("pushDeviceConfig V3 error", "WebHelper",
                        new Exception(res.toJSONString()));
                return res;
            }
            
            // V3 response structure: result under data
            JSONObject dataObj = (JSONObject) response.get("data");
            res = new JSONObject();
            res.put("result", dataObj);
            res.put("error", null);
        } catch (Exception e) {
            AppLog.logError("pushDeviceConfig error", "WebHelper", e);
        }
        return res;
    }


    /**
     * Uses the context parameter throughout instead of the stored field. The service-enabled flag
     * in AppLog ends true only when the reply's result equals "success". A missing token, a failed
     * call or any exception sets it to false.
     */
    public synchronized void sendRegistrationIdToBackend(String token, Context context) {


        Log.d("UploadToken FCM ", token + " ==");
        AppLog.logDebug("Registration sendRegistrationIdToBackend GCM RegID:: " + token, "WebHelper");
        try {

            String deviceId;

            // Get Firebase token (for V3 API authentication)
            String firebaseToken = AppLog.getServiceToken(context);
            
            try {
                deviceId = AppLog.getServiceDeviceId(context);
            } catch (Exception e) {
                AppLog.logError("Registration sendRegistrationIdToBackend", "WebHelper", e);
                // If the device ID cannot be read, registration still goes ahead with this fixed
                // ID.
                deviceId = "0000000000";
            }
            
            // Check if token exists (required for V3 API)
            if (firebaseToken == null || firebaseToken.isEmpty()) {
                AppLog.logError("sendRegistrationIdToBackend V3 error: No Firebase token", "WebHelper",
                        new Exception("Firebase token not available"));
            AppLog.setServiceEnabled(context, false);
                return;
            }
            
            // V3 API - Build JSON object
            // Only deviceID, kpFCMRegID, appVersionCode and cloudMessagingType are sent
            JSONObject params = new JSONObject();

            params.put("deviceID", deviceId);
            params.put("kpFCMRegID", token);
            // A failure reading the version code falls through to the outer catch, which marks the
            // service disabled.
            params.put("appVersionCode", String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode));
            params.put("cloudMessagingType", "FCM");

            AppLog.logDebug("Registration Started (V3)::", "WebHelper:postV3Api");
            
            // Send token as Bearer in header - V3 API requires Firebase token
            JSONObject response = postV3Api("registerKPFCMID", params.toJSONString(), firebaseToken);
            
            if (response != null && response.containsKey("result") && "success".equals(response.get("result"))) {
                AppLog.logDebug("Registration Successful (V3)::" + deviceId, "WebHelper:postV3Api");
            AppLog.setServiceEnabled(context, true);
            } else {
                AppLog.logDebug("Registration failed (V3)::" + (response != null ? response.toJSONString() : "null"), "WebHelper:postV3Api");
                AppLog.setServiceEnabled(context, false);
            }
        } catch (Exception e) {
            AppLog.logError("Registration sendRegistrationIdToBackend", "WebHelper", e);
            AppLog.setServiceEnabled(context, false);
        }
    }


    /**
     * Reports a command's outcome to updateApiLog. Each argument is added only when it is
     * non-null, and three are renamed in the body: description becomes "message", type becomes
     * "error" and apiCommand becomes "event". Unlike the list and config calls, an exception
     * returns an error object holding the exception message, so this method does not return null.
     */
    public synchronized JSONObject updateApiLog(String deviceId, String messageId, String status, String description, String type, String apiCommand) {
        JSONObject res;
        try {
            // Get Firebase token
            String firebaseToken = AppLog.getServiceToken(context);
            
            // Check if token exists
            if (firebaseToken == null || firebaseToken.isEmpty()) {
                res = new JSONObject();
                res.put("result", null);
                res.put("error", "Firebase authentication required");
                AppLog.logError("updateApiLog V3 error: No Firebase token", "WebHelper",
                        new Exception("Firebase token not available"));
                return res;
            }
            
            // V3 API - Build request parameters (flat structure)
            JSONObject params = new JSONObject();
            if (deviceId != null) params.put("deviceID", deviceId);
            if (messageId != null) params.put("messageID", messageId);
            if (status != null) params.put("status", status);
            if (description != null) params.put("message", description);
            if (type != null) params.put("error", type);
            if (apiCommand != null) params.put("event", apiCommand);
            
            // Call V3 API endpoint with Firebase token
            JSONObject response = postV3Api("updateApiLog", params.toJSONString(), firebaseToken);
            
            // A success reply without a data object still returns a result, {"status":"ApiLog
            // updated"}.
            if (response != null && "success".equals(response.get("result"))) {
                JSONObject result = new JSONObject();
                Object dataObj = response.get("data");
                if (dataObj != null && dataObj instanceof JSONObject) {
                    result.put("result", dataObj);
                } else {
                    JSONObject statusObj = new JSONObject();
                    statusObj.put("status", "ApiLog updated");
                    result.put("result", statusObj);
                }
                result.put("error", null);
                res = result;
            } else {
            // V3 error handling
            JSONObject errorRes = new JSONObject();
            errorRes.put("result", null);
                if (response != null && response.containsKey("message")) {
                    errorRes.put("error", response.get("message"));
                } else {
                    errorRes.put("error", "Unknown error");
                }
                res = errorRes;
                AppLog.logError("updateApiLog V3 error", "WebHelper",
                        new Exception(res.toJSONString()));
            }
        } catch (Exception e) {
            AppLog.logError("updateApiLog V3 error", "WebHelper", e);
            JSONObject errorRes = new JSONObject();
            errorRes.put("result", null);
            errorRes.put("error", e.getMessage());
            res = errorRes;
        }
        return res;
    }

    /**
     * Follows the same flow as updateApiLog. deviceID is always put, even when null, while status,
     * kpVersion, androidVersion and messageID are added only when non-null; kpversion is sent as
     * "kpVersion". A success reply without a data object yields an empty JSON object as result. An
     * exception returns an error object with its message rather than null.
     */
    public synchronized JSONObject updateZentaZaStatus(String deviceId, String status, String kpversion,
                                                         String androidVersion, String messageId) {
        /**
         * V3 API: updateZentaZaStatus
         * Updates device status.
         * Token is sent as Bearer in Authorization header, not in body.
         *
         * @param deviceId Device identifier
         * @param status Device status
         * @param kpversion ZentaZa version
         * @param androidVersion Android OS version
         * @param messageId Optional message ID
         */
        JSONObject res;
        
        try {
            // Get Firebase token
            String firebaseToken = AppLog.getServiceToken(context);
            
            // Check if token exists
            if (firebaseToken == null || firebaseToken.isEmpty()) {
                res = new JSONObject();
                res.put("result", null);
                res.put("error", "Firebase authentication required");
                AppLog.logError("updateZentaZaStatus V3 error: No Firebase token", "WebHelper",
                        new Exception("Firebase token not available"));
                return res;
            }
            
            // V3 API - Build request parameters (flat structure)
            JSONObject params = new JSONObject();
            params.put("deviceID", deviceId);
            if (status != null) params.put("status", status);
            if (kpversion != null) params.put("kpVersion", kpversion);
            if (androidVersion != null) params.put("androidVersion", androidVersion);
            if (messageId != null) params.put("messageID", messageId);
            
            // Call V3 API endpoint - token sent as Bearer in header
            JSONObject response = postV3Api("updateZentaZaStatus", params.toJSONString(), firebaseToken);
            
            if (response != null && "success".equals(response.get("result"))) {
                // V3 success response structure
                JSONObject result = new JSONObject();
                Object dataObj = response.get("data");
                if (dataObj != null && dataObj instanceof JSONObject) {
                    // Use V3 response structure
                    result.put("result", dataObj);
                } else {
                    // Fallback: empty result object
                    result.put("result", new JSONObject());
                }
                result.put("error", null);
                res = result;
            } else {
                // V3 error handling
                JSONObject errorRes = new JSONObject();
                errorRes.put("result", null);
                if (response != null && response.containsKey("message")) {
                    errorRes.put("error", response.get("message"));
                } else {
                    errorRes.put("error", "Unknown error");
                }
                res = errorRes;
                AppLog.logError("updateZentaZaStatus V3 error", "WebHelper",
                        new Exception(res.toJSONString()));
            }
        } catch (Exception e) {
            AppLog.logError("updateZentaZaStatus V3 error", "WebHelper", e);
            JSONObject errorRes = new JSONObject();
            errorRes.put("result", null);
            errorRes.put("error", e.getMessage());
            res = errorRes;
        }
        
        return res;
    }

    /**
     * Sends the reporting flag only once an account exists, judged by a non-empty user ID. Any
     * value other than 1 is sent as 0, so 2 and -1 both turn reporting off. The reply is only
     * logged. A missing token ends the call after logging, and exceptions are only printed.
     */
    public void updateReporting(int reporting) {

        try {


            if (!AppLog.getUserId(context).equals(""))   //account has been created
            {
                // Get Firebase token
                String firebaseToken = AppLog.getServiceToken(context);
                
                // Check if token exists
                if (firebaseToken == null || firebaseToken.isEmpty()) {
                    AppLog.logError("updateReporting V3 error: No Firebase token", "WebHelper",
                            new Exception("Firebase token not available"));
                    return;
                }
                
                // V3 API - Build params
                JSONObject params = new JSONObject();
                params.put("deviceID", AppLog.getServiceDeviceId(context));
                params.put("reportingEnabled", reporting == 1 ? 1 : 0);
                
                AppLog.logDebug("setReportingEnable (V3)", params.toJSONString());
                
                // Call V3 API endpoint - token sent as Bearer in header
                JSONObject response = postV3Api("updateReportingStatus", params.toJSONString(), firebaseToken);
                
                AppLog.logDebug("setReportingEnableResult (V3)", response != null ? response.toJSONString() : "null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
