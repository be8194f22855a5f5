/*
 * Classifies product ids by substring, and every check returns false for null.
 */
package com.dalnolor.zentaza.inapp;

public class SkuMatcher {

    public static boolean isSuiteProduct(String sku) {
        // zentaza.suite.subscription.yearly matches isSuite but not isSuiteProduct, because the
        // subscription marker excludes it.
        return sku != null && sku.contains("suite") && !sku.contains("subscription");
    }

    public static boolean isSuiteMonthly(String sku) {
        return sku != null && sku.contains("zentaza.suite.subscription.monthly");
    }

    public static boolean isSuite(String sku) {
        return sku != null && sku.contains("suite");
    }

    public static boolean isSuiteYearly(String sku) {
        return sku != null && sku.contains("zentaza.suite.subscription.yearly");
    }

    public static boolean isPremiumProduct(String sku) {
        // Ids containing subscription are excluded, so only one-time premium products match.
        return sku != null && sku.contains("zentaza.premium") && !sku.contains("subscription");
    }

    public static boolean isSubscriptionOrPremium(String sku) {
        return sku != null && (sku.contains("zentaza.subscription") || sku.contains("zentaza.premium"));
    }

    public static boolean isMonthlySubscription(String sku) {
        return sku != null && sku.contains("zentaza.subscription.monthly");
    }

    /**
     * Covers both plans, so zentaza.suite.subscription.yearly and zentaza.subscription.monthly
     * both count; isSubscriptionOrPremium, by contrast, does not match suite subscriptions.
     */
    public static boolean isSubscription(String sku) {
        return sku != null && (sku.contains("zentaza.subscription") || sku.contains("zentaza.suite.subscription"));
    }

    public static boolean isYearlySubscription(String sku) {
        return sku != null && sku.contains("zentaza.subscription.yearly");

    }
}
