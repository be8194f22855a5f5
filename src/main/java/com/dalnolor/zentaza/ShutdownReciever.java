/*
 * Broadcast receiver that records lock-related state and restores device settings when it fires.
 * It logs the current auto-start and restart settings and sets the auto-start flag if the app is
 * locked. It then marks the home as locked in GlobalDataHolder and saves time usage. Finally it
 * calls Utility.restoreDeviceStates when an airplane-mode setting was stored. Failures in the lock
 * block are ignored so the restore step still runs.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShutdownReciever extends BroadcastReceiver

{
	
	private Utility utility;
	
	public ShutdownReciever()
	{
		// Kept for the instance call getAutoStartFlag; the other Utility calls are static.
		utility = Utility.getInstance();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		
			Log.i("KPShutdownReciever", "onReceive");
			
			Utility.logVerbose("ShutdownReciever::onReceive","KPShutdownReciever");
			Utility.logVerbose("ShutdownReciever::getAutoStartFlag::"+utility.getAutoStartFlag(context),"KPShutdownReciever");
			
			Utility.logVerbose("ShutdownReciever::isAlwaysStartOnReboot::"+Utility.isAlwaysStartOnReboot(context),"KPShutdownReciever");
			Utility.logVerbose("StartupReceiver::getLockOnRestartSetting::"+Utility.getLockOnRestartSetting(context),"KPShutdownReciever");
			try {
				// Only a locked state sets the auto-start flag; an unlocked state leaves the flag
				// as it was.
				if (Utility.isLocked())
				{
					Log.i("KPShutdownReciever", "isZentaZaLocked::"+Utility.isLocked());
					Utility.logVerbose("isZentaZaLocked::"+Utility.isLocked(),"KPShutdownReciever");
					Utility.setAutoStartFlag(context, true);									
				}
				// With the home button locked the app starts on reboot by itself
				if(LockManager.isHomeButtonLocked(context))
				{
					Log.i("KPShutdownReciever", "disabling lock activity");
					Utility.logVerbose("home button is locked so app will start on reboot automatically","KPShutdownReciever");
				}
				
				// Set, and time usage saved, on every broadcast, whether locked or not.
				GlobalDataHolder.setHomeLocked(true);
				Utility.saveTimeUsage(context);
			} catch (Exception e) {}
			
			 // Puts airplane mode back to its previous state before shutdown, if ZentaZaService
			 // changed it.
			 if(Utility.getStoredAirplaneModeSetting(context)){
		    	  Log.i("KPShutdownReciever", "restoreAirplaneMode");
					Utility.logVerbose("restoreAirplaneMode", "KPShutdownReciever");
					Utility.restoreDeviceStates(context);
		     }
			
		}catch(Exception ex)
		{
			// Any failure, including one from the restore step, is logged without being rethrown.
			Log.i("KPShutdownReciever", "onReceive::"+ex.getMessage());
			Utility.logError("onReceive", "KPShutdownReciever", ex);
		}
	}
}
