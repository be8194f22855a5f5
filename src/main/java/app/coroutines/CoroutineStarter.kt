/*
 * Starts coroutines through their context's dispatcher with cancellation checks, by calling
 * `resumeCancellableWith` on the intercepted continuation. If starting throws, the completion is
 * resumed with that failure and the same exception is rethrown, so both the completion and the
 * caller see it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutines

import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Dispatches [continuation] with [Unit]. A failure while doing so is reported to
 * [fatalCompletion] and then rethrown.
 */
fun startCoroutineCancellable(continuation: Continuation<Unit>, fatalCompletion: Continuation<*>) {
    try {
        continuation.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithExceptionAndRethrow(fatalCompletion, e)
    }
}

fun <R, T> startCoroutine(
    block: suspend (R) -> T,
    receiver: R,
    completion: Continuation<T>
) {
    try {
        // Created without interception and then intercepted, so the first step runs via the
        // dispatcher rather than in the caller's frame.
        block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithExceptionAndRethrow(completion, e)
    }
}

private fun resumeWithExceptionAndRethrow(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    throw e
}
