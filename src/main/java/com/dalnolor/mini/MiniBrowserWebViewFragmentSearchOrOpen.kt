package com.dalnolor.mini

import com.dalnolor.mini.util.ExtendedSearchUrls
import com.dalnolor.mini.util.GoogleSearchUrls

internal suspend fun MiniBrowserWebViewFragment.searchOrOpen(searchOrUrl: String) {
    val linkToOpen = if (isProbablyAUrl(searchOrUrl)) {
        if (searchOrUrl.startsWith("http")) {
            searchOrUrl
        } else {
            "https://$searchOrUrl"
        }
    } else {if(settingsProvider.searchEngine == "google"){
        Analytics.logEvent("kBrowserSearchG")
        GoogleSearchUrls.getSearchUrl(searchOrUrl)

    } else {
        Analytics.logEvent("kBrowserSearchE")
        ExtendedSearchUrls.getSearchUrl(searchOrUrl)
    }

    }
    urlChecker.validateUrl(linkToOpen,)
}
