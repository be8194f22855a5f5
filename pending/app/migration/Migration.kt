package app.migration

import androidx.room.driver.SupportSQLiteConnection
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A migration class to be used to migrate the SQLite database between two given versions.
 *
 * See the [migrateConnection] function that provides an implementation for backwards compatibility.
 *
 * @param startVersion The start version of the database.
 * @param endVersion The end version of the database after this migration is applied.
 */
abstract class Migration(@JvmField val startVersion: Int, @JvmField val endVersion: Int) {

    /**
     * Performs database migration from [startVersion] to [endVersion] given [SQLiteConnection]
     *
     * @param connection The SQLite connection; connections other than [SupportSQLiteConnection]
     * require overriding this function.
     */
    open fun migrateConnection(connection: SQLiteConnection) {
        // A support-wrapped connection falls back to migrateDb, so a subclass overriding only
        // migrateDb still works.
        when (connection){
            is SupportSQLiteConnection -> {
                migrateDb(connection.db)
            }
            else -> {
                // Any other driver connection fails loudly instead of leaving the database
                // unmigrated.
                throw NotImplementedError(
                    "Migration functionality with a provided SQLiteDriver requires overriding the " +
                            "migrate(SQLiteConnection) function."
                )
            }
        }
    }

    /**
     * Reached from the default migrateConnection for a SupportSQLiteConnection; subclasses taking
     * that path must override this.
     */
    open fun migrateDb(db: SupportSQLiteDatabase) {
        throw NotImplementedError(
            "Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver) " +
                    "requires overriding the migrate(SupportSQLiteDatabase) function."
        )
    }
}
