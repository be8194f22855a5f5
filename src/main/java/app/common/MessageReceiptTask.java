/*
 * Runs in the background to log one message receipt on the server. doInBackground checks for a
 * user id or auto-registration, reads the device id, has DeviceConfigJson turn the receipt into a
 * map, and passes six entries of that map to WebHelper.updateApiLog. The result is -1 when the
 * user check fails and 0 otherwise, including when any step throws, because exceptions are
 * swallowed. The completion callbacks do nothing.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.AbstractMap;

import app.device.WebHelper;
import app.mdm.remote.RemoteMessage2;

public class MessageReceiptTask extends AsyncTask<Integer, Integer, Integer> {

    WebHelper apiClient = null;
    RemoteMessage2 receipt;
    DeviceConfigJson messageHelper;
    String deviceId;
    private Context context;
    private SharedPreferences settings;

    public MessageReceiptTask(Context context, RemoteMessage2 receipt) {
        this.context = context;
        this.receipt = receipt;
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        try {
            String userId = AppLog.getUserId(this.context);

            // if user id is not found means user is not logged-in so didn't make API call
            if ("".equals(userId) && !AppLog.isAutoRegistered(this.context)) {
                return -1;
            }

            settings = this.context.getSharedPreferences("KPSB-Settings", Context.MODE_PRIVATE);
            messageHelper = new DeviceConfigJson(this.context);
            this.apiClient = new WebHelper(this.context);

            try {
                deviceId = AppLog.getServiceDeviceId(this.context);
            } catch (Exception e) {
                // If reading the device id throws, this fixed string is sent as the device id and
                // the upload goes on.
                deviceId = "0000000000";
            }

            AbstractMap logData = messageHelper.createLogMessageJson(deviceId, receipt);

            this.apiClient.updateApiLog(
                    (String) logData.get("deviceID"), // deviceID
                    (String) logData.get("messageID"), // messageID
                    (String) logData.get("status"), // status
                    (String) logData.get("message"), // message
                    (String) logData.get("error"),
                    (String) logData.get("event")
            );

        } catch (Exception ex) {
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
