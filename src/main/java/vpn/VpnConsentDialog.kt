/*
 * Shows a bottom-sheet rationale with allow and decline buttons and reports the choice to a
 * ConsentListener once the sheet is dismissed. Both buttons only set the allowed flag and dismiss,
 * so onDismiss is the one place the result is delivered.
 */
package vpn

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnolor.zentaza.R

class VpnConsentDialog : BottomSheetDialogFragment() {

    private var resultListener: ConsentListener? = null
    /**
     * Starts false, so a dismissal by back press, swipe or outside tap reports decline.
     */
    private var allowed = false

    fun setResultListener(listener: ConsentListener) {
        resultListener = listener
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.vpn_consent_rationale_dialog_layout, container, false)
        view.findViewById<Button>(R.id.allow)!!.setOnClickListener { onAllowClicked(it) }
        view.findViewById<Button>(R.id.decline)!!.setOnClickListener { onDeclineClicked(it) }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // With no listener set, the result is dropped.
        resultListener?.onResult(allowed)
    }

    override fun onStart() {
        super.onStart()
        // The fragment's view sits inside the sheet container, whose behaviour is forced to
        // expanded so the whole rationale shows at once.
        val sheet = requireView().parent as View
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onAllowClicked(v: View) {
        allowed = true
        dismiss()
    }

    private fun onDeclineClicked(v: View) {
        allowed = false
        dismiss()
    }

    fun interface ConsentListener {
        fun onResult(allowed: Boolean)
    }

    companion object {
        fun create(): VpnConsentDialog {
            return VpnConsentDialog()
        }
    }
}
