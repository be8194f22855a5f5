/*
 * Builds a POST to baseUrl/license/{accountId}/{licenseId}/make-forever with an empty JSON-typed
 * body and the client header pair from RequestBuilder.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class NotifyForeverLicense extends RequestBuilder {

    public static final MediaType jsonMediaType3
            = MediaType.get("application/json; charset=utf-8");

    @NonNull String accountId;
    @NonNull String licenseId;

    NotifyForeverLicense(@NonNull ServerConfig config,
                         @NonNull String accountId,
                         @NonNull String licenseId) {
        super(config);
        this.accountId = accountId;
        this.licenseId = licenseId;
    }

    Request build() {

        HttpUrl.Builder urlBuilder =  HttpUrl.get(config.baseUrl).newBuilder();

        // OkHttp does not accept a POST without a body, so an empty string body is supplied.
        RequestBody body = RequestBody.create(
                jsonMediaType3, "");

        // The segments are appended after any path already in baseUrl. For example, a base path
        // /api gives /api/license/{accountId}/{licenseId}/make-forever.
        urlBuilder.addPathSegment("license").addPathSegment(accountId).addPathSegment(licenseId).addPathSegment("make-forever");

        return new Request.Builder().url(urlBuilder.build())
                .headers(buildHeaders())
                .method("POST", body)
                .build();
    }
}
