package app.function

/**
 * Zero-argument callable that is also a Function yielding R.
 */
interface Function0<out R> : Function<R> {
    operator fun invoke(): R
}
