package com.dalnolor.zentaza.inapp;

import android.content.Context;
import android.text.TextUtils;

import com.dalnolor.zentaza.Utility;

/** Picks the store from the market the build is for (Utility.marketName). */
public class InAppStoreProvider {

    public static InAppStore getStore(Context context) {
        if (TextUtils.isEmpty(Utility.marketName)) {
            return new InAppStore.Basic();
        }
        return new InAppStore.Market(Utility.marketName);
    }
}
