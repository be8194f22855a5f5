/*
 * Lists the nine onboarding stages as enum constants.
 */
package com.dalnolor.zentaza.activities.onboarding

enum class OnboardingStep {
    DEVICE_SETUP,
    MANAGE_APPS,
    TIME_LIMIT,
    PERMISSIONS,
    PIN,
    ACCOUNT,
    PAYMENT,
    AGE_CHECK,
    SETUP_COMPLETE,
}
