/*
 * Sends a registration id to the backend off the main thread: execute must be given the id as its
 * first argument, doInBackground passes it to a WebHelper, and the result is an empty string on
 * success or "Error :" plus the exception message on failure. onPostExecute does nothing with that
 * result.
 */
package app.common;

import android.content.Context;
import android.os.AsyncTask;

import app.device.WebHelper;

public class GcmRegisterTask extends AsyncTask<String, Void, String> {
	private Context context;
	WebHelper dataHelper;
	private String message;
	private String senderId;

	public GcmRegisterTask(Context context) {
		dataHelper = new WebHelper(this.context);
		senderId = "YOUR_GCM_SENDER_ID";
		this.context = context.getApplicationContext();
	}

	/**
	 * doInBackground - Background processing.
	 */
	@Override
	protected String doInBackground(String... params) {

		message = params[0];

		try {
			WebHelper dataHelper = new WebHelper(context);
			dataHelper.sendRegistrationIdToBackend(message, context);
			return "";

		} catch (Exception ex) {
			return "Error :" + ex.getMessage();
		}
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(String msg) {

	}

}
