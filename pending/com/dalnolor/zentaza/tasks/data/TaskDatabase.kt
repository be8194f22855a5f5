package com.dalnolor.zentaza.tasks.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import taskcore.MIGRATION_1_2
import taskcore.MIGRATION_2_3
import taskcore.MIGRATION_3_4
import taskcore.MIGRATION_4_5
import taskcore.MIGRATION_5_6
import taskcore.MIGRATION_6_7
import app.tasks2.TaskDao

abstract class TaskDatabase : RoomDatabase() {

    abstract fun getTaskDao(): TaskDao

    companion object {
        @Volatile
        private var INSTANCE: TaskDatabase? = null

        private fun buildDatabase(context: Context): TaskDatabase {
            // Steps 1 to 7 are all registered; a gap in the chain makes Room fail to open an older
            // database.
            return Room.databaseBuilder(
                context,
                TaskDatabase::class.java,
                "tasks"
            )
                .addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7
                )
                .build()
        }

        fun getDatabase(context: Context): TaskDatabase {
            // The outer check skips the lock once built; the inner check stops two threads that
            // both saw null from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }
    }
}
