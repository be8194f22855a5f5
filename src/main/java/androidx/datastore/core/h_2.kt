/*
 * A j_2 case holding the Throwable passed as readException, returned by a().
 */
package androidx.datastore.core

internal class h_2<T>(readException: Throwable) : j_2<T>() {
    private val a: Throwable = readException

    fun a(): Throwable = a
}
