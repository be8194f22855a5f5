package database

import java.util.Date

/**
 * A bookmark of the mini browser. Whitelist entries from the server use id -1 and are never stored.
 */
data class Bookmark(
    val id: Long,
    val url: String,
    val title: String?,
    val date: Date
)
