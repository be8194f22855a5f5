/*
 * One-argument callable, contravariant in its argument and covariant in its result.
 */
package app.function

interface Function1<in P1, out R> : Function<R> {
    operator fun invoke(p1: P1): R
}
