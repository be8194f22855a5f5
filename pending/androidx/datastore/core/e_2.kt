package androidx.datastore.core

import app.datastore.corruption.ProducingCorruptionHandler
import app.datastore.corruption.ThrowingCorruptionHandler
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * All migrations are wrapped into one initializer passed as a single-item list; produceFile is
 * passed on without being called here.
 */
object e_2 {

    /**
     * Creates a data store for [serializer], running [migrations] first; without a
     * [corruptionHandler] a [ThrowingCorruptionHandler] is used.
     */
    fun <T> a(
        serializer: i_2<T>,
        corruptionHandler: ProducingCorruptionHandler<T>?,
        migrations: List<c_2<T>>,
        scope: CoroutineScope,
        produceFile: () -> File
    ): d_2<T> = SingleProcessDataStore(
        produceFile,
        serializer,
        listOf(
            DataMigrationInitializer.b(migrations)
        ),
        corruptionHandler ?: ThrowingCorruptionHandler(),
        scope
    )
}
