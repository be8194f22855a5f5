/*
 * Sends a device status update to the server in the background for the remote message identified
 * by eventId. It returns -1 without contacting the server when the device has no service string
 * and is not auto-registered, or when it has no license. Otherwise it builds a status map, turns
 * its status, kpVersion and androidVersion entries into strings, and sends them with the device
 * and message ids through the web helper. A PROCESSED message is sent only when a response comes
 * back with no "error" entry.
 */
package app.common;

import android.content.Context;
import android.os.AsyncTask;

import java.util.AbstractMap;

import app.device.WebHelper;
import app.mdm.remote.RemoteMessage2;

public class StatusUpdateTask extends AsyncTask<Integer, Integer, Integer> {
	DeviceConfigJson serverClient;
	WebHelper apiClient;

	String deviceId;
	private Context context;
	private long eventId;

	@Override
	protected void onPostExecute(Integer result) {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected Integer doInBackground(Integer... params) {


		try {
			// Check if the device is registered or if auto-registration is enabled.
			if(AppLog.getServiceString(context).equals("") && !AppLog.isAutoRegistered(context)) {
				return -1;
			}
			// Check if the device has an active license.
			if(!AppLog.hasLicense(context)) {
				return -1;
			}
			this.serverClient = new DeviceConfigJson(this.context);
			this.apiClient = new WebHelper(this.context);

			// pull device ID from device
			try {
				this.deviceId = AppLog.getServiceDeviceId(this.context);
			} catch (Exception ex) {
				this.deviceId = "0000000000";

			}
			
			// The message id is loaded once and reused both for building the local status map and
			// for the server request.
			String messageId =	RemoteMessage2.loadMessageId(this.eventId, this.context);
			// Send the status update to the server
			@SuppressWarnings("unchecked")
			AbstractMap<String, Object> zentaZaStatus = this.serverClient.createStatusUpdateJson(this.deviceId, messageId);
			Object statusobj = zentaZaStatus.get("status");
			Object kpstatusobj = zentaZaStatus.get("kpVersion");
			Object androidobj = zentaZaStatus.get("androidVersion");

			// Absent entries stay null rather than becoming the text "null", which
			// String.valueOf(Object) would return for a null argument.
			String status = statusobj != null ? String.valueOf(statusobj) : null;
			String kpVersion = kpstatusobj != null ? String.valueOf(kpstatusobj) : null;
			String androidVersion = androidobj != null ? String.valueOf(androidobj) : null;

			AbstractMap contentJsonObject = this.apiClient.updateZentaZaStatus(this.deviceId, status, kpVersion, androidVersion, messageId);

			@SuppressWarnings("unchecked")
			Object errorObject = contentJsonObject != null ? contentJsonObject.get("error") : null;

			// A null response, or one with an "error" key, sends nothing and still returns 0.
			if (contentJsonObject != null && errorObject == null) {

				RemoteMessage2.sendNew(this.eventId, 1, "PROCESSED", null,  this.context);
			}

		} catch (Exception ex) {
			// Any exception, including one thrown by the registration or license checks, is logged
			// and yields 0, the same value as success.
			AppLog.logErrorToServer(
					"Kids Place Status Update Failed",
					"SaveToServerTask",
					ex,
					AppSession.getCurrentTag(),
					this.context);
			
			return 0;
		}

		return 0;
	}

	public StatusUpdateTask(Context context, long eventId) {

		this.apiClient = new WebHelper(this.context);
		this.context = context;
		this.eventId = eventId;
	}
}
