/*
 * Connection migrations unwrap a SupportSQLiteConnection and pass its database to migrateDb, which
 * does nothing unless overridden; other connection types do nothing.
 */
package app.migration

import androidx.room.driver.SupportSQLiteConnection
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

interface MigrationCallback {
    // Does nothing by default.
    fun migrateDb(db: SupportSQLiteDatabase) {
        
    }

    fun migrateConnection(connection: SQLiteConnection) {
        when (connection){
            is SupportSQLiteConnection -> {
                migrateDb(connection.db)
            }
        }

    }

}
