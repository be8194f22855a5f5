/*
 * Forwards connection setup and disconnect callbacks to the caller's listener only while one is
 * held. The base class clears it on ON_DESTROY, so callbacks that arrive after destruction, or for
 * a null listener, are dropped.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class WrappedBillingClientStateListener extends LifecycleWrappedListener<BillingClientStateListener> implements BillingClientStateListener {

    WrappedBillingClientStateListener(Lifecycle lifecycle, BillingClientStateListener listener) {
        super(lifecycle, listener);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if(hasListener()) listener.onBillingSetupFinished(billingResult);
    }

    @Override
    public void onBillingServiceDisconnected() {
        if(hasListener())listener.onBillingServiceDisconnected();
    }
}
