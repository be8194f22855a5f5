/*
 * Collects localized prices for one-time and subscription products from Play Billing once setup
 * succeeds, checks which products the user already owns, and hands everything to
 * PurchaseAllActivity as intent extras before closing itself. Control runs as a chain of
 * asynchronous callbacks: setup result, in-app product details, subscription product details,
 * owned in-app purchases, and then owned subscriptions, but only when the in-app purchase list is
 * empty or its query fails. Each step stores what it found in the activity's price, amount and
 * Purchase fields, and launchPurchaseAll reads them all at the end. A details response that never
 * reaches its readiness check falls back to fixed product IDs. A non-OK details response finishes
 * the activity, and a setup failure or disconnect ends the chain through a not-supported dialog
 * whose every exit finishes the activity.
 */
package com.dalnolor.zentaza.inapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.UpdateKPSubscriptionTask;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.library.billing.BillingUtils;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Receives the billing setup callbacks itself as a BillingClientStateListener; billingManager and
 * the onSetupFailed and onSetupSucceeded hooks are inherited from BaseBillingActivity.
 */
public class InAppStartUpActivity extends BaseBillingActivity implements BillingClientStateListener {
    /**
     * Static, so one value is shared by every instance. When true, the SKU lists and both
     * readiness checks also cover the FDD variants, each only if its configured ID is non-empty.
     */
    public static boolean includeFddSkus;
    /**
     * The not-supported dialog on screen, if any; showNotSupportedDialog and onPause dismiss it
     * and clear the reference.
     */
    private AlertDialog dialog;
    /**
     * Only read as the dialog title; nothing in this class assigns it after initialization.
     */
    private String title = "";
    /**
     * Formatted price strings stay null until a product with a matching ID arrives. The non-FDD
     * ones gate both readiness checks, and all of them are forwarded as extras.
     */
    String premiumPrice = null;
    String monthlySubPrice = null;
    String yearlySubPrice = null;
    String premiumFddPrice = null;
    String monthlySubFddPrice = null;
    String yearlySubFddPrice = null;
    /**
     * Fallback numeric prices, sent as extras unless product details overwrite them with the
     * product's micros divided by one million.
     */
    Double premiumAmount = 9.99;
    Double monthlySubAmount = 0.99;
    Double yearlySubAmount = 4.99;
    String suiteMonthlyPrice = null;
    String suiteYearlyPrice = null;
    String suitePrice = null;
    String suiteMonthlyFddPrice = null;
    String suiteYearlyFddPrice = null;
    String suiteFddPrice = null;
    Double suiteMonthlyAmount = 0.42;
    Double suiteYearlyAmount = 0.99;
    Double suiteAmount = 9.99;
    /**
     * Purchases found by the owned-purchase queries; launchPurchaseAll forwards their original
     * JSON in the outgoing bundle.
     */
    private Purchase subMonthlyPurchase;
    private Purchase subYearlyPurchase;
    private Purchase premiumPurchase;
    private Purchase suiteMonthlyPurchase;
    private Purchase suiteYearlyPurchase;
    private Purchase suitePurchase;
    /**
     * Read from the incoming intent in onCreate and written back as booleans in the last bundle of
     * launchPurchaseAll.
     */
    private boolean onboardingFlow = false;
    private boolean forUpgrade = false;
    /**
     * Product ID recorded for a recognized owned purchase and forwarded as EXTRA_PURCHASED_SKU; it
     * stays null when nothing owned is recognized.
     */
    private String purchasedSku = null;

    /**
     * Second query stage, reached once in-app prices are ready or after the in-app fallback has
     * run. It builds the subscription ID list and asks for its details. LinkedHashSet keeps
     * insertion order and drops repeats, so a configured ID equal to a fixed one adds nothing.
     */
    private void collectSubscriptionSkus() {
        LinkedHashSet<String> skuList = new LinkedHashSet<>();
        skuList.add("zentaza.subscription.monthly.f");
        skuList.add("zentaza.subscription.yearly.f");
        skuList.add("zentaza.suite.subscription.monthly.c");
        skuList.add("zentaza.suite.subscription.yearly.c");
        skuList.add(Utility.getMonthlySubSku(getApplicationContext()));
        skuList.add(Utility.getYearlySubSku(getApplicationContext()));
        skuList.add(Utility.getMonthlySubSku(getApplicationContext()));
        skuList.add(Utility.getYearlySubSku(getApplicationContext()));
        // Extra FDD SKUs, if configured
        if (includeFddSkus) {
            // Each FDD ID is requested only when configured non-empty, the same test
            // areSubscriptionSkusReady applies, so readiness waits only for prices that were asked
            // for.
            if (!TextUtils.isEmpty(Utility.getMonthlySubscriptionSkuFdd(getApplicationContext())))
                skuList.add(Utility.getMonthlySubscriptionSkuFdd(getApplicationContext()));
            if (!TextUtils.isEmpty(Utility.getFirstDayDiscountSku(getApplicationContext())))
                skuList.add(Utility.getFirstDayDiscountSku(getApplicationContext()));
            if (!TextUtils.isEmpty(Utility.getSuiteMonthlySkuFdd(getApplicationContext())))
                skuList.add(Utility.getSuiteMonthlySkuFdd(getApplicationContext()));
            if (!TextUtils.isEmpty(Utility.getSuiteYearlySkuFdd(getApplicationContext())))
                skuList.add(Utility.getSuiteYearlySkuFdd(getApplicationContext()));
        }
        // runOnUiThread runs the lambda at once when already on the UI thread and posts it
        // otherwise; the lambda captures the finished set.
        runOnUiThread(() -> querySubscriptionDetails(skuList));
    }

