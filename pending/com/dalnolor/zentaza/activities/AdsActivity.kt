/*
 * Throttles and hosts interstitial ads. launchAds checks three Utility flags and a ten-minute
 * window, then starts this activity with the action code as an extra. onCreate initializes Mobile
 * Ads and loads an interstitial, passing listener objects built with this activity. The public
 * handlers log an event and then either clear the in-flight flag or finish the activity. Back
 * presses are ignored while the flag is set.
 */
package com.dalnolor.zentaza.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import java.util.concurrent.atomic.AtomicBoolean

class AdsActivity : AppCompatActivity() {
    private val requestInFlight = AtomicBoolean(false)

    companion object {
        // Lives in the companion, so every launch in the process shares it; it is null until the
        // first request, so that request is never throttled.
        private var lastShownTime: Long? = null

        @JvmStatic
        fun launchAds(context: Context, action: AdsAction) {
            if ((
                    Utility.isAdsEnabled(context) &&
                        !Utility.isPaidUser(context)
                ) && Utility.isAdsAllowed(context)
            ) {
                val lastShown = lastShownTime
                // Skip when an ad was requested within the last 10 minutes.
                if (lastShown != null && System.currentTimeMillis() - (lastShown) <= 600000L) {
                    Utility.logEvent("KPAdRequestSkipped")
                    return
                }
                val adActivity = Intent(context, AdsActivity::class.java)
                adActivity.putExtra("ads_action", action.value)
                context.startActivity(adActivity)
                Utility.logEvent("KPAdRequested")
                // Stamped after startActivity, so the window runs from the request, not from
                // display. Launched at t, a call at t+600000 is skipped because the check uses <=,
                // and one at t+600001 proceeds.
                lastShownTime = System.currentTimeMillis()
            }
        }
    }

    override fun onBackPressed() {
        Utility.logEvent("AdActivityBackPressed")
        // Block back while an ad request is in flight.
        if (!requestInFlight.get()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ads)

        val adRequest: AdRequest

        try {
            // The flag is set before loading starts, so back presses are ignored until a load or
            // show handler clears it.
            if (requestInFlight.compareAndSet(false, true)) {
                MobileAds.initialize(this)
                Utility.logEvent("AdActivity")
                // Create an ad request.
                adRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    this,
                    AdsAction.from(this.intent?.getIntExtra("ads_action", 0)
                        ?: 0),
                    adRequest,
                    InterstitialLoadListener(this)
                )
            }
        } catch (e: Exception) {
            // Any exception from initialize or load closes the activity rather than leaving the
            // user on the ads layout.
            finish()
        }
    }

    fun onAdLoaded(interstitialAd: InterstitialAd) {
        // The callback is attached before show() so that full-screen events are reported from the
        // start.
        interstitialAd.setFullScreenContentCallback(FullScreenContentListener(this))
        interstitialAd.show(this)
        requestInFlight.set(false)
        Utility.logEvent("AdLoaded")
    }

    fun onAdClicked() {
        Utility.logEvent("AdClicked")
        finish()
    }

    fun onAdLoaded() {
        Utility.logEvent("AdShown")
        requestInFlight.set(false)
    }

    fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Utility.logEvent("AdActivityFailed")
        finish()
    }

    fun onAdDismissed() {
        Utility.logEvent("AdDismissed")
        finish()
    }

    fun onAdFailedToShow(adError: AdError) {
        Utility.logEvent("AdActivityFullScreenFailed")
        finish()
    }
}
