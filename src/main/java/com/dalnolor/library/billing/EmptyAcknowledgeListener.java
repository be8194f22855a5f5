/*
 * Receives the response to one acknowledge request and writes the purchase, response code and
 * debug message to the debug log under the tag AcknowledgeListener. Nothing is retried or passed
 * back to a caller.
 */
package com.dalnolor.library.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * Only logs the result of an acknowledgement.
 */
class EmptyAcknowledgeListener implements AcknowledgePurchaseResponseListener {

  /**
   * Kept only so the log line can show which purchase the response belongs to.
   */
  @NonNull
  private final Purchase purchase;

  EmptyAcknowledgeListener(@NonNull Purchase purchase) {
    this.purchase = purchase;
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult result) {
    Log.d("AcknowledgeListener",
        "billing result for " + purchase +  " " + result.getResponseCode() + " " +
            result.getDebugMessage());
  }
}
