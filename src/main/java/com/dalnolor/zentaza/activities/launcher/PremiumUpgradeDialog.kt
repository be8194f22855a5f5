/*
 * Shows a bottom sheet with a discounted premium price and a countdown to 23:59:59 today, then
 * closes the app when the sheet goes away. create packs the prices, discount and suffix into
 * arguments, which onViewCreated reads to fill the views. The upgrade button starts the next
 * screen and sets openingUpgrade before dismissing, so onDismiss finishes only this activity. Any
 * other dismissal removes the whole task. The timer starts with the view, is cancelled in onStop
 * and is restarted in onStart.
 */
package com.dalnolor.zentaza.activities.launcher

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnolor.zentaza.LockManager
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.AccountSetupActivity
import com.dalnolor.zentaza.inapp.InAppStartUpActivity
import java.util.Calendar

/**
 * Bottom sheet offering the premium upgrade, with a countdown to the end of the day.
 */
class PremiumUpgradeDialog : BottomSheetDialogFragment() {

    /**
     * Null means no countdown is running; onStart relies on that to start a fresh one after
     * onStop.
     */
    private var countdownTimer: CountDownTimer? = null

    /** Set once the upgrade or account setup screen has been started from this dialog. */
    private var openingUpgrade = false

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_premium_upgrade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Utility.logEvent("FirstExpUpgradeDialogShown")

        val args = arguments
        val originalPrice = args?.getString("original_price") ?: ""
        val discountedPrice = args?.getString("discounted_price") ?: ""
        val discountPct = args?.getLong("discount_percent") ?: 0L
        // The fallback suffix applies only when the key is missing or null; create always stores
        // the suffix it is given.
        val priceSuffix = args?.getString("price_suffix")
            ?: getString(R.string.premium_upgrade_price_suffix_month)

        val offerPill = view.findViewById<TextView>(R.id.offer_pill)
        if (discountPct > 0) {
            offerPill.text = getString(R.string.premium_upgrade_offer_pill, discountPct.toInt())
            offerPill.visibility = View.VISIBLE
        } else {
            offerPill.visibility = View.GONE
        }

        val originalPriceView = view.findViewById<TextView>(R.id.price_original)
        // create accepts a null originalPrice, which is stored as null and read back as "", so the
        // struck-out price is hidden.
        if (TextUtils.isEmpty(originalPrice)) {
            originalPriceView.visibility = View.GONE
        } else {
            originalPriceView.text = originalPrice + priceSuffix
            // OR keeps the view's other paint flags while adding the strike-through.
            originalPriceView.paintFlags =
                originalPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceView.visibility = View.VISIBLE
        }

        view.findViewById<TextView>(R.id.price_discounted).text = discountedPrice
        view.findViewById<TextView>(R.id.price_suffix).text = priceSuffix

        val upgradeBtn = view.findViewById<AppCompatButton>(R.id.upgrade_btn)
        // With discountedPrice "4.99" and suffix "/mo", the button text is built from "4.99/mo".
        upgradeBtn.text = getString(
            R.string.premium_upgrade_cta,
            discountedPrice + priceSuffix
        )
        // openUpgradeScreen runs before dismiss. It returns early if no activity is attached.
        upgradeBtn.setOnClickListener {
            Utility.logEvent("FirstExpUpgradeDialogUpgrade")
            openUpgradeScreen()
            // Because openingUpgrade is already set, onDismiss finishes only this activity instead
            // of the whole task.
            dismiss()
        }

        view.findViewById<android.widget.Button>(R.id.maybe_later).setOnClickListener {
            Utility.logEvent("FirstExpUpgradeDialogMaybeLater")
            dismiss()
        }

