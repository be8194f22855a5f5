package com.dalnolor.zentaza.agesignal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dalnolor.zentaza.Utility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Runs one age-signals check and publishes progress in the companion's single state flow.
 */
class AgeSignalsWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): ListenableWorker.Result {

        // Reset to Loading on every run, before any work, so observers never see the previous
        // run's result as current.
        state.value = AgeSignalsState.Loading

        return withContext(Dispatchers.b()) {
            try {
                if (!Utility.shouldCheckAgeSignals(b())) {
                    // No check: report a result with status 0
                    Utility.setAgeSignalsStatus(b(), 0)
                    var obj = v8.d_2.c().f(0).a()
                    state.value = AgeSignalsState.Success(obj)
                    ListenableWorker.Result.c()
                } else {
                    // Give up after 30 seconds; the timeout ends up in the catch below
                    withTimeout(30000L) {
                        val ageSignalsManager = v8.b_2.a(b())
                        val task = ageSignalsManager.a(v8.c_2.a().a())
                        val result = hh.b_2.a(task) as v8.d_2
                        val status = result.f()

                        // A null status is stored as -1.
                        Utility.setAgeSignalsStatus(b(), status ?: -1)

                        // Statuses 2 and 3 also clear the saved age selection and its
                        // confirmation.
                        if (status == 2 || status == 3) {
                            Utility.setAgeSelection(b(), -1)
                            Utility.setAgeSelectionConfirmed(b(), false)
                        }

                        state.value = AgeSignalsState.Success(result)
                        ListenableWorker.Result.c()
                    }
                }
            } catch (ex: Exception) {
                // The catch covers both branches; every exception is published as Error before the
                // result is returned.
                state.value = AgeSignalsState.Error(ex)
                ListenableWorker.Result.a()
            }
        }
    }

    companion object {
        /**
         * One flow for the whole process, starting as Loading; it holds only the latest run's
         * state.
         */
        private val state = MutableStateFlow<AgeSignalsState>(AgeSignalsState.Loading)
        /**
         * Returns the mutable flow itself, so callers can also set its value.
         */
        fun getState(): MutableStateFlow<AgeSignalsState> {
            return state
        }
    }

}
