/*
 * Lets the user choose how the device will be used and, for child or shared use, an age range,
 * then starts sign-in and moves on to PIN creation. Button clicks write device flags through
 * Utility before navigating or opening AgeRangeDialogFragment. selectAgeRange stores the chosen or
 * skipped range and launches sign-in. The result returns through onActivityResult, which records
 * whether the user is new and then navigates to the PIN screen.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.account.handleFragmentSignInResult
import app.account.isNewUser
import app.account.startSignInFromFragment
import app.insets.PrivacyPolicyOpener
import com.google.firebase.auth.FirebaseUser
import com.dalnolor.zentaza.EulaHelper
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility

class AgeSelectionFragment : Fragment() {

    /**
     * Resolved on first use from the current view, so it must not be read before onCreateView has
     * returned a view.
     */
    private val navController by lazy {
        Navigation.findNavController(requireView())
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.onboarding_age_selection, container, false)
        // Parent-only marks the device as admin and not shared, and goes straight to remote
        // control without the age range or sign-in here.
        view.findViewById<View>(R.id.parent_only_button).setOnClickListener { button ->
            Utility.setIsAdminDevice(button.context, 1)
            Utility.setIsSharedDevice(button.context, 0)
            navController.navigate(R.id.action_ageSelectionFragment_to_remoteControlFragment)
        }
        listOf(
            view.findViewById<View>(R.id.child_only_button),
            view.findViewById<View>(R.id.shared_button),
        ).forEach { button ->
            button.setOnClickListener { view ->
                Utility.setIsAdminDevice(view.context, 0)
                // Both buttons clear the admin flag; only the shared button sets the shared flag
                // to 1.
                Utility.setIsSharedDevice(button.context, if (button.id == R.id.shared_button) 1 else 0)
                AgeRangeDialogFragment { result ->
                    selectAgeRange(result)
                }.show(parentFragmentManager, "AgeRange")
            }
        }
        view.findViewById<View>(R.id.eula).setOnClickListener {
            EulaHelper.showEula(requireActivity() as AppCompatActivity)
        }
        view.findViewById<View>(R.id.privacy_policy).setOnClickListener {
            PrivacyPolicyOpener.openPrivacyPolicy(requireActivity() as AppCompatActivity)
        }
        view.findViewById<View>(R.id.skip).setOnClickListener {
            // Skipping stores Undisclosed, value -1, and still goes through sign-in.
            selectAgeRange(AgeRange.Undisclosed)
        }
        return view
    }

    private fun selectAgeRange(result: AgeRange) {
        // The dialog callback can fire after the fragment is detached, when requireContext would
        // throw.
        if (!isAdded) {
            return
        }
        Utility.setDeviceUserAgeRange(requireContext(), result.value)
        startSignInFromFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // Every activity result delivered to this fragment ends with navigation to the PIN screen,
        // whether or not sign-in produced a user.
        handleFragmentSignInResult(requestCode, resultCode, data, false, false)
        // A stored Firebase user id is taken to mean sign-in succeeded; the new-user flag comes
        // from the "user" parcel in the result.
        if (!Utility.getFirebaseUserId(requireContext()).isNullOrEmpty()) {
            val user = data?.getParcelableExtra<FirebaseUser>("user")
            val isNewUser = user.isNewUser()
            Utility.setIsNewUser(requireContext(), isNewUser)
        } else {
            Utility.logEvent("NewAccountSkippedV3")
        }
        navigateToPinFragment()
    }

    private fun navigateToPinFragment() {
        try {
            navController.navigate(R.id.action_ageSelectionFragment_to_pin_fragment)
        } catch (e: Exception) {
            Utility.logError("Error navigating", "AgeSelection", e)
        }
    }
}
