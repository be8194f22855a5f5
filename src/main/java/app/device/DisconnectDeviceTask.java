/*
 * Runs in the background to tell the server, through WebHelper, that this device is disconnected,
 * but only when a Firebase token is stored. It logs the server's reply and its "result" entry. Any
 * exception is caught and logged, so the task always finishes with 0. Back on the UI thread it
 * refreshes the adapter if one is set.
 */
package app.device;

import com.dalnolor.zentaza.Utility;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;

import org.json.simple.JSONObject;

public class DisconnectDeviceTask extends AsyncTask<Integer, Integer, Integer>
{
    private Context context;
    WebHelper api;
    String deviceId;
    private BaseAdapter adapter;

    public DisconnectDeviceTask(Context context)
    {
        this.api = new WebHelper(context);
        this.context = context;
        // The device id is read once here, so the request uses the id current when the task was
        // built.
        this.deviceId = Utility.getDeviceId(context);

        this.adapter = null;
    }

    @Override
    protected Integer doInBackground(Integer... params)
    {
        Utility.logVerbose("DisconnectDeviceTask::doInBackground", "DisconnectDeviceTask");

        try
        {
            // With no session (no stored sign-in token), no request is sent and the task just finishes.
            if (!TextUtils.isEmpty(Utility.getFirebaseToken(this.context)))
            {
                JSONObject response = this.api.disconnectDevice(this.deviceId);

                Log.w("disconnectDeviceId", response.toJSONString());

                // If "result" holds something other than a JSON object, the cast throws and the
                // catch below logs it.
                JSONObject result = (JSONObject) response.get("result");

                if (result == null)
                    Log.w("result", "empty");
                else
                    Log.w("result", result.toJSONString());
            }
        } catch (Exception e)
        {
            Log.e("DisconnectDeviceTask", "disconnectDevice failed", e);
        }

        return 0;
    }

    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // The constructor sets the adapter to null, so this refresh happens only if something
        // assigns an adapter later.
        if (this.adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
    }
}
