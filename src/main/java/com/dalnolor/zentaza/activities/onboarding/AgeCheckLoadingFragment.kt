/*
 * Shows a waiting screen while an age-signals check runs, then either moves onboarding forward or
 * stops on a pending or denied approval message. onViewCreated binds the views, gets a manager
 * from AgeSignalsManagerFactory, starts collecting its state flow and only then schedules the
 * check. Each state is routed through dispatchStatus or straight to proceedToNextScreen.
 * proceedToNextScreen uses OnboardingNavigator when the V3 onboarding flag is on and the
 * Navigation graph otherwise. View references exist only between onViewCreated and onDestroyView,
 * so every UI update goes through safe calls.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.agesignal.AgeSignalsManager
import com.dalnolor.zentaza.agesignal.AgeSignalsManagerFactory
import com.dalnolor.zentaza.agesignal.AgeSignalsState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AgeCheckLoadingFragment : Fragment(R.layout.fragment_age_check_loading) {

    /**
     * These are nullable because onDestroyView clears them; while they are null, UI updates do
     * nothing.
     */
    private var loadingIndicator: ProgressBar? = null
    private var approvalStateLayout: LinearLayout? = null
    private var statusTextView: TextView? = null
    private var instructionsTextView: TextView? = null
    private var finishButton: Button? = null

    private lateinit var ageSignalsManager: AgeSignalsManager

    /**
     * Drops the view references so the fragment, which can outlive its view on the back stack,
     * holds no destroyed views.
     */
    override fun onDestroyView() {
        loadingIndicator = null
        approvalStateLayout = null
        statusTextView = null
        instructionsTextView = null
        finishButton = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this@AgeCheckLoadingFragment.loadingIndicator = view.findViewById(R.id.loadingIndicator)
        this@AgeCheckLoadingFragment.approvalStateLayout = view.findViewById(R.id.approvalStateLayout)
        this@AgeCheckLoadingFragment.statusTextView = view.findViewById(R.id.textViewStatus)
        this@AgeCheckLoadingFragment.instructionsTextView = view.findViewById(R.id.textViewInstructions)
        this@AgeCheckLoadingFragment.finishButton = view.findViewById(R.id.btnFinish)
        // Makes links inside the instruction strings tappable.
        instructionsTextView?.movementMethod = LinkMovementMethod.getInstance()

        ageSignalsManager = AgeSignalsManagerFactory.createManager(requireActivity().application)

        // Collection starts before scheduleCheck so that states emitted by the check reach this
        // fragment.
        observeAgeSignalsState()
        ageSignalsManager.scheduleCheck()
    }

    /**
     * Collection runs in the view lifecycle scope, so it stops when the view is destroyed. The
     * isAdded check skips states that arrive while the fragment is detached. An Error state is
     * treated like a pass and continues onboarding.
     */
    private fun observeAgeSignalsState() {
        ageSignalsManager.state.onEach { state ->
            if (!isAdded) return@onEach
            when (state) {
                is AgeSignalsState.Loading -> showLoading()
                is AgeSignalsState.Success -> dispatchStatus(state.ageSignalsResult.userStatus())
                is AgeSignalsState.Error -> proceedToNextScreen()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    // A pending (2) or denied (3) approval stops the flow; every other status moves on.
    private fun dispatchStatus(status: Int?) {
        // A null from userStatus() falls into else, so it proceeds too.
        when (status) {
            0 -> proceedToNextScreen()
            3 -> showApprovalDenied()
            2 -> showApprovalPending()
            1 -> proceedToNextScreen()
            4 -> proceedToNextScreen()
            else -> proceedToNextScreen() // Default fallback
        }
    }

    private fun showLoading() {
        loadingIndicator?.visibility = View.VISIBLE
        approvalStateLayout?.visibility = View.GONE
        finishButton?.visibility = View.GONE
    }

    /**
     * Leaves the user on this screen with no button, so the flow continues only if the manager
     * later emits another state.
     */
    private fun showApprovalPending() {
        OnboardingNavigator.trackEvent(requireContext(), "OnbV3S09Pending")
        loadingIndicator?.visibility = View.GONE
        approvalStateLayout?.visibility = View.VISIBLE
        statusTextView?.setText(R.string.age_check_approval_pending)
        instructionsTextView?.setText(R.string.age_check_pending_instructions)
        finishButton?.visibility = View.GONE
    }

    private fun showApprovalDenied() {
        OnboardingNavigator.trackEvent(requireContext(), "OnbV3S09Denied")
        loadingIndicator?.visibility = View.GONE
        approvalStateLayout?.visibility = View.VISIBLE
        statusTextView?.setText(R.string.age_check_approval_denied)
        instructionsTextView?.setText(R.string.age_check_denied_instructions)
        
        // Denied is the only state with a visible button; tapping it finishes the hosting
        // activity.
        finishButton?.visibility = View.VISIBLE
        finishButton?.setOnClickListener { 
            requireActivity().finish() 
        }
    }

    private fun proceedToNextScreen() {
        // Returns early when the view is gone or the fragment is detached, because navigation
        // needs both. The "Passed" event is logged for every caller, including the Error state.
        val view = this@AgeCheckLoadingFragment.view ?: return
        if (!isAdded) return
        val context = requireContext()
        OnboardingNavigator.trackEvent(context, "OnbV3S09Passed")

        val v3Flow = Utility.isOnboardingV3Enabled(requireContext())
        
        if (v3Flow) {
            val activity = activity
            // In the V3 flow, nothing happens unless the host is an OnboardingActivity.
            if (activity is OnboardingActivity) {
                OnboardingNavigator.advance(activity)
            }
        } else {
            // findNavController throws when no NavController is attached; runCatching turns that
            // into null, and then nothing navigates.
            val navController = runCatching { view.findNavController() }.getOrNull()
            if (navController != null) {
                try {
                    // Tries the action first, then the destination id directly, and finishes the
                    // activity if both throw.
                    navController.navigate(R.id.action_ageCheckLoadingFragment_to_ageSelectionFragment)
                } catch (e: Exception) {
                    Utility.logError("Error navigating from age check", "AgeCheckLoadingFragment", e)
                    try {
                        navController.navigate(R.id.ageSelectionFragment)
                    } catch (e2: Exception) {
                         requireActivity().finish()
                    }
                }
            }
        }
    }
}
