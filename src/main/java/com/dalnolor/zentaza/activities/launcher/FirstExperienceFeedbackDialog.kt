/*
 * Runs a full-screen first-experience survey whose answer decides how the app exits. A positive
 * answer leads to an in-app review, an upgrade pitch built from queried subscription prices, or
 * the upgrade screen. A negative answer reveals reason checkboxes, and Finish emails the checked
 * reasons. Billing starts in onViewCreated: the setup callback moves to the UI thread to query
 * prices, and the product callback fills the volatile price fields that click handlers read later.
 * Button paths set feedbackSent before dismissing, so onDismiss runs closeFeedback only when the
 * dialog is cancelled.
 */
package com.dalnolor.zentaza.activities.launcher

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.dalnolor.zentaza.ContactActivity
import com.dalnolor.zentaza.LockManager
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.RateAppDialog
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.inapp.InAppStartUpActivity
import com.dalnolor.zentaza.inapp.PurchaseBillingClient
import com.dalnolor.library.billing.BillingPriceFormatter

/**
 * It implements BillingClientStateListener so it can pass itself to PurchaseBillingClient and
 * receive the setup result.
 */
class FirstExperienceFeedbackDialog : DialogFragment(), BillingClientStateListener {

    /**
     * Button paths set this before dismissing, so those paths can choose their own closeFeedback
     * variant instead of the default one in onDismiss.
     */
    private var feedbackSent = false
    private var billingClient: PurchaseBillingClient? = null
    private var primarySku: String? = null
    private var secondarySku: String? = null
    private var priceAmount: Long = 0
    @Volatile private var primaryPrice: String? = null
    @Volatile private var primaryPriceAmount: Long = 0
    @Volatile private var secondaryPrice: String? = null
    @Volatile private var secondaryPriceAmount: Long = 0
    @Volatile private var pricesLoaded: Boolean = false

