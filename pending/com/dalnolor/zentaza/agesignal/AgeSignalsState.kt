package com.dalnolor.zentaza.agesignal

import v8.d_2

/**
 * A run moves from Loading to either Success with the result or Error with the exception.
 */
sealed class AgeSignalsState {
    object Loading : AgeSignalsState()
    data class Success(val ageSignalsResult: d_2) : AgeSignalsState()
    data class Error(val exception: Exception) : AgeSignalsState()
}
