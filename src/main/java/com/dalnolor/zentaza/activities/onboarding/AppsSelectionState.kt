/*
 * A snapshot of the app rows, how many are selected, and whether usage data exists.
 */
package com.dalnolor.zentaza.activities.onboarding

data class AppsSelectionState(
    val items: List<KidsApplicationWithUsageTime>,
    var selectedCount: Int,
    val usageAvailable: Boolean
)
