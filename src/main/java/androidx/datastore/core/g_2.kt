package androidx.datastore.core

/**
 * Update-only access: exposes b without any flow of the data.
 */
interface g_2<T> {
    /**
     * Updates the data with [transform] and returns the result.
     */
    public suspend fun b(transform: suspend (t: T) -> T): T
}
