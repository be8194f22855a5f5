/*
 * Billing helper that attaches the signed-in account to each purchase. launchBillingFlow is
 * redirected to the helper's account-aware launch, which is given the user id read from Utility
 * for the activity.
 */
package com.dalnolor.zentaza.inapp;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.library.billing.BillingHelper;

public class PurchaseBillingClient extends BillingHelper {

    final private FragmentActivity activity;

    public PurchaseBillingClient(FragmentActivity activity, BillingClientStateListener listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    public BillingResult launchBillingFlow(SkuDetails skuDetails, PurchasesUpdatedListener purchasesListener) {

        // The id is read at each launch, so an account change between purchases is picked up.
        return super.launchPurchaseFlowWithAccount(skuDetails, purchasesListener, Utility.getUserId(activity));
    }
}
