/*
 * Pulls the device configuration from the server in the background, stores it locally, and reports
 * the outcome against the remote message identified by eventId. The pull runs only when an auth
 * token is present; otherwise only the success report is sent. On any exception it sets "SyncOk"
 * to false in the "KPSB-Settings" preferences, logs the error and sends a new ERROR message. The
 * constructor must supply the context before execute, since doInBackground reads it first.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.device.WebHelper;
import app.mdm.remote.RemoteMessage2;

public class SaveSettingsTask extends AsyncTask<Integer, Integer, Integer> {
	DeviceConfigJson serverClient;
	WebHelper apiClient;

	String deviceId;
	private Context context;
	private SharedPreferences prefs;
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

		AppLog.logDebug("SaveToServerTask::doInBackground",
				"SaveToServerTask");
		try {

			this.prefs = this.context.getSharedPreferences("KPSB-Settings",
					Context.MODE_PRIVATE);
			this.serverClient = new DeviceConfigJson(this.context);
			this.apiClient = new WebHelper(this.context);

			// pull device ID from device
			try {
				this.deviceId = AppLog.getServiceDeviceId(this.context);
			} catch (Exception ex) {
				// A failed device id lookup does not abort the pull; a fixed default id is used
				// instead.
				this.deviceId = "0000000000";

			}

			if (AppLog.getServiceAuthToken(this.context) != null) {
				String authToken = AppLog.getServiceAuthToken(this.context);
				this.serverClient.saveDeviceConfig(this.apiClient.pullDeviceConfig(
						this.deviceId,
						RemoteMessage2.loadMessageId(this.eventId, this.context)));

			}

		} catch (Exception ex) {
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean("SyncOk", false);
			editor.commit();

			AppLog.logErrorToServer(
					"Config pull from server failed",
					"SaveToServerTask",
					ex,
					AppSession.getCurrentTag(),
					this.context);
			
			RemoteMessage2.sendNew(
					this.eventId,
					1,
					"ERROR",
					"Config pull from Server Failed",
					this.context);
			// Both paths return 0, so the result never tells success from failure; the outcome is
			// reported only through RemoteMessage2.
			return 0;
		}
		RemoteMessage2.sendById(this.eventId, 1, this.context);

		return 0;
	}

	public SaveSettingsTask(Context context) {

		this.apiClient = new WebHelper(this.context);
		this.context = context;
	}
	
	public SaveSettingsTask(Context context, long eventId) {

		this.apiClient = new WebHelper(this.context);
		this.context = context;
		this.eventId = eventId;
	}
}
