/*
 * Turns WebView navigation, page-load, error and SSL events into flows that a collector acts on,
 * and records each finished page in the history database. Link clicks go to
 * shouldOverrideUrlLoading, which sends web URLs to urlFlow and resolvable non-web links to
 * intentFlow. Page start updates currentUrlFlow and page finish writes history on a background
 * coroutine. Every channel is buffered and fed with trySend, so events are dropped if the buffer
 * fills or nothing collects.
 */
package com.dalnolor.mini

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import database.BrowserDatabaseProvider
import database.HistoryEntry

class MiniBrowserWebViewClient(
) : WebViewClient() {

    /**
     * With SupervisorJob, a failed history write does not cancel later ones, and with no
     * dispatcher given, launches run on Dispatchers.Default.
     */
    private val scope = CoroutineScope(SupervisorJob())

    private val currentUrlState = MutableStateFlow<String?>(null)
    /**
     * Replays the latest URL to new collectors and skips repeats of an equal value.
     */
    val currentUrlFlow: StateFlow<String?> = currentUrlState.asStateFlow()

    // INTENTS TO OPEN EXTERNALLY
    private val intentChannel = Channel<Intent>(Channel.BUFFERED)
    /**
     * With receiveAsFlow, each queued intent goes to only one collector, even if several collect.
     */
    val intentFlow = intentChannel.receiveAsFlow()

    private val urlChannel = Channel<String>(Channel.BUFFERED)
    val urlFlow = urlChannel.receiveAsFlow()

    private val errorChannel = Channel<Pair<WebResourceRequest, WebResourceError?>>(Channel.BUFFERED)
    val errorFlow = errorChannel.receiveAsFlow()

    // Signals that an SSL error was received
    private val sslErrorChannel = Channel<Unit>(Channel.BUFFERED)
    val sslErrorFlow = sslErrorChannel.receiveAsFlow()

    /**
     * Returns true for every URL, so the WebView never navigates by itself; a page loads only if a
     * collector of urlFlow loads it.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {

        val url = request.url.toString()

        // Allow normal web URLs
        if (url.startsWith("http://") || url.startsWith("https://")) {
            urlChannel.trySend(url)
            return true
        }

        // Handle non-http URLs (intent://, market://, tel:, etc.)
        handleIntentUrl(view, url)
        return true
    }

    private fun handleIntentUrl(view: WebView, url: String) {
        try {
            // For intent: URIs, stripping the component and selector and adding CATEGORY_BROWSABLE
            // limits the match to activities that accept browsable links.
            val intent = if (url.startsWith("intent:")) {
                // A page's link may go only to what takes links from web pages, never to a named screen.
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }

            // If no activity matches, the link's browser_fallback_url extra is sent to urlFlow, or
            // nothing happens when that extra is absent.
            if (canResolveIntent(view.context, intent)) {
                intentChannel.trySend(intent)   // Notify collectors to open it
            } else {
                val fallback = intent.getStringExtra("browser_fallback_url")
                fallback?.let { urlChannel.trySend(it) }
            }

        } catch (_: Exception) { /* ignore */ }
    }

    private fun canResolveIntent(context: Context, intent: Intent): Boolean {
        val pm = context.packageManager
        // MATCH_DEFAULT_ONLY counts only activities that take implicit intents with
        // CATEGORY_DEFAULT.
        val resolved = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return resolved.isNotEmpty()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        currentUrlState.update { url }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.let { webView ->
            val backForwardList = webView.copyBackForwardList()
            backForwardList?.currentItem?.let { currentItem ->
                saveToHistory(webView.context, currentItem.url, currentItem.title)
            }
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // Failed subresources such as images are ignored; only main-page failures reach errorFlow.
        if (request != null && request.isForMainFrame) {
            errorChannel.trySend(request to error)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Cancelling refuses the certificate and stops the load; the error details are not passed
        // on.
        handler?.cancel()
        sslErrorChannel.trySend(Unit)
    }

    private fun saveToHistory(context: Context?, url: String?, title: String?) {
        if (context == null || url == null) return

        scope.launch {
            try {
                val db = BrowserDatabaseProvider.getDatabase(context)

                val dao = db.historyDao

                // CHECK EXISTENCE
                val existing = dao.findByUrl(url)

                // DELETE OLD ENTRY
                if (existing != null) {
                    dao.delete(existing)
                }

                // INSERT NEW ENTRY
                dao.insert(
                    HistoryEntry(
                        url = url,
                        title = title ?: "",
                        timestamp = System.currentTimeMillis()
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
