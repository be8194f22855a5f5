/*
 * Sends the app's requests to a JSON backend over HTTPS and turns the replies into Gson objects.
 * Each backend operation gets a Firebase token from KPFirebaseUser, builds a small JsonObject
 * payload and passes it to postV3Api, which posts it, logs the exchange and returns either the
 * parsed reply or a {"result":"failed","message":...} object. The OkHttpClient and Gson are
 * static, so every WebHelper shares them. The first constructor call, or the first postV3Api call,
 * creates them. On devices whose recorded SDK version is below 23, the client trusts only a
 * certificate bundled as a raw resource. The calls block on network I/O, so they must run off
 * Android's main thread.
 */
package app.insets;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.simple.parser.ContainerFactory;
import app.data.PendingNotificationModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser;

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

public class WebHelper {
    private static char [] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Used to reach the Application for token lookups, the device id, the stored user email and
     * the time zone.
     */
    private final Context context;
    /**
     * Shared by all instances and null until first built; each buildHttpClient call replaces it,
     * which also changes the client that postV3Api uses.
     */
    private static OkHttpClient httpClient;
    /**
     * A lenient Gson, shared like the client, that parses every response body into a JsonObject.
     */
    private static Gson gson;
    /**
     * Per-instance json-simple factory, set in the constructor so that parsed objects keep their
     * key order.
     */
    private ContainerFactory collectionFactory;

    /**
     * Only the first construction in the process builds the shared client and Gson. The collection
     * factory is an instance field, so it is null on each new object and is created for every
     * instance.
     */
    public WebHelper(final Context context) {
        this.context = context;
        if(WebHelper.httpClient == null) {
            WebHelper.httpClient = createHttpClient();
        }
        if(WebHelper.gson == null){
            WebHelper.gson = new GsonBuilder().setLenient().create();
        }
        if(collectionFactory == null){
            // LinkedHashMap keeps JSON object keys in the order the parser meets them, and arrays
            // become LinkedLists.
            collectionFactory =  new ContainerFactory() {
                @Override
                public Map createObjectContainer() {
                    return new LinkedHashMap();
                }

                @Override
                public List creatArrayContainer() {
                    return new LinkedList();
                }
            };
        }
    }

