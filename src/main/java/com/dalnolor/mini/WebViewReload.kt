/*
 * Pops the parent back stack when the given WebView is this fragment's own; other web views are
 * ignored.
 */
package com.dalnolor.mini

import android.webkit.WebView

internal class WebViewReload(private val fragment: MiniBrowserWebViewFragment) : suspend (WebView) -> Unit {
    override suspend fun invoke(webView: WebView) {
        if (webView == fragment.webView) {
            fragment.parentFragmentManager.popBackStack()
        }
    }
}
