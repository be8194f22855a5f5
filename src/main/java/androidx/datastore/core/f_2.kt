/*
 * A j_2 case holding the Throwable passed as finalException, returned by a().
 */
package androidx.datastore.core

internal class f_2<T>(finalException: Throwable) : j_2<T>() {
    private val a: Throwable = finalException

    fun a(): Throwable = a
}
