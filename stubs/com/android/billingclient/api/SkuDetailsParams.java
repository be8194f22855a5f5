// Stand-in for Play Billing's SkuDetailsParams (Play Billing is not served).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    final List<String> skuList;
    final String skuType;

    private SkuDetailsParams(List<String> skuList, String skuType) {
        this.skuList = skuList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skuList = new ArrayList<>();
        private String skuType;

        public Builder setSkuList(List<String> skuList) {
            this.skuList = new ArrayList<>(skuList);
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skuList, skuType);
        }
    }
}
