/*
 * On each new page URL, refreshes the bookmark checkbox and writes the URL's display form into
 * both the toolbar and overview subtitles.
 */
package com.dalnolor.mini

internal class SubtitleUpdate(private val fragment: MiniBrowserWebViewFragment) : suspend (String) -> Unit {
    override suspend fun invoke(urlString: String) {
        val hostName = BrowserUtils.displayUrl(urlString)
        fragment.bookmarkCheckBox.isChecked = BrowserUtils.isBookmarked(fragment.Q(), urlString)
        fragment.subtitle.text = hostName
        fragment.overviewSubtitle.text = hostName
    }
}
