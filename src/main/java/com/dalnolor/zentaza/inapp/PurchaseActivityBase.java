/*
 * Base activity for buying one product through the billing library. onCreate shows the purchase
 * layout, marks the result as cancelled and builds a PurchaseBillingClient with the activity as
 * its connection listener, and the setup result reaches the subclass through onSetupSucceeded or
 * onSetupFailed. A subclass then calls startPurchase, which loads the product details, launches
 * the billing flow and routes the purchase update through deliverPurchaseResult into
 * handlePurchases. handlePurchases stores the outcome and finishes the activity, so each instance
 * runs one purchase attempt.
 */
package com.dalnolor.zentaza.inapp;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.library.billing.BillingHelper;
import com.dalnolor.library.billing.AutoAcknowledgePurchaseListener;

import app.insets.EdgeToEdgeHelper;

import java.util.Date;
import java.util.List;

public abstract class PurchaseActivityBase extends AppCompatActivity implements BillingClientStateListener {
    /**
     * Created in onCreate and set to null in releaseBilling, so startPurchase may only run between
     * onCreate and onDestroy.
     */
    protected BillingHelper billing;
    // Base activity that runs the purchase flow for premium and subscription products.

    static void deliverPurchaseResult(PurchaseActivityBase activity, BillingResult billingResult, List<Purchase> purchases) {
        activity.handlePurchases(billingResult, purchases);
    }

    /**
     * Only the first purchase in the list is read. Each product in it sets RESULT_OK, runs the
     * matching handler and stores the premium flag and its sku, so when there are several products
     * the last one is the stored sku.
     */
    private void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK code leaves the result as cancelled unless showPurchaseError turns it to OK for
        // an already owned item.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PurchaseLog.log("purchase_update_not_ok", "code " + billingResult.getResponseCode() + " at " + new Date());

