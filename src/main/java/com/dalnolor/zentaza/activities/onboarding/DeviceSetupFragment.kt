/*
 * Shows the onboarding choice between a managed and a remote device setup, plus links to the EULA
 * and privacy policy. onCreateView inflates the layout and wires four buttons to private handlers.
 * Both setup handlers store a mode through Utility (0 for managed, 1 for remote), reset the setup
 * step to 0 and log an event before moving on. Managed moves on through
 * OnboardingNavigator.advance. Remote moves on through a navigation action.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.insets.PrivacyPolicyOpener
import com.dalnolor.zentaza.EulaHelper
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility

class DeviceSetupFragment : Fragment() {

    /**
     * Resolved on first use from the fragment's view. requireView throws before onCreateView has
     * returned one, so this must only be touched from click handlers or later.
     */
    private val navController by lazy {
        val view = requireView()
        Navigation.findNavController(view)
    }

    private fun onManagedClicked(view: View) {
        Utility.setDeviceSetupMode(view.context, 0)
        Utility.setDeviceSetupStep(view.context, 0)
        OnboardingNavigator.trackEvent(view.context, "OnbV3S02ChoseManaged")
        // Advancing needs an OnboardingActivity host. Under any other host, the mode and step are
        // still saved and the event logged, but the screen does not change.
        if (activity is OnboardingActivity) {
            OnboardingNavigator.advance(activity as OnboardingActivity)
        }
    }

    private fun onRemoteClicked(view: View) {
        Utility.setDeviceSetupMode(view.context, 1)
        Utility.setDeviceSetupStep(view.context, 0)
        OnboardingNavigator.trackEvent(view.context, "OnbV3S02ChoseRemote")
        // Unlike the managed path, this stays inside this fragment's navigation graph instead of
        // going through OnboardingNavigator.
        navController.navigate(R.id.action_deviceSetupFragment_to_remoteControlFragment)
    }

    private fun onEulaClicked(view: View) {
        // requireActivity throws if the fragment is detached, and the cast assumes an
        // AppCompatActivity host.
        EulaHelper.showEula(requireActivity() as AppCompatActivity)
    }

    private fun onPrivacyPolicyClicked(view: View) {
        PrivacyPolicyOpener.openPrivacyPolicy(requireActivity() as AppCompatActivity)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.onboarding_device_setup, container, false)
        view.findViewById<View>(R.id.managed_button)
                .setOnClickListener {
                    onManagedClicked(it)
                }
        view.findViewById<View>(R.id.remote_button)
                .setOnClickListener {
                    onRemoteClicked(it)
                }
        view.findViewById<View>(R.id.eula)
                .setOnClickListener {
                    onEulaClicked(it)
                }
        view.findViewById<View>(R.id.privacy_policy)
                .setOnClickListener {
                    onPrivacyPolicyClicked(it)
                }
        return view
    }
}
