package com.dalnolor.mini

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.widget.CheckBox
import database.BrowserDatabaseProvider
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

/** The browser host as the launcher subclasses it (KPMiniBrowserActivity), recording what it hands on. */
class TestBrowserHost : IntentHandler() {
    val handedOn = ArrayList<Intent>()
    override fun launchBrowser(intent: Intent) { handedOn.add(intent) }
    override fun goHome() {}
}

@RunWith(RobolectricTestRunner::class)
class BrowserHostTest {
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // The validation service refuses every URL about games.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = (if (ex.requestURI.query.contains("games")) """{"allowed":0,"rule":"aw"}""" else """{"allowed":1}""").toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        ApiConfig.validationUrl = { "http://127.0.0.1:${server.address.port}/check" }
        ApiConfig.firebaseId = { "user" }
        ApiConfig.validationKey = { "key" }
        ApiConfig.deviceId = { "device" }
    }

    @Before
    fun emptyDatabase() = BrowserDatabaseProvider.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()

    @After
    fun tearDown() {
        server.stop(0)
        ApiConfig.validationUrl = null
    }

    private fun open(url: String): TestBrowserHost =
        Robolectric.buildActivity(TestBrowserHost::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get()

    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(30)
        }
    }

    private fun lastLoaded(host: TestBrowserHost) = shadowOf(host.findViewById<MiniBrowserWebView>(R.id.web_view)!!).lastLoadedUrl

    @Test
    fun allowedLinkLoadsInThePage() {
        val host = open("https://school.example/")
        waitFor { lastLoaded(host) == "https://school.example/" }
        assertEquals("https://school.example/", lastLoaded(host))

        // A finished page is recorded in the history; the bookmark box saves it and takes it out again.
        val webView = host.findViewById<MiniBrowserWebView>(R.id.web_view)!!
        shadowOf(webView).pushEntryToHistory("https://school.example/")
        webView.webViewClient.onPageFinished(webView, "https://school.example/")
        val db = BrowserDatabaseProvider.getDatabase(host)
        waitFor { db.historyDao.lastEntry() != null }
        assertEquals("https://school.example/", db.historyDao.lastEntry()!!.url)
        val box = host.findViewById<CheckBox>(R.id.bookmark_check_box)!!
        box.performClick()
        assertEquals("https://school.example/", db.bookmarkDao.getAll().single().url)
        box.performClick()
        assertTrue(db.bookmarkDao.getAll().isEmpty())
    }

    @Test
    fun blockedLinkIsRefusedWithTheRestrictionDialog() {
        val host = open("https://games.example/")
        val dialog = { host.supportFragmentManager.findFragmentByTag("AccessRestricted") as DialogFragment? }
        waitFor { dialog() != null }
        assertTrue(dialog()!!.requireArguments().getSerializable("result") is DeniedHostRestricted)
        assertNotEquals("https://games.example/", lastLoaded(host))
    }

    @Test
    fun nonWebLinkIsHandedToAnAppAndSearchTextBecomesASearch() {
        val host = open("market://details?id=some.game")
        assertEquals("market", host.handedOn.single().data!!.scheme)

        host.handleIntent(Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_TEXT, "funny cats"))
        waitFor { lastLoaded(host)?.contains("q=funny") == true }
        assertEquals("https://search.example/search?q=funny%20cats", lastLoaded(host))
    }

    @Test
    fun appLinkOfAPageNamingAnAppsScreenGoesOnlyToAScreenOpenToLinks() {
        val host = open("https://school.example/")
        // The store's details screen takes market links from web pages.
        val details = ComponentName("org.example.store", "org.example.store.Details")
        shadowOf(host.packageManager).addActivityIfNotPresent(details)
        shadowOf(host.packageManager).addIntentFilterForActivity(details, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("market")
        })
        follow(host, "intent://details?id=some.game#Intent;scheme=market;action=android.intent.action.VIEW;component=org.example.store/.Details;end")
        waitFor { host.handedOn.isNotEmpty() }
        assertTrue(host.handedOn.single().hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    /** The page's link as the WebView hands it to the browser's client. */
    private fun follow(host: TestBrowserHost, link: String) {
        val webView = host.findViewById<MiniBrowserWebView>(R.id.web_view)!!
        webView.webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun appLinksFallbackPageIsCheckedLikeAnyLink() {
        val host = open("https://school.example/")
        // No app on the device takes the link, so the page it names instead is opened.
        follow(host, "intent://play#Intent;scheme=somegame;S.browser_fallback_url=https%3A%2F%2Fgames.example%2F;end")
        waitFor { host.supportFragmentManager.findFragmentByTag("AccessRestricted") != null }
        assertNotEquals("https://games.example/", lastLoaded(host))
    }

    @Test
    fun pageWithABadCertificateIsCancelledNotLeftLoading() {
        val host = open("https://school.example/")
        var cancelled = false
        val webView = host.findViewById<MiniBrowserWebView>(R.id.web_view)!!
        webView.webViewClient.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null)
        assertTrue(cancelled)
    }

    /** The page asks for protected media only, so the browser asks in its own dialog; [onGrant] gets what is granted. */
    private fun askForProtectedMedia(host: TestBrowserHost, onGrant: (Array<String>) -> Unit) {
        host.findViewById<MiniBrowserWebView>(R.id.web_view)!!.webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://school.example/")
            override fun getResources() = arrayOf(RESOURCE_PROTECTED_MEDIA_ID)
            override fun grant(resources: Array<String>) = onGrant(resources)
            override fun deny() {}
        })
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun pageAskingOnlyForProtectedMediaGetsTheAnswerGivenInTheDialog() {
        val host = open("https://school.example/")
        var granted: Array<String>? = null
        askForProtectedMedia(host) { granted = it }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID), granted)
    }

    @Test
    fun resourceDialogIsNotShownAgainAfterARotationWithoutTheRequestItAnswers() {
        val controller = Robolectric.buildActivity(TestBrowserHost::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://school.example/"))).setup()
        askForProtectedMedia(controller.get()) {}
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("ResourceRequest"))
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }
}
