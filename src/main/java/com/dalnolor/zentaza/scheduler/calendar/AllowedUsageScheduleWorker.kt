/*
 * Brings each stored day's blocked half-hour slots into line with one allowed-usage window. The
 * window is given as two step numbers, where each step is one of a day's 48 half-hour slots. The
 * companion's enqueue packs the two steps into input data and schedules a unique one-shot run,
 * replacing any pending one. doWork then runs on the IO dispatcher and loads the day list for the
 * user's profile. For every day and step, it adds the slot when the step lies outside the window
 * and removes it when the step lies inside. Any exception is logged and ends the run as a failure.
 */
package com.dalnolor.zentaza.scheduler.calendar

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.scheduler.Utility as SchedulerUtility
import com.dalnolor.zentaza.scheduler.calendar.model.Day
import com.dalnolor.zentaza.scheduler.calendar.model.DayDbList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class AllowedUsageScheduleWorker(
    context: Context, params: WorkerParameters
) : CoroutineWorker(context, params) {


    override suspend fun doWork() : Result  = withContext(Dispatchers.IO) {
        // Missing input falls back to 0 and 47, which the check below treats as the whole day, so
        // such a run changes nothing.
        val startStep = inputData.getInt(KEY_START_STEP, 0)
        val endStep = inputData.getInt(KEY_END_STEP, 47)

        // Skip if the allowed range covers the entire day
        if (startStep <= 0 && endStep >= 47) return@withContext Result.success()

        val ctx = applicationContext
        // The profile of the current user (the default profile 0 when the user has none).
        val profileID = SchedulerUtility.getProfileIdForUser(Utility.getLastUserId(ctx))

        try {
            val dbList = DayDbList().also {
                it.initDefault(ctx, profileID, "com.dalnolor.zentaza", null)
            }

            for (dayDB in dbList) {
                for (step in 0 until 48) {
                    val slot = buildTimeSlot(step)
                    // The window is half-open: with startStep 16 and endStep 36, steps 0 to 15 and
                    // 36 to 47 are blocked, leaving 08:00 to 18:00 free.
                    val shouldBeBlocked = step < startStep || step >= endStep
                    val isBlocked = dayDB.timeSlots.contains(slot)

                    // Only slots whose state differs are written, so a slot already in the wanted
                    // state causes no database call.
                    if (shouldBeBlocked && !isBlocked) {
                        dayDB.addTimeSlotDB(ctx, slot, null)
                    } else if (!shouldBeBlocked && isBlocked) {
                        dayDB.removeTimeSlotDB(ctx, slot, null)
                    }
                }
            }
            Result.success()
        } catch (e: Exception) {
            Utility.logError("AllowedUsageScheduleWorker failed", TAG, e)
            Result.failure()
        }
    }

    /**
     * Even steps cover the first half of an hour and odd steps the second, so step 17 gives 08:30
     * to 09:00. Step 47 would end at 24:00, so it ends at 23:59 instead.
     */
    private fun buildTimeSlot(step: Int): Day.TimeSlot {
        val hour = step / 2
        return if (step % 2 == 0) {
            Day.TimeSlot().apply {
                startHour = hour
                startMinute = 0
                endHour = hour
                endMinute = 30
            }
        } else {
            val nextHour = hour + 1
            Day.TimeSlot().apply {
                startHour = hour
                startMinute = 30
                endHour = if (nextHour == 24) 23 else nextHour
                endMinute = if (nextHour == 24) 59 else 0
            }
        }
    }

    companion object {
        private const val KEY_START_STEP = "start_step"
        private const val KEY_END_STEP = "end_step"
        private const val TAG = "AllowedUsageScheduleWorker"

        fun enqueue(context: Context, startStep: Int, endStep: Int) {
            val data = workDataOf(KEY_START_STEP to startStep, KEY_END_STEP to endStep)
            val request = OneTimeWorkRequestBuilder<AllowedUsageScheduleWorker>()
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context)
                .enqueueUniqueWork("allowed_usage_schedule_oneshot", ExistingWorkPolicy.REPLACE, request)
        }
    }
}
