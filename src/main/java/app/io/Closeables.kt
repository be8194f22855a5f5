/*
 * Closes a nullable resource, attaching any close failure to the pending exception as suppressed.
 */
package app.io

fun AutoCloseable?.closeFinally(e: Throwable?) = when {
    this == null -> {}
    e == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            e.addSuppressed(closeException)
        }
}
