package database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.dalnolor.mini.storage.BrowserDatabase
import java.util.Date

/**
 * Holds the one mini-browser database of the process. The build runs no Room annotation processor, so
 * BrowserDatabase's DAOs are implemented here on the framework SQLite API (values always as parameters).
 */
object BrowserDatabaseProvider {
    @Volatile
    private var instance: BrowserDatabase? = null

    fun getDatabase(context: Context): BrowserDatabase =
        instance ?: synchronized(this) {
            instance ?: SqliteBrowserDatabase(Helper(context.applicationContext)).also { instance = it }
        }

    private class Helper(context: Context) : SQLiteOpenHelper(context, "mini_browser.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, title TEXT, date INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, title TEXT, timestamp INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private class SqliteBrowserDatabase(private val helper: Helper) : BrowserDatabase() {
        override val bookmarkDao: BookmarkDao = object : BookmarkDao {
            override fun getAll() = query("bookmarks", null, null, "date DESC", ::bookmark)
            override fun findByUrl(url: String) = query("bookmarks", "url = ?", arrayOf(url), null, ::bookmark).firstOrNull()
            override fun insert(bookmark: Bookmark) = helper.writableDatabase.insert("bookmarks", null, ContentValues().apply {
                put("url", bookmark.url); put("title", bookmark.title); put("date", bookmark.date.time)
            })
            override fun deleteByUrl(url: String) = helper.writableDatabase.delete("bookmarks", "url = ?", arrayOf(url))
        }

        override val historyDao: HistoryDao = object : HistoryDao {
            override fun getAll() = query("history", null, null, "timestamp DESC", ::entry)
            override fun lastEntry() = query("history", null, null, "timestamp DESC LIMIT 1", ::entry).firstOrNull()
            override fun findByUrl(url: String) = query("history", "url = ?", arrayOf(url), null, ::entry).firstOrNull()
            override fun insert(entry: HistoryEntry) = helper.writableDatabase.insert("history", null, ContentValues().apply {
                put("url", entry.url); put("title", entry.title); put("timestamp", entry.timestamp)
            })
            override fun delete(entry: HistoryEntry) {
                helper.writableDatabase.delete("history", "id = ?", arrayOf(entry.id.toString()))
            }
        }

        private fun <T> query(table: String, where: String?, args: Array<String>?, order: String?, row: (Cursor) -> T): List<T> =
            helper.readableDatabase.query(table, null, where, args, null, null, order).use { c ->
                generateSequence { if (c.moveToNext()) row(c) else null }.toList()
            }

        private fun bookmark(c: Cursor) = Bookmark(c.getLong(0), c.getString(1), c.getString(2), Date(c.getLong(3)))
        private fun entry(c: Cursor) = HistoryEntry(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3))

        override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
            throw UnsupportedOperationException("opened by BrowserDatabaseProvider")
        override fun createInvalidationTracker() = InvalidationTracker(this, "bookmarks", "history")
        override fun clearAllTables() {
            helper.writableDatabase.run { delete("bookmarks", null, null); delete("history", null, null) }
        }
    }
}
