/*
 * Gives the day key for event storage paths; the day rolls over at UTC midnight whatever the
 * device zone, and Locale.US keeps the digits ASCII.
 */
package com.dalnolor.zentaza.inapp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Current date in UTC as yyyyMMdd
fun today() = formatToday()

private fun formatToday(): String =
    SimpleDateFormat("yyyyMMdd", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date())
