/*
 * Pairs an optional app with its foreground time, which AppViewHolder reads as milliseconds.
 */
package com.dalnolor.zentaza.activities.onboarding

import com.dalnolor.zentaza.model.KidsApplication

data class KidsApplicationWithUsageTime(
    val kidsApplication: KidsApplication?,
    var foregroundTime: Long
)
