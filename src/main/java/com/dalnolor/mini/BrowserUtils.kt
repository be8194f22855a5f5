package com.dalnolor.mini

import android.content.Context
import android.net.Uri
import database.Bookmark
import database.BrowserDatabaseProvider
import java.util.Date

object BrowserUtils {
    fun addBookmark(context: Context, url: String?, title: String?) {
        if (url == null || isBookmarked(context, url)) return
        BrowserDatabaseProvider.getDatabase(context).bookmarkDao.insert(Bookmark(0, url, title, Date()))
    }

    fun removeBookmark(context: Context, url: String?) {
        if (url != null) BrowserDatabaseProvider.getDatabase(context).bookmarkDao.deleteByUrl(url)
    }

    fun isBookmarked(context: Context, url: String): Boolean =
        BrowserDatabaseProvider.getDatabase(context).bookmarkDao.findByUrl(url) != null

    /** The file name of a Content-Disposition header (`attachment; filename="a.pdf"`), or null. */
    fun fileNameFromDisposition(disposition: String): String? =
        Regex("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", RegexOption.IGNORE_CASE).find(disposition)?.groupValues?.get(1)

    fun displayUrl(url: String): String = Uri.parse(url).host ?: url
}

/** Text with a dot and no spaces (or with a scheme) is taken as an address; anything else is a search. */
internal fun isProbablyAUrl(text: String): Boolean {
    val t = text.trim()
    return t.startsWith("http://") || t.startsWith("https://") || (!t.contains(' ') && t.contains('.'))
}
