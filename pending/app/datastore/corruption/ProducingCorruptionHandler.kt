package app.datastore.corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * A [CorruptionHandler] that delegates recovery to a user-supplied [produceNewData] lambda.
 *
 * @param T The type of data stored in the DataStore.
 * @param produceNewData Lambda invoked with the [CorruptionException] to produce a replacement
 *   value, which is returned to the caller.
 */
class ProducingCorruptionHandler<T>(
    private val produceNewData: (CorruptionException) -> T
) : CorruptionHandler<T> {
    /**
     * Whatever produceNewData returns becomes the result; if the lambda itself throws, that
     * exception propagates unchanged from this handler.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        return produceNewData(ex)
    }
}
