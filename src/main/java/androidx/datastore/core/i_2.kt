package androidx.datastore.core

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * T needs to be immutable for persistent data operation safety.
 */
interface i_2<T> {

    /**
     * Produces a T without reading any stream; b may throw IOException while writing.
     */
    fun a(): T

    /**
     * Reads a value of T from [input].
     */
    suspend fun c(input: InputStream): T

    /**
     * Writes [t] to [output].
     */
    @Throws(IOException::class)
    suspend fun b(t: T, output: OutputStream)
}
