/*
 * Runs a fixed, linear onboarding flow over a Navigation graph: the current destination id is
 * mapped to a step, the next step in flowSteps is picked, and navigateToStep either opens that
 * step's fragment or skips it. Age check and setup complete are conditional and fall through to
 * the following step when their condition fails. Payment has no fragment; it hands control to the
 * activity and resumes through continueAfterPayment. Running past the last step finishes
 * onboarding. The same step mapping also gives analytics screen names and a 1-based progress index
 * in which payment takes no position.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.content.Context
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import androidx.navigation.NavOptions
import com.dalnolor.zentaza.KidsLauncher

object OnboardingNavigator {
    private val navOptions = NavOptions.Builder()
        .setEnterAnim(R.anim.nav_default_enter_anim)
        .setExitAnim(R.anim.nav_default_exit_anim)
        .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
        .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
        .build()

    /**
     * advance walks the steps in this order. Adding a step needs entries in stepForFragmentId,
     * fragmentIdFor and screenNameForStep, and only fragmentIdFor and screenNameForStep are
     * exhaustive whens that the compiler checks.
     */
    private val flowSteps = listOf(
        OnboardingStep.DEVICE_SETUP,
        OnboardingStep.MANAGE_APPS,
        OnboardingStep.TIME_LIMIT,
        OnboardingStep.PERMISSIONS,
        OnboardingStep.PIN,
        OnboardingStep.ACCOUNT,
        OnboardingStep.PAYMENT,
        OnboardingStep.AGE_CHECK,
        OnboardingStep.SETUP_COMPLETE
    )
    /**
     * Payment has no screen of its own, so it gets no progress position; eight steps remain, which
     * makes stepCount 9.
     */
    private val stepsWithoutPayment = flowSteps.filter { it != OnboardingStep.PAYMENT }

    // Welcome screen plus every step except payment.
    val stepCount: Int = stepsWithoutPayment.size + 1

    /**
     * The welcome and remote-control screens are not in the step list and get fixed names; any
     * other id with no step, including null, returns null.
     */
    fun screenNameForFragment(fragmentId: Int?): String? {
        return when (fragmentId) {
            R.id.onboarding_welcome -> "OnbV3S01Welcome"
            R.id.remoteControlFragment -> "OnbV3RemoteControl"
            else -> stepForFragmentId(fragmentId)?.let { screenNameForStep(it) }
        }
    }

    /**
     * Example: createPinFragment maps to PIN, index 4 in stepsWithoutPayment, so its position is
     * 6. Remote control, null and unknown ids all report the last position, stepCount.
     */
    fun progressIndexFor(fragmentId: Int?): Int {
        if (fragmentId == R.id.onboarding_welcome) return 1
        if (fragmentId == R.id.remoteControlFragment) return stepCount
        val step = stepForFragmentId(fragmentId) ?: return stepCount
        val index = stepsWithoutPayment.indexOf(step)
        // Positions are 1-based and the welcome screen takes position 1.
        return if (index == -1) stepCount else index + 2
    }

    /**
     * The event is logged only when KidsLauncher.getAnalytics() returns non-null.
     */
    fun trackEvent(context: Context, eventName: String) {
        if (KidsLauncher.getAnalytics() != null) {
            Utility.logEvent(eventName)
        }
    }

    /**
     * Does nothing when the current destination maps to no step, such as welcome or remote
     * control, so advance has no effect from those screens.
     */
    fun advance(activity: OnboardingActivity) {
        val controller = activity.navController
        val currentFragmentId = controller.currentDestination?.id
        val currentStep = stepForFragmentId(currentFragmentId) ?: return
        navigateToStep(nextStep(currentStep), activity)
    }

    /**
     * A null step means there is no next step, either after SETUP_COMPLETE or for an unknown step,
     * so onboarding is finished.
     */
    private fun navigateToStep(step: OnboardingStep?, activity: OnboardingActivity) {
        if (step == null) {
            activity.finishOnboarding()
            return
        }
        when (step) {
            OnboardingStep.AGE_CHECK -> {
                // A skip recurses with the following step, e.g. AGE_CHECK to SETUP_COMPLETE, which
                // can itself be skipped and end in finishOnboarding.
                if (Utility.isAgeSignalRequired(activity)) {
                    navigateToFragment(activity, R.id.ageCheckLoadingFragment)
                } else {
                    navigateToStep(nextStep(step), activity)
                }
            }
            OnboardingStep.SETUP_COMPLETE -> {
                // The completion screen shows only while the flow is active and no trial is
                // running; otherwise nextStep returns null and onboarding finishes at once.
                if (OnboardingActivity.isFlowActive() && !activity.trialActive) {
                    navigateToFragment(activity, R.id.setupCompleteFragment)
                } else {
                    navigateToStep(nextStep(step), activity)
                }
            }
            OnboardingStep.PAYMENT -> {
                // The payment screen name is logged here because payment has no fragment, so
                // screenNameForFragment can never report it; this call skips trackEvent's
                // analytics check.
                Utility.logEvent(screenNameForStep(OnboardingStep.PAYMENT))
                // The flow moves past payment only when the activity runs this block.
                activity.ensurePaymentThen {
                    continueAfterPayment(activity)
                }
            }
            else -> fragmentIdFor(step)?.let { navigateToFragment(activity, it) }
        }
    }

    private fun continueAfterPayment(activity: OnboardingActivity) {
        navigateToStep(nextStep(OnboardingStep.PAYMENT), activity)
    }

    /**
     * Navigation errors, such as an id not reachable from the current destination, are logged and
     * swallowed, leaving the user on the current screen.
     */
    private fun navigateToFragment(activity: OnboardingActivity, fragmentId: Int) {
        try {
            activity.navController.navigate(fragmentId, null, navOptions)
        } catch (ex: Exception) {
            Utility.logError("navigate failed", "OnboardingNavigator", ex)
        }
    }

    /**
     * Returns null both for the last step and for a step missing from flowSteps; navigateToStep
     * treats either as the end of onboarding.
     */
    private fun nextStep(step: OnboardingStep): OnboardingStep? {
        val index = flowSteps.indexOf(step)
        if (index == -1) return null
        return flowSteps.getOrNull(index + 1)
    }

    /**
     * PAYMENT has no entry here, so no destination ever resolves to that step.
     */
    private fun stepForFragmentId(fragmentId: Int?): OnboardingStep? {
        return when (fragmentId) {
            R.id.deviceSetupFragment -> OnboardingStep.DEVICE_SETUP
            R.id.manageAppsFragmentv2 -> OnboardingStep.MANAGE_APPS
            R.id.onboarding_time_limit -> OnboardingStep.TIME_LIMIT
            R.id.permissionsFragment_b -> OnboardingStep.PERMISSIONS
            R.id.createPinFragment -> OnboardingStep.PIN
            R.id.pitchAccountCreationFragment -> OnboardingStep.ACCOUNT
            R.id.ageCheckLoadingFragment -> OnboardingStep.AGE_CHECK
            R.id.setupCompleteFragment -> OnboardingStep.SETUP_COMPLETE
            else -> null
        }
    }

    /**
     * PAYMENT maps to null because navigateToStep handles it through the activity, not through a
     * destination.
     */
    private fun fragmentIdFor(step: OnboardingStep): Int? {
        return when (step) {
            OnboardingStep.DEVICE_SETUP -> R.id.deviceSetupFragment
            OnboardingStep.MANAGE_APPS -> R.id.manageAppsFragmentv2
            OnboardingStep.TIME_LIMIT -> R.id.onboarding_time_limit
            OnboardingStep.PERMISSIONS -> R.id.permissionsFragment_b
            OnboardingStep.PIN -> R.id.createPinFragment
            OnboardingStep.ACCOUNT -> R.id.pitchAccountCreationFragment
            OnboardingStep.PAYMENT -> null
            OnboardingStep.AGE_CHECK -> R.id.ageCheckLoadingFragment
            OnboardingStep.SETUP_COMPLETE -> R.id.setupCompleteFragment
        }
    }

    private fun screenNameForStep(step: OnboardingStep): String {
        return when (step) {
            OnboardingStep.DEVICE_SETUP -> "OnbV3S02DeviceSetup"
            OnboardingStep.MANAGE_APPS -> "OnbV3S03ManageApps"
            OnboardingStep.TIME_LIMIT -> "OnbV3S04TimeLimit"
            OnboardingStep.PERMISSIONS -> "OnbV3S05Permissions"
            OnboardingStep.PIN -> "OnbV3S06Pin"
            OnboardingStep.ACCOUNT -> "OnbV3S07Account"
            OnboardingStep.PAYMENT -> "OnbV3S08Payment"
            OnboardingStep.AGE_CHECK -> "OnbV3S09AgeCheck"
            OnboardingStep.SETUP_COMPLETE -> "OnbV3S10Complete"
        }
    }
}
