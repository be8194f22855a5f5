/*
 * A RequestBuilder subclass with a no-argument constructor and no build method.
 */
package com.dalnolor.library.licenses;

class UpdateLicenseDetailsRequestBuilder extends RequestBuilder {

    protected UpdateLicenseDetailsRequestBuilder() {
        super(null);
    }
}
