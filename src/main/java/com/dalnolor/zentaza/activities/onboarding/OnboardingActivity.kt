/*
 * Runs the onboarding flow. onCreate inflates one of two navigation graphs, picks a start
 * destination from the saved step index, attaches a destination listener that drives the progress
 * bar, and sets a process-wide flag that marks the flow as active. Steps call ensurePaymentThen,
 * activateTrial and requestVpnConsent, which report back through stored callbacks that are cleared
 * after one use. finishOnboarding clears the flag, records completion and ends the activity with
 * RESULT_OK.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.concurrent.WallpaperManager
import app.insets.LicenseServerClient
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.inapp.InAppStartUpActivity
import com.dalnolor.zentaza.inapp.LicenseRefresher
import vpn.EventLogger
import vpn.VpnFilterManager

/**
 * Hosts the onboarding flow with the Navigation component. The graph is chosen at runtime:
 * the V3 graph ([R.navigation.onboarding_v3]) or the default one ([R.navigation.onboarding]).
 *
 * When onboarding completes the activity finishes with [android.app.Activity.RESULT_OK].
 */
class OnboardingActivity : AppCompatActivity() {

    /**
     * It looks up the nav host view, so it must not be read before setContentView in onCreate.
     */
    val navController: NavController by lazy {
        createNavController(this)
    }

    /**
     * It is read once in onCreate; activateTrial does not update it.
     */
    var trialActive: Boolean = false
        private set

    /**
     * It is stored while the purchase screen runs, and onActivityResult invokes and clears it. A
     * recreated instance starts with no stored callback, so nothing runs when the result arrives.
     */
    private var pendingOnComplete: (() -> Unit)? = null
    private var navListener: OnboardingDestinationListener? = null
    /**
     * Only one slot exists. A second requestVpnConsent call before the first resolves replaces the
     * earlier callback, which then never fires.
     */
    private var vpnConsentCallback: ((Boolean) -> Unit)? = null
    private lateinit var vpnConsentLauncher: ActivityResultLauncher<Intent>

