// Stand-in for the Google Mobile Ads SDK's AdRequest (ads are not served).
package com.google.android.gms.ads;

public class AdRequest {
    /** The SDK's code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
