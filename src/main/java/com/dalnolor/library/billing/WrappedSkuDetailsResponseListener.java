/*
 * Relays SKU detail query results to the caller's listener while it is held. The base class nulls
 * the listener on ON_DESTROY, so an answer that arrives after the activity is gone, or for a null
 * listener, is discarded.
 */
package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class WrappedSkuDetailsResponseListener extends LifecycleWrappedListener<SkuDetailsResponseListener> implements SkuDetailsResponseListener{

    WrappedSkuDetailsResponseListener(Lifecycle lifecycle, SkuDetailsResponseListener listener) {
        super(lifecycle, listener);
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        if(hasListener())listener.onSkuDetailsResponse(billingResult, skuDetailsList);
    }
}
