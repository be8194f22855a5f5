/*
 * Classifies product SKU strings into subscription, suite, monthly, yearly and premium groups
 * using prefix, substring or exact matches; every check returns false for a null SKU.
 */
package com.dalnolor.zentaza.inapp;

import androidx.annotation.Nullable;

public class InappSKU {

    public static boolean isMonthlySuite(@Nullable String sku) {
        return sku != null && sku.startsWith("com.dalnolor.zentaza.suite.subscription.monthly");
    }

    public static boolean isSuite(@Nullable String sku) {
        // Matches "suite" anywhere in the string, so it accepts more SKUs than the prefix-based
        // checks.
        return sku != null && sku.contains("suite");
    }

    public static boolean isYearlySuite(@Nullable String sku) {
        return sku != null && sku.startsWith("com.dalnolor.zentaza.suite.subscription.yearly");
    }

    public static boolean isSubscriptionOrPremium(@Nullable String sku) {
        // The premium SKU must match exactly, ignoring case, while subscriptions match by prefix.
        return sku != null && ((sku.startsWith("com.dalnolor.zentaza.subscription")) || (sku.equalsIgnoreCase("com.dalnolor.zentaza.premium")));
    }

    public static boolean isMonthlySubscription(@Nullable String sku) {
        return sku != null && sku.startsWith("com.dalnolor.zentaza.subscription.monthly");
    }

    public static boolean isAnySubscription(@Nullable String sku) {
        // Covers both the plain and the suite subscription prefixes. PurchaseActivity uses this
        // check to choose between subscription and one-time product details.
        return sku != null && (sku.startsWith("com.dalnolor.zentaza.subscription") || sku.startsWith("com.dalnolor.zentaza.suite.subscription"));
    }

    public static boolean isYearlySubscription(@Nullable String sku) {
        return sku != null && sku.startsWith("com.dalnolor.zentaza.subscription.yearly");
    }

}
