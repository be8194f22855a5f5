/*
 * When the push action arrives, it posts a task that runs SaveToServerTask. On every broadcast,
 * whatever its action, it starts the reporting service if reporting is enabled.
 */
package com.dalnolor.zentaza.remotecontrol;

import app.common.AppLog;
import app.sync.SaveToServerTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

public class SynchronizationReceiver extends BroadcastReceiver {
	private Handler handler;
	/**
	 * Overwritten by each onReceive before the task is posted; the runnable reads it later when it
	 * runs.
	 */
	private Context context;
	private Runnable pushConfigTask = new Runnable() {

		@Override
		public void run() {
			AsyncTask<Integer, Integer, Integer> task = new SaveToServerTask(context);
			task.execute(0, 0, 0);
		}

	};
	private String pushAction = "dalnolor.kpsbcontrolpanel." + "PUSHDEVICECONFIG";

	
	public SynchronizationReceiver() {
		handler = new Handler();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		if (intent.getAction().equals(pushAction)) {
			handler.post(pushConfigTask);
		}
		
		try{
			 if (AppLog.isReportingEnabled(context)){
	         	AppLog.startReportingService(context);
			 }
		
		}catch(Exception e){}
	}
}
