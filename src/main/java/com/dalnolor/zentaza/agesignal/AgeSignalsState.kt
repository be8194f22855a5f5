/*
 * Result of an age signals check: still running, a Play result, or the exception that stopped it.
 */
package com.dalnolor.zentaza.agesignal

import com.google.android.play.agesignals.AgeSignalsResult

sealed class AgeSignalsState {
    object Loading : AgeSignalsState()
    data class Success(val ageSignalsResult: AgeSignalsResult) : AgeSignalsState()
    data class Error(val exception: Exception) : AgeSignalsState()
}
