/*
 * Hands a URL to the fragment's urlChecker through validateUrl.
 */
package com.dalnolor.mini

internal suspend fun MiniBrowserWebViewFragment.checkUrl(url: String) {
    urlChecker.validateUrl(url)
}
