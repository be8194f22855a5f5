package database

interface HistoryDao {
    /** Newest first. */
    fun getAll(): List<HistoryEntry>
    fun lastEntry(): HistoryEntry?
    fun findByUrl(url: String): HistoryEntry?
    fun insert(entry: HistoryEntry): Long
    fun delete(entry: HistoryEntry)
}
