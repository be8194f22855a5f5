/*
 * Runs in the background to post a message's status to the server's updateMessageStatus endpoint
 * and, on success, to clear the stored receipt. doInBackground checks in order: a user id or
 * auto-registration, then the device id, then an auth token from the integration. It stops with -1
 * if the user check or the token check fails. The JSON body carries deviceID, messageID and
 * status, and the token goes to WebHelper.postV3Api as a separate argument. Every other outcome,
 * including exceptions, returns 0, and the callbacks do nothing.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.json.simple.JSONObject;

import app.device.WebHelper;
import app.mdm.remote.RemoteMessage2;

public class MessageStatusTask extends AsyncTask<Integer, Integer, Integer> {

    WebHelper apiClient;
    RemoteMessage2 receipt;
    DeviceConfigJson messageHelper;
    String deviceId;
    private Context context;
    private SharedPreferences settings;

    public MessageStatusTask(Context context, RemoteMessage2 receipt) {
        apiClient = new WebHelper(this.context);
        this.context = context;
        this.receipt = receipt;
    }


    @Override
    protected Integer doInBackground(Integer... params) {

        AppLog.logDebug("SaveToServerTask::doInBackground", "SaveToServerTask");
        try {

            String userId = AppLog.getUserId(this.context);

            // Without a user id the task continues only for an auto-registered device; otherwise
            // it logs and returns -1.
            if (userId.equals("") && !AppLog.isAutoRegistered(this.context)) {
                AppLog.logInfo("SaveToServerTask::doInBackground::user not registered", "SaveToServerTask",this.context);
                return -1;
            }

            settings = this.context.getSharedPreferences("KPSB-Settings", Context.MODE_PRIVATE);
            messageHelper = new DeviceConfigJson(this.context);
            // This WebHelper is built with the context already set, and it is the one used for the
            // post.
            this.apiClient = new WebHelper(this.context);

            try {
                deviceId = AppLog.getServiceDeviceId(this.context);
            } catch (Exception e) {
                // If reading the device id throws, this fixed string is sent as the device id, as
                // in MessageReceiptTask.
                deviceId = "0000000000";
            }

            // Get Firebase authentication token
            String firebaseToken = AppLog.getServiceToken(this.context);

            Log.w("SaveToServerTask", "===========================================");
            Log.w("SaveToServerTask", "updateMessageStatus - API CALL START (V3 ONLY)");
            // Only whether a token exists is logged, never its value.
            Log.w("SaveToServerTask", "Firebase token available: " + (firebaseToken != null && !firebaseToken.isEmpty()));
            Log.w("SaveToServerTask", "DeviceID: " + deviceId);
            Log.w("SaveToServerTask", "MessageID: " + receipt.getMessageId());
            Log.w("SaveToServerTask", "Status: " + receipt.getStatus());
            Log.w("SaveToServerTask", "Using V3 REST API: kp/api/updateMessageStatus");
            Log.w("SaveToServerTask", "===========================================");

            // Without a token the request can't carry authentication, so the task logs an error
            // and returns -1 before it builds the body.
            if (firebaseToken == null || firebaseToken.isEmpty()) {
                Log.w("SaveToServerTask", "===========================================");
                Log.w("SaveToServerTask", "updateMessageStatus (V3) - ERROR: No Firebase token");
                Log.w("SaveToServerTask", "Firebase authentication required. Please login again.");
                Log.w("SaveToServerTask", "===========================================");
                AppLog.logError("updateMessageStatus V3 error: No Firebase token", "SaveToServerTask", new Exception("Firebase token not available"));
                return -1;
            }

            // Build V3 format JSON body (without firebaseToken in body)
            org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
            jsonObject.put("deviceID", deviceId);
            jsonObject.put("messageID", receipt.getMessageId());
            jsonObject.put("status", receipt.getStatus());

            // V3 API uses the "error" field
            if (receipt.getPayload() != null) {
                // A null payload leaves the "error" key out entirely rather than sending a JSON
                // null.
                jsonObject.put("error", receipt.getPayload());
            }

            Log.w("SaveToServerTask", "updateMessageStatus (V3) - Request body: " + jsonObject.toJSONString());

            // Post to the V3 REST API with the Firebase token
            org.json.simple.JSONObject jsonResponse = apiClient.postV3Api("updateMessageStatus", jsonObject.toJSONString(), firebaseToken);

            // A null response is logged and reported but counts as neither success nor failure, so
            // the receipt stays stored.
            if (jsonResponse != null) {
                Log.w("SaveToServerTask", "===========================================");
                Log.w("SaveToServerTask", "updateMessageStatus (V3) - RESPONSE");
                Log.w("SaveToServerTask", "Response: " + jsonResponse.toJSONString());
                Log.w("SaveToServerTask", "===========================================");

                AppLog.logAndReport("Message Receipt Result (V3): " + jsonResponse.toJSONString(), "SaveToServerTask", this.context, false);

                // Success means the "result" field equals the string "success". Any other value,
                // including a missing field, takes the failure branch and leaves the receipt in
                // place.
                if ("success".equals(jsonResponse.get("result"))) {
                    Log.w("SaveToServerTask", "updateMessageStatus (V3) - SUCCESS");
                    // The receipt is removed only when getAttempts() is exactly 1; on any other
                    // attempt count it is kept even after success.
                    if (receipt.getAttempts() == 1) {
                        // remove on first attempt
                        receipt.removeAll(this.context);
                    }
                } else {
                    Log.w("SaveToServerTask", "updateMessageStatus (V3) - FAILED");
                    AppLog.logError("updateMessageStatus (V3) failed: " + jsonResponse.toJSONString(), "SaveToServerTask", null);
                }
            } else {
                Log.w("SaveToServerTask", "updateMessageStatus (V3) - RESPONSE IS NULL");
                AppLog.logAndReport("Message Receipt Result (V3): null", "SaveToServerTask", this.context, false);
            }

        } catch (Exception ex) {
            // An exception from any step, including the post itself, is logged here, and the task
            // still returns 0.
            AppLog.logError("Failed to update message receipt", "SaveToServerTask", ex);
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {


    }

    @Override
    protected void onCancelled() {
    }
}
