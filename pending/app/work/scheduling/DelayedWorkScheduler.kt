package app.work.scheduling

import androidx.work.f0_2
import androidx.work.impl.a1_2
import androidx.work.impl.y_2
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * Hands a tracked token to the launcher once the delay (90 minutes by default) has passed,
 * unless the token is cancelled first.
 */
class DelayedWorkScheduler @JvmOverloads constructor(
    private val runnableScheduler: f0_2,
    private val launcher: a1_2,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {
    private val tokenRunnables: MutableMap<y_2, Runnable> = LinkedHashMap()
    private val lock = Any()

    fun schedule(token: y_2) {
        val r = Runnable { launcher.c(token, 3) }
        synchronized(lock) {
            // Entries are keyed by token. Scheduling the same token again replaces the stored
            // runnable, and cancel then removes only the latest one.
            tokenRunnables.put(token, r)
        }
        runnableScheduler.a(delayMillis, r)
    }

    fun cancel(token: y_2) {
        // Removal happens under the lock, so concurrent cancels unpost a runnable at most once.
        // Unknown tokens are ignored.
        val r = synchronized(lock) { tokenRunnables.remove(token) }
        if (r != null) {
            runnableScheduler.b(r)
        }
    }
}
