/*
 * Stops a started work item with `STOP_REASON_TIMEOUT` once a fixed delay has passed, unless
 * `cancel` is called first. `schedule` stores one Runnable per `StartStopToken` in a lock-guarded
 * map and passes it to the `RunnableScheduler`. `cancel` removes that same Runnable instance and
 * cancels it, which is why the map keeps it.
 */
package app.work.scheduling

import androidx.work.RunnableScheduler
import androidx.work.WorkInfo
import androidx.work.impl.WorkLauncher
import androidx.work.impl.StartStopToken
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * Hands a tracked token to the launcher once the delay (90 minutes by default) has passed,
 * unless the token is cancelled first.
 */
class DelayedWorkScheduler @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {
    private val tokenRunnables: MutableMap<StartStopToken, Runnable> = LinkedHashMap()
    private val lock = Any()

    fun schedule(token: StartStopToken) {
        val r = Runnable { launcher.stopWork(token, WorkInfo.STOP_REASON_TIMEOUT) }
        synchronized(lock) {
            // A second `schedule` for the same token replaces the stored entry, so `cancel` then
            // cancels only the newest Runnable.
            tokenRunnables.put(token, r)
        }
        runnableScheduler.scheduleWithDelay(delayMillis, r)
    }

    fun cancel(token: StartStopToken) {
        // Removal under the lock hands the Runnable to one caller only; a token never scheduled,
        // or already cancelled, yields null and nothing happens.
        val r = synchronized(lock) { tokenRunnables.remove(token) }
        if (r != null) {
            runnableScheduler.cancel(r)
        }
    }
}
