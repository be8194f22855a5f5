/*
 * Declares a coroutine continuation whose result is passed as untyped Any?.
 */
package app.coroutines2

import kotlin.coroutines.CoroutineContext

interface Continuation<in T> {
    val context: CoroutineContext

    fun resumeWith(result: Any?)
}
