package com.dalnolor.library.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/** The price a product shows: the recurring (last) phase of a subscription's last offer, else the one-time price. */
public final class BillingPriceFormatter {
    private BillingPriceFormatter() {}

    public static String formatPrice(ProductDetails product) {
        List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            List<ProductDetails.PricingPhase> phases =
                    offers.get(offers.size() - 1).getPricingPhases().getPricingPhaseList();
            if (phases != null && !phases.isEmpty()) return phases.get(phases.size() - 1).getFormattedPrice();
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTime = product.getOneTimePurchaseOfferDetails();
        return oneTime != null ? oneTime.getFormattedPrice() : null;
    }
}
