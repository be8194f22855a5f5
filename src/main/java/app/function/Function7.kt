package app.function

import kotlin.Function as TunnelLoop

/**
 * Declares no invoke; only the arity and the TunnelLoop supertype are fixed.
 */
interface Function7<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : TunnelLoop<R>
