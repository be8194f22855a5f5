/*
 * Sends blocking JSON POST requests to the backend with OkHttp and reports the outcome either to
 * the caller or through stored preferences. Each sender first checks connectivity with
 * isInternetOn, builds a JSONObject body, resolves the endpoint, logs the request, runs it
 * synchronously on a client from WebHelper.buildHttpClient, logs the status and body, then acts on
 * a 2xx status. Failures at any step are caught and passed to Utility.logError instead of being
 * thrown. Because execute() blocks, these senders must run off the main thread, since Android
 * rejects network calls made there.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import app.insets.WebHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CommunicationManager {

    /**
     * Posts the user's stored email to the endpoint named by message and returns the raw response
     * body on a 2xx status. It returns null when the device is offline, when the endpoint cannot
     * be built, on a non-2xx status, or on any exception.
     */
    public static String sendEmailVerificationRequest(String message, Context context) {
        try {


            // Checked before any JSON or client work, so an offline device returns at once without
            // a network attempt.
            if (!isInternetOn(context)) {
                return null;
            }

            JSONObject sendVerificationRequest = new JSONObject();
            sendVerificationRequest.put("email", Utility.getUserEmail(context));

            String path = null;

            // The two verification actions go to one base path and every other message goes to
            // another, with message appended as the last path segment. A null message throws here,
            // is logged, and leaves path null, which the check below turns into a null result.
            try {
                if(message.equals("checkVerification") || message.equals("sendVerificationEmail"))
                    path = "https://api.example/backend_new/public/api/kp/api/" + message;
                else
                    path = "https://api.example/backend_new/public/api/kpclient/" + message;
            } catch (Exception e) {
                Utility.logError("EmailVerificationCheck", "CommunicationManager", e);
            }

            if (path == null) {
                return null;
            }

            // Log API Request
            Log.w("CommunicationManager", "===========================================");
            Log.w("CommunicationManager", "KPCLIENT API REQUEST (" + message + ")");
            Log.w("CommunicationManager", "URL: " + path);
            Log.w("CommunicationManager", "Method: POST");
            Log.w("CommunicationManager", "Body: " + sendVerificationRequest.toString());
            Log.w("CommunicationManager", "===========================================");

            OkHttpClient client = WebHelper.buildHttpClient(context);

            // The JSON text is sent with an application/json media type, and the Accept header
            // asks for JSON in return.
            RequestBody body = RequestBody.create(MediaType.get("application/json"), sendVerificationRequest.toString());
            Request httpRequest = new Request.Builder()
                    .url(path)
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            // execute() blocks until the server answers or the call fails, and I/O errors fall
            // through to the outer catch, which yields null.
            Response response = client.newCall(httpRequest).execute();
            String sResponse = "";
            // The body stays an empty string when there is none, so neither the log nor a
            // successful return ever carries null. string() reads the whole body and can be called
            // only once.
            if (response.body() != null) {
                sResponse = response.body().string();
            }

            // Log API Response
            Log.w("CommunicationManager", "===========================================");
            Log.w("CommunicationManager", "KPCLIENT API RESPONSE (" + message + ")");
            Log.w("CommunicationManager", "Status: " + response.code());
            Log.w("CommunicationManager", "Body: " + sResponse);
            Log.w("CommunicationManager", "===========================================");

            // The body is logged even on failure but is returned only for status codes 200 to 299.
            if (response.isSuccessful()) {
                return sResponse;
            } else {
                return null;
            }
        } catch (Exception ex) {
            Utility.logError("EmailVerification", "CommunicationManager", ex);
        }

        return null;
    }


    /**
     * Reports whether the active network is connected or connecting and is also available. The
     * result starts as false, so a missing service, no active network or a thrown exception all
     * give false.
     */
    public static boolean isInternetOn(Context context) {
        // get Connectivity Manager object to check connection
        boolean connected = false;

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo() returns null when no network is active, and the null check
            // turns that into false.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnectedOrConnecting() &&
                    networkInfo.isAvailable();
        } catch (Exception ex) {

            Utility.logError("isInternetOn", "CommunicationManager", ex);
        }

        return connected;
    }

    /**
     * Reports this install to the client server's updateInstall action, sending the source, the
     * package name and the device model. On a 2xx status it records the install as reported and
     * tracks a page view. The boolean result is false on every path, so the stored reported flag
     * is what shows success.
     */
    protected static boolean sendNewInstall(Context context, String source) {
        Utility.logVerbose("sendNewInstall:called", "CommunicationManager");

        try {
            if (!isInternetOn(context)) {
                return false;
            }

            JSONObject newInstall = new JSONObject();
            newInstall.put("source", source);
            newInstall.put("package", context.getPackageName());
            String action = "updateInstall";
            String path = null;
            try {
                // The device fields and the URL share one try block, so a failure in either leaves
                // path null and stops the call.
                newInstall.put("device_model", Build.MODEL);
                newInstall.put("device_id", "");
                newInstall.put("device_user", "");
                newInstall.put("serial_no", "");
                // The action is appended straight to Utility.getClientServerUrl with no separator
                // added.
                path = Utility.getClientServerUrl(context) + action;
            } catch (Exception e) {
                Utility.logError("sendNewInstall:device_information", "CommunicationManager", e);
            }

            if (path == null) {
                return false;
            }

            // Log API Request
            Log.w("CommunicationManager", "===========================================");
            Log.w("CommunicationManager", "KPCLIENT API REQUEST (updateInstall)");
            Log.w("CommunicationManager", "URL: " + path);
            Log.w("CommunicationManager", "Method: POST");
            Log.w("CommunicationManager", "Body: " + newInstall.toString());
            Log.w("CommunicationManager", "===========================================");

            OkHttpClient client = WebHelper.buildHttpClient(context);

            RequestBody body = RequestBody.create(MediaType.get("application/json"), newInstall.toString());
            Request httpRequest = new Request.Builder()
                    .url(path)
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            Response response = client.newCall(httpRequest).execute();
            String sResponse = "";
            if (response.body() != null) {
                sResponse = response.body().string();
            }

            // Log API Response
            Log.w("CommunicationManager", "===========================================");
            Log.w("CommunicationManager", "KPCLIENT API RESPONSE (updateInstall)");
            Log.w("CommunicationManager", "Status: " + response.code());
            Log.w("CommunicationManager", "Body: " + sResponse);
            Log.w("CommunicationManager", "===========================================");

            if (response.isSuccessful()) {
                Utility.setInstallReported(context);
                Utility.trackPageView("/InstallUpdated", context);
            }
        } catch (Exception ex) {
            Utility.logError("sendNewInstall", "CommunicationManager", ex);
        }

        return false;
    }

    /**
     * Saves the PIN and email for this device on the server and returns true only on a 2xx status.
     * The first save uses addPin, and once setPinSaved has recorded a success, later calls use
     * updatePin. A null or empty email returns false before any request is built.
     */
    protected static boolean sendPin(Context ctx, String pin, String email,
            boolean addEmailToMailingList) {
        try {
            if (!isInternetOn(ctx)) {
                return false;
            }
            String action = "addPin";
            if (Utility.isPinSaved(ctx)) {
                action = "updatePin";
            }
            if (email == null || email.isEmpty()) {
                return false;
            }
            JSONObject newInstall = new JSONObject();
            newInstall.put("pin", pin);
            newInstall.put("email", email);
            newInstall.put("opt_in", addEmailToMailingList);

            String path = null;
            try {
                newInstall.put("device_model", Build.MODEL);
                // device_id and uid both carry the same Utility.getDeviceId value, and the
                // language, locale and premium flag are read at the time of sending.
                newInstall.put("device_id", Utility.getDeviceId(ctx));
                newInstall.put("device_user", "");
                newInstall.put("uid", Utility.getDeviceId(ctx));
                newInstall.put("lang", Utility.getLanguage());
                newInstall.put("locale", Utility.getLocale());
                newInstall.put("premium", Utility.isPremium(ctx));



                // As in sendNewInstall, the action is appended to the client server URL with no
                // separator added.
                path = Utility.getClientServerUrl(ctx) + action;
            } catch (Exception e) {
                Utility.logError("sendPin:device_information", "CommunicationManager", e);
            }

            if (path == null) {
                return false;
            }

            // Log API Request; the body holds the PIN and is not logged
            Log.w("CommunicationManager", "===========================================");
            Log.w("CommunicationManager", "KPCLIENT API REQUEST");
            Log.w("CommunicationManager", "URL: " + path);
            Log.w("CommunicationManager", "Method: POST");
            Log.w("CommunicationManager", "===========================================");

            OkHttpClient client = WebHelper.buildHttpClient(ctx);

            RequestBody body = RequestBody.create(MediaType.get("application/json"), newInstall.toString());
            Request httpRequest = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();

            Response response = client.newCall(httpRequest).execute();

            String sResponse = "";
            if (response.body() != null) {
                sResponse = response.body().string();
            }

            // Log API Response
            Log.w("CommunicationManager", "===========================================");
            Log.w("CommunicationManager", "KPCLIENT API RESPONSE");
            Log.w("CommunicationManager", "Status: " + response.code());
            Log.w("CommunicationManager", "Body: " + sResponse);
            Log.w("CommunicationManager", "===========================================");

            // Marking the PIN as saved switches the next call to updatePin, while a failed call
            // leaves both the flag and the action unchanged.
            if (response.isSuccessful()) {
                Utility.setPinSaved(ctx, true);
                Utility.trackPageView("/PinSaved", ctx);
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utility.logError("sendPin", "CommunicationManager", ex);
        }

        return false;
    }

}
