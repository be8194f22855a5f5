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
		utility = Utility.getInstance();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		
			Log.i("KPShutdownReciever", "onReceive");
			
			Utility.logMsg("ShutdownReciever::onReceive","KPShutdownReciever");
			Utility.logMsg("ShutdownReciever::getAutoStartFlag::"+utility.getAutoStartFlag(context),"KPShutdownReciever");
			
			Utility.logMsg("ShutdownReciever::isAlwaysStartOnReboot::"+Utility.isAlwaysStartOnReboot(context),"KPShutdownReciever");
			Utility.logMsg("StartupReceiver::getLockOnRestartSetting::"+Utility.getLockOnRestartSetting(context),"KPShutdownReciever");
			try {
				// A locked app sets the auto-start flag so that it comes back after reboot.
				if (Utility.isZentaZaLocked())
				{
					Log.i("KPShutdownReciever", "isZentaZaLocked::"+Utility.isZentaZaLocked());
					Utility.logMsg("isZentaZaLocked::"+Utility.isZentaZaLocked(),"KPShutdownReciever");
					Utility.setAutoStartFlag(true, context);									
				}
				// With the home button locked the app starts on reboot by itself
				if(LockManager.isHomeButtonLocked(context))
				{
					Log.i("KPShutdownReciever", "disabling lock activity");
					Utility.logMsg("home button is locked so app will start on reboot automatically","KPShutdownReciever");
				}
				
				// This inner try swallows its own failures, so the airplane-mode restore below
				// still runs.
				GlobalDataHolder.setShuttingDown(true);
				Utility.saveShutdownState(context);
			} catch (Exception e) {}
			
			 // Puts airplane mode back to its previous state before shutdown, if ZentaZaService
			 // changed it.
			 if(ZentaZaService.isAirplaneModeChanged()){
		    	  Log.i("KPShutdownReciever", "restoreAirplaneMode");
					Utility.logMsg("restoreAirplaneMode", "KPShutdownReciever");
					utility.restoreAirplaneMode(context);
		     }
			
		}catch(Exception ex)
		{
			Log.i("KPShutdownReciever", "onReceive::"+ex.getMessage());
			Utility.logErrorMsg("onReceive", "KPShutdownReciever", ex);
		}
	}
}
