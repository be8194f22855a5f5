package com.dalnolor.mini

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import database.Bookmark
import database.BrowserDatabaseProvider
import database.HistoryEntry
import com.dalnolor.mini.util.BookmarksProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BookmarksAndHistoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null

    @Before
    fun emptyDatabase() = BrowserDatabaseProvider.getDatabase(app).clearAllTables()

    @After
    fun tearDown() {
        server?.stop(0)
        ApiConfig.baseUrlProvider = null
        ApiConfig.accessKeyProvider = null
    }

    private fun screenTexts(activity: android.app.Activity, expected: String): List<String> {
        // The screens load on Dispatchers.IO and then recompose on the main looper.
        repeat(50) {
            ShadowLooper.idleMainLooper()
            val texts = ComposeTexts.of(activity)
            if (texts.contains(expected)) return texts
            Thread.sleep(50)
        }
        return ComposeTexts.of(activity)
    }

    @Test
    fun savedBookmarkIsListedOnTheBookmarksScreen() {
        BrowserDatabaseProvider.getDatabase(app).bookmarkDao.insert(Bookmark(0, "https://kids.example/", "Kids page", Date()))
        val activity = Robolectric.buildActivity(MiniBrowserBookmarksActivity::class.java).setup().get()
        val texts = screenTexts(activity, "Kids page")
        assertTrue(texts.toString(), texts.containsAll(listOf("Kids page", "https://kids.example/")))
    }

    @Test
    fun emptyBookmarksScreenSaysSo() {
        val activity = Robolectric.buildActivity(MiniBrowserBookmarksActivity::class.java).setup().get()
        assertTrue(screenTexts(activity, "No bookmarks yet").contains("No bookmarks yet"))
    }

    @Test
    fun historyScreenListsVisitsNewestFirst() {
        val dao = BrowserDatabaseProvider.getDatabase(app).historyDao
        val now = System.currentTimeMillis()
        dao.insert(HistoryEntry(url = "https://a.example/", title = "First visit", timestamp = now - 1000))
        dao.insert(HistoryEntry(url = "https://b.example/", title = "Second visit", timestamp = now))
        assertEquals("https://b.example/", dao.lastEntry()!!.url)

        val activity = Robolectric.buildActivity(MiniBrowserHistoryActivity::class.java).setup().get()
        val texts = screenTexts(activity, "First visit")
        assertTrue(texts.toString(), texts.indexOf("Second visit") in 0 until texts.indexOf("First visit"))
    }

    @Test
    fun whitelistEntriesAreMergedWithBookmarksNewestFirst() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = """{"result":{"whitelist":[
                    {"url":"http://zoo.example/","domain":"zoo.example","dateAdded":"2030-01-02 10:00:00"},
                    {"url":"http://zoo.example/other","domain":"zoo.example","dateAdded":"2031-01-02 10:00:00"},
                    {"url":"ftp://files.example/","domain":"files.example","dateAdded":"2030-01-02 10:00:00"},
                    {"url":"https://nodate.example/","domain":"nodate.example","dateAdded":"soon"}]}}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        ApiConfig.baseUrlProvider = { "http://127.0.0.1:${server!!.address.port}/" }
        ApiConfig.accessKeyProvider = { "key" }
        BrowserDatabaseProvider.getDatabase(app).bookmarkDao.insert(Bookmark(0, "https://mine.example/", "Mine", Date(0)))

        val urls = runBlocking { BookmarksProvider(Dispatchers.IO).getBookmarks(app) }.map { it.url }
        // http is raised to https, the second entry of a domain, non-http and undated entries are dropped.
        assertEquals(listOf("https://zoo.example/", "https://mine.example/"), urls)
    }
}