    /**
     * Timeouts are 90 seconds each. The pool keeps up to 100 idle connections, but for only 90
     * milliseconds because of the unit given. Besides returning the client, the method stores it
     * in the static field. If anything throws, it logs the error and returns whatever client was
     * there before, which is null on a first failure.
     */
    public static OkHttpClient buildHttpClient(Context mContext) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(100, 90, TimeUnit.MILLISECONDS));


            // OkHttp rejects a null socket factory, so when the certificate fails to load, the
            // build throws and the catch below takes over.
            if (GlobalDataHolder.sdkVersion < 23)
                builder.sslSocketFactory(createSslSocketFactory(mContext));


            httpClient = builder.build();
        } catch (Exception e) {
            Utility.logError("getNewHttpClient","WebHelper",e);
        }

        return httpClient;
    }

    /**
     * Parses one X.509 certificate from a raw resource and stores it under the alias "ca" in an
     * empty KeyStore. A TrustManagerFactory is initialised from that store and used to build a TLS
     * context. Server chains must therefore lead to that certificate. Every failure is logged and
     * the method returns null.
     */
    public static SSLSocketFactory createSslSocketFactory(final Context mContext) {

        try {
            // loading CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream cert = mContext.getResources().openRawResource(R.raw.intermediate_dalnolor_com);

            Certificate ca;

            ca = cf.generateCertificate(cert);

            // Closing the stream here releases the resource once the certificate has been parsed.
            cert.close();

            // creating a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Passing null as the source creates an empty store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // creating a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf;

            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // creating an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);

            return sslContext.getSocketFactory();

        } catch (KeyStoreException e) {
            Utility.logError("SSLSocketFactory","WebHelper",e);
        } catch (CertificateException e) {
            Utility.logError("SSLSocketFactory","WebHelper",e);
        } catch (NoSuchAlgorithmException e) {
            Utility.logError("SSLSocketFactory","WebHelper",e);
        } catch (IOException e) {
            Utility.logError("SSLSocketFactory","WebHelper",e);
        } catch (KeyManagementException e) {
            Utility.logError("SSLSocketFactory","WebHelper",e);
        }catch (Exception ex){
            Utility.logError("SSLSocketFactory","WebHelper",ex);
        }

        return null;
    }

    /*Fetch the list of admin devices from the backend*/
    public synchronized String getAdminDeviceList() {
        // Returns null when there is no token, when the call throws, or when a successful reply
        // has an empty body. A failed call returns the failed object rendered as a string, e.g.
        // {"result":"failed","message":"API call failed with code: 500"}.
        String adminDevices = null;
        try {
            Application application = (Application) context.getApplicationContext();
            String firebaseToken = KPFirebaseUser.getValidTokenForApiCall(application);

            if (firebaseToken == null || firebaseToken.isEmpty()) {
                Utility.logError("getAdminDeviceList V3 error: No Firebase token","WebHelper",new Exception("Firebase token not available"));
                return null;
            }

            JsonElement jsonResult = postV3Api("getAdminDevices", new JsonObject().toString(), firebaseToken);
            if (jsonResult != null) {
                adminDevices = jsonResult.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adminDevices;
    }

    /**
     * Get the API key for the given reporting account
     * @param email - Reporting Email
     * @param password - reporting password
     * @return the backend response
     */
    public synchronized JsonObject login(String email, String password){

        // The payload always has the source tag and accountAutoCreated 0. Email, password and time
        // zone are added only when non-empty. An empty email and password therefore send just the
        // two fixed fields and, if known, the time zone.
        JsonObject result = null;

        try {

            Application application = (Application) context.getApplicationContext();
            String firebaseToken = KPFirebaseUser.getValidTokenForApiCall(application);

            JsonObject payload = new JsonObject();
            payload.addProperty("source", "KP-Android");

            payload.addProperty("accountAutoCreated", 0);

            if(!TextUtils.isEmpty(email)){
                payload.addProperty("email",email);
            }
            if(!TextUtils.isEmpty(password)){
                payload.addProperty("password",password);
            }
            String timezone = Utility.getTimeZoneId(context.getApplicationContext());
            if(!TextUtils.isEmpty(timezone)){
                payload.addProperty("timezone", timezone);
            }

            // Unlike the other calls, login does not stop without a token. A missing or empty
            // token becomes null, so postV3Api sends getKey with no Authorization header.
            if (firebaseToken == null || firebaseToken.isEmpty()) {
                firebaseToken = null;
            }

            // the payload is not logged when it carries a password
            Log.w("login (V3)", TextUtils.isEmpty(password) ? payload.toString() : "[redacted]");
            result = postV3Api("getKey", payload.toString(), firebaseToken);
            Log.w("login result (V3)", result != null ? "[redacted]" : "null");

            try
            {
                // When the reply body was empty, result is null and this call throws. The inner
                // catch logs it under getLicense and the method still returns null.
                if (result.isJsonNull())
                {
                    return result;
                }

                Utility.logVerbose("jResult:: [redacted]","WebHelper");

                try {
                    Integer.parseInt(result.get("licenseState").toString());
                } catch (Exception ignored){}
            }
            catch (Exception ex)
            {
                Utility.logError("getLicense","WebHelper",ex);
            }

        } catch (Exception e) {
            Utility.logError("Failed to get API Token","WebHelper",e);
        }
        return result;
    }

    /**
     * Besides returning the new client, this rebuilds it and replaces the shared one.
     */
    public OkHttpClient createHttpClient(){
        return buildHttpClient(context);
    }

    /**
     * Makes a request only when a user email is stored. Returns data.reportingEnabled as a string,
     * so a JSON true comes back as "true". It returns null when there is no email or token, when
     * the reply has no such field (as with a failed object), or on an exception.
     */
    public String getReportingStatus(){
        String reportingEnable= null;
        String reportingEmail = Utility.getUserEmail(context);

        if(!reportingEmail.equals("")) {
            try {
                Application application = (Application) context.getApplicationContext();
                String firebaseToken = KPFirebaseUser.getValidTokenForApiCall(application);

                if (firebaseToken == null || firebaseToken.isEmpty()) {
                    Utility.logError("getReportingStatus V3 error: No Firebase token","WebHelper",new Exception("Firebase token not available"));
                    return null;
                }

                JsonObject payload = new JsonObject();
                payload.addProperty("deviceID",Utility.getDeviceId(context));

                Utility.logVerbose("getReportingStatus (V3)", payload.toString());

                JsonObject response = postV3Api("getReportingStatus", payload.toString(), firebaseToken);
                Utility.logVerbose("getReportingStatusResult (V3)", response != null ? response.toString() : "null");

                // Both checks are needed because "data" may be absent or JSON null. A non-object
                // "data" makes getAsJsonObject throw, and the catch below handles it.
                if (response != null && response.has("data") && !response.get("data").isJsonNull()) {
                    JsonObject data = response.getAsJsonObject("data");
                    if (data.has("reportingEnabled") && !data.get("reportingEnabled").isJsonNull()) {
                        reportingEnable = data.get("reportingEnabled").getAsString();
                    }
                }
            } catch (Exception e) {
                Utility.logError("getReportingStatus + ","WebHelper",e);
            }
        }
        return reportingEnable;
    }

    /**
     * Post to V3 API
     * API_Server/{method}
     */
    public JsonObject postV3Api(String method, String json, String firebaseToken) {
        // Never throws. A 2xx reply is parsed with Gson; an empty successful body parses to null,
        // and a body that is not a JSON object throws into the catch. Any other outcome is a
        // failed object with a message.
        if(WebHelper.httpClient == null){
            WebHelper.httpClient = createHttpClient();
        }

        try {
            // A null payload is sent as an empty JSON object.
            RequestBody body = RequestBody.create(
                    MediaType.get("application/json; charset=utf-8"),
                    json != null ? json : "{}");

            // V3 API endpoint mapping: method "getKey" -> /api/getKey, others -> /api/{method}
            String endpoint;
            // Both branches give the shared base path followed by the method name, e.g.
            // setTimezone ends in /api/setTimezone.
            if (method.equals("getKey")) {
                endpoint = "https://backend.example/backend_new/public/api/kp/api/getKey";
            } else {
                // All other endpoints use /api/{method}
                endpoint = "https://backend.example/backend_new/public/api/kp/api/" + method;
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .post(body)
                    .url(endpoint)
                    .addHeader("Content-Type", "application/json");

            // Add Authorization header if Firebase token is available
            if (firebaseToken != null && !firebaseToken.isEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer " + firebaseToken);
            }

            Request request = requestBuilder.build();

            Log.w("WebHelper", "===========================================");
            Log.w("WebHelper", "V3 API REQUEST");
            Log.w("WebHelper", "URL: " + endpoint);
            Log.w("WebHelper", "Method: POST");
            // the getKey body may carry a password, so it is not logged
            Log.w("WebHelper", "Body: " + (method.equals("getKey") ? "[redacted]" : (json != null ? json : "{}")));
            if (firebaseToken != null && !firebaseToken.isEmpty()) {
                Log.w("WebHelper", "Authorization: Bearer [redacted]");
            }
            Log.w("WebHelper", "===========================================");

            // execute blocks until the reply arrives; string() reads the whole body and closes it,
            // so it can be read only once.
            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body() != null ? response.body().string() : "";

            Log.w("WebHelper", "===========================================");
            Log.w("WebHelper", "V3 API RESPONSE");
            Log.w("WebHelper", "Status: " + response.code());
            Log.w("WebHelper", "Body: " + (method.equals("getKey") ? "[redacted]" : responseBody));
            Log.w("WebHelper", "===========================================");

            // isSuccessful covers status codes 200 through 299.
            if (response.isSuccessful()) {
                return gson.fromJson(responseBody, JsonObject.class);
            } else {
                // Check for 401 and auto-refresh + retry
                // EXCLUDE getKey endpoint - it's the authentication endpoint itself
                if (!method.equals("getKey") && KPFirebaseUser.isFirebaseAuthFailure(response.code(), responseBody)) {
                    Utility.logVerbose("Firebase auth failed (401) for V3 API, refreshing token and retrying", "WebHelper");
                    Application application = (Application) context.getApplicationContext();
                    String newFirebaseToken = KPFirebaseUser.forceRefreshTokenForRetry(application);
                    if (newFirebaseToken != null && !newFirebaseToken.isEmpty()) {
                        // The old header is removed first because addHeader appends; without this
                        // the retry would carry two Authorization headers.
                        requestBuilder.removeHeader("Authorization");
                        requestBuilder.addHeader("Authorization", "Bearer " + newFirebaseToken);
                        Request retryRequest = requestBuilder.build();
                        Response retryResponse = httpClient.newCall(retryRequest).execute();
                        String retryBody = retryResponse.body() != null ? retryResponse.body().string() : "";
                        if (retryResponse.isSuccessful()) {
                            return gson.fromJson(retryBody, JsonObject.class);
                        }
                    }
                }

                Utility.logError("V3 API Error: "  + response.code() + " - " + responseBody, "WebHelper");

                // Handle 403 Forbidden - likely CloudFront/WAF blocking the request
                if (response.code() == 403) {
                    Utility.logError("V3 API - 403 Forbidden from CloudFront. Request may be blocked by CloudFront/WAF configuration. Check server logs.", "WebHelper", null);
                    // Return a failed result object
                    JsonObject failedResult = new JsonObject();
                    failedResult.addProperty("result", "failed");
                    failedResult.addProperty("message", "Request blocked by CloudFront (403). Please check server configuration.");
                    return failedResult;
                }

                // For other errors, return failed result
                JsonObject failedResult = new JsonObject();
                failedResult.addProperty("result", "failed");
                failedResult.addProperty("message", "API call failed with code: " + response.code());
                return failedResult;
            }
        } catch (Exception e) {
            Utility.logError("postV3Api error: " + method,"WebHelper",e);
            JsonObject failedResult = new JsonObject();
            failedResult.addProperty("result", "failed");
            failedResult.addProperty("message", "Network error: " + e.getMessage());
            return failedResult;
        }
    }

    /**
     * Upload the FCM token to backend using V3 REST API
     * URL: https://API_Server/registerKPFCMID
     */
    public synchronized void sendRegistrationIdToBackend(final String registrationId, final Context mContext)  {
        Log.d("UploadToken FCM ", registrationId + " ==");

        Utility.logVerbose("Registration sendRegistrationIdToBackend GCM RegID:: " + registrationId,"WebHelper");

        // If reading the device id throws, this fallback id is sent instead of aborting
        // registration.
        String macAddress="0000000000";
        try {
            macAddress = Utility.getDeviceId(mContext);
        } catch (Exception ex) {
            Utility.logError("Registration sendRegistrationIdToBackend","WebHelper",ex);
        }

        // The outcome is recorded with Utility.setGcmIdRegistered. It is true only when the
        // reply's result is "success". A missing token, a failed or empty reply, or an exception
        // records false.
        try {
            // Get Firebase token
            Application application = (Application) mContext.getApplicationContext();
            String firebaseToken = KPFirebaseUser.getValidTokenForApiCall(application);

            if (firebaseToken == null || firebaseToken.isEmpty()) {
                Utility.logError("sendRegistrationIdToBackend V3 error: No Firebase token","WebHelper",new Exception("Firebase token not available"));
                Utility.setGcmIdRegistered(mContext, false);
                return;
            }

            Utility.logVerbose("Registration Started (V3 REST)::", "WebHelper:postV3Api");

            JsonObject param = new JsonObject();
            param.addProperty("deviceID", macAddress);
            param.addProperty("kpFCMRegID", registrationId);
            // The version code is a fixed literal, not read from the installed package.
            param.addProperty("appVersionCode", 964);
            param.addProperty("cloudMessagingType", "FCM");

            JsonObject response = postV3Api("registerKPFCMID", param.toString(), firebaseToken);

            if (response != null && response.has("result") &&
                    "success".equals(response.get("result").getAsString())) {
                Utility.logVerbose("Registration Successful (V3)::" + macAddress, "WebHelper:postV3Api");
                Utility.setGcmIdRegistered(mContext, true);
            } else {
                Utility.logVerbose("Registration failed (V3)::" + (response != null ? response.toString() : "null"), "WebHelper:postV3Api");
                Utility.setGcmIdRegistered(mContext, false);
            }

        } catch (Exception e) {
            Utility.logError("Registration sendRegistrationIdToBackend","WebHelper",e);
            Utility.setGcmIdRegistered(mContext, false);
        }
    }

    /*Set the time zone of current device*/
    public synchronized void setTimezone()  {
        // Sends the device's time zone id. A missing token only logs and returns, and the reply is
        // only logged, so the caller gets no result either way.
        try{
            Application application = (Application) context.getApplicationContext();
            String firebaseToken = KPFirebaseUser.getValidTokenForApiCall(application);

            if (firebaseToken == null || firebaseToken.isEmpty()) {
                Utility.logError("setTimezone V3 error: No Firebase token","WebHelper",new Exception("Firebase token not available"));
                return;
            }

            JsonObject payload = new JsonObject();
            payload.addProperty("timezone",Utility.getTimeZoneId(context.getApplicationContext()));

            JsonObject jsonResult = postV3Api("setTimezone", payload.toString(), firebaseToken);
            Log.d("WebHelper","set time zone (V3): "+(jsonResult != null ? jsonResult.toString() : "null"));

        }catch (Exception e){
            Utility.logError("setTimezone error","WebHelper",e);
        }
    }

    /*Trigger email backend to send emails if there are pending tasks to be reminded*/
    public synchronized void triggerTasksEngagementEmail(List<PendingNotificationModel> pendingEmailList)  {
        // An empty list sends nothing. Otherwise one sendEmail request carries one entry per task,
        // e.g. two pending tasks give an emailData array of two objects. A null list throws here
        // and is logged by the outer catch.
        try {
            if (!pendingEmailList.isEmpty()) {
                Application application = (Application) context.getApplicationContext();
                String firebaseToken = KPFirebaseUser.getValidTokenForApiCall(application);

                if (firebaseToken == null || firebaseToken.isEmpty()) {
                    Utility.logError("triggerTasksEngagementEmail V3 error: No Firebase token","WebHelper",new Exception("Firebase token not available"));
                    return;
                }

                String macAddress="0000000000";
                try {
                    macAddress = Utility.getDeviceId(context);
                } catch (Exception ex) {
                    Utility.logError("triggerTasksEngagementEmail (V3)","WebHelper",ex);
                }

                JsonObject param = new JsonObject();
                param.addProperty("deviceID", macAddress);
                param.addProperty("emailType", "KPTaskCompletionReminder");

                JsonArray emailData = new JsonArray();
                for (PendingNotificationModel task : pendingEmailList) {
                    JsonObject taskObject = new JsonObject();
                    taskObject.addProperty("taskName", task.getTaskName());
                    taskObject.addProperty("userName", task.getUserName());
                    // taskReward is left out for a null or empty reward, so the backend sees only
                    // the task and user names.
                    if (!TextUtils.isEmpty(task.getTaskReward()) ) {
                        taskObject.addProperty("taskReward", task.getTaskReward());
                    }
                    emailData.add(taskObject);
                }

                param.add("emailData", emailData);
                Utility.logVerbose("triggerTasksEngagementEmail (V3) " + param.toString(), "WebHelper");

                // The reply is ignored; failures show only in postV3Api's own logging.
                postV3Api("sendEmail", param.toString(), firebaseToken);
            }
        } catch (Exception e) {
            Utility.logError("TriggerTasksEngagementEmail","WebHelper",e);
        }
    }

    /**
     * Only the value 1 maps to true; any other value, such as 0, 2 or -1, sends false. Nothing is
     * sent when no user email is stored or no token is available. The reply is only logged, and
     * exceptions are printed rather than reported to the caller.
     */
    public void setReportingEnabled(int reportingEnabled)
    {
        boolean enabled=false;
        String reportingEmail=null;
        try {

            reportingEmail = Utility.getUserEmail(context);

            if(!reportingEmail.equals(""))
            {
                if (reportingEnabled == 1) {
                    enabled = true;
                }

                Application application = (Application) context.getApplicationContext();
                String firebaseToken = KPFirebaseUser.getValidTokenForApiCall(application);

                if (firebaseToken == null || firebaseToken.isEmpty()) {
                    Utility.logError("updateReporting V3 error: No Firebase token","WebHelper",new Exception("Firebase token not available"));
                    return;
                }

                JsonObject parameters = new JsonObject();
                parameters.addProperty("deviceID",Utility.getDeviceId(context));
                parameters.addProperty("reportingEnabled", enabled);

                Utility.logVerbose("setReportingEnable (V3)", parameters.toString());

                JsonObject jResult = postV3Api("updateReportingStatus", parameters.toString(), firebaseToken);

                Utility.logVerbose("setReportingEnableResult (V3)", (jResult != null ? jResult.toString() : "null"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
