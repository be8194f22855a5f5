/*
 * Responds to each destination change in the onboarding navigation graph. On tablets it sends the
 * MotionLayout to its start state for the welcome screen and to its end state for every other
 * screen. It then sets the progress bar from the supplied resolver, saves the current step and
 * records a page view. The listener keeps no state beyond the views and options it is given, and
 * does nothing until it is registered on a NavController.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.os.Bundle
import android.widget.ProgressBar

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination

import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.activities.launcher.LauncherPagerAdapter

internal class OnboardingDestinationListener(
    private val motionLayout: MotionLayout,
    private val progressBar: ProgressBar,
    private val progressResolver: (Int) -> Int,
    private val useScreenNames: Boolean,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        if (LauncherPagerAdapter.isTablet(motionLayout.context)) {
            val target = if (destination.id == R.id.onboarding_welcome) {
                R.id.start
            } else {
                R.id.end
            }
            // Skipping the transition when the layout is already in the target state avoids
            // replaying it on every move between non-welcome screens.
            if (motionLayout.getCurrentState() != target) {
                motionLayout.transitionToState(target)
            }
        }
        progressBar.progress = progressResolver(destination.id)
        // Appending the destination means indexOf never returns -1: with three known ids, an
        // unlisted destination gets step 3, while a listed one keeps its first index.
        val fragmentIds = OnboardingSteps.allFragmentIds + destination.id
        // The destination's place in the list is the step the next start resumes at.
        Utility.setOnboardingStep(motionLayout.context, fragmentIds.indexOf(destination.id))
        // Tracking failures are logged and swallowed, so navigation and step saving are never
        // undone by analytics.
        try {
            // When screen names are on, a destination with no mapped name falls back to its graph
            // label.
            val screenName = if (useScreenNames) {
                OnboardingNavigator.screenNameForFragment(destination.id)
                    ?: destination.label.toString()
            } else {
                destination.label.toString()
            }
            Utility.trackPageView(screenName, motionLayout.context)
        } catch (e: Exception) {
            Utility.logError("error logging screen name", "OnboardingActivity", e)
        }
    }
}
