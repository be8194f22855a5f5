package androidx.datastore.core

/**
 * A migration: a decides, c transforms, and b cleans up afterwards.
 */
interface c_2<T> {

    /**
     * Returns true if the migration should run for [currentData].
     */
    public suspend fun a(currentData: T): Boolean

    /**
     * Returns the migrated data for [currentData].
     */
    public suspend fun c(currentData: T): T

    /**
     * Cleans up after the migration.
     */
    public suspend fun b()
}
