package com.dalnolor.zentaza.activities;

import android.app.IntentService;
import android.content.Intent;

import com.dalnolor.zentaza.ZentaZaService;

public class ScreenIntentService extends IntentService {
    public ScreenIntentService() {
        super("ScreenIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Forwards every extra of the incoming intent to ZentaZaService, addressed explicitly
        // within this package.
        Intent serviceIntent = new Intent(this, ZentaZaService.class)
                .setPackage(getPackageName());
        serviceIntent.putExtras(intent);
        startService(serviceIntent);
    }
}
