package users;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.scheduler.service.SchedulerService;

import vpn.VpnConsentManager;

/**
 * Another child profile was chosen (LoginActivity sends the user's "id"): the cached app list is
 * dropped so the watchdog loads the new user's apps, the scheduler checks that user's times, and
 * the VPN consent is read again.
 */
public class UserChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalDataHolder.clearApps();
        if (intent.hasExtra("id")) {
            SchedulerService.getInstance(context).setUserId(intent.getLongExtra("id", 0L));
        }
        VpnConsentManager.onUserChanged();
    }
}
