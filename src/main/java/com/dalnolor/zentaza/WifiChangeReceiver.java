/*
 * Reacts to connectivity-change broadcasts. While the app is not exiting and Utility is
 * initialized, it reapplies the internet mode and starts an AppWifiSettingTask for the current
 * package. Separately, it shows a long toast whenever internet use is not allowed.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

public class WifiChangeReceiver extends BroadcastReceiver {
    private Utility utility;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Any other broadcast action is ignored.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if(!GlobalDataHolder.isExiting() && Utility.isInitialized()){

                    Utility.logVerbose("WifiChangeReceiver::onReceive:", "WifiChangeReceiver");
                    utility = Utility.getInstance();
                    utility.applyInternetMode(context.getApplicationContext(),false);
                    new AppWifiSettingTask(context, GlobalDataHolder.getCurrentPackage()).execute(null, null,null);
                }

                // This check runs even when the exit or initialization guard above skipped the
                // reapply.
                if(!Utility.isInternetAllowed(context)){
                    Toast.makeText(context.getApplicationContext(), R.string.wifiEnforcementNotification, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch(Exception e){
            // Any exception, including a null action, is logged and swallowed.
            Utility.logError("onRecieve","WifiChangeReceiver",e);
        }
    }
}
