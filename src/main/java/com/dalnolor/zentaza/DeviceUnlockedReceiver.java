/*
 * Handles a broadcast by starting ZentaZaService, limited to this app's package, when the keyguard
 * is not secure. The intent carries two true boolean extras, one keyed by this receiver's simple
 * class name and one named deviceUnlocked. Failures are logged or swallowed, so onReceive never
 * throws.
 */
package com.dalnolor.zentaza;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceUnlockedReceiver extends BroadcastReceiver {

	private boolean deviceUnlocked;
	/**
	 * Starts the ZentaZa service when the keyguard is not secure.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// KeyguardManager.isKeyguardSecure exists from API 16, so older devices return here before
		// it is called.
		if(GlobalDataHolder.sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN)
			return;

		Utility.logVerbose("DeviceUnlockedReceiver::"+intent.getAction(), "DeviceUnlockedReceiver");
		try {
			KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

			//Device Unlocked
			if (GlobalDataHolder.sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN && !myKM.isKeyguardSecure()) {


				//Device Unlocked
				Utility.logVerbose("DeviceUnlockedReceiver:: Device Unlocked"+" deviceUnlocked "+true, "DeviceUnlockedReceiver");

				try {
					deviceUnlocked = true;
					Intent mKpsService = new Intent(context, ZentaZaService.class).setPackage(context.getPackageName());
					mKpsService.putExtra(DeviceUnlockedReceiver.class.getSimpleName(), true);
					mKpsService.putExtra("deviceUnlocked", deviceUnlocked);
					context.startService(mKpsService);
				} catch (Exception e) {
					e.printStackTrace();
					Utility.logError("DeviceUnlockedReceiver", "DeviceUnlockedReceiver", e);
				}
			}else{
				// A secure keyguard only produces this log line and no service start.
				Utility.logVerbose("DeviceUnlockedReceiver:: Device Unlocked"+" deviceUnlocked "+false, "DeviceUnlockedReceiver");
			}
		} catch (Exception e) {

		}
	}
}