    /**
     * Checked at the start of most callbacks, because billing responses can arrive after the
     * activity has started finishing or been destroyed, and continuing would show dialogs or
     * launch the next screen from it.
     */
    private boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Substring match, so "zentaza.premium" also matches an ID such as
     * "com.dalnolor.zentaza.premium.f".
     */
    private boolean purchaseContains(Purchase purchase, String needle) {
        // A purchase can list several product IDs; the first one containing needle returns true,
        // and an empty list returns false.
        for (String s : purchase.getProducts()) {
            if (s.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles owned one-time purchases. Only the first entry in the purchased state is examined,
     * because the loop breaks after it. A non-empty list goes straight to launchPurchaseAll even
     * when no entry is in the purchased state, so subscriptions are looked up only when the list
     * is empty or the query failed.
     */
    private void onInAppPurchasesQueried(BillingResult result, List<Purchase> productList) {
        if (isActivityGone()) return;
        // 0 is the Play Billing OK response code.
        if (result.getResponseCode() == 0) {
            if (productList.size() > 0) {
                for (Purchase purchase : productList) {
                    // 1: purchased state
                    if (purchase.getPurchaseState() != 1) continue;
                    // Both checks run, so a purchase matching both substrings ends with the
                    // premium SKU in purchasedSku. In either case purchasedSku takes the
                    // configured SKU from Utility, not the product ID of the purchase.
                    if (purchaseContains(purchase, "com.dalnolor.zentaza.suite.c")) {
                        purchasedSku = Utility.getLifetimeSubSku(getApplicationContext());
                        suitePurchase = purchase;
                    }
                    if (purchaseContains(purchase, "zentaza.premium")) {
                        purchasedSku = Utility.getZentazaLifetimeInAppSku(getApplicationContext());
                        premiumPurchase = purchase;
                    }
                    // Called for any entry in the purchased state, even one that matches neither
                    // substring.
                    Utility.onInAppPurchaseFound(getApplicationContext());
                    // Still null only when neither substring matched, since this handler runs
                    // before any other code that assigns purchasedSku.
                    if (purchasedSku != null) {
                        Utility.setPremiumVersion(getApplicationContext(), true);
                        Utility.setPurchasedSku(getApplicationContext(), purchasedSku);
                        if (Utility.isSubscriptionUpdateEnabled(getApplicationContext()))
                            new UpdateKPSubscriptionTask(getApplicationContext(), purchasedSku, null).execute(null, null, null);
                    }
                    if (premiumPurchase != null)
                        Utility.logVerbose("lifetimePurchaseJson " + premiumPurchase.getOriginalJson(), "PurchaseActivity");
                    consumePurchase(purchase);
                    break;
                }
                // Runs after the loop whether or not a purchased entry was found.
                finishPurchaseFlow();
            } else {
                // Empty list: the subscription purchase query follows, and its handler launches
                // the next screen.
                Utility.logError("checkInAppPurchase No Inapp: " + result.getResponseCode(), "PurchaseActivity");
                querySubscriptionPurchases();
            }
        } else {
            // A failed in-app query is not final; the subscription query still runs.
            Utility.logError("queryInAppPurchaseHistory responseCode: " + result.getResponseCode(), "PurchaseActivity");
            querySubscriptionPurchases();
        }
    }

    /**
     * Last query stage. Each product ID of every purchased entry is matched by substring against
     * the four subscription families. break leaves only the inner product loop, so later purchases
     * are still examined and a later match overwrites purchasedSku and the stored values. finish()
     * does not end this method: every path past the first guard reaches finishPurchaseFlow and
     * starts the next screen.
     */
    private void onSubscriptionPurchasesQueried(BillingResult result, List<Purchase> productList) {
        if (isActivityGone()) return;
        if (result.getResponseCode() == 0) {
            if (productList.size() > 0) {
                for (Purchase purchase : productList) {
                    // 1: purchased state
                    if (purchase.getPurchaseState() != 1) continue;
                    // Tests run in the order plain monthly, plain yearly, suite monthly, suite
                    // yearly; the first match for a product ID wins.
                    for (String sku : purchase.getProducts()) {
                        // "zentaza.subscription.monthly" is not a substring of
                        // "zentaza.suite.subscription.monthly", so the plain and suite checks
                        // cannot catch each other's SKUs.
                        if (sku.contains("zentaza.subscription.monthly")) {
                            // Here purchasedSku holds the actual product ID found, while the
                            // update task gets the configured monthly SKU from Utility.
                            purchasedSku = sku;
                            subMonthlyPurchase = purchase;
                            Utility.logVerbose("mo sub a already own it::", "PurchaseActivity");
                            Utility.setPremiumVersion(getApplicationContext(), true);
                            Utility.setPurchasedSku(getApplicationContext(), sku);
                            Utility.setSubscriptionStatus(getApplicationContext(), true);
                            if (Utility.isSubscriptionUpdateEnabled(getApplicationContext()))
                                new UpdateKPSubscriptionTask(getApplicationContext(), Utility.getMonthlySubSku(getApplicationContext()), null).execute(null, null, null);
                            consumePurchase(subMonthlyPurchase);
                            finish();
                            break;
                        } else if (sku.contains("zentaza.subscription.yearly")) {
                            purchasedSku = sku;
                            subYearlyPurchase = purchase;
                            Utility.logVerbose("Yr sub a already own it::", "PurchaseActivity");
                            Utility.setPremiumVersion(getApplicationContext(), true);
                            Utility.setPurchasedSku(getApplicationContext(), sku);
                            Utility.setSubscriptionStatus(getApplicationContext(), true);
                            if (Utility.isSubscriptionUpdateEnabled(getApplicationContext()))
                                new UpdateKPSubscriptionTask(getApplicationContext(), Utility.getYearlySubSku(getApplicationContext()), null).execute(null, null, null);
                            consumePurchase(subYearlyPurchase);
                            finish();
                            break;
                        } else if (sku.contains("zentaza.suite.subscription.monthly")) {
                            // Unlike the plain branches, the suite branches do not set the premium
                            // flag, the purchased SKU or the subscription status in Utility.
                            purchasedSku = sku;
                            suiteMonthlyPurchase = purchase;
                            Utility.logVerbose("KW Mo sub a already own it::", "PurchaseActivity");
                            if (Utility.isSubscriptionUpdateEnabled(getApplicationContext())) {
                                new UpdateKPSubscriptionTask(getApplicationContext(), Utility.getMonthlySubSku(getApplicationContext()), null).execute(null, null, null);
                            }
                            consumePurchase(suiteMonthlyPurchase);
                            finish();
                            break;
                        } else if (sku.contains("zentaza.suite.subscription.yearly")) {
                            purchasedSku = sku;
                            suiteYearlyPurchase = purchase;
                            Utility.logVerbose("KW Yr sub a already own it::", "PurchaseActivity");
                            if (Utility.isSubscriptionUpdateEnabled(getApplicationContext())) {
                                new UpdateKPSubscriptionTask(getApplicationContext(), Utility.getYearlySubSku(getApplicationContext()), null).execute(null, null, null);
                            }
                            consumePurchase(suiteYearlyPurchase);
                            finish();
                            break;
                        }
                    }
                }
            } else {
                Utility.logError("No purchase Found", "PurchaseActivity");
            }
        } else {
            // The isFinishing test only guards the log line; finishPurchaseFlow below still runs.
            if (!isFinishing())
                Utility.logError("querySubscriptionHistory responseCode: " + result.getResponseCode(), "PurchaseActivity");
        }
        finishPurchaseFlow();
    }

    /**
     * First details stage. Lifetime prices are filled by exact match against the configured SKUs,
     * and readiness is checked after every product. The chain moves to subscriptions as soon as
     * both main prices and any required FDD prices are known. If the list is empty or ends short
     * of that, setDefaultInAppSkus tries the fixed IDs. A non-OK response finishes the activity
     * without launching the next screen.
     */
    private void onInAppProductDetails(BillingResult result, List<ProductDetails> skuDetailsList) {
        if (isActivityGone()) return;
        if (result.getResponseCode() == 0) {
            Utility.logVerbose("queryKpInAppPurchase", "PurchaseActivity");
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (ProductDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getProductId().equals(Utility.getZentazaLifetimeInAppSku(getApplicationContext()))) {
                        premiumPrice = BillingUtils.getFormattedPrice(skuDetails);
                        // Micros are millionths of the currency unit: 9990000 micros gives 9990000
                        // / 1000000 = 9.99. The cast to double comes before the division; long
                        // division would give 9.
                        premiumAmount = (double) getPriceMicros(skuDetails) / 1000000;
                        Utility.logVerbose("inaapp::onProductDetailsResponse::" + premiumAmount, "PurchaseActivity");
                    }
                    if (skuDetails.getProductId().equals(Utility.getLifetimeSubSku(getApplicationContext()))) {
                        suitePrice = BillingUtils.getFormattedPrice(skuDetails);
                        suiteAmount = (double) getPriceMicros(skuDetails) / 1000000;
                    }
                    if (skuDetails.getProductId().equals(Utility.getZentazaLifetimeInAppSkuFdd(getApplicationContext()))) {
                        premiumFddPrice = BillingUtils.getFormattedPrice(skuDetails);
                    }
                    if (skuDetails.getProductId().equals(Utility.getSuiteLifetimeSkuFdd(getApplicationContext()))) {
                        suiteFddPrice = BillingUtils.getFormattedPrice(skuDetails);
                    }
                    // The check sits inside the loop, so return skips the fallback once every
                    // needed price is in, however many products remain.
                    if (premiumPrice != null && suitePrice != null && areInAppSkusReady()) {
                        collectSubscriptionSkus();
                        return;
                    }
                }
            }
            // Reached with a null or empty list, or when the loop ends short of readiness. With a
            // null list the loop in setDefaultInAppSkus throws and its catch only logs, so no
            // subscription query follows.
            setDefaultInAppSkus(skuDetailsList);
        } else {
            Utility.logError("queryInAppPurchases Failed", "PurchaseActivity");
            finish();
        }
    }

    private void queryInAppProductDetails(LinkedHashSet<String> inAppSkuList) {
        if (isActivityGone()) return;
        // The ordered set becomes an array for the billing manager, and the answer comes back
        // through onInAppProductDetails.
        billingManager.fetchInAppProductDetails(this::onInAppProductDetails, inAppSkuList.toArray(new String[0]));
    }

    /**
     * Second details stage, the subscription counterpart of onInAppProductDetails. Its readiness
     * check also requires the two lifetime prices. If the in-app stage went through the fallback
     * without finding them, this loop never returns early and setDefaultSubscriptionSkus runs.
     * Success leads to the owned-purchase queries, and a non-OK response finishes the activity.
     */
    private void onSubscriptionProductDetails(BillingResult result, List<ProductDetails> skuDetailsList) {
        if (isActivityGone()) return;
        if (result.getResponseCode() == 0) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Utility.logVerbose("querySubscriptions", "PurchaseActivity");
                for (ProductDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getProductId().equals(Utility.getMonthlySubSku(getApplicationContext()))) {
                        monthlySubPrice = BillingUtils.getFormattedPrice(skuDetails);
                        monthlySubAmount = (double) getPriceMicros(skuDetails) / 1000000;
                    }
                    if (skuDetails.getProductId().equals(Utility.getYearlySubSku(getApplicationContext()))) {
                        yearlySubPrice = BillingUtils.getFormattedPrice(skuDetails);
                        yearlySubAmount = (double) getPriceMicros(skuDetails) / 1000000;
                    }
                    if (skuDetails.getProductId().equals(Utility.getMonthlySubSku(getApplicationContext()))) {
                        suiteMonthlyPrice = BillingUtils.getFormattedPrice(skuDetails);
                        suiteMonthlyAmount = (double) getPriceMicros(skuDetails) / 1000000;
                    }
                    if (skuDetails.getProductId().equals(Utility.getYearlySubSku(getApplicationContext()))) {
                        suiteYearlyPrice = BillingUtils.getFormattedPrice(skuDetails);
                        suiteYearlyAmount = (double) getPriceMicros(skuDetails) / 1000000;
                    }
                    if (skuDetails.getProductId().equals(Utility.getMonthlySubscriptionSkuFdd(getApplicationContext()))) {
                        monthlySubFddPrice = BillingUtils.getFormattedPrice(skuDetails);
                    }
                    if (skuDetails.getProductId().equals(Utility.getFirstDayDiscountSku(getApplicationContext()))) {
                        yearlySubFddPrice = BillingUtils.getFormattedPrice(skuDetails);
                    }
                    if (skuDetails.getProductId().equals(Utility.getSuiteMonthlySkuFdd(getApplicationContext()))) {
                        suiteMonthlyFddPrice = BillingUtils.getFormattedPrice(skuDetails);
                    }
                    if (skuDetails.getProductId().equals(Utility.getSuiteYearlySkuFdd(getApplicationContext()))) {
                        suiteYearlyFddPrice = BillingUtils.getFormattedPrice(skuDetails);
                    }
                    // Six non-null prices plus any configured FDD prices are required before the
                    // owned-purchase queries begin.
                    if (premiumPrice != null && monthlySubPrice != null && yearlySubPrice != null && suitePrice != null && suiteMonthlyPrice != null && suiteYearlyPrice != null && areSubscriptionSkusReady()) {
                        queryInAppPurchases();
                        return;
                    }
                }
            }
            // Same fallback path as the in-app stage: the fixed IDs are tried, then the
            // owned-purchase query runs.
            setDefaultSubscriptionSkus(skuDetailsList);
        } else {
            Utility.logError("querySubscriptions Failed", "PurchaseActivity");
            finish();
        }
    }

    private void querySubscriptionDetails(LinkedHashSet<String> inAppSkuList) {
        if (isActivityGone()) return;
        // Answered through onSubscriptionProductDetails.
        billingManager.fetchSubscriptionProductDetails(this::onSubscriptionProductDetails, inAppSkuList.toArray(new String[0]));
    }

    /**
     * Called on a service disconnect. It routes to onSetupFailed, which marks billing unavailable
     * and shows the not-supported dialog; no reconnect is attempted here.
     */
    private void retryBillingSetup() {
        if (isActivityGone()) return;
        onSetupFailed();
    }

    /**
     * Receives the setup result on the UI thread. OK continues the chain through onSetupSucceeded,
     * and any other code goes to onSetupFailed.
     */
    private void onSetupResult(BillingResult result) {
        if (isActivityGone()) return;
        if (result.getResponseCode() == 0) {
            Utility.logVerbose("In-app Billing set up Success:" + result.getDebugMessage(), "PurchaseActivity");
            onSetupSucceeded();
        } else {
            Utility.logVerbose("Problem setting up In-app Billing:" + result.getDebugMessage(), "PurchaseActivity");
            onSetupFailed();
        }
    }

    /**
     * OK button: dismiss also fires onDialogDismissed, which calls finish as well. Any exception
     * from either call is ignored.
     */
    private void onDialogOk(DialogInterface dialog, int id) {
        if (dialog != null) {
            try {
                dialog.dismiss();
                finish();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Contact button: the mail chooser is started before this activity finishes, so the chooser
     * opens while this screen closes.
     */
    private void onContactUsClicked(DialogInterface dialog, int id) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            sendFailureEmail();
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Runs for every dismissal, including the one in onPause and those that follow the buttons, so
     * closing the dialog in any way finishes the activity.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        try {
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Fallback for the lifetime products. It scans for the two fixed IDs, takes their prices and
     * stores each fixed ID in Utility as the configured SKU, so later lookups by the configured
     * SKU use it. It then moves to subscriptions without rechecking readiness, so missing FDD
     * prices or a missing product do not hold it up.
     */
    private void setDefaultInAppSkus(List<ProductDetails> skuDetailsList) {
        try {
            for (ProductDetails skuDetail : skuDetailsList) {
                if (skuDetail.getProductId().equals("com.dalnolor.zentaza.premium.f")) {
                    premiumPrice = BillingUtils.getFormattedPrice(skuDetail);
                    premiumAmount = (double) getPriceMicros(skuDetail) / 1000000;
                    Utility.logVerbose("inaapp::setDefaultMangedSku::" + premiumAmount, "PurchaseActivity");
                    Utility.setLifetimeInAppSku(getApplicationContext(), "com.dalnolor.zentaza.premium.f");
                }
                if (skuDetail.getProductId().equals("com.dalnolor.zentaza.suite.c")) {
                    suitePrice = BillingUtils.getFormattedPrice(skuDetail);
                    suiteAmount = (double) getPriceMicros(skuDetail) / 1000000;
                    Utility.setLifetimeSubSku(getApplicationContext(), "com.dalnolor.zentaza.suite.c");
                }
            }
            collectSubscriptionSkus();
        } catch (Exception e) {
            Utility.logError("setDefaultMangedSku Failed", "PurchaseActivity", e);
        }
    }

    /**
     * Fallback for subscriptions, using the four fixed IDs. All four call the same
     * setSubscriptionSku, so the stored value is the last matching ID in list order. Either way
     * the owned in-app purchase query follows.
     */
    private void setDefaultSubscriptionSkus(List<ProductDetails> skuDetailsList) {
        try {
            for (ProductDetails skuDetail : skuDetailsList) {
                if (skuDetail.getProductId().equals("zentaza.subscription.monthly.f")) {
                    monthlySubPrice = BillingUtils.getFormattedPrice(skuDetail);
                    monthlySubAmount = (double) getPriceMicros(skuDetail) / 1000000;
                    Utility.setSubscriptionSku(getApplicationContext(), "zentaza.subscription.monthly.f");
                }
                if (skuDetail.getProductId().equals("zentaza.subscription.yearly.f")) {
                    yearlySubPrice = BillingUtils.getFormattedPrice(skuDetail);
                    yearlySubAmount = (double) getPriceMicros(skuDetail) / 1000000;
                    Utility.setSubscriptionSku(getApplicationContext(), "zentaza.subscription.yearly.f");
                }
                if (skuDetail.getProductId().equals("zentaza.suite.subscription.monthly.c")) {
                    suiteMonthlyPrice = BillingUtils.getFormattedPrice(skuDetail);
                    suiteMonthlyAmount = (double) getPriceMicros(skuDetail) / 1000000;
                    Utility.setSubscriptionSku(getApplicationContext(), "zentaza.suite.subscription.monthly.c");
                }
                if (skuDetail.getProductId().equals("zentaza.suite.subscription.yearly.c")) {
                    suiteYearlyPrice = BillingUtils.getFormattedPrice(skuDetail);
                    suiteYearlyAmount = (double) getPriceMicros(skuDetail) / 1000000;
                    Utility.setSubscriptionSku(getApplicationContext(), "zentaza.suite.subscription.yearly.c");
                }
                // Checked after each product, so once all six main prices are known, the remaining
                // products are not examined.
                if (premiumPrice != null && monthlySubPrice != null && yearlySubPrice != null && suitePrice != null && suiteMonthlyPrice != null && suiteYearlyPrice != null) {
                    break;
                }
            }
            queryInAppPurchases();
        } catch (Exception e) {
            Utility.logError("setDefaultSubSku Failed", "PurchaseActivity", e);
        }
    }

    /**
     * Shows the not-supported message with the current title. Its OK, Contact us and dismiss
     * handlers each lead to finish.
     */
    private void showNotSupportedDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(R.string.in_app_not_supported)
                .setNeutralButton(R.string.menu_contactUs, this::onContactUsClicked)
                .setOnDismissListener(this::onDialogDismissed)
                .setPositiveButton(R.string.ok, this::onDialogOk)
                .show();
    }


    /**
     * Final step of the chain. It packs the prices, numeric amounts, purchased SKU, incoming
     * extras and any owned-purchase JSON into the intent for PurchaseAllActivity, then starts it
     * and finishes. A later putExtra replaces an earlier one with the same key, so the order of
     * the blocks decides which values win.
     */
    private void launchPurchaseAll() {
        Intent intent = new Intent(this, PurchaseAllActivity.class);

        intent.putExtra("KW_EXTRA_PRICE", suitePrice);
        intent.putExtra("KW_EXTRA_PRICE_MO", suiteMonthlyPrice);
        intent.putExtra("KW_EXTRA_PRICE_YR", suiteYearlyPrice);

        intent.putExtra("KW_EXTRA_PRICE_fdd", suiteFddPrice);
        intent.putExtra("KW_EXTRA_PRICE_MO_fdd", suiteMonthlyFddPrice);
        intent.putExtra("KW_EXTRA_PRICE_YR_fdd", suiteYearlyFddPrice);

        intent.putExtra("KW_EXTRA_PRICE_AMOUNT", suiteAmount);
        intent.putExtra("KW_EXTRA_PRICE_MO_AMOUNT", suiteMonthlyAmount);
        intent.putExtra("KW_EXTRA_PRICE_YR_AMOUNT", suiteYearlyAmount);

        intent.putExtra("EXTRA_PRICE", premiumPrice);
        intent.putExtra("EXTRA_PRICE_MO_A_SUB", monthlySubPrice);
        intent.putExtra("EXTRA_PRICE_Y_A_SUB", yearlySubPrice);

        intent.putExtra("EXTRA_PRICE_fdd", premiumFddPrice);
        intent.putExtra("EXTRA_PRICE_MO_A_SUB_fdd", monthlySubFddPrice);
        intent.putExtra("EXTRA_PRICE_Y_A_SUB_fdd", yearlySubFddPrice);

        intent.putExtra("EXTRA_PRICE_AMOUNT", premiumAmount);
        intent.putExtra("EXTRA_PRICE_MO_A_SUB_AMOUNT", monthlySubAmount);
        intent.putExtra("EXTRA_PRICE_Y_A_SUB_AMOUNT", yearlySubAmount);

        intent.putExtra("EXTRA_PURCHASED_SKU", purchasedSku);

        // Incoming extras are copied after the price extras, so an incoming key equal to one of
        // them replaces it. getString returns null for a value that is not a String, so such
        // extras arrive as null; the two booleans are restored by the bundle added at the end.
        if (getIntent().getExtras() != null && getIntent().getExtras().keySet() != null) {
            Bundle originalBundle = getIntent().getExtras();
            for (String key : originalBundle.keySet()) {
                Object value = originalBundle.getString(key);
                intent.putExtra(key, (String) value);
            }
        }
        // Shared by both blocks below. Later assignments win, so a yearly purchase's JSON replaces
        // a monthly one.
        String subJson = null;
        String lifetimeJson = null;
        Bundle bundle = new Bundle();
        if ((subMonthlyPurchase != null && subMonthlyPurchase.getOriginalJson() != null) ||
                (subYearlyPurchase != null && subYearlyPurchase.getOriginalJson() != null) ||
                (premiumPurchase != null && premiumPurchase.getOriginalJson() != null)) {
            if ((subMonthlyPurchase != null && subMonthlyPurchase.getOriginalJson() != null))
                subJson = subMonthlyPurchase.getOriginalJson();
            if ((subYearlyPurchase != null && subYearlyPurchase.getOriginalJson() != null))
                subJson = subYearlyPurchase.getOriginalJson();
            if ((premiumPurchase != null && premiumPurchase.getOriginalJson() != null))
                lifetimeJson = premiumPurchase.getOriginalJson();

            if (subJson != null) {
                bundle.putString("BUNDLE_SUB_JSON", subJson);
                // Besides going into the bundle, the subscription JSON is saved through Utility;
                // the suite block below saves again when it runs.
                Utility.setSubscriptionJson(getApplicationContext(), subJson);
            }
            if (lifetimeJson != null) {
                bundle.putString("BUNDLE_LIFETIME_JSON", lifetimeJson);
            }
        }
        if ((suiteMonthlyPurchase != null && suiteMonthlyPurchase.getOriginalJson() != null) ||
                (suiteYearlyPurchase != null && suiteYearlyPurchase.getOriginalJson() != null) ||
                (suitePurchase != null && suitePurchase.getOriginalJson() != null)) {
            if ((suiteMonthlyPurchase != null && suiteMonthlyPurchase.getOriginalJson() != null))
                subJson = suiteMonthlyPurchase.getOriginalJson();
            if ((suiteYearlyPurchase != null && suiteYearlyPurchase.getOriginalJson() != null))
                subJson = suiteYearlyPurchase.getOriginalJson();
            if ((suitePurchase != null && suitePurchase.getOriginalJson() != null))
                lifetimeJson = suitePurchase.getOriginalJson();

            if (subJson != null) {
                bundle.putString("KW_BUNDLE_SUB_JSON", subJson);
                Utility.setSubscriptionJson(getApplicationContext(), subJson);
            }
            if (lifetimeJson != null) {
                bundle.putString("KW_BUNDLE_LIFETIME_JSON", lifetimeJson);
            }
        }
        // Added in the last putExtras call, so these two booleans override any copies taken from
        // the incoming extras.
        bundle.putBoolean("IS_ONBOARDING_FLOW", onboardingFlow);
        bundle.putBoolean("IS_FOR_UPGRADE", forUpgrade);
        intent.putExtras(bundle);

        startActivity(intent);
        // Finishing right after startActivity takes this activity off the back stack, so going
        // back from the purchase screen does not return here.
        finish();
    }

    /**
     * Called by both owned-purchase handlers as the way into the purchase screen.
     */
    private void finishPurchaseFlow() {
        launchPurchaseAll();
    }

    private void queryInAppPurchases() {
        // Has no isActivityGone guard of its own; the callback checks it on arrival.
        billingManager.fetchInAppPurchases(this::onInAppPurchasesQueried);
    }

    private void querySubscriptionPurchases() {
        // Answered in onSubscriptionPurchasesQueried, which ends in finishPurchaseFlow on every
        // path past its guard.
        billingManager.fetchSubscriptionPurchases(this::onSubscriptionPurchasesQueried);
    }

    private void consumePurchase(Purchase purchase) {
        try {
            boolean consumed = Utility.consumeEnabled;
        } catch (Exception e) {
            Utility.logError("consumePurchase Error: ", "PurchaseActivity", e);
        }
    }

    /**
     * True when FDD products are off. Otherwise it is false while any FDD subscription ID that is
     * configured non-empty still lacks its price. Example: with only the monthly FDD ID
     * configured, it waits for monthlySubFddPrice and ignores the other three.
     */
    private boolean areSubscriptionSkusReady() {
        if (!includeFddSkus)
            return true;
        if (!TextUtils.isEmpty(Utility.getMonthlySubscriptionSkuFdd(getApplicationContext())) && monthlySubFddPrice == null)
            return false;
        if (!TextUtils.isEmpty(Utility.getFirstDayDiscountSku(getApplicationContext())) && yearlySubFddPrice == null)
            return false;
        if (!TextUtils.isEmpty(Utility.getSuiteMonthlySkuFdd(getApplicationContext())) && suiteMonthlyFddPrice == null)
            return false;
        if (!TextUtils.isEmpty(Utility.getSuiteYearlySkuFdd(getApplicationContext())) && suiteYearlyFddPrice == null)
            return false;
        return true;
    }

    /**
     * Same rule for the two lifetime FDD IDs: each non-empty ID must have its price before the
     * in-app stage counts as ready.
     */
    private boolean areInAppSkusReady() {
        if (!includeFddSkus)
            return true;
        if (!TextUtils.isEmpty(Utility.getZentazaLifetimeInAppSkuFdd(getApplicationContext())) && premiumFddPrice == null)
            return false;
        if (!TextUtils.isEmpty(Utility.getSuiteLifetimeSkuFdd(getApplicationContext())) && suiteFddPrice == null)
            return false;
        return true;
    }

    /**
     * First query stage after setup. It requests both fixed lifetime IDs plus the configured ones,
     * which the set collapses when they are equal, and the two FDD IDs when enabled and non-empty.
     * The fixed IDs are always requested, which lets setDefaultInAppSkus find them in the same
     * response.
     */
    private void collectInAppSkus() {
        LinkedHashSet<String> skuList = new LinkedHashSet<>();
        skuList.add("com.dalnolor.zentaza.premium.f");
        skuList.add("com.dalnolor.zentaza.suite.c");

        skuList.add(Utility.getZentazaLifetimeInAppSku(getApplicationContext()));
        skuList.add(Utility.getLifetimeSubSku(getApplicationContext()));
        // Extra FDD SKUs, if configured
        if (includeFddSkus) {
            if (!TextUtils.isEmpty(Utility.getZentazaLifetimeInAppSkuFdd(getApplicationContext())))
                skuList.add(Utility.getZentazaLifetimeInAppSkuFdd(getApplicationContext()));
            if (!TextUtils.isEmpty(Utility.getSuiteLifetimeSkuFdd(getApplicationContext())))
                skuList.add(Utility.getSuiteLifetimeSkuFdd(getApplicationContext()));
        }
        runOnUiThread(() -> queryInAppProductDetails(skuList));
    }

    /**
     * Price in micros of the one-time offer, else of the first pricing phase
     * of the first subscription offer, else 0.
     */
    private static long getPriceMicros(ProductDetails details) {
        // One-time products carry a one-time offer and return here; subscription products have
        // none and fall through to their offers.
        ProductDetails.OneTimePurchaseOfferDetails phase = details.getOneTimePurchaseOfferDetails();
        if (phase != null) {
            return phase.getPriceAmountMicros();
        }
        java.util.List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            // Only the first offer and its first phase are read, so the result is whatever that
            // phase charges; a free trial phase gives 0.
            java.util.List<ProductDetails.PricingPhase> pricingPhases = offers.get(0).getPricingPhases().getPricingPhaseList();
            if (pricingPhases != null && !pricingPhases.isEmpty()) {
                return pricingPhases.get(0).getPriceAmountMicros();
            }
        }
        // Call sites turn 0 into an amount of 0.0, which replaces the field's default.
        return 0L;
    }

    /**
     * Passes the result to onSetupResult through runOnUiThread, unless the activity is already
     * gone.
     */
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (isActivityGone()) return;
        runOnUiThread(() -> onSetupResult(result));
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Logged before the guard, so a disconnect is recorded even after the activity is gone.
        Utility.logVerbose("Problem setting up In-app Billing: onBillingServiceDisconnected", "PurchaseActivity");
        if (isActivityGone()) return;
        runOnUiThread(() -> retryBillingSetup());
    }


    @Override
    protected void onSetupFailed() {
        Utility.setInAppBillingAvailable(false);
        showNotSupportedDialog();
    }

    @Override
    protected void onSetupSucceeded() {
        // Set true only here; onCreate and onSetupFailed set it false.
        Utility.setInAppBillingAvailable(true);
        collectInAppSkus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Billing counts as unavailable until onSetupSucceeded reports otherwise.
        Utility.setInAppBillingAvailable(false);
        if (getIntent().hasExtra("IS_ONBOARDING_FLOW")) {
            onboardingFlow = getIntent().getBooleanExtra("IS_ONBOARDING_FLOW", false);
        }
        // Without the extra, the stored upgrade state from Utility.isUpgrade decides.
        forUpgrade = getIntent().getBooleanExtra("IS_FOR_UPGRADE", Utility.isUpgrade(this));
    }


    @Override
    public void onPause() {
        super.onPause();
        Utility.logVerbose("onPause", "PurchaseActivity");
        try {
            // Dismissing here fires onDialogDismissed, so leaving the screen while the dialog
            // shows finishes the activity.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a send intent addressed to the support address, with the SDK level and the device,
     * model, product and manufacturer strings in the body, and lets the user choose an app.
     */
    protected void sendFailureEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to apps that accept mail messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Utility.supportEmail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Kids Place Inapp Purchase Failure");
        String inAppErrorMessageBody = "Kids Place Inapp Purchase Play Services Failure::Report" + System.getProperty("line.separator");
        inAppErrorMessageBody = inAppErrorMessageBody + "Android Version::" + android.os.Build.VERSION.SDK_INT;
        inAppErrorMessageBody = inAppErrorMessageBody + System.getProperty("line.separator") + "Device Details::" + android.os.Build.DEVICE + "::" + android.os.Build.MODEL + "::" + android.os.Build.PRODUCT + "::" + android.os.Build.MANUFACTURER;
        emailIntent.putExtra(Intent.EXTRA_TEXT, inAppErrorMessageBody + System.getProperty("line.separator"));
        try {
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_chooserTitle)));
        } catch (android.content.ActivityNotFoundException ex) {
            // When no app can handle the intent, a short toast is shown instead of the chooser.
            Toast.makeText(getApplicationContext(), R.string.noEmailClient, Toast.LENGTH_SHORT).show();
        }
    }


}
