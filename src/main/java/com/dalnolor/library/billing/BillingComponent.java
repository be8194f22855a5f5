/*
 * Wraps a Play Billing client for one activity and ties its connection and callbacks to that
 * activity's lifecycle. The constructor builds the client with one shared purchase listener and
 * wraps the caller's connection listener. ON_CREATE starts the connection and ON_DESTROY ends it.
 * Purchase flows and SKU queries pass their callbacks through lifecycle-bound wrappers, which stop
 * forwarding once the activity is destroyed.
 */
package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BillingComponent implements LifecycleObserver {
    private BillingClient billingClient;
    private BillingClientStateListener stateListener;
    private FragmentActivity activity;
    private Lifecycle lifecycle;
    /**
     * The client sends every purchase update here; launchBillingFlow adds one wrapped listener to
     * it on each call.
     */
    BillingPurchasesUpdatedListener purchaseListeners;

    BillingComponent(FragmentActivity activity, BillingClientStateListener stateListener) {
        this.activity = activity;
        this.lifecycle = activity.getLifecycle();
        // The wrapper registers itself with the lifecycle and drops the caller's listener on
        // ON_DESTROY. A null listener is still wrapped.
        this.stateListener = new WrappedBillingClientStateListener(this.lifecycle, stateListener);
        this.purchaseListeners = new BillingPurchasesUpdatedListener();

        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchaseListeners)
                .build();

    }

    BillingClient getBillingClient() {
        return billingClient;
    }

    BillingResult launchBillingFlow(BillingFlowParams billingFlowParams, PurchasesUpdatedListener purchasesUpdatedListener) {
        // The listener is added before the flow starts, so it is in place when the result arrives.
        // A null listener is wrapped too, and then ignores updates.
        purchaseListeners.addListener(new WrappedPurchaseUpdateListener(lifecycle, purchasesUpdatedListener));
        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    BillingResult purchaseSku(@NonNull SkuDetails skuDetails, @Nullable PurchasesUpdatedListener listener) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        return launchBillingFlow(params, listener);
    }

    void querySkuDetails(String skuType, @Nullable SkuDetailsResponseListener skuListener, String... skuList) {
        // The varargs become a fixed-size list, so querySkuDetails(type, l, "a", "b") asks for
        // both SKUs under one type.
        List<String> productList = Arrays.asList(skuList);
        SkuDetailsParams billingQueryParams = SkuDetailsParams.newBuilder()
                .setSkuList(productList)
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(billingQueryParams, new WrappedSkuDetailsResponseListener(lifecycle, skuListener));
    }

    void queryProductDetails(String productType, ProductDetailsResponseListener listener, String... productIds) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id gets the same product type, so products of different types need separate calls.
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        // The listener goes to the client unwrapped, so unlike the SKU query it is still called
        // after ON_DESTROY.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (stateListener != null) {
            billingClient.startConnection(stateListener);
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // The wrappers clear their listeners on this same event.
        billingClient.endConnection();
    }


}
