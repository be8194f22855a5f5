/*
 * Shows a dialog that cannot be cancelled and lists every AgeRange by its title string as a single
 * choice. The chosen value goes to an optional callback when OK is pressed. The selection starts
 * at Undisclosed, so pressing OK without picking an item reports Undisclosed. The callback comes
 * in through the constructor and is cleared in onDestroyView.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dalnolor.zentaza.R

class AgeRangeDialogFragment(
    private var onAgeRangeSelected: ((AgeRange) -> Unit)? = null
) : DialogFragment() {

    private var selectedRange: AgeRange = AgeRange.Undisclosed

    init {
        this.isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Item positions follow AgeRange.values() order, and the click handler relies on that to
        // map a position back to its AgeRange.
        val ranges = AgeRange.values().mapNotNull { context?.resources?.getString(it.title) }.toTypedArray()


        // Passing -1 to setSingleChoiceItems leaves no item checked at first, even though
        // selectedRange already holds Undisclosed.
        return AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.kids_age))
            .setSingleChoiceItems(ranges, -1) { _, which ->
                AgeRange.values().getOrNull(which)?.let { selectedRange = it }
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onAgeRangeSelected?.invoke(selectedRange)
            }
            .setCancelable(false)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After the view is destroyed, the callback reference is dropped, so a later OK press
        // reports nothing.
        onAgeRangeSelected = null
    }
}
