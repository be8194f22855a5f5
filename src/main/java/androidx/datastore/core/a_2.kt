/*
 * A suspending handler that turns a CorruptionException into a value of T.
 */
package androidx.datastore.core

public interface a_2<T> {
    public suspend fun a(
        ex: CorruptionException
    ): T
}
