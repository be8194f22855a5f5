/*
 * Room schema migrations that take the database from version 1 up to 6, one Migration object per
 * version step. Room chains the steps whose version ranges connect an installed database to the
 * current version. For example, a version 3 database runs 3→4, then 4→5, then 5→6. The steps add
 * nullable columns, recreate TaskApprovals, and rebuild TaskCompletions and Reward with cascading
 * foreign keys to Task. The private objects reach the database builder only through the public
 * getters at the end.
 */
package app.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigrations {
    /**
     * ADD COLUMN with no default leaves target_category_id NULL in every existing Reward row. The
     * same holds for the later column additions.
     */
    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE Reward ADD COLUMN target_category_id TEXT")
        }
    }

    /**
     * Dropping the table discards every approval row stored under version 2. Only the new schema
     * survives.
     */
    private val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Delete existing task approvals table
            db.execSQL("DROP TABLE IF EXISTS TaskApprovals")
            // Create new task approvals table with updated schema
            db.execSQL("""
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
            """)
        }
    }

    private val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Add type column to Task table
            db.execSQL("ALTER TABLE Task ADD COLUMN type TEXT")
        }
    }

    private val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Add target_app_package column to Reward table
            db.execSQL("ALTER TABLE Reward ADD COLUMN target_app_package TEXT")
        }
    }

    /**
     * SQLite cannot add a foreign key to an existing table, so each table is rebuilt: create a
     * _new copy, copy the rows, drop the old table, then rename the copy. Room checks the
     * resulting schema against its entities, so these column definitions must match them.
     */
    private val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Add FK constraints retroactively to TaskCompletions — delete orphaned rows first
            db.execSQL("""
            CREATE TABLE TaskCompletions_new (
                completion_date INTEGER NOT NULL,
                completion_id INTEGER PRIMARY KEY AUTOINCREMENT,
                task_id INTEGER,
                FOREIGN KEY(task_id) REFERENCES Task(task_id) ON DELETE CASCADE
            )
            """)
            // The IN filter drops completions whose task_id has no Task row. For example, a row
            // with task_id 7 is dropped when Task 7 is gone. Rows with a NULL task_id are dropped
            // too, since NULL IN (...) is never true. The explicit column list keeps the original
            // completion_id values.
            db.execSQL("""
            INSERT INTO TaskCompletions_new (completion_date, completion_id, task_id)
            SELECT completion_date, completion_id, task_id FROM TaskCompletions
            WHERE task_id IN (SELECT task_id FROM Task)
            """)
            // The old table must be dropped before the rename, because the name TaskCompletions
            // stays taken until then.
            db.execSQL("DROP TABLE TaskCompletions")
            db.execSQL("ALTER TABLE TaskCompletions_new RENAME TO TaskCompletions")

            // Add FK constraint retroactively to Reward — delete orphaned rows first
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
            // The same orphan filter applies, so rewards with a missing or NULL task_id are lost.
            // reward_id values are copied unchanged.
            db.execSQL("""
            INSERT INTO Reward_new (reward_action_type, resource_name, rewardResource, value,
                target_category_id, target_app_package, reward_id, task_id)
            SELECT reward_action_type, resource_name, rewardResource, value,
                target_category_id, target_app_package, reward_id, task_id FROM Reward
            WHERE task_id IN (SELECT task_id FROM Task)
            """)
            db.execSQL("DROP TABLE Reward")
            db.execSQL("ALTER TABLE Reward_new RENAME TO Reward")
        }
    }

    /**
     * Each getter returns the same private instance on every call.
     */
    val migration1To2: Migration get() = MIGRATION_1_2
    val migration2To3: Migration get() = MIGRATION_2_3
    val migration3To4: Migration get() = MIGRATION_3_4
    val migration4To5: Migration get() = MIGRATION_4_5
    val migration5To6: Migration get() = MIGRATION_5_6
}
