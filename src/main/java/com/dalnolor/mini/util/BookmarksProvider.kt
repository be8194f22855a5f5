/*
 * Builds the bookmark list from a remote whitelist, fetched with OkHttp and parsed from JSON, and
 * from bookmarks saved in the Room database. getBookmarks calls the whitelist fetch, reads the
 * DAO, merges both lists and sorts them newest first with DateComparator. Both paths swallow
 * exceptions and return an empty list, and the work runs on the injected dispatcher, which is IO
 * by default.
 */
package com.dalnolor.mini.util

import android.content.Context
import com.dalnolor.mini.ApiConfig
import com.dalnolor.mini.storage.BrowserDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import network.OkHttpProvider
import database.Bookmark
import database.BrowserDatabaseProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BookmarksProvider(private val dispatcher: CoroutineDispatcher = Dispatchers.IO) {

    /**
     * Returns an empty list when a config provider or the shared client is missing, the body is
     * null, the JSON reports an error, or anything throws; otherwise it returns one Bookmark per
     * accepted entry.
     */
    private suspend fun getFromWhiteList(): List<Bookmark> {
        try {
            return withContext(dispatcher) {
                val baseUrl = ApiConfig.baseUrlProvider?.invoke() ?: return@withContext emptyList()
                val accessKey = ApiConfig.accessKeyProvider?.invoke() ?: return@withContext emptyList()
                val okHttpClient = OkHttpProvider.client ?: return@withContext emptyList()

                val urlStr = "${baseUrl}getWhitelist/?ak=$accessKey&s=Appstore-1"
                val request = Request.Builder().get().url(urlStr).build()
                // execute() blocks, which is why this runs inside withContext(dispatcher).
                val responseString =
                    okHttpClient.newCall(request).execute().body?.string() ?: return@withContext emptyList()
                val jsonData = JSONObject(responseString)
                val bookmarks = mutableListOf<Bookmark>()
                val domains = HashSet<String>()

                if ((jsonData.has("error") && !jsonData.isNull("error"))) {
                    return@withContext emptyList()
                }
                // A result key that is present but null ends here; a missing result key makes
                // get() throw, and the outer catch turns that into an empty list.
                if ((jsonData.has("result") && jsonData.isNull("result"))) {
                    return@withContext emptyList()
                }
                val resultObject = jsonData.get("result") as? JSONObject
                    ?: return@withContext emptyList()

                if (!resultObject.has("whitelist"))
                    return@withContext emptyList()

                val whiteListArr =
                    resultObject.get("whitelist") as? JSONArray
                        ?: return@withContext emptyList()
                for (i in 0 until whiteListArr.length()) {
                    val whiteListObj = (whiteListArr[i] as? JSONObject) ?: continue
                    if ((!whiteListObj.has("url"))) continue
                    val url = (whiteListObj.get("url") as? String) ?: continue
                    // Entries with a wildcard, or without an http prefix, are skipped.
                    if (url.contains("*")) continue
                    if (!url.startsWith("http")) continue

                    if ((!whiteListObj.has("domain"))) continue
                    val domain = (whiteListObj.get("domain") as? String)
                        ?: continue
                    // The domain is recorded before the date checks, so any later entry with a
                    // domain already seen is skipped, even when the earlier entry was dropped for
                    // a bad date.
                    if (!domains.add(domain)) continue

                    if ((!whiteListObj.has("dateAdded"))) continue

                    val dateAddedStr =
                        (whiteListObj.get("dateAdded") as? String) ?: continue
                    val date = parseDate(dateAddedStr) ?: continue
                    bookmarks.add(
                        Bookmark(
                            -1,
                            url.replace("http://", "https://"),
                            domain,
                            date
                        )
                    )
                }
                bookmarks
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss text in the default locale and returns null on any failure, which
     * makes the caller skip that entry.
     */
    private fun parseDate(dateStr: String): Date? {
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateStr)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getBookmarks(context: Context): List<Bookmark> {
        try {
            return withContext(dispatcher) {
                val db: BrowserDatabase = BrowserDatabaseProvider.getDatabase(context)
                val bookmarks = mutableListOf<Bookmark>()
                // The whitelist fetch catches its own errors, so only database failures reach the
                // catch below.
                val whitelistBookmarks = getFromWhiteList()
                val savedBookmarks = db.bookmarkDao.getAll()
                bookmarks.addAll(whitelistBookmarks)
                bookmarks.addAll(savedBookmarks)
                bookmarks.sortedWith(DateComparator())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }
}
