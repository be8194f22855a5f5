/*
 * Adds execution to the program wrapper: one SQLiteStatement goes to the superclass for binding
 * and is kept here for execution calls.
 */
package db.framework

import android.database.sqlite.SQLiteStatement
import db.SqlStatement

class SQLiteStatementWrapper(private val statement: SQLiteStatement) : SQLiteProgramWrapper(statement), SqlStatement {

    override fun executeInsert(): Long {
        return statement.executeInsert()
    }

    override fun executeUpdateDelete(): Int {
        return statement.executeUpdateDelete()
    }

    override fun execute() {
        statement.execute()
    }
}
