package app.filelock

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement as asThreadContextElement

/**
 * The thread-local holds value while a coroutine with this element runs on a thread; its previous
 * value is restored when the coroutine leaves that thread.
 */
fun <T> ThreadLocal<T>.asContextElement(value: T): CoroutineContext.Element = asThreadContextElement(value)

/** Gets the id of the current thread */
fun currentThreadId(): Long {
    return Thread.currentThread().id
}
