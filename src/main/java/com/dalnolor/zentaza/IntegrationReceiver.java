package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalnolor.integrations.IntegrationsHolder;

import app.common.RemoteControlIntegration;

/**
 * Registered by ZentaZaService while it runs: when an app is installed, replaced or removed, the
 * remote-control integration is prepared again while it is set up, and disabled when it no longer is.
 */
public class IntegrationReceiver extends BroadcastReceiver {
    private boolean registered;

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteControlIntegration integration = IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
        if (integration == null) {
            return;
        }
        if (integration.isInstalled(context)) {
            integration.prepare(context);
        } else {
            integration.disable(context);
        }
    }
}
