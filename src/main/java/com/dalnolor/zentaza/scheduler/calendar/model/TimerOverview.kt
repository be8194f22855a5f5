/*
 * Holds one day's usage time, formatted usage text, day label and share of the busiest day.
 */
package com.dalnolor.zentaza.scheduler.calendar.model

data class TimerOverview(
    var usageTimeMillis: Long,
    val usage: String,
    var dayLabel: String,
    val percentage: Int
)
