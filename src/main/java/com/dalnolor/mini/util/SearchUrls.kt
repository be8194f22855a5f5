package com.dalnolor.mini.util

import android.net.Uri

/** The kids' safe search of the browser's home page (https://search.example). */
object ExtendedSearchUrls {
    fun getSearchUrl(query: String): String =
        Uri.parse("https://search.example/search").buildUpon().appendQueryParameter("q", query).build().toString()
}

/** Google search with SafeSearch on. */
object GoogleSearchUrls {
    fun getSearchUrl(query: String): String =
        Uri.parse("https://www.google.com/search").buildUpon().appendQueryParameter("q", query)
            .appendQueryParameter("safe", "active").build().toString()
}
