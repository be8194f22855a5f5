package androidx.datastore.core

/**
 * b must equal a.hashCode(); if T is changed in place, a() then throws.
 */
internal class b_2<T>(private val a: T, private val b: Int) : j_2<T>() {

    // Fails if the value changed since its hash was taken
    fun a() {
        if (a.hashCode() != b) {
            throw IllegalStateException(
                "Data in DataStore was mutated but DataStore is only compatible " +
                        "with Immutable types."
            )
        }
    }

    fun b(): T = a
}
