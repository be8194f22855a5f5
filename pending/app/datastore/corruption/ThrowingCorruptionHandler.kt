package app.datastore.corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * A [CorruptionHandler] that rethrows the corruption exception rather than masking it.
 *
 * @param T The type of data stored in the DataStore.
 */
class ThrowingCorruptionHandler<T> : CorruptionHandler<T> {
    /**
     * Never returns: the corruption surfaces to the DataStore caller instead of being replaced by
     * a default value.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        throw ex
    }
}
