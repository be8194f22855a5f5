/*
 * Acknowledges each purchase in a purchases update that is in the PURCHASED state and not yet
 * acknowledged. It sends one acknowledge request per such purchase through the BillingClient given
 * at construction, and EmptyAcknowledgeListener logs each outcome. The class is abstract, so it is
 * used through subclasses.
 */
package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Automatically acknowledges purchased purchases that are not yet acknowledged.
 */
public abstract class AutoAcknowledgePurchaseListener implements PurchasesUpdatedListener {

  private BillingClient billingClient;

  protected AutoAcknowledgePurchaseListener(@NonNull BillingClient billingClient) {
    this.billingClient = billingClient;
  }

  @Override
  public void onPurchasesUpdated( BillingResult billingResult,
      @Nullable List<Purchase> purchases) {
    // A null list ends the update with nothing acknowledged.
    if (purchases == null) {
      return;
    }
    for (Purchase purchase : purchases) {
      // Pending and already acknowledged purchases are skipped, so once the store marks a purchase
      // acknowledged, a later update sends no second request for it.
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
            new EmptyAcknowledgeListener(purchase));
      }
    }
  }
}
