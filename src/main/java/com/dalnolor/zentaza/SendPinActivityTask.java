/*
 * Background task that sends the stored PIN and user email through CommunicationManager.sendPin.
 * The constructor flags choose whether to send even when the PIN is already saved (forceSend) and
 * whether to record success with Utility.setPinSaved.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

public class SendPinActivityTask extends AsyncTask<Void, Void, Void> {

			private Context context;
			private boolean updateStatus=false;
			private boolean forceSend=false;
			
			public SendPinActivityTask(Context _context)
			{
				this.context=_context;
				
			}
			
			public SendPinActivityTask(Context _context,boolean updatestatus)
			{
				this.context=_context;
				this.updateStatus=updatestatus;
			}
			
			public SendPinActivityTask(Context _context,boolean updatestatus,boolean sendPin)
			{
				this.context=_context;
				this.updateStatus=updatestatus;
				this.forceSend=sendPin;
			}
			
		    
			@Override
			protected Void doInBackground(Void... params) {
			    
			    try
			    {
			    	// Sends when a non-empty PIN has not yet been saved, or when forceSend is set
			    	// and the PIN is non-empty.
			    	if((!Utility.isPinSaved(this.context)&& (!"".equals(Utility.getPin(this.context)))) || (forceSend && (!"".equals(Utility.getPin(this.context)))))
			    	{
				    	Utility.logVerbose("SendPinActivityTask::doInBackground", "SendPinActivityTask");
						
						try
				        {
				           // The PIN is URL-encoded as UTF-8 before sending. The saved flag is set
				           // only when sendPin returns true and updateStatus was requested, so a
				           // failed send lets a later run send again.
				           if(CommunicationManager.sendPin(context, URLEncoder.encode(Utility.getPin(context),"UTF-8"), Utility.getUserEmail(context), false)&& updateStatus)
								{
				        	   Utility.setPinSaved(context, true);
								}
				        }
				        catch(Exception ex)
				        {
				        	Utility.logError("SendPinActivityTask:doInBackground:", "SendPinActivityTask", ex);
				        }
			    	}
			    }
			    catch (Exception e) {
			    	Utility.logError("SendPinActivity:doInBackground", "SendPinActivityTask", e);
				}

			    return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}


			@Override
			protected void onCancelled() {
			}
}
