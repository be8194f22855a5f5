package androidx.datastore.core

/**
 * Reads come from the flow returned by a; changes go through b's transform.
 */
interface d_2<T> {
    // Flow of the stored data
    fun a(): kotlinx.coroutines.flow.Flow<T>

    // Updates the data with [transform]
    suspend fun b(transform: suspend (t: T) -> T): T
}
