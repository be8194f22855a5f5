/*
 * Buys the product whose SKU arrives in the intent, falling back to a default. It overrides setup
 * hooks of PurchaseActivityBase: success starts the purchase, and failure logs to PurchaseLog and
 * finishes.
 */
package com.dalnolor.zentaza.inapp;

import android.os.Bundle;

import com.dalnolor.zentaza.Utility;

import java.util.Date;

/**
 * Implements support for in-app purchases of the requested product.
 */
public class PurchaseLicenseActivity extends PurchaseActivityBase {

	private String productSku = "com.dalnolor.zentaza.premium.f";

	@Override
	protected void onSetupFailed() {
		PurchaseLog.log(PurchaseLog.iapFailed, new Date().toString());
		this.finish();
	}

	@Override
	protected void onSetupSucceeded() {
		startPurchase(productSku);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.getString("BUNDLE_SKU_KEY") != null) {
					productSku = extras
							.getString("BUNDLE_SKU_KEY");
				}
			}
		} catch (Exception e) {
			Utility.logVerbose("error getting sku", "PurchaseActivity");
		}
		// Preset so that finishing without an explicit OK reaches the caller as a failed purchase.
		setResult(RESULT_CANCELED);
	}

}
