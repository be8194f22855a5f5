/*
 * Bridges a future into a coroutine. When run, it cancels the continuation if the future was
 * cancelled. Otherwise it resumes the continuation with the result of AbstractResolvableFuture.r,
 * or with a failure on ExecutionException.
 */
package androidx.concurrent.futures

import com.google.common.util.concurrent.d_2
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CancellableContinuation

internal class c_2<T>(
    private val futureToObserve: d_2<T>,
    private val continuation: CancellableContinuation<T>,
) : Runnable {
    override fun run() {
        if (futureToObserve.isCancelled) {
            continuation.cancel()
            return
        }
        try {
            continuation.resumeWith(Result.success(AbstractResolvableFuture.r(futureToObserve)))
        } catch (e: ExecutionException) {
            // The continuation fails with the ExecutionException's cause, not with the exception
            // itself.
            continuation.resumeWith(Result.failure(e.a()))
        }
    }
}
