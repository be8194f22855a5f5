/*
 * Relays purchase updates from the billing client to the caller's listener while it is held. After
 * ON_DESTROY, or when the listener was null, the result and purchase list are dropped instead of
 * reaching a destroyed screen.
 */
package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class WrappedPurchaseUpdateListener extends LifecycleWrappedListener<PurchasesUpdatedListener> implements PurchasesUpdatedListener {

    WrappedPurchaseUpdateListener(Lifecycle lifecycle, PurchasesUpdatedListener listener) {
        super(lifecycle, listener);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if(hasListener())listener.onPurchasesUpdated(billingResult, purchases);
    }
}
