/*
 * Exposes an Android SQLiteProgram as SqlProgram by forwarding each bind call and close to the
 * wrapped program without checks of its own; being open, statement wrappers reuse these binds.
 */
package db.framework

import android.database.sqlite.SQLiteProgram
import db.SqlProgram

open class SQLiteProgramWrapper(private val delegate: SQLiteProgram) : SqlProgram {

    /**
     * Indexes pass through unchanged, so they follow SQLite's 1-based parameter numbering.
     */
    override fun bindString(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    override fun bindDouble(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    override fun close() {
        delegate.close()
    }

    override fun bindLong(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    override fun bindNull(index: Int) {
        delegate.bindNull(index)
    }

}
