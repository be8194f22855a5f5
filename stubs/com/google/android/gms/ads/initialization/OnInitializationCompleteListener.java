// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (ads are not served).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
