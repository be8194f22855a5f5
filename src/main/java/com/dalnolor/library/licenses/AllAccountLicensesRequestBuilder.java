/*
 * Builds a GET request to baseUrl/account/{accountId}/licenses that carries the client header pair
 * from RequestBuilder.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.Request;

class AllAccountLicensesRequestBuilder extends RequestBuilder {

    @NonNull String accountId;

    AllAccountLicensesRequestBuilder(@NonNull ServerConfig config,
        @NonNull String accountId) {
        super(config);
        this.accountId = accountId;
    }
    Request build() {

        HttpUrl.Builder urlBuilder =  HttpUrl.get(config.baseUrl).newBuilder();
        // addPathSegment percent-encodes the accountId, so a '/' inside it stays within one
        // segment.
        urlBuilder.addPathSegment("account").addPathSegment(accountId).addPathSegment("licenses");

        return new Request.Builder().url(urlBuilder.build())
                .headers(buildHeaders())
                .build();
    }
}
