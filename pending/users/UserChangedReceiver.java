package users;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnolor.zentaza.GlobalDataHolder;

import vpn.VpnConsentManager;

/**
 * Another child profile was chosen: the cached app list is dropped so the watchdog loads the new
 * user's apps, and the VPN consent is read again.
 */
public class UserChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalDataHolder.clearApps();
        VpnConsentManager.onUserChanged();
    }
}
