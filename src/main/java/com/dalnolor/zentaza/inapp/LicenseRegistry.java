package com.dalnolor.zentaza.inapp;

import android.content.Context;
import android.content.SharedPreferences;

import license.LicenseData;

/** Keeps the last licence state that Utility.applyLicenseDetails worked out. */
public class LicenseRegistry {

    static final String FILE = "license_registry";

    public static void update(Context context, LicenseData license, boolean licensed, boolean supported,
                              String endDate, boolean forever, String productId, boolean subscribed) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean("licensed", licensed);
        editor.putBoolean("supported", supported);
        editor.putString("endDate", endDate);
        editor.putBoolean("forever", forever);
        editor.putString("productId", productId);
        editor.putBoolean("subscribed", subscribed);
        editor.putString("voucher", license == null ? null : license.getVoucherName());
        editor.apply();
    }
}
