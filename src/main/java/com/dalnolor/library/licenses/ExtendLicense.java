/*
 * Declares a JSON media type constant on a RequestBuilder subclass that adds no request-building
 * code.
 */
package com.dalnolor.library.licenses;

import okhttp3.MediaType;

class ExtendLicense extends RequestBuilder {

    public static final MediaType jsonMediaType2
            = MediaType.get("application/json; charset=utf-8");

    protected ExtendLicense() {
        super(null);
    }
}
