/*
 * A bottom sheet that offers two ways past a prompt: watching an ad or opening the upgrade screen.
 * onCreateView inflates the layout, blanks the title when Utility says not to show it, hides the
 * ad button when no ad is available, and wires both buttons to the companion helpers. onStart
 * forces the sheet fully open. The ad path records an unlock request and marks SessionState
 * inactive, then shows the ad; its callback dismisses the sheet and starts LaunchActivity. The
 * upgrade path opens SettingsActivity with the upgrade action and then dismisses the sheet.
 */
package com.dalnolor.zentaza

import ads.AdManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnolor.zentaza.activities.AdsAction
import com.dalnolor.zentaza.activities.SettingsActivity

class WatchAdBottomSheet : BottomSheetDialogFragment() {
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.watch_ad_bottomsheet_dialog, container, false)
        Utility.logEvent("WatchAdDialog")

        //Setup Title
        val title = view.findViewById<TextView>(R.id.title)!!
        if (!Utility.shouldShowAdPromptTitle(title.context)) {
            title.text = ""
        }

        //Setup WatchAd
        val watchAd = view.findViewById<Button>(R.id.submit_2)!!
        if (Utility.isWatchAdAvailable(watchAd.context)) {
            watchAd.setOnClickListener { watchAdAndUnlock(watchAd, this, it) }
        } else {
            // GONE removes the button from the layout, so the upgrade button is the only action
            // left.
            watchAd.visibility = View.GONE
        }

        //Setup Upgrade
        val upgrade = view.findViewById<Button>(R.id.submit)!!
        upgrade.setOnClickListener { openUpgrade(upgrade, this, it) }
        return view
    }

    override fun onStart() {
        super.onStart()
        try {
            // If dialog is null or not a BottomSheetDialog, the cast throws and the catch leaves
            // the sheet at its default state.
            val d = dialog as BottomSheetDialog
            d.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (e: Exception) {
            // Ignore
        }
    }

    companion object {
        private fun watchAdAndUnlock(watchAd: Button, bottomSheetItem: WatchAdBottomSheet, view: View?) {
            // The unlock flag and the inactive session are set before the ad is requested, so both
            // are already recorded when the callback runs.
            Utility.setAdUnlockRequested(watchAd.context, true)
            SessionState.setActive(false)
            Utility.logEvent("StarZentaZaFromKPNowAdPrompt")
            AdManager.showAd(bottomSheetItem.requireActivity(), AdsAction.KIDS_MODE) {
                // If the fragment is no longer attached when the callback runs, startActivity
                // throws and the exception is swallowed, so no navigation happens.
                try {
                    bottomSheetItem.dismiss()
                    val homeScreen = Intent(watchAd.context, LaunchActivity::class.java)
                    bottomSheetItem.startActivity(homeScreen)
                } catch (ignored: Exception) {
                }
            }
        }

        private fun openUpgrade(button: Button, bottomSheetItem: WatchAdBottomSheet, it: View?) {
            val intent = Intent(button.context, SettingsActivity::class.java)
            intent.action = "ACTION_UPGRADE"
            // The activity is started from the button's context, and the sheet is dismissed only
            // after the start and the log call.
            button.context.startActivity(intent)
            Utility.logEvent("PremiumClickedFromKPNowAdPrompt")
            bottomSheetItem.dismiss()
        }
    }
}
