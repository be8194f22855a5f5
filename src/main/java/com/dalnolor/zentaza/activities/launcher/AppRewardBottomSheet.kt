/*
 * Bottom sheet that asks whether to spend reward minutes on an app and reports the answer once, on
 * dismissal. newInstance stores the app name and minutes in arguments and sets the listener.
 * onViewCreated fills the subtitle and wires the buttons, which set rewarded before dismissing.
 * onDismiss then passes rewarded to the listener.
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

class AppRewardBottomSheet : BottomSheetDialogFragment() {
    fun interface ResultListener {
        fun onResult(rewarded: Boolean)
    }

    private var listener: ResultListener? = null
    /**
     * Stays false unless submit is tapped, so closing by back, swipe or an outside tap reports
     * false.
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
        return inflater.inflate(
            R.layout.category_reward_bottomsheet_dialog_layout,
            container, false
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal; with no listener set, the result is dropped.
        listener?.onResult(rewarded)
    }

    override fun onStart() {
        super.onStart()

        val dialog = requireView()
        // The inflated layout sits inside the sheet's container view, whose behavior is forced to
        // expanded on each start.
        val bottomSheet = dialog.parent as View
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to an empty name and 0 minutes.
        val appName = arguments?.getString("app_name") ?: ""
        val reward = arguments?.getInt("reward_minutes") ?: 0
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        val submitBtn = view.findViewById<Button>(R.id.submit)
        val cancelBtn = view.findViewById<Button>(R.id.cancel)
        // With 15 minutes, the string gets "15" and the app name as its two format arguments.
        subtitle.text =
            getString(R.string.redeem_app_time_launcher, reward.toString(), appName)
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
            appName: String,
            rewardMinutes: Int,
            listener: ResultListener
        ): AppRewardBottomSheet {
            val fragment = AppRewardBottomSheet()
            val args = Bundle()
            args.putString("app_name", appName)
            args.putInt("reward_minutes", rewardMinutes)

            fragment.arguments = args
            fragment.setListener(listener)
            return fragment
        }
    }
}
