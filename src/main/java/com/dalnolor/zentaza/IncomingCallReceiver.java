/*
 * Reacts to phone-state broadcasts. On ringing, it turns on app blocking in ZentaZaService while
 * ZentaZa runs, and it shows a toast with the caller's number in every ringing case. When the
 * state returns to idle, blocking is turned off. Other states change nothing.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

public class IncomingCallReceiver extends BroadcastReceiver {

	private Utility utility;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		try {
			Bundle bundle = intent.getExtras();
			// Broadcasts without extras are ignored. A missing "state" ends in the logged catch
			// below.
			if (bundle == null) return;
			utility = Utility.getInstance();
			Utility.logVerbose("IncomingCallReceiver", "IncomingCallReceiver");
			// The ringing state is compared ignoring case, while idle is compared exactly.
			if (bundle.getString("state").equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				if (Utility.isZentaZaRunning(context)) {
					try {
				   		ZentaZaService.setBlockingApps(true);
						Utility.logVerbose("IncomingCallReceiver::KidsHomeService.setCallComing(true)", "IncomingCallReceiver");

					} catch (Exception e) {
						// If turning on blocking throws, the lock activity is disabled instead.
						Utility.logError("IncomingCallReceiver::onReceive",
								"IncomingCallReceiver", e);
						LockManager.disableLockActivity(context, context.getPackageManager());
					}
				}
				// The number extra may be absent, in which case the toast text ends in "null".
				String incomingNumber = bundle.getString("incoming_number");
				Toast toast = Toast.makeText(context,
						context.getResources().getString(R.string.incoming_call_msg) + "\n" + incomingNumber,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
			else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					ZentaZaService.setBlockingApps(false);
					Utility.logVerbose("IncomingCallReceiver::KidsHomeService" + ".setCallComing(false)", "IncomingCallReceiver");
				Utility.isZentaZaRunning(context);
			}
		} catch (Exception e) {
			Utility.logError("IncomingCallReceiver::onReceive",
					"IncomingCallReceiver", e);
		}
	}
}
