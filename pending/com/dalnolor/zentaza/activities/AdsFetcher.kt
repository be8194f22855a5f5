/*
 * Prefetches ad units and re-runs itself every thirty minutes. prefetch returns early unless ads
 * are enabled, allowed and consented and the app is not ad-free. If all checks pass, it calls
 * initialize and builds one unit id for each AdsAction. It drops ids already keyed in loadedAds,
 * requests the rest through fetchAd, then schedules one delayed coroutine that calls prefetch
 * again.
 */
package com.dalnolor.zentaza.activities

import android.content.Context
import com.dalnolor.zentaza.Utility
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdsFetcher {
    companion object {
        /**
         * Keyed by ad unit id and shared by all calls. prefetch skips any id already present here.
         */
        private val loadedAds: MutableMap<String, Unit> = mutableMapOf()
        /**
         * Non-null while a delayed re-run is pending, which stops a second timer from being
         * scheduled.
         */
        private var prefetchJob: Job? = null

        fun fetchAd(
            context: Context,
            unitId: String,
            onLoaded: ((Unit) -> Unit)? = null,
            onFailed: ((Unit) -> Unit)? = null,
        ) {

        }

        @JvmStatic
        fun prefetch(context: Context) {
            // Any failed check also skips scheduling, but a timer that is already pending still
            // fires.
            if (!Utility.isAdsEnabled(context))
                return

            if (!Utility.isAdsAllowed(context))
                return

            if (!Utility.hasAdsConsent(context))
                return

            if (Utility.isAdFree(context))
                return

            initialize()

            val unitIdsToPrefetch = AdsAction.values()
                .map { AdsAction.adUnitIdFor(it.value) }
                .z0()
                .filterNot {
                    loadedAds.containsKey(it)
                }

            unitIdsToPrefetch.forEach { unitId ->
                fetchAd(context, unitId, onLoaded = { ad ->
                    Utility.logVerbose("adUnitId [$unitId] is now prefetched", "KpAd")
                })
            }

            if (prefetchJob == null) {
                try {
                    // The delayed call keeps only the application context, not the context that
                    // was passed in.
                    val appContext = context.applicationContext
                    prefetchJob = MainScope().launch {
                        // 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
                        val durationToSleep: Long = 30 * 60 * 1000
                        Utility.logVerbose(
                            "next prefetch is scheduled at ${
                                Date(
                                    System.currentTimeMillis() + durationToSleep
                                )
                            }", "KpAd"
                        )

                        delay(durationToSleep)
                        // This is cleared before the recursive call so that call passes the null
                        // check and schedules the next run.
                        prefetchJob = null

                        Utility.logVerbose("Automatic ad fetch triggered", "KpAd")
                        prefetch(appContext)
                    }
                } catch (ex: Exception) {
                    Utility.logError("Failed automatic prefetch", "KpAd", ex)
                }
            }
        }

        private fun initialize() {

        }
    }
}
