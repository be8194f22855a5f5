/*
 * Keeps in-flight queries in insertion order, oldest at the front. add evicts the oldest entry
 * once 1024 are held and sweeps entries older than 10 seconds. Entries evicted, swept or cleared
 * here are closed, while remove only unlinks an entry and leaves closing to the caller.
 */
package app.forwarder

import android.util.Log

internal class WaitingQueue {
    private val queries = ArrayDeque<WaitingQuery>()
    fun add(query: WaitingQuery) {
        if (queries.size >= MAX_TRACKED_QUERIES) {
            val evicted = queries.removeFirst()
            Log.d(TAG, "add: Dropping oldest query, at capacity ($MAX_TRACKED_QUERIES)")
            evicted.close()
        }
        sweepExpired()
        queries.addLast(query)
    }

    fun remove(query: WaitingQuery): Boolean = queries.remove(query)

    /**
     * The copy lets callers iterate while removing entries from the live queue.
     */
    fun snapshot(): List<WaitingQuery> = ArrayList(queries)

    fun sweepExpired() {
        val now = System.currentTimeMillis()
        // The sweep stops at the first entry within the TTL, because entries behind it were added
        // later.
        while (queries.isNotEmpty() && queries.first().ageMillis(now) > QUERY_TTL_MILLIS) {
            val expired = queries.removeFirst()
            Log.d(TAG, "sweepExpired: Timed out query after ${expired.ageMillis(now)}ms")
            expired.close()
        }
    }

    fun closeAll() {
        if (queries.isNotEmpty()) {
            Log.d(TAG, "closeAll: Releasing ${queries.size} outstanding queries")
        }
        queries.forEach { it.close() }
        queries.clear()
    }

    companion object {
        private const val TAG = "DnsBlockVpn/Waiting"
        private const val MAX_TRACKED_QUERIES = 1024
        private const val QUERY_TTL_MILLIS = 10000L
    }
}
