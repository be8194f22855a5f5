/*
 * Final onboarding screen showing the remaining trial days in three text views. Each time its view
 * is created it asks the hosting OnboardingActivity to activate the trial without a progress
 * indicator. The launch button records a page view and an event, and then advances onboarding only
 * when the host is an OnboardingActivity.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility

class SetupCompleteFragment : Fragment() {
    companion object {
        /**
         * Hosts other than OnboardingActivity still get both tracking calls but never advance.
         */
        private fun onStartKidsModeClicked(fragment: SetupCompleteFragment, view: View) {
            Utility.trackPageView("SetupCompleteStartKidsMode", view.context)
            OnboardingNavigator.trackEvent(view.context, "OnbV3S10StartKidsMode")
            val host = fragment.activity
            if (host is OnboardingActivity) {
                OnboardingNavigator.advance(host)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.onboarding_setup_complete, container, false)
        view.findViewById<View>(R.id.launch).setOnClickListener { onStartKidsModeClicked(this, it) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val days = Utility.getTrialDaysLeft(requireContext())
        // Pads to two digits, so 7 shows as "07" and 14 as "14"; the formatting follows the
        // default locale.
        view.findViewById<TextView>(R.id.trial_days).text =
            String.format("%02d", days)
        view.findViewById<TextView>(R.id.trial_active_pill).text =
            getString(R.string.setup_complete_trial_active, days)
        view.findViewById<TextView>(R.id.setup_complete_blurb).text =
            getString(R.string.setup_complete_unlocked_blurb, days)

        val host = activity
        if (host is OnboardingActivity) {
            // The empty callback means nothing on this screen waits for or reacts to the
            // activation result.
            host.activateTrial(showProgress = false) { }
        }
    }
}
