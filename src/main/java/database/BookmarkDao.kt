package database

interface BookmarkDao {
    /** Newest first. */
    fun getAll(): List<Bookmark>
    fun findByUrl(url: String): Bookmark?
    fun insert(bookmark: Bookmark): Long
    fun deleteByUrl(url: String): Int
}
