/*
 * Wraps a BillingComponent built for a FragmentActivity and registered as an observer of that
 * activity's lifecycle. Product, SKU and purchase queries and purchase-flow launches are forwarded
 * to the component or to its BillingClient. The in-app and subscription variants differ only in
 * the type constant they pass. destroy() detaches the component from the lifecycle and calls its
 * onDestroy.
 */
package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

/**
 * A helper Class to initialize and encapsulate the billing client components.
 */
public class BillingHelper {

  /**
   * Created once in the constructor. Every query and launch below reaches billing through it,
   * either directly or through the BillingClient it returns.
   */
  @NonNull
  private final BillingComponent component;

  /**
   * Read only in the constructor and destroy(). destroy() nulls it, so a second destroy skips the
   * observer removal.
   */
  @Nullable
  private FragmentActivity activity;

  public BillingHelper(@NonNull FragmentActivity activity,
      @NonNull BillingClientStateListener billingClientStateListener) {
    this.activity = activity;
    this.component = new BillingComponent(activity, billingClientStateListener);
    // destroy() removes this observer registration.
    this.activity.getLifecycle().addObserver(component);
  }

  @NonNull
  public BillingClient getBillingClient() {
    return component.getBillingClient();
  }

  /**
   * Synchronous query that returns its result directly. The fetch methods below use ProductType
   * constants and deliver results asynchronously to a listener.
   */
  public Purchase.PurchasesResult queryInAppPurchases() {
    return getBillingClient().queryPurchases(BillingClient.SkuType.INAPP);
  }

  public Purchase.PurchasesResult querySubscriptions() {
    return getBillingClient().queryPurchases(BillingClient.SkuType.SUBS);
  }

  /**
   * Can be called more than once. The activity is unhooked only the first time, but
   * component.onDestroy() runs on every call.
   */
  public void destroy() {
    if (activity != null) {
      activity.getLifecycle().removeObserver(component);
      activity = null;
    }
    component.onDestroy();
  }

  public void loadInAppSkuDetails(@NonNull SkuDetailsResponseListener skuDetailsResponseListener,
      @NonNull String... skuIds) {
    loadSkuDetails(BillingClient.SkuType.INAPP, skuDetailsResponseListener, skuIds);
  }


  public void loadSubscriptionSkuDetails(
      @NonNull SkuDetailsResponseListener skuDetailsResponseListener,
      @NonNull String... skuIds) {
    loadSkuDetails(BillingClient.SkuType.SUBS, skuDetailsResponseListener, skuIds);
  }

  /**
   * skuType is passed to the component unchecked. The two wrappers above supply
   * BillingClient.SkuType.INAPP or SUBS.
   */
  public void loadSkuDetails(@NonNull String skuType,
      @NonNull SkuDetailsResponseListener skuDetailsResponseListener,
      @NonNull String... skuIds) {
    component.querySkuDetails(skuType, skuDetailsResponseListener, skuIds);
  }

  /**
   * Takes the component's product-details path with ProductType constants, rather than the SKU
   * path used above.
   */
  public void fetchInAppProductDetails(@NonNull ProductDetailsResponseListener listener, @NonNull String... productIds) {
    component.queryProductDetails(BillingClient.ProductType.INAPP, listener, productIds);
  }

  public void fetchSubscriptionProductDetails(@NonNull ProductDetailsResponseListener listener, @NonNull String... productIds) {
    component.queryProductDetails(BillingClient.ProductType.SUBS, listener, productIds);
  }

  /**
   * The result arrives on the listener. Nothing is cached here, so each call queries again.
   */
  public void fetchInAppPurchases(@NonNull PurchasesResponseListener listener) {
    getBillingClient().queryPurchasesAsync(BillingClient.ProductType.INAPP, listener);
  }

  public void fetchSubscriptionPurchases(@NonNull PurchasesResponseListener listener) {
    getBillingClient().queryPurchasesAsync(BillingClient.ProductType.SUBS, listener);
  }

  /**
   * Hands the SKU and listener to the component's purchaseSku and returns its BillingResult
   * unchanged.
   */
  public BillingResult launchBillingFlow(@NonNull SkuDetails skuDetails,
      @NonNull PurchasesUpdatedListener listener) {
    return component.purchaseSku(skuDetails, listener);
  }

  /** As launchBillingFlow, with the account the purchase belongs to handed to the store. */
  public BillingResult launchPurchaseFlowWithAccount(@NonNull SkuDetails skuDetails,
      @NonNull PurchasesUpdatedListener listener, @Nullable String accountId) {
    // Builds the flow params here and attaches accountId, so it goes through the component's
    // launchBillingFlow instead of purchaseSku. A null accountId is passed to the builder as is.
    return component.launchBillingFlow(BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
        .setObfuscatedAccountId(accountId).build(), listener);
  }
}
