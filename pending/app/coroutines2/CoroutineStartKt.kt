/*
 * Starts a coroutine from a two-argument function: it is created unintercepted, passed through
 * intercepted(), then resumed once to begin running.
 */
package app.coroutines2

import app.function.Function2
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

fun <R, T> Function2<R, Continuation<T>, Any?>.startCoroutine(
    value: R,
    completion: Continuation<T>,
) {
    // A successful Result<Unit> is passed
    createCoroutineUnintercepted(value, completion).intercepted().resumeWith(Result.success(Unit))
}