            showPurchaseError(billingResult);
        } else if (purchases != null && purchases.size() > 0) {

            // A product id containing zentaza.subscription goes to handleSubscriptionPurchase;
            // anything SkuMatcher does not count as a subscription goes to handlePremiumPurchase.
            for (String sku : purchases.get(0).getProducts()) {
                if (SkuMatcher.isSubscription(sku)) {
                    setResult(RESULT_OK);
                    handleSubscriptionPurchase(billingResult, purchases.get(0));

                } else {
                    setResult(RESULT_OK);
                    handlePremiumPurchase(billingResult, purchases.get(0));
                }
                PurchaseLog.log("purchase_update_info", Utility.getPurchaseStatus(this));
                Utility.setPremiumVersion(this, true);
                Utility.setPurchasedSku(this, sku);


            }
        } else {
            // An OK code with a null or empty list is handled like a failure.
            PurchaseLog.log("purchase_update_not_ok", "empty skus" + new Date());

            showPurchaseError(billingResult);
        }

        // Reached on every path, so the activity closes after one purchase update whatever its
        // outcome.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);

        // Default result, so leaving before any purchase completes reports a cancel to the caller.
        setResult(RESULT_CANCELED);

        // Passing this as the listener routes the connection result to onBillingSetupFinished.
        billing = new PurchaseBillingClient(this, this);


    }

    @Override
    protected void onDestroy() {
        try {
            // Billing is released before the superclass teardown; exceptions from either step are
            // swallowed.
            releaseBilling();
            super.onDestroy();
        } catch (Exception ex) {

        }
    }

    private void releaseBilling() {
        try {
            if (billing != null) {
                billing.destroy();
            }
            billing = null;
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A setup result that arrives after finish() is ignored, so neither hook runs on a closing
        // activity.
        if (isFinishing()) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready
            Utility.logVerbose("In-app Billing set up Success:" + billingResult.getDebugMessage(), "PurchaseActivity");
            onSetupSucceeded();
        } else {
            // failed
            Utility.logVerbose("Problem setting up In-app Billing:" + billingResult.getDebugMessage(), "PurchaseActivity");

            onSetupFailed();
        }

    }

    protected abstract void onSetupFailed();

    protected abstract void onSetupSucceeded();

    protected void showPurchaseError(BillingResult billingResult) {
        Utility.logVerbose("Error purchasing:" + billingResult.getDebugMessage(), "PurchaseActivity");

        // Only an already owned item changes the result, to OK, so the caller treats it as bought;
        // other codes are just logged. The toast uses the application context and is skipped once
        // the activity is finishing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            PurchaseLog.log("purchase_already_owned", new Date().toString());

            // item already purchased. User already bought this, let them use it
            setResult(RESULT_OK);
            if (!isFinishing()) {
                Toast.makeText(getApplicationContext(), getString(R.string.already_purchased), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    protected void handlePremiumPurchase(BillingResult billingResult, Purchase purchase) {

        // The raw purchase JSON is stored; unlike subscriptions, no status flag is set here.
        Utility.savePurchaseData(getApplicationContext(), purchase.getOriginalJson());
        Utility.logVerbose("KP Premium Item Purchased:" + billingResult.getDebugMessage(), "PurchaseActivity");

    }

    protected void handleSubscriptionPurchase(BillingResult billingResult, Purchase purchase) {

        Utility.logVerbose("KP Sub Item Purchased:" + billingResult.getDebugMessage(), "PurchaseActivity");
        try {
            Utility.savePurchaseData(getApplicationContext(), purchase.getOriginalJson());

            // Failures while storing are reported rather than thrown, so handlePurchases still
            // reaches finish().
            Utility.setSubscriptionStatus(getApplicationContext(), true);


        } catch (Exception ex) {
            Utility.reportException("dealWithSubPurchaseSuccess", "PurchaseActivity", ex, true);
        }

    }

    protected void startPurchase(String sku) {
        // Runs on the UI thread, and the sku decides the query: subscriptions load subscription
        // details, everything else loads in-app details, both for the same sku.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SkuMatcher.isSubscription(sku)) {
                    PurchaseLog.log("purchase_subscription", "sku: " + sku + " at " + new Date());
                    billing.loadSubscriptionSkuDetails(new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                      List<SkuDetails> skuDetailsList) {
                            // The details callback moves back to the UI thread before launching
                            // the flow or finishing.
                            PurchaseActivityBase.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && skuDetailsList != null && skuDetailsList
                                                    .size() > 0) {
                                        // The base listener's own handling runs first, then the
                                        // result goes on to handlePurchases for this activity.
                                        billing.launchBillingFlow(skuDetailsList.get(0), new AutoAcknowledgePurchaseListener(billing.getBillingClient()) {
                                            @Override
                                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                                                super.onPurchasesUpdated(billingResult, purchases);
                                                PurchaseActivityBase.deliverPurchaseResult(PurchaseActivityBase.this, billingResult, purchases);
                                            }
                                        });
                                        // Returning here keeps the failure path below from
                                        // finishing the activity while the flow is open.
                                        return;
                                    }

                                    // A non-OK response or no details means: log, show the error
                                    // and close.
                                    PurchaseLog.log("sku_details_failed", "sku: " + sku + " at" + new Date());
                                    showPurchaseError(billingResult);
                                    finish();
                                }
                            });
                        }
                    }, sku

                    );

                } else {
                    // Non-subscription skus are logged as a lifetime purchase.
                    PurchaseLog.log("purchase_lifetime", "sku: " + sku + " at" + new Date());
                    billing.loadInAppSkuDetails(new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                      List<SkuDetails> skuDetailsList) {
                            PurchaseActivityBase.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && skuDetailsList != null && skuDetailsList
                                                    .size() > 0) {
                                        billing.launchBillingFlow(skuDetailsList.get(0), new AutoAcknowledgePurchaseListener(billing.getBillingClient()) {
                                            @Override
                                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                                                super.onPurchasesUpdated(billingResult, purchases);
                                                PurchaseActivityBase.deliverPurchaseResult(PurchaseActivityBase.this, billingResult, purchases);
                                            }
                                        });

                                        return;
                                    }

                                    PurchaseLog.log("sku_details_failed", "sku: " + sku + " at" + new Date());
                                    showPurchaseError(billingResult);

                                    finish();
                                }
                            });
                        }
                    }, sku

                    );
                }


            }
        });


    }


}
