/*
 * Runs one age signals check in the background and publishes its progress through a flow in the
 * companion object, which every run shares and AgeSignalsManager reads. A run first sets Loading.
 * If no check is required, it stores status 0 without asking Play. Otherwise it asks Play for the
 * user's status, stores it, and clears the saved age range and confirmation when the status is 2
 * or 3. Any exception sets Error and fails the work.
 */
package com.dalnolor.zentaza.agesignal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dalnolor.zentaza.Utility
import com.google.android.gms.tasks.Tasks
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.TimeUnit

class AgeSignalsWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): ListenableWorker.Result {

        state.value = AgeSignalsState.Loading

        // Tasks.await blocks its thread, so the work runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                if (!Utility.isAgeSignalRequired(applicationContext)) {
                    // No check: report a result with status 0
                    Utility.setAgeSignalStatus(applicationContext, 0)
                    state.value = AgeSignalsState.Success(AgeSignalsResult.builder().setUserStatus(0).build())
                    ListenableWorker.Result.success()
                } else {
                    // Give up after 30 seconds; the timeout ends up in the catch below
                    withTimeout(30000L) {
                        // This is the Play library's factory, not the app object with the same
                        // name.
                        val ageSignalsManager = AgeSignalsManagerFactory.create(applicationContext)
                        val task = ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                        // The coroutine timeout cannot interrupt a blocked thread, so the await
                        // has its own 30-second limit; whichever limit is hit throws, and the
                        // catch turns that into Error.
                        val result = Tasks.await(task, 30000L, TimeUnit.MILLISECONDS)
                        val status = result.userStatus()

                        // A null status is stored as -1.
                        Utility.setAgeSignalStatus(applicationContext, status ?: -1)

                        if (status == 2 || status == 3) {
                            Utility.setDeviceUserAgeRange(applicationContext, -1)
                            Utility.setAgeSelectionConfirmed(applicationContext, false)
                        }

                        state.value = AgeSignalsState.Success(result)
                        ListenableWorker.Result.success()
                    }
                }
            } catch (ex: Exception) {
                state.value = AgeSignalsState.Error(ex)
                ListenableWorker.Result.failure()
            }
        }
    }

    companion object {
        private val state = MutableStateFlow<AgeSignalsState>(AgeSignalsState.Loading)
        fun getState(): MutableStateFlow<AgeSignalsState> {
            return state
        }
    }

}
