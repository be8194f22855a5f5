/*
 * Hosts the onboarding wizard and resumes it at the step saved by NavigationProgressListener.
 * onCreate inflates the navigation graph, makes the saved step the start destination, attaches the
 * listener that drives the progress bar, and finishes at once with RESULT_OK when the saved step
 * is already the final one. OverviewFragment also calls concludeOnboarding to end the wizard.
 */
package com.dalnolor.zentaza.remotecontrol.onboarding_wizard

import app.common.AppLog
import remotecontrol.R
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.insets.EdgeToEdgeHelper
import wizard.WizardSteps

class WizardActivity : AppCompatActivity() {

    companion object StepResolver {

        // Falls back to the first step when the saved index is -1 or out of range
        private fun lookupStep(context: Context): Int {
            val currentStepIndex = AppLog.getLastOnboardingStep(context)
            return when {
                currentStepIndex == -1 -> {
                    WizardSteps.destinations().first()
                }
                currentStepIndex >= 0 && currentStepIndex < WizardSteps.destinations().size -> {
                    WizardSteps.destinations()[currentStepIndex]
                } else -> {
                    WizardSteps.destinations().first()
                }
            }
        }

        /**
         * Compares the resolved start step, not the current destination, with final_step. An index
         * outside the destination list resolves to the first step, so this returns false for it.
         */
        fun isFinalStep(context: Context): Boolean {
            return lookupStep(context) == R.id.final_step
        }
    }

    private val navController by lazy { createNavController() }
    private val progressBar by lazy { createProgressBar() }
    private var progressListener: NavigationProgressListener? = null

    private fun createNavController(): NavController {
        return Navigation.findNavController(this, R.id.nav_host)
    }

    private fun createProgressBar(): ProgressBar {
        return findViewById(R.id.progress_bar)
    }

    private fun finishWithResult() {
        AppLog.logDebug("continueToHome", "WizardActivity")
        // RESULT_OK tells the launching activity that onboarding completed before this activity
        // closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun concludeOnboarding() {
        finishWithResult();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard)
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.wizard_root)

        val navGraph = navController.navInflater.inflate(R.navigation.wizard_graph)
        val initialStep = lookupStep(this)
        // This must be set before setGraph, because the controller shows the graph's start
        // destination first.
        navGraph.setStartDestination(initialStep)
        navController.setGraph(navGraph, intent.extras)

        val listener = NavigationProgressListener(progressBar)
        navController.addOnDestinationChangedListener(listener)
        progressListener = listener
        // Progress values from WizardSteps, and the listener's fallback of 3, are measured against
        // this maximum.
        progressBar.max = 3

        if (isFinalStep(this)) {
            AppLog.logDebug("concludeOnboarding called", "WizardActivity")
            concludeOnboarding()
        } else {
            AppLog.logDebug("concludeOnboarding did not called", "WizardActivity")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener registered in onCreate so it no longer holds the progress bar.
        progressListener?.let {
            navController.removeOnDestinationChangedListener(it)
        }
    }
}
