/*
 * Bottom sheet that asks whether to spend reward minutes on a category and reports the choice
 * through ResultListener when it closes. newInstance puts the category name and minutes in
 * arguments and keeps the listener in a field. onViewCreated builds the subtitle and hooks up the
 * two buttons, which record rewarded and then dismiss. onDismiss forwards rewarded.
 */
package com.dalnolor.zentaza.activities.launcher

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnolor.zentaza.R

class CategoryRewardBottomSheet : BottomSheetDialogFragment() {
    fun interface ResultListener {
        fun onResult(rewarded: Boolean)
    }

    private var listener: ResultListener? = null
    /**
     * Only the submit button sets this true; any other close, including back or an outside tap,
     * leaves it false.
     */
    private var rewarded = false

    fun setListener(listener: ResultListener) {
        this.listener = listener
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Shares its layout with AppRewardBottomSheet; only the subtitle string differs.
        return inflater.inflate(
            R.layout.category_reward_bottomsheet_dialog_layout,
            container, false
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires for every dismissal, after the fragment's own handling; a null listener drops the
        // result.
        listener?.onResult(rewarded)
    }

    override fun onStart() {
        super.onStart()

        val dialog = requireView()
        // requireView's parent is the sheet container; setting STATE_EXPANDED on each start keeps
        // the sheet fully open.
        val bottomSheet = dialog.parent as View
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categoryName = arguments?.getString("category_name") ?: ""
        val reward = arguments?.getInt("reward_minutes") ?: 0
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        val submitBtn = view.findViewById<Button>(R.id.submit)
        val cancelBtn = view.findViewById<Button>(R.id.cancel)
        // Missing arguments yield "" and 0. For example, 30 minutes fills the string with "30" and
        // the category name.
        subtitle.text =
            getString(R.string.redeem_category_time_launcher, reward.toString(), categoryName)
        submitBtn.setOnClickListener {
            rewarded = true
            dismiss()
        }
        cancelBtn.setOnClickListener {
            rewarded = false
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            categoryName: String,
            rewardMinutes: Int,
            listener: ResultListener
        ): CategoryRewardBottomSheet {
            val fragment: CategoryRewardBottomSheet = CategoryRewardBottomSheet()
            val args = Bundle()
            args.putString("category_name", categoryName)
            args.putInt("reward_minutes", rewardMinutes)
            fragment.arguments = args
            fragment.setListener(listener)
            return fragment
        }
    }
}
