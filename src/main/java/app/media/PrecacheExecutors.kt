/*
 * Supplies two executors: a fixed pool of three daemon threads, and one that runs each task at
 * once on the caller's thread.
 */
package app.media

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object PrecacheExecutors {
    @JvmField
    val precacheExecutor: ExecutorService = Executors.newFixedThreadPool(
        3,
    ) { runnable ->
        Thread(runnable, "story-precache").apply {
            isDaemon = true
        }
    }

    @JvmField
    val directExecutor: Executor =
        Executor { runnable ->
            runnable.run()
        }
}
