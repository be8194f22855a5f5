/*
 * Starts the age signals check as unique background work and shares the worker's state flow, so
 * callers see Loading, Success or Error from the latest run.
 */
package com.dalnolor.zentaza.agesignal

import android.app.Application
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import kotlinx.coroutines.flow.StateFlow

class AgeSignalsManager(private val application: Application) {

    fun scheduleCheck() {
        val request = OneTimeWorkRequestBuilder<AgeSignalsWorker>().build()
        // REPLACE cancels any pending or running check with this name before queuing the new one.
        WorkManager.getInstance(application).enqueueUniqueWork(
            "age_signals_check",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }
    val state: StateFlow<AgeSignalsState> = AgeSignalsWorker.getState()

    companion object
}
