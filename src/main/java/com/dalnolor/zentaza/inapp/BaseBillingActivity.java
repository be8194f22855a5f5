package com.dalnolor.zentaza.inapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClientStateListener;
import com.dalnolor.library.billing.BillingHelper;

/**
 * A screen that talks to the billing client: billingManager is connected while the screen lives,
 * reporting its setup to the screen, which answers with onSetupSucceeded or onSetupFailed.
 */
public abstract class BaseBillingActivity extends AppCompatActivity implements BillingClientStateListener {
    protected BillingHelper billingManager;

    protected abstract void onSetupSucceeded();

    protected abstract void onSetupFailed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingManager = new BillingHelper(this, this);
    }

    @Override
    protected void onDestroy() {
        billingManager.destroy();
        super.onDestroy();
    }
}
