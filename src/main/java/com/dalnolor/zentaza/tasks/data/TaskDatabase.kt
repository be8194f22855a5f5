/*
 * Room database stored under the name "tasks" that exposes TaskDao. getDatabase creates one shared
 * instance per process. The builder chains migrations from version 1 through 7 so older on-disk
 * schemas are stepped forward one version at a time.
 */
package com.dalnolor.zentaza.tasks.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.tasks2.migration1To2
import app.tasks2.migration2To3
import app.tasks2.migration3To4
import app.tasks2.migration4To5
import app.tasks2.migration5To6
import app.tasks2.migration6To7
import app.tasks2.TaskDao

abstract class TaskDatabase : RoomDatabase() {

    abstract fun getTaskDao(): TaskDao

    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to threads reading it without
         * the lock.
         */
        @Volatile
        private var INSTANCE: TaskDatabase? = null

        private fun buildDatabase(context: Context): TaskDatabase {
            return Room.databaseBuilder(
                context,
                TaskDatabase::class.java,
                "tasks"
            )
                .addMigrations(
                    migration1To2,
                    migration2To3,
                    migration3To4,
                    migration4To5,
                    migration5To6,
                    migration6To7
                )
                .build()
        }

        fun getDatabase(context: Context): TaskDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a separate database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }
    }
}
