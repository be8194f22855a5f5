/*
 * First onboarding screen: a swipeable pager of intro pages, a tab indicator kept in sync with it,
 * and a get-started button. The button records an event and picks the next screen from stored
 * device and age-check state. The NavController is looked up lazily from the fragment's view, so
 * it is first needed only after the view exists.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility

class WelcomeFragment : Fragment() {
    /**
     * requireView throws before onCreateView returns, so this must not be touched earlier; the
     * click handler is its only user.
     */
    private val navController: NavController by lazy { createNavController(this) }

    private fun navigateNext() {
        try {
            // Pending device setup takes priority over the age check; only when none is pending
            // does an age signal status of 2 route to the loading screen, and any other status
            // goes to age selection.
            when {
                Utility.isDeviceSetupPending(requireContext()) ->
                    navController.navigate(R.id.action_onboarding_welcome_to_deviceSetupFragment)
                Utility.getAgeSignalStatus(requireContext()) == 2 ->
                    navController.navigate(R.id.action_onboarding_welcome_to_ageCheckLoadingFragment)
                else ->
                    navController.navigate(R.id.action_onboarding_welcome_to_ageSelectionFragment)
            }
        } catch (e: Exception) {
            Utility.logError("Error navigating", "Welcome", e)
        }
    }

    companion object {
        private fun createNavController(fragment: WelcomeFragment): NavController =
            Navigation.findNavController(fragment.requireView())

        /**
         * Tabs get no text or icon; the mediator only keeps the indicator dots in step with the
         * pages.
         */
        private fun onTabConfigured(tab: TabLayout.Tab, position: Int) {}

        private fun onGetStartedClicked(fragment: WelcomeFragment, view: View) {
            OnboardingNavigator.trackEvent(view.context, "OnbV3S01GetStarted")
            fragment.navigateNext()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.onboarding_welcome, container, false)
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = OnboardingWizardAdapter()
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout_page_indicator)
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            onTabConfigured(tab, position)
        }.attach()
        view.findViewById<View>(R.id.get_started).setOnClickListener { onGetStartedClicked(this, it) }
        return view
    }
}
