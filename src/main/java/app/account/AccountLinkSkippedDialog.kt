/*
 * Shows a bottom sheet with two buttons and reports the tap through one integer callback: 0 for
 * the submit_2 view, 1 for the submit view. The sheet is forced fully expanded on start and
 * dismissed whenever the fragment pauses, so the listener must be set before the sheet is shown.
 */
package app.account

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnolor.zentaza.R

class AccountLinkSkippedDialog : BottomSheetDialogFragment() {
    /**
     * While null, taps on either button do nothing.
     */
    private var choiceListener: ((Int) -> Unit)? = null

    override fun getTheme() = R.style.BottomSheetDialogTheme

    fun setChoiceListener(listener: ((Int) -> Unit)?) {
        choiceListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.account_link_skipped_bottom_sheet_dialog, container, false)
        
        view.findViewById<View>(R.id.submit_2).setOnClickListener { onFirstOptionClick(it) }
        view.findViewById<View>(R.id.submit).setOnClickListener { onSecondOptionClick(it) }
        
        return view
    }

    private fun onFirstOptionClick(view: View) {
        choiceListener?.invoke(0)
    }

    private fun onSecondOptionClick(view: View) {
        choiceListener?.invoke(1)
    }

    /**
     * dismissAllowingStateLoss does not throw when the host state is already saved, where plain
     * dismiss would; any other exception is swallowed.
     */
    override fun onPause() {
        super.onPause()
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) { }
    }

    override fun onStart() {
        super.onStart()
        try {
            val dialog: Dialog? = getDialog()
            // Show the sheet fully expanded.
            (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (e: Exception) { }
    }
}
