/*
 * Holds a fixed, read-only set of two Android package names.
 */
package com.dalnolor.zentaza.activities.onboarding

object AllowedPackages {
    val allowedPackages = setOf(
        "com.android.settings",
        "com.android.vending",
    )
}
