/*
 * Abstract Room database that exposes one DAO for bookmarks and one for history.
 */
package com.dalnolor.mini.storage

import androidx.room.RoomDatabase
import database.BookmarkDao
import database.HistoryDao

abstract class BrowserDatabase : RoomDatabase() {
    abstract val bookmarkDao: BookmarkDao
    abstract val historyDao: HistoryDao;
}
