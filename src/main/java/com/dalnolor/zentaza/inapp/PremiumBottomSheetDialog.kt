/*
 * A bottom sheet that offers an upgrade or purchase, showing the logo, title and subtitle passed
 * in. Submit starts the purchase flow, optionally behind a PIN check, and then dismisses the
 * sheet; cancel only dismisses it. purchaseRequested is set before either dismiss, so onDismiss
 * can tell the listener whether the user accepted. Back presses and outside taps also end in
 * onDismiss, where the flag is still false.
 */
package com.dalnolor.zentaza.inapp

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.AccountSetupActivity
import app.base.PinDialogFragment

class PremiumBottomSheetDialog(
    private val logoResId: Int,
    private val title: String,
    private val subTitle: String,
    private val triggerSource: String,
    private val forUpgrade: Boolean,
    private val requiresPin: Boolean
) : BottomSheetDialogFragment() {
    /**
     * Null means no one is notified; set it with setDismissListener before the sheet is dismissed.
     */
    private var dismissListener: DismissListener? = null
    /**
     * Read only in onDismiss; it stays false for every dismissal other than submit.
     */
    private var purchaseRequested = false

    private fun onSubmitClicked(view: View) {
        Utility.logVerbose("redirecting to purchase screen, triggered from $triggerSource", TAG)
        // This must happen before dismiss(), because onDismiss reports the flag.
        purchaseRequested = true
        // Called while the sheet is still attached; the PIN dialog goes on parentFragmentManager,
        // so it stays up after this sheet is gone.
        requestPurchase()
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        Utility.logVerbose("dismissed, triggered from $triggerSource", TAG)
        purchaseRequested = false
        dismiss()
    }

    private fun requestPurchase() {
        // With no activity, nothing starts, but purchaseRequested has already been set to true.
        val context = activity ?: return
        // Listed users go to InAppStartUpActivity with the title, subtitle and upgrade flag as
        // extras; all others go to AccountSetupActivity.
        val starter = {
            if (Utility.isListed(context))
                Intent(context, InAppStartUpActivity::class.java).apply {
                    putExtra("EXTRA_TITLE", title)
                    putExtra("EXTRA_CONTENT_TEXT", subTitle)
                    putExtra("IS_FOR_UPGRADE", forUpgrade)
                }.let(this::startActivity)
            else context.startActivity(Intent(context, AccountSetupActivity::class.java))

            Unit
        }

        if (requiresPin) {
            // The purchase flow only opens once the PIN has been accepted
            PinDialogFragment.newInstance(
                { dialog, pin, success, canceled ->
                    try {
                        // starter runs only when validatePin returns true; an exception is logged
                        // and does not stop the PIN dialog from closing.
                        if (Utility.validatePin(pin, dialog.requireContext(), !success, true, canceled)) {
                            starter()
                        }
                    } catch (e: Exception) {
                        Utility.logError("Trial expiry dismiss fail 3", TAG, e)
                    }
                    // The PIN dialog closes whatever the outcome.
                    dialog.dismiss()
                },
                true
            ).show(parentFragmentManager, TAG)
            // Returning here keeps the purchase flow from starting before the PIN callback runs.
            return
        }
        starter()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    fun setDismissListener(listener: DismissListener) {
        this.dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.premium_bottomsheet_dialog_layout, container, false)
        Utility.logVerbose("triggered from $triggerSource", TAG)
        // Each `!!` throws if the layout is missing that view ID.
        view.findViewById<android.widget.ImageView>(R.id.logo)!!.setImageResource(logoResId)
        view.findViewById<android.widget.TextView>(R.id.title)!!.text = title
        view.findViewById<android.widget.TextView>(R.id.subtitle)!!.text = subTitle
        view.findViewById<android.widget.Button>(R.id.submit)!!.setOnClickListener { onSubmitClicked(it) }
        view.findViewById<android.widget.Button>(R.id.cancel)!!.setOnClickListener { onCancelClicked(it) }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way the sheet can close, so the listener is always told once the sheet is
        // dismissed.
        dismissListener?.onDismissed(purchaseRequested)
    }

    override fun onStart() {
        super.onStart()
        setCancelable(true)
        // BottomSheetBehavior lives on the parent of the fragment's root view. Forcing
        // STATE_EXPANDED shows all the content instead of a collapsed peek.
        val dialog = requireView().parent.let { it as View }
        val behavior = BottomSheetBehavior.from(dialog)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface DismissListener {
        fun onDismissed(userAccepted: Boolean)
    }

    companion object {
        private const val TAG = "PremiumBottomSheetDialog"

        fun create(
            logoResId: Int,
            title: String,
            subTitle: String,
            triggerSource: String,
            forUpgrade: Boolean,
            requiresPin: Boolean
        ) =
            PremiumBottomSheetDialog(
                logoResId,
                title,
                subTitle,
                triggerSource,
                forUpgrade,
                requiresPin
            )
    }
}
