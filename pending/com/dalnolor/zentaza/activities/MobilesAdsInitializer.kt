/*
 * Gathers user consent through the User Messaging Platform and then starts the Mobile Ads SDK,
 * reporting success or failure through a single Boolean callback. initialize asks for a consent
 * update. On success it either shows the consent form or checks canRequestAds. On failure it
 * reports false. Ads start-up runs on a shared single-thread executor, and the result is posted
 * back to the main looper. A process-wide flag lets later calls return true without initializing
 * the SDK again.
 */
package com.dalnolor.zentaza.activities

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.dalnolor.zentaza.Utility
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class MobilesAdsInitializer {
    companion object {
        /**
         * Shared by every call in the process; it becomes true only after some adapter reports
         * READY and is never reset here.
         */
        private val initialized = AtomicBoolean(false)
        /**
         * One worker thread, so SDK start-up requests run one at a time in submission order.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
        private val tag = "AdsInit"

        @JvmStatic
        fun initialize(activity: Activity, showForm: Boolean, onInitialized: (Boolean) -> Unit) {
            val params = getRequestConfiguration(activity)

            val consentInformation = UserMessagingPlatform.getConsentInformation(activity)

            consentInformation.requestConsentInfoUpdate(
                activity, params,
                { onConsentInfoUpdated(showForm, activity, consentInformation, onInitialized) },
                { formError -> onConsentUpdateFailed(onInitialized, formError) })
        }

        @JvmStatic
        fun getRequestConfiguration(context: Context): ConsentRequestParameters {
            // Debug settings are built but not attached to the request parameters.
            ConsentDebugSettings.Builder(context)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("44C6C0379A72048C7333EFCDC87CF776")
                .build()
            // The request uses default parameters.
            val configuration = ConsentRequestParameters.Builder().build()
            return configuration
        }

        private fun onConsentInfoUpdated(
            showForm: Boolean,
            activity: Activity,
            consentInformation: ConsentInformation,
            onInitialized: (Boolean) -> Unit,
        ) {
            if (showForm) {
                // With showForm true, canRequestAds is not consulted; a null formError from the
                // form goes straight to initializeAds.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    onConsentFormResult(onInitialized, activity, formError)
                }
                return
            }

            // This check runs only when no form was requested; the refreshed consent state
            // decides if ads may be requested now.
            if (consentInformation.canRequestAds()) {
                initializeAds(activity, onInitialized)
            } else {
                onInitialized(false)
            }
        }

        private fun onConsentFormResult(
            onInitialized: (Boolean) -> Unit,
            activity: Activity,
            formError: FormError?,
        ) {
            // A non-null error is logged with its code and message, and the caller gets false.
            if (formError != null) {
                Utility.logVerbose("${formError.errorCode}: ${formError.message}", tag)
                onInitialized(false)
            } else {
                initializeAds(activity, onInitialized)
            }
        }

        private fun onConsentUpdateFailed(
            onInitialized: (Boolean) -> Unit,
            formError: FormError,
        ) {
            Utility.logVerbose("${formError.errorCode}: ${formError.message}", tag)
            onInitialized(false)
        }

        private fun initializeAds(context: Context, onInitialized: (Boolean) -> Unit) {
            // The SDK start-up is moved off the calling thread onto the shared executor.
            executor.execute {
                initializeSdk(context, onInitialized)
            }
        }

        private fun initializeSdk(context: Context, onInitialized: (Boolean) -> Unit) {
            // Results are always delivered on the main thread.
            val callback: (Boolean) -> Unit = { success ->
                Handler(Looper.getMainLooper()).post {
                    dispatchResult(onInitialized, success)
                }
            }

            // Once the flag is set, the caller gets true without calling MobileAds again, and the
            // result is still posted through the main looper.
            if (initialized.get()) {
                callback(true)
                return
            }

            try {
                MobileAds.initialize(context) { statusMap ->
                    onInitializationComplete(callback, statusMap)
                }
            } catch (e: Exception) {
                // Only an exception thrown while calling MobileAds.initialize lands here; it
                // reports false.
                callback(false)
            }
        }

        private fun onInitializationComplete(
            callback: (Boolean) -> Unit,
            statusMap: InitializationStatus
        ) {
            // Any one READY adapter is enough. For example, {A: READY, B: NOT_READY} gives true,
            // while all NOT_READY or an empty map gives false.
            val ready = statusMap.adapterStatusMap.values.any {
                it.initializationState == AdapterStatus.State.READY
            }
            if (ready) {
                // compareAndSet keeps the flag one-way. If two completions race, only the first
                // changes it, and both still report true.
                initialized.compareAndSet(false, true)
                callback(true)
            } else {
                callback(false)
            }
        }

        private fun dispatchResult(
            onInitialized: (Boolean) -> Unit,
            success: Boolean
        ) {
            // Runs on the main thread because initializeSdk posts it there.
            onInitialized(success)
        }
    }

}