        // Started here, so the null check in the first onStart finds a timer and skips starting a
        // second one.
        startExpiryCountdown(view.findViewById(R.id.expires_countdown))
    }

    private fun startExpiryCountdown(tv: TextView) {
        // Cancelling any earlier timer keeps two timers from writing to the same view.
        countdownTimer?.cancel()
        // Targets 23:59:59 local time today, and milliseconds keep their current value. At
        // 22:00:00 the remaining time is about 7,199,000 ms, shown as "01:59:59".
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        val remainingTime = cal.timeInMillis - System.currentTimeMillis()
        // After 23:59:59 the result is not positive, and the countdown view is hidden rather than
        // started.
        if (remainingTime <= 0) {
            tv.visibility = View.GONE
        } else {
            countdownTimer =
                ExpiryCountdown(remainingTime, tv).start()
        }
    }

    override fun onStart() {
        super.onStart()
        (view?.parent as? View)?.let {
            // The container is made transparent and skipCollapsed is set, so the sheet opens
            // expanded and a downward drag hides it instead of collapsing it.
            it.setBackgroundColor(Color.TRANSPARENT)
            val behavior =
                BottomSheetBehavior.from(it)
            behavior.setSkipCollapsed(true)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        if (countdownTimer == null) {
            view?.findViewById<TextView>(R.id.expires_countdown)?.let { startExpiryCountdown(it) }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelled so it does not tick while stopped; clearing the field lets onStart compute a
        // fresh remaining time.
        countdownTimer?.cancel()
        countdownTimer = null
    }

    /**
     * Every dismissal closes the app: it marks the app as not running, activates the lock, ends
     * the task and exits. It is skipped when the activity is gone or already finishing. Once the
     * upgrade screen was opened, only this activity finishes, so the task keeps that screen.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }
        val context = activity.applicationContext
        // The running flag and the lock are set before the activity finishes, and exitApp runs
        // after whichever finish path was taken.
        Utility.setZentaZaRunning(context, false)

        LockManager.activateLock(context)
        try {
            if (openingUpgrade) activity.finish() else activity.finishAndRemoveTask()
        } catch (e: Exception) {
            // If finishing throws, the error is logged and a plain finish is tried, ignoring any
            // second failure.
            Utility.logError(
                "PremiumUpgradeDialog: finishAndRemoveTask failed",
                TAG,
                e
            )
            try {
                activity.finish()
            } catch (ignored: Exception) {
            }
        }
        LockManager.exitApp(context, activity.packageManager)
    }

    private fun openUpgradeScreen() {
        val activity = activity ?: return
        try {
            // With a saved email, InAppStartUpActivity opens with IS_FOR_UPGRADE; otherwise
            // AccountSetupActivity opens.
            if (Utility.isUserEmailSaved(activity)) {
                val intent = Intent(
                    activity,
                    InAppStartUpActivity::class.java
                )
                intent.putExtra("IS_FOR_UPGRADE", true)
                startActivity(intent)
            } else {
                val intent = Intent(
                    activity,
                    AccountSetupActivity::class.java
                )
                startActivity(intent)
            }
            // Set only after startActivity returns; if starting throws, the flag stays false and
            // dismissal removes the whole task.
            openingUpgrade = true
        } catch (e: Exception) {
            Utility.logError(
                "PremiumUpgradeDialog: failed to open upgrade",
                TAG,
                e
            )
        }
    }

    companion object {
        private const val TAG = "PremiumUpgradeDialog"
        /**
         * No listener is set here. The keys must match those read in onViewCreated, and
         * discountPercent is stored as a Long to match getLong.
         */
        fun create(
            originalPrice: String?,
            discountedPrice: String,
            discountPercent: Long,
            priceSuffix: String
        ): PremiumUpgradeDialog {
            val dialog =
                PremiumUpgradeDialog()
            val args = Bundle()
            args.putString("original_price", originalPrice)
            args.putString("discounted_price", discountedPrice)
            args.putLong("discount_percent", discountPercent)
            args.putString("price_suffix", priceSuffix)
            dialog.arguments = args
            return dialog
        }
    }
}
