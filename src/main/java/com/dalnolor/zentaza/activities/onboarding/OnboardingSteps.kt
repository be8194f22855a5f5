/*
 * Maps onboarding screen ids to step numbers and builds one int array of every onboarding screen
 * id, with or without a step number.
 */
package com.dalnolor.zentaza.activities.onboarding

import com.dalnolor.zentaza.R

object OnboardingSteps {
/**
 * Screens can share a number, such as 3 for both account screens, and none has 6, so steps jump
 * from 5 to 7.
 */
val stepsByFragmentId = mapOf(
    R.id.onboarding_welcome to 1, R.id.ageCheckLoadingFragment to 1,
    R.id.ageSelectionFragment to 2, R.id.newAccountFragment to 3,
    R.id.loginFragment to 3, R.id.createPinFragment to 4,
    R.id.permissionsFragment to 5,
    R.id.manageAppsFragment to 7,
    R.id.remoteControlFragment to 7,
    R.id.manageAppsFragmentv2 to 7,
    R.id.onboarding_time_limit to 7,
)

// All step destinations plus the onboarding screens that have no step number
val allFragmentIds =
    (stepsByFragmentId.keys + R.id.deviceSetupFragment +
            R.id.permissionsFragment_b + R.id.pitchAccountCreationFragment + R.id.setupCompleteFragment).toIntArray()
}
