/*
 * Base activity that runs one Play Billing purchase for a SKU and reports the outcome through the
 * activity result. onCreate sets RESULT_CANCELED and creates a BillingHelper with this activity as
 * its connection listener. onBillingSetupFinished then calls the subclass's onBillingReady or
 * onBillingSetupFailed. A subclass calls startPurchase, which loads subscription or one-time
 * product details depending on the SKU and launches the billing flow for the first match. A
 * successful purchase stores the premium flag, the SKU and the purchase JSON before the activity
 * finishes. Failures keep RESULT_CANCELED, except response code 7, which sets RESULT_OK.
 */
package com.dalnolor.zentaza.inapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.library.billing.AutoAcknowledgePurchaseListener;
import com.dalnolor.library.billing.BillingHelper;

import java.util.List;

public abstract class PurchaseActivity extends AppCompatActivity implements BillingClientStateListener {
    /**
     * Created in onCreate and disposed in onDestroy. startPurchase relies on it, normally after
     * onBillingReady has been called.
     */
    protected BillingHelper billingHelper;

    /**
     * Destroys the helper and nulls the field; any exception is swallowed so activity teardown
     * continues.
     */
    private void disposeBillingHelper() {
        try {
            if (billingHelper != null) {
                billingHelper.destroy();
            }
            billingHelper = null;
        } catch (Exception e) {
        }
    }

    protected void handlePurchaseError(BillingResult result) {
        Utility.logVerbose("Error purchasing:" + result.getDebugMessage(), "PurchaseActivity");
        // Code 7 is the only error that changes the result: it sets RESULT_OK and shows the
        // already-purchased message, while other codes are only logged.
        if (result.getResponseCode() == 7) {
            setResult(RESULT_OK);
            Toast.makeText(this, getString(R.string.already_purchased), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // Cancelled is the default result, so backing out or any failure returns cancelled unless
        // a purchase or code 7 sets OK.
        setResult(Activity.RESULT_CANCELED);
        billingHelper = new BillingHelper(this, this);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            disposeBillingHelper();
        } catch (Exception e) {
        }
    }


    protected void startPurchase(final String sku) {

        // Plain and suite subscription SKUs load subscription details; all other SKUs load
        // one-time product details. After loading, both branches behave the same.
        if (InappSKU.isAnySubscription(sku)) {

            billingHelper.loadSubscriptionSkuDetails(new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                    // Response code 0 with a non-empty list launches the flow for the first
                    // detail; anything else is handled as an error and finishes the activity.
                    if (billingResult.getResponseCode() == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                        // super.onPurchasesUpdated runs first, then handlePurchaseResult, which
                        // finishes the activity on every path.
                        billingHelper.launchBillingFlow(skuDetailsList.get(0), new AutoAcknowledgePurchaseListener(billingHelper.getBillingClient()) {
                            @Override
                            public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
                                super.onPurchasesUpdated(result, purchases);
                                handlePurchaseResult(result, purchases);
                            }
                        });

                    } else {
                        handlePurchaseError(billingResult);
                        finish();
                    }


                }
            }, sku);
        } else {
            billingHelper.loadInAppSkuDetails(new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                    if (billingResult.getResponseCode() == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                        billingHelper.launchBillingFlow(skuDetailsList.get(0), new AutoAcknowledgePurchaseListener(billingHelper.getBillingClient()) {
                            @Override
                            public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
                                super.onPurchasesUpdated(result, purchases);
                                handlePurchaseResult(result, purchases);
                            }
                        });

                    } else {

                        handlePurchaseError(billingResult);
                        finish();
                    }


                }
            }, sku);

        }


    }

    /**
     * Only the first purchase and its first product ID are examined, and that SKU decides between
     * subscription and premium handling. A success code with no purchases is treated as an error.
     * The activity finishes in every case.
     */
    private void handlePurchaseResult(BillingResult result, List<Purchase> purchases) {

        if (result.getResponseCode() != 0) {
            handlePurchaseError(result);

        } else {
            if (purchases != null && purchases.size() > 0) {
                String sku = purchases.get(0).getProducts().get(0);
                if (InappSKU.isAnySubscription(sku)) {
                    setResult(Activity.RESULT_OK);
                    handleSubscriptionPurchased(result, purchases.get(0));
                } else {
                    setResult(Activity.RESULT_OK);
                    handlePremiumPurchased(result, purchases.get(0));
                }
                // The premium flag and the SKU are stored for both kinds of purchase.
                Utility.setPremiumVersion(PurchaseActivity.this, true);
                Utility.setPurchasedSku(this, sku);
            } else {
                handlePurchaseError(result);
            }
        }
        finish();
    }

    /**
     * Saves the raw purchase JSON, then sets subscription status. A failure in either step is
     * reported rather than thrown, so handlePurchaseResult still stores the flags and finishes.
     */
    protected void handleSubscriptionPurchased(final BillingResult result, final Purchase purchase) {

        Utility.logVerbose("KP Sub Item Purchased:" + result.getDebugMessage(), "PurchaseActivity");

        try {
            Utility.savePurchaseData(getApplicationContext(), purchase.getOriginalJson());

            Utility.setSubscriptionStatus(getApplicationContext(), true);
        } catch (Exception e) {
            Utility.reportException("dealWithSubPurchaseSuccess", "PurchaseActivity", e, true);
        }
    }

    /**
     * Saves the purchase JSON; one-time purchases do not set any subscription status.
     */
    protected void handlePremiumPurchased(final BillingResult result, final Purchase purchase) {

        Utility.savePurchaseData(getApplicationContext(), purchase.getOriginalJson());
        Utility.logVerbose("KP Premium Item Purchased:" + result.getDebugMessage(), "PurchaseActivity");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Results that arrive after the activity has begun finishing are ignored, so subclasses
        // are not called on a closing screen.
        if (isFinishing()) {
            //activity finished
            return;
        }
        if (billingResult.getResponseCode() == 0) {
            Utility.logVerbose("In-app Billing set up Success:" + billingResult.getDebugMessage(), "PurchaseActivity");
            onBillingReady();
        } else {
            Utility.logVerbose("Problem setting up In-app Billing:" + billingResult.getDebugMessage(), "PurchaseActivity");
            onBillingSetupFailed();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    protected abstract void onBillingSetupFailed();

    protected abstract void onBillingReady();
}
