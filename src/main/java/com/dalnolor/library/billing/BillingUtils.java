package com.dalnolor.library.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Prices of store products as the store formats them.
 */
public class BillingUtils {

  /**
   * The one-time offer's price, else the first pricing phase of the first subscription offer, else
   * null when the store gave no price.
   */
  @Nullable
  public static String getFormattedPrice(ProductDetails details) {
    ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
    if (oneTime != null) {
      return oneTime.getFormattedPrice();
    }
    List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
    if (offers != null && !offers.isEmpty()) {
      List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
      if (!phases.isEmpty()) {
        return phases.get(0).getFormattedPrice();
      }
    }
    return null;
  }
}
