package app.function

import kotlin.Function as TunnelLoop

/**
 * Zero-argument callable that is also a TunnelLoop yielding R.
 */
interface Function0<out R> : TunnelLoop<R> {
    operator fun invoke(): R
}
