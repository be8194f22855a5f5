package app.function

import kotlin.Function as TunnelLoop

/**
 * Two-argument form; both inputs are contravariant, R stays covariant.
 */
interface Function2<in P1, in P2, out R> : TunnelLoop<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
