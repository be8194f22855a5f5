/*
 * Builds a POST to baseUrl/recurring/{accountId}/{licenseId} whose body is the caller's JSON
 * payload as text, sent with RequestBuilder's JSON media type and client header pair.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class NotifySubscriptionLicense extends RequestBuilder {

    @NonNull String accountId;

    @NonNull String licenseId;

    /**
     * Converted to text only when build() runs, so changes made to the object before then are
     * sent.
     */
    JSONObject payload;

    NotifySubscriptionLicense(@NonNull ServerConfig config,
                              @NonNull String accountId,
                              @NonNull String licenseId,
                              @NonNull JSONObject payload) {
        super(config);
        this.accountId = accountId;
        this.licenseId = licenseId;
        this.payload = payload;
    }

    Request build() {

        HttpUrl.Builder urlBuilder =  HttpUrl.get(config.baseUrl).newBuilder();

        RequestBody body = RequestBody.create(jsonMediaType, payload.toString());

        // Unlike the make-forever request, the path has no trailing action segment and ends at the
        // license id.
        urlBuilder.addPathSegment("recurring").addPathSegment(accountId).addPathSegment(licenseId);

        return new Request.Builder().url(urlBuilder.build())
                .headers(buildHeaders())
                .post(body)
                .build();
    }
}
