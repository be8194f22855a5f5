/*
 * Room migrations that carry the schema from version 1 to 7, one step per object, each running raw
 * SQL. Most steps only add nullable columns, so existing rows keep their data. Step 2→3 recreates
 * TaskApprovals from scratch, and step 5→6 rebuilds TaskCompletions and Reward by copy, drop and
 * rename so both gain a cascading foreign key to Task.
 */
package app.tasks2

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * There is no NOT NULL or default, so every existing Reward row reads target_category_id as NULL.
 */
val migration1To2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE Reward ADD COLUMN target_category_id TEXT"
        )
    }
}
val migration2To3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF EXISTS lets this run whether or not a TaskApprovals table is already present; any
        // rows in it are discarded, not carried over.
        db.execSQL(
            "DROP TABLE IF EXISTS TaskApprovals"
        )
        // task_id may be NULL while the other request fields are NOT NULL, and deleting a Task row
        // removes its approvals through ON DELETE CASCADE.
        db.execSQL(
            """
            CREATE TABLE TaskApprovals (
                approval_id INTEGER PRIMARY KEY AUTOINCREMENT,
                task_id INTEGER,
                request_id TEXT NOT NULL,
                requested_date INTEGER NOT NULL,
                requested_device_id TEXT NOT NULL,
                status INTEGER NOT NULL,
                approved_date INTEGER,
                FOREIGN KEY(task_id) REFERENCES Task(task_id) ON DELETE CASCADE
            )
            """
        )
    }
}

val migration3To4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE Task ADD COLUMN type TEXT"
        )
    }
}

val migration4To5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE Reward ADD COLUMN target_app_package TEXT"
        )
    }
}

val migration5To6 = object : Migration(5, 6) {
    // SQLite's ALTER TABLE cannot add a foreign key to an existing table, hence the create, copy,
    // drop and rename sequence for both tables.
    override fun migrate(db: SupportSQLiteDatabase) {
        // 1. Create temp table for TaskCompletions
        db.execSQL("""
            CREATE TABLE TaskCompletions_new (
                completion_date INTEGER NOT NULL,
                completion_id INTEGER PRIMARY KEY AUTOINCREMENT,
                task_id INTEGER,
                FOREIGN KEY(task_id) REFERENCES Task(task_id) ON DELETE CASCADE
            )
            """)

        // 2. Copy data excluding orphaned completions
        db.execSQL("""
            INSERT INTO TaskCompletions_new (completion_date, completion_id, task_id)
            SELECT completion_date, completion_id, task_id FROM TaskCompletions
            WHERE task_id IN (SELECT task_id FROM Task)
            """)

        // 3. Drop old and rename
        db.execSQL("DROP TABLE TaskCompletions")
        // The rename must come after the drop, since the old name is taken until then; rows with a
        // NULL task_id were also left out by the IN filter, because NULL IN (...) is never true.
        db.execSQL("ALTER TABLE TaskCompletions_new RENAME TO TaskCompletions")

        // 4. Create temp table for Reward
        db.execSQL("""
            CREATE TABLE Reward_new (
                reward_action_type INTEGER NOT NULL,
                resource_name TEXT,
                rewardResource TEXT,
                value TEXT,
                target_category_id TEXT,
                target_app_package TEXT,
                reward_id INTEGER PRIMARY KEY AUTOINCREMENT,
                task_id INTEGER,
                FOREIGN KEY(task_id) REFERENCES Task(task_id) ON DELETE CASCADE
            )
            """)

        // 5. Copy data excluding orphaned rewards
        db.execSQL("""
            INSERT INTO Reward_new (reward_action_type, resource_name, rewardResource, value,
                target_category_id, target_app_package, reward_id, task_id)
            SELECT reward_action_type, resource_name, rewardResource, value,
                target_category_id, target_app_package, reward_id, task_id FROM Reward
            WHERE task_id IN (SELECT task_id FROM Task)
            """)

        // 6. Drop old and rename
        db.execSQL("DROP TABLE Reward")
        db.execSQL("ALTER TABLE Reward_new RENAME TO Reward")
    }
}

val migration6To7 = object : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE Task ADD COLUMN deleted_date INTEGER"
        )
    }
}
