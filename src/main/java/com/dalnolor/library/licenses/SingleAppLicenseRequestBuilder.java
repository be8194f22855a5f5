/*
 * A RequestBuilder subclass with a no-argument constructor and no build method.
 */
package com.dalnolor.library.licenses;

class SingleAppLicenseRequestBuilder extends RequestBuilder {

    protected SingleAppLicenseRequestBuilder() {
        super(null);
    }
}
