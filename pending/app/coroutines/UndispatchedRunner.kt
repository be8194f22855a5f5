/*
 * Runs a suspend block on the calling thread, with no dispatcher in between, and turns whatever it
 * does right away into a suspend-style return value. Both runners start the block with
 * `startCoroutineUninterceptedOrReturn`, using the given coroutine as its continuation, and wrap a
 * synchronous throw in `b0_2`. A result that did not suspend is passed to `coroutine.z0`, and its
 * answer becomes `COROUTINE_SUSPENDED`, a thrown exception or `b2_2.h` of it.
 * `startCoroutineUndispatched` delivers the outcome through `completion.resumeWith` instead of
 * returning it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.b0_2
import kotlinx.coroutines.b2_2
import kotlinx.coroutines.internal.i0_2
import kotlinx.coroutines.internal.x_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed

/**
 * The caller tells suspension apart from a finished result by identity with `COROUTINE_SUSPENDED`,
 * and a failure reaches it as a thrown exception.
 */
fun <R, T> runUndispatchedOrSuspend(
    coroutine: x_2<T>,
    receiver: R,
    block: suspend (R) -> T
): Any? {
    val result = try {
        // The block starts on the calling thread. A throw is wrapped in CompletedExceptionally so it
        // takes the same makeCompletingOnce path as a returned value.
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (e: Throwable) {
        b0_2(e)
    }
    return when {
        // When the block suspends, the coroutine it received as continuation gets the eventual
        // result, so `z0` is not called here.
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> (coroutine.z0(result)).let {
            when {
                // COMPLETING_WAITING_CHILDREN from makeCompletingOnce is reported to the caller as suspension.
                it === b2_2.b -> COROUTINE_SUSPENDED
                it is b0_2 -> throw it.a
                else -> b2_2.h(it)
            }
        }
    }
}

/**
 * Same path as `runUndispatchedOrSuspend`, except when the failure is this coroutine's own
 * timeout.
 */
fun <T, R> runUndispatchedWithTimeout(
    coroutine: x_2<T>,
    receiver: R,
    block: suspend (R) -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (e: Throwable) {
        b0_2(e)
    }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> (coroutine.z0(result)).let {
            when {
                it === b2_2.b -> COROUTINE_SUSPENDED
                // If the cause is the `TimeoutCancellationException` raised for this same
                // coroutine, the block's own outcome wins: its exception is rethrown, or the value
                // it returned is handed back even though the timeout fired.
                it is b0_2 -> it.a.let { cause ->
                    if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                        if (result is b0_2) throw result.a else result
                    } else {
                        // Any other cause propagates unchanged, including a timeout that belongs
                        // to a different coroutine.
                        throw cause
                    }
                }
                else -> b2_2.h(it)
            }
        }
    }
}

/**
 * `probeCoroutineCreated` and `probeCoroutineResumed` are the standard library's debug-probe hooks
 * around creating and first resuming the coroutine.
 */
fun <R, T> startCoroutineUndispatched(block: suspend (R) -> T, receiver: R, completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = actualCompletion.context
        // the coroutine's thread context is set around the start and restored afterwards
        val oldValue = i0_2.i(context, null)
        try {
            probeCoroutineResumed(actualCompletion)
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            // Restored in `finally`, so a block that throws still leaves the thread with its
            // previous context values.
            i0_2.f(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw is delivered to the completion as a failure, and the function
        // returns normally instead of rethrowing.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the completion itself later, so only an immediate value is
    // delivered here and the completion is not resumed twice on this path.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}
