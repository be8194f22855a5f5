/*
 * Base for the license request builders. It holds the ServerConfig and turns its client id and
 * secret into the two headers that each shown build() attaches.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.Headers;
import okhttp3.MediaType;

abstract class RequestBuilder {


    public static final MediaType jsonMediaType
            = MediaType.get("application/json; charset=utf-8");
    @NonNull
    protected ServerConfig config;

    RequestBuilder(@NonNull ServerConfig serverConfig) {
        this.config = serverConfig;
    }

    /**
     * OkHttp rejects null header values, so a config with a null id or secret fails here when a
     * request is built.
     */
    Headers buildHeaders() {
        return new Headers.Builder()
                .add("x-kwl-client-id", config.clientId)
                .add("x-kwl-client-secret", config.clientSecret)
                .build();
    }
}
