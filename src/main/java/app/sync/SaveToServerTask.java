/*
 * Pushes the device configuration to a server in the background and records the outcome in the
 * "KPSB-Settings" preferences. It runs only when a user id and an auth token are present. It
 * builds the payload with DeviceConfigJson, sends it with WebHelper, and sets SyncOk to match the
 * response. On success it also stores the sync time and reports the event as PROCESSED through
 * RemoteMessage2. The UI-thread callbacks are empty.
 */
package app.sync;

import app.common.DeviceConfigJson;
import app.common.AppLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.device.WebHelper;

import java.util.AbstractMap;
import java.util.Calendar;

import org.json.simple.JSONObject;

import app.mdm.remote.RemoteMessage2;

public class SaveToServerTask extends AsyncTask<Integer, Integer, Integer> {

	private Context context;
	private long eventId;

	private SharedPreferences prefs;   
	DeviceConfigJson payloadBuilder;
	WebHelper httpClient;
	String deviceId;
	
	public SaveToServerTask(Context context)
	{
		this.context = context.getApplicationContext();
		this.httpClient = new WebHelper(context.getApplicationContext());
	}
	
	/**
	 * The eventId set here feeds both the payload's message id and the PROCESSED report; the other
	 * constructor leaves it at 0.
	 */
	public SaveToServerTask(Context context, long eventId)
	{
		this.context = context;
		this.eventId = eventId;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) 
	{
		AppLog.logDebug("SaveToServerTask::doInBackground", "SaveToServerTask");
		try
		{
			// An empty user id counts as not registered, and the task returns -1 before the
			// preferences are touched.
			if(AppLog.getUserId(context).equals(""))
			{
				AppLog.logDebug("SaveToServerTask::doInBackground::user not registered", "SaveToServerTask");
				return -1;
			}
					
			prefs = context.getSharedPreferences("KPSB-Settings",Context.MODE_PRIVATE);
			payloadBuilder = new DeviceConfigJson(context);
			httpClient = new WebHelper(context);
			
			try
			{
				// Any failure reading the device id falls back to a fixed string, so the request
				// is still sent.
				deviceId = AppLog.getServiceDeviceId(context);
			}
			catch(Exception ex)
			{
				deviceId = "0000000000";
			}

			// Without a token nothing is sent, SyncOk keeps its old value, and the method returns
			// 0.
			if(AppLog.getServiceAuthToken(context)!=null){
				String authToken = AppLog.getServiceAuthToken(context);
				
				JSONObject result = null;
				AbstractMap obj = null;
				JSONObject deviceConfigRequest = payloadBuilder.createDeviceConfigJson(authToken, deviceId,RemoteMessage2.loadMessageId(eventId,context));
				obj = httpClient.pushDeviceConfig(deviceConfigRequest);
				
				if(obj != null)
				{
					result = (JSONObject) obj.get("result");
					
					// Success is judged only by the absence of an "error" key in the response map.
					if(obj.get("error") == null)
					{
						SharedPreferences.Editor editor = prefs.edit();  
	 					editor.putBoolean("SyncOk",true);
	 					// The time is stored as wall-clock milliseconds since the epoch.
	 					editor.putLong("LastSyncUptime", Calendar. getInstance(). getTime().getTime());
	 					editor.commit();
					 					
	 					RemoteMessage2.sendNew(eventId, 1, "PROCESSED",null,context);                  					
					}
					else
					{
						SharedPreferences.Editor editor = prefs.edit();  
	 					editor.putBoolean("SyncOk",false);
	 				   	editor.commit();
					}
				}
				else
					AppLog.logDebug("Push Device Config Result :: " + "null", "SaveToServerTask");
			}
		}
		catch(Exception ex)
		{
			// Any exception inside the outer try marks the sync as failed.
			SharedPreferences.Editor editor = prefs.edit();  
			editor.putBoolean("SyncOk",false);
		   	editor.commit();
		}
		
		// Every path past the user check returns 0, so the outcome is known only from SyncOk.
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onCancelled() 
	{
		
	}

	

}