    /**
     * The same rule as navController applies: these views are looked up on first read, after
     * setContentView.
     */
    private val onboardingMotionLayout: MotionLayout by lazy { findMotionLayout(this) }
    private val progressBar: ProgressBar by lazy { findProgressBar(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // registerForActivityResult must be called before the activity reaches STARTED, so it is
        // done first in onCreate.
        vpnConsentLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onVpnConsentActivityResult(result)
        }
        setContentView(R.layout.onboarding_v2)
        val v3Flow = Utility.isOnboardingV3Enabled(this)
        trialActive = Utility.isTrialActive(this)
        val navGraph = navController.navInflater.inflate(
            if (v3Flow) R.navigation.onboarding_v3 else R.navigation.onboarding
        )
        val start = computeStartDestination(this)
        // The saved destination is applied only if the inflated graph contains it. Otherwise the
        // graph keeps its own start destination.
        if (navGraph.findNode(start) != null) {
            navGraph.setStartDestination(start)
        }
        try {
            // The intent extras become the start destination's arguments. Any saved back stack is
            // restored against this graph.
            navController.setGraph(navGraph, intent.extras)
        } catch (e: IllegalStateException) {
            // A restored back stack may not resolve against the current graph. On a recreation,
            // finish this instance and launch a fresh one instead of crashing.
            Utility.logError("Onboarding nav back stack restore failed; relaunching clean", "OnboardingActivity", e)
            // Only a recreation is relaunched. On a fresh launch the method returns, so the
            // listener, the flow flag and the progress setup below are skipped.
            if (savedInstanceState != null) {
                finish()
                // The same extras are passed on, or an empty Bundle when the intent had none.
                startActivity(Intent(this, OnboardingActivity::class.java).putExtras(intent.extras ?: Bundle()))
            }
            return
        }

        val stepFor: (Int) -> Int = { destinationId -> resolveProgressIndex(v3Flow, destinationId) }
        val listener = OnboardingDestinationListener(onboardingMotionLayout, progressBar, stepFor, v3Flow)
        navController.addOnDestinationChangedListener(listener)
        navListener = listener

        // The flow is marked active and its start logged only on a fresh launch, not when the
        // activity is recreated.
        if (savedInstanceState == null) {
            setFlowActive(true)
            if (v3Flow) {
                Utility.logEvent("OnbV3Started")
            }
        }

        // Unlike setFlowActive, this runs on every onCreate, including recreations.
        Utility.setOnboardingInProgress(this, true)

        // The app list query starts early so a later step can consume it. A repeated call for the
        // same user is ignored.
        OnboardingAppsPreloader.preload(application)

        // 7 matches the fallback in resolveProgressIndex, so an unmapped destination fills the bar.
        progressBar.max = if (v3Flow) OnboardingNavigator.stepCount else 7
        // The permission is asked only on a fresh launch, so a rotation does not prompt again.
        if (savedInstanceState == null) {
            requestNotificationPermission()
        }
        // On API 35 and above, the motion layout is padded by the system bar insets. The status
        // bar icons are set to the light style for a dark background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                ViewCompat.setOnApplyWindowInsetsListener(onboardingMotionLayout) { v, insets ->
                    applyWindowInsets(this, v, insets)
                }
                WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
            } catch (e: Exception) {
                Utility.logError("failed to apply insets", "OnboardingActivity", e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The pending step continues whatever the result code is, so a cancelled purchase also
        // proceeds.
        if (requestCode == REQUEST_CODE_INAPP_PAYMENT) {
            pendingOnComplete?.invoke()
            pendingOnComplete = null
        }
    }

    /**
     * Ensures the payment step has been handled before [onComplete] runs.
     * When the flow is active: shows the in-app purchase screen when required (outside the V3
     * flow), otherwise activates the trial.
     * When the flow is not active: invokes [onComplete] immediately.
     */
    fun ensurePaymentThen(onComplete: () -> Unit) {
        if (!flowActive) {
            onComplete()
            return
        }
        // The flag is set before either branch. For example, a discount of 0 gives false and a
        // discount of 20 gives true.
        InAppStartUpActivity.includeFddSkus = Utility.getFirstDayDiscountPercent(this) > 0
        // The V3 flow never shows the purchase screen here; it always goes on to activateTrial.
        if (Utility.isPaymentRequired(this) && !Utility.isOnboardingV3Enabled(this)) {
            Utility.logEvent("OnboardingV2PaymentShown")
            pendingOnComplete = onComplete
            startActivityForResult(
                Intent(this, InAppStartUpActivity::class.java).apply {
                    putExtra("IS_ONBOARDING_FLOW", true)
                },
                REQUEST_CODE_INAPP_PAYMENT
            )
        } else {
            activateTrial(onComplete = onComplete)
        }
    }

    /**
     * Activates the trial license unless it is already active, optionally showing a progress
     * dialog, then refreshes the license and invokes [onComplete].
     */
    fun activateTrial(showProgress: Boolean = true, onComplete: () -> Unit) {
        if (Utility.isTrialActive(this)) {
            onComplete()
            return
        }
        Utility.logEvent("OnboardingV2TrialActivated")
        // Both the V2 and the V3 events are logged for the same activation.
        OnboardingNavigator.trackEvent(this, "OnbV3S08TrialActivated")
        // The application context is captured because the license callbacks can outlive this
        // activity.
        val context = applicationContext
        var progress: ProgressDialog? = null
        if (showProgress) {
            // If the dialog cannot be shown, progress stays null and activation continues without
            // it.
            try {
                progress = ProgressDialog.show(
                    this,
                    getString(R.string.home_title),
                    getString(R.string.premium_trial_license)
                )
                progress.show()
            } catch (e: Exception) {
                progress = null
            }
        }
        // The extend result is ignored: the license is refreshed and onComplete runs whether or
        // not the extension succeeded.
        LicenseServerClient.extendLicense(context, "kw") { _ ->
            LicenseRefresher.refreshLicense(context) {
                // Dismiss errors are swallowed so that onComplete still runs if the activity
                // window is gone.
                try { progress?.dismiss() } catch (e: Exception) {}
                onComplete()
            }
        }
    }

    /**
     * There are three outcomes. A declined rationale gives false. A null prepare intent is treated
     * as already granted and gives true. Otherwise the system prompt launches, and its answer
     * arrives through onVpnConsentActivityResult.
     */
    fun requestVpnConsent(onResult: (Boolean) -> Unit) {
        vpnConsentCallback = onResult
        VpnFilterManager.showConsentRationale(supportFragmentManager, "onboarding") { wantsVpn: Boolean ->
            if (!wantsVpn) {
                vpnConsentCallback?.invoke(false)
                vpnConsentCallback = null
                return@showConsentRationale
            }
            val prepareIntent = VpnFilterManager.getVpnPrepareIntent(this)
            if (prepareIntent != null) {
                EventLogger.logEventPairs(
                    "VpnConsentSystemPromptShown",
                    "source" to "onboarding"
                )
                vpnConsentLauncher.launch(prepareIntent)
            } else {
                EventLogger.logEventPairs(
                    "VpnConsentAlreadyGranted",
                    "source" to "onboarding"
                )
                vpnConsentCallback?.invoke(true)
                vpnConsentCallback = null
            }
        }
    }

    private fun onVpnConsentActivityResult(result: ActivityResult) {
        // Only RESULT_OK counts as granted. A cancelled system prompt reports denied.
        val granted = result.resultCode == Activity.RESULT_OK
        EventLogger.logEventPairs(
            "VpnConsentSystemPromptResult",
            "source" to "onboarding",
            "result" to if (granted) "granted" else "denied"
        )
        vpnConsentCallback?.invoke(granted)
        vpnConsentCallback = null
    }

    private fun requestNotificationPermission() {
        // Below API 33, posting notifications needs no runtime permission, so nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                0
            )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // navListener is null when setGraph failed, and then nothing is removed.
        navListener?.let { navController.removeOnDestinationChangedListener(it) }
    }

    fun finishOnboarding() {
        WallpaperManager.applyDefaultWallpaperForAge(applicationContext)
        Utility.logEvent("OnboardingCompleted")
        // The flag is cleared before the activity finishes, so a later ensurePaymentThen calls
        // straight through.
        setFlowActive(false)
        if (Utility.isOnboardingV3Enabled(this)) {
            Utility.setOnboardingV3Completed(applicationContext, true)
            Utility.logEvent("OnbV3Completed")
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    @Suppress("DEPRECATION")
    companion object {
        /**
         * The same code links startActivityForResult in ensurePaymentThen to the check in
         * onActivityResult.
         */
        private const val REQUEST_CODE_INAPP_PAYMENT = 1001

        /**
         * It lives in the companion object, so it is shared across instances and survives
         * recreation, but not the end of the process.
         */
        private var flowActive = false

        /** Set when the account step signed in to an account created by that same sign-in. */
        var accountCreated = false

        /** True only while the onboarding flow is running. */
        fun isFlowActive(): Boolean = flowActive

        fun setFlowActive(active: Boolean) {
            flowActive = active
        }

        private fun findMotionLayout(activity: OnboardingActivity): MotionLayout =
            activity.findViewById(R.id.onboarding_motion_layout)

        private fun findProgressBar(activity: OnboardingActivity): ProgressBar =
            activity.findViewById(R.id.progress)

        private fun createNavController(activity: OnboardingActivity): NavController =
            Navigation.findNavController(activity, R.id.nav_host_fragment)

        /** Maps the saved step index to the destination the flow starts at. */
        private fun computeStartDestination(context: Context): Int {
            // For example, -1 gives the first fragment. A licensed user at index 6 goes to
            // remoteControlFragment, because that check precedes the bounds check. Index 3 gives
            // allFragmentIds[3]. Any other out-of-range index falls back to the first fragment.
            val currentIndex = Utility.getLastOnboardingStep(context)
            return when {
                currentIndex == -1 ->
                    OnboardingSteps.allFragmentIds.first()

                Utility.isLicensed(context) && currentIndex > 5 ->
                    R.id.remoteControlFragment

                currentIndex in OnboardingSteps.allFragmentIds.indices ->
                    OnboardingSteps.allFragmentIds[currentIndex]

                else -> OnboardingSteps.allFragmentIds.first()
            }
        }

        private fun resolveProgressIndex(v3Flow: Boolean, destinationId: Int): Int =
            if (v3Flow) {
                OnboardingNavigator.progressIndexFor(destinationId)
            } else {
                // Destinations without a V2 mapping report step 7, which matches the bar maximum
                // set in onCreate.
                OnboardingSteps.stepsByFragmentId[destinationId] ?: 7
            }

        private fun applyWindowInsets(activity: OnboardingActivity, v: View, insets: WindowInsetsCompat?): WindowInsetsCompat {
            // Without insets, no padding is applied.
            if (insets == null) {
                return WindowInsetsCompat.CONSUMED
            }
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            activity.onboardingMotionLayout.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // The insets are returned as consumed, so child views do not receive them again.
            return WindowInsetsCompat.CONSUMED
        }
    }
}
