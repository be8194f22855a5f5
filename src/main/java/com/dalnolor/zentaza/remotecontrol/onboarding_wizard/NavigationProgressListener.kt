/*
 * Mirrors each navigation change into the progress bar and into the saved step that WizardActivity
 * resumes from.
 */
package com.dalnolor.zentaza.remotecontrol.onboarding_wizard

import app.common.AppLog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import wizard.WizardSteps

internal class NavigationProgressListener(
    private val progressBar: ProgressBar
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // Destinations missing from the map show 3, which WizardActivity sets as the bar's
        // maximum.
        progressBar.progress = WizardSteps.progressByDestination()[destination.id] ?: 3
        // This is -1 when the destination is not listed, and on restart lookupStep treats that as
        // the first step.
        val currentStepIndex = WizardSteps.destinations().indexOf(destination.id)
        AppLog.setLastOnboardingStep(progressBar.context, currentStepIndex)
    }
}