    companion object {
        private const val TAG = "FirstExpFeedback"

        /**
         * Pairs each reason checkbox id with its analytics event, and the list order sets the
         * bullet order in the email.
         */
        private val feedbackReasons = listOf(
            R.id.reason_controls to "FirstExpFeedbackParentalControls",
            R.id.reason_features to "FirstExpFeedbackMissingFeatures",
            R.id.reason_expected to "FirstExpFeedbackNotAsExpected",
            R.id.reason_apps to "FirstExpFeedbackAppsUnavailable",
            R.id.reason_bug to "FirstExpFeedbackBugOrError"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Base_Theme)
        // Back or outside taps dismiss without feedback, which goes through onDismiss and closes
        // the app with its task removed.
        isCancelable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_first_experience_feedback, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            billingClient?.destroy()
        } catch (e: Exception) {
            Utility.logError("FirstExpFeedback: billing release failed", TAG, e)
        }
        // Clearing the field makes a late queryPrices call return early instead of using the
        // destroyed client.
        billingClient = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!feedbackSent) closeFeedback()
    }

    override fun onStart() {
        super.onStart()
        // The layout is set in onStart, after the dialog window exists, so the dialog fills the
        // screen.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Padding the root by the system bar insets keeps content out from under the bars, and
        // CONSUMED stops children from padding for them again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
                    val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                    WindowInsetsCompat.CONSUMED
                }
            } catch (e: Exception) {
                Utility.logError("FirstExpFeedback: failed to apply insets", TAG, e)
            }
        }
        view.findViewById<Button>(R.id.went_well).setOnClickListener {
            Utility.logEvent("FirstExpFeedbackPositive")
            feedbackSent = true
            val ctx = activity
            // Rating wins when Utility.isRateEventEligible allows it. The pitch needs loaded prices, and anything
            // else goes straight to the upgrade screen.
            if (ctx != null && Utility.isRateEventEligible(ctx)) {
                openRatingFlow()
            } else if (pricesLoaded && priceAmount > 0) {
                showUpgradePitch()
            } else {
                openUpgrade()
            }
        }
        // A negative answer only swaps the visible content, and nothing closes until Finish is
        // pressed.
        view.findViewById<Button>(R.id.can_improve).setOnClickListener {
            Utility.logEvent("FirstExpFeedbackNegative")
            showReasons(view)
        }
        view.findViewById<Button>(R.id.finish).setOnClickListener { submitFeedback(view) }

        // Prices load asynchronously, so a positive tap before they arrive falls back to
        // openUpgrade.
        initBilling()
    }

    /**
     * Returns early when there is no activity or it is already finishing, which turns repeated
     * calls into no-ops. With keepTask true only the activity finishes, and otherwise the whole
     * task is removed before LockManager.exitApp runs.
     */
    private fun closeFeedback(keepTask: Boolean = false) {
        val ctx = activity ?: return
        if (ctx.isFinishing) return
        val appCtx = ctx.applicationContext
        Utility.setZentaZaRunning(appCtx, false)
        LockManager.activateLock(appCtx)
        try {
            if (keepTask) ctx.finish() else ctx.finishAndRemoveTask()
        } catch (e: Exception) {
            Utility.logError("FirstExpFeedback: finishAndRemoveTask failed", TAG, e)
            // If the chosen finish call throws, a plain finish is tried and its failure is
            // ignored.
            try {
                ctx.finish()
            } catch (ignored: Exception) {}
        }
        LockManager.exitApp(appCtx, ctx.packageManager)
    }

    private fun initBilling() {
        val ctx = activity ?: return
        primarySku = Utility.getMonthlySubscriptionSkuFdd(ctx)
        secondarySku = Utility.getFirstDayDiscountSku(ctx)
        priceAmount = Utility.getFirstDayDiscountPercent(ctx)
        // With no primary SKU or a non-positive percent, billing never starts and pricesLoaded
        // stays false, so the positive button never shows the pitch.
        if (primarySku.isNullOrEmpty() || priceAmount <= 0) return

        try {
            billingClient = PurchaseBillingClient(ctx, this)
        } catch (e: Exception) {
            Utility.logError("FirstExpFeedback: billing init failed", TAG, e)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Non-OK setup results leave the prices unloaded, and nothing retries, since
        // onBillingServiceDisconnected is empty.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The query runs on the UI thread, and it is skipped if the fragment is no longer
            // attached to an activity.
            activity?.runOnUiThread { queryPrices() }
        }
    }

    override fun onBillingServiceDisconnected() {}

    private fun queryPrices() {
        val client = billingClient ?: return
        val primary = primarySku ?: return
        val secondary = secondarySku

        // The secondary id is queried only when it is non-empty, so a primary "a" with an empty
        // secondary sends just ["a"].
        val productIds = if (!secondary.isNullOrEmpty()) {
            arrayOf(primary, secondary)
        } else {
            arrayOf(primary)
        }

        try {
            client.fetchSubscriptionProductDetails(
                { result: BillingResult, productDetailsList: List<ProductDetails>? ->
                    if (result.responseCode != BillingClient.BillingResponseCode.OK || productDetailsList == null) return@fetchSubscriptionProductDetails
                    for (product: ProductDetails in productDetailsList) {
                        // Matching is by product id, and if both SKUs are equal the primary branch
                        // takes the product.
                        when (product.productId) {
                            primary -> {
                                primaryPrice = BillingPriceFormatter.formatPrice(product)
                                primaryPriceAmount = extractPriceAmount(product)
                            }
                            secondary -> {
                                secondaryPrice = BillingPriceFormatter.formatPrice(product)
                                secondaryPriceAmount = extractPriceAmount(product)
                            }
                        }
                    }
                    // Readiness depends only on the primary price, so a response that carries only
                    // the secondary product leaves pricesLoaded false.
                    pricesLoaded = !primaryPrice.isNullOrEmpty()
                },
                *productIds
            )
        } catch (e: Exception) {
            Utility.logError("FirstExpFeedback: querySubscriptions failed", TAG, e)
        }
    }

    /**
     * Takes the last offer and its last pricing phase, which gives 9,990,000 for phases [0,
     * 9,990,000], or 0 when either list is missing or empty.
     */
    private fun extractPriceAmount(product: ProductDetails): Long {
        val offerDetails = product.getSubscriptionOfferDetails()
        val pricingPhase = offerDetails?.lastOrNull()
            ?.pricingPhases?.pricingPhaseList?.lastOrNull()
        return pricingPhase?.getPriceAmountMicros() ?: 0L
    }

    private fun openUpgrade() {
        try {
            val intent = android.content.Intent(activity, InAppStartUpActivity::class.java)
            intent.putExtra("IS_FOR_UPGRADE", true)
            startActivity(intent)
        } catch (e: Exception) {
            Utility.logError("FirstExpFeedback: failed to open upgrade", TAG, e)
        }
        // Finishing only the activity with keepTask true leaves the task in place for the upgrade
        // screen just started.
        dismiss()
        closeFeedback(true)
    }

    private fun openRatingFlow() {
        try {
            activity?.let { ctx ->
                val rateAppDialog = RateAppDialog.createForActivity(ctx)
                rateAppDialog.requestInAppReview()
            }
        } catch (e: Exception) {
            Utility.logError("FirstExpFeedback: failed to launch rating flow", TAG, e)
        }
        dismiss()
        // The default closeFeedback removes the task once the review has been requested.
        closeFeedback()
    }

    private fun showUpgradePitch() {
        val ctx = activity
        if (ctx == null) {
            dismiss()
            return
        }

        // Determine which plan is monthly vs yearly based on price amounts
        var monthlyPrice = ""
        var yearlyPrice: String? = null
        // Comes from Utility.getFirstDayDiscountPercent, not from the queried amounts, so it stays set even when prices
        // came back without micros.
        var monthlyAmount: Long = priceAmount

        // The plans are ordered only when both amounts are positive and a secondary price exists,
        // and the cheaper one counts as monthly. For example, primary 4,990,000 and secondary
        // 39,990,000 make the primary monthly, and equal amounts also keep the primary monthly.
        if (!secondaryPrice.isNullOrEmpty() && secondaryPriceAmount > 0 && primaryPriceAmount > 0) {
            if (primaryPriceAmount <= secondaryPriceAmount) {
                monthlyPrice = primaryPrice ?: ""
                yearlyPrice = secondaryPrice
            } else {
                monthlyPrice = secondaryPrice ?: ""
                yearlyPrice = primaryPrice
            }
        } else {
            // Without comparable amounts, the primary is shown as monthly and any non-empty
            // secondary as yearly.
            monthlyPrice = primaryPrice ?: ""
            yearlyPrice = if (!secondaryPrice.isNullOrEmpty()) secondaryPrice else null
        }

        try {
            val dialog = PremiumUpgradeDialog.create(
                yearlyPrice,
                monthlyPrice,
                monthlyAmount,
                getString(R.string.premium_upgrade_price_suffix_month)
            )
            // This dialog is not dismissed here, and because feedbackSent is already true, closing
            // it later will not run closeFeedback.
            dialog.show(parentFragmentManager, "premium_upgrade_pitch")
        } catch (e: Exception) {
            Utility.logError("FirstExpFeedback: failed to show upgrade pitch", TAG, e)
            // If the pitch cannot be shown, the upgrade screen is opened instead.
            openUpgrade()
        }
    }

    private fun showReasons(view: View) {
        view.findViewById<View>(R.id.choice_container).visibility = View.GONE
        view.findViewById<View>(R.id.reasons_container).visibility = View.VISIBLE
        view.findViewById<View>(R.id.finish).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.title).setText(R.string.feedback_improve_title)
        view.findViewById<TextView>(R.id.subtitle).setText(R.string.feedback_improve_subtitle)
    }

    private fun submitFeedback(view: View) {
        val details = StringBuilder()
        // Each checked box logs its own event and adds a bullet with its visible label, so two
        // checked boxes give the intro line followed by two bullet lines.
        for ((id, tag) in feedbackReasons) {
            val cb = view.findViewById<CheckBox>(id)
            if (cb.isChecked) {
                Utility.logEvent(tag)
                details.append("\u2022 ").append(cb.text).append('\n')
            }
        }
        Utility.logEvent("FirstExpFeedbackSubmitted")
        feedbackSent = true
        activity?.let { ctx ->
            val summary = if (details.isNotEmpty()) {
                getString(R.string.feedback_email_intro) + "\n" + details
            } else {
                getString(R.string.feedback_email_intro)
            }
            // The summary and the subject string resource go to ContactActivity.sendFeedback.
            ContactActivity.sendFeedback(ctx, summary, R.string.first_experience_feedback_email_subject)
        }
        // Since feedbackSent is true, onDismiss skips closeFeedback, and the explicit call below
        // closes the app with its task removed.
        dismiss()
        closeFeedback()
    }
}
