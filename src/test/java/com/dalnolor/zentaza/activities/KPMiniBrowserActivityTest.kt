package com.dalnolor.zentaza.activities

import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.fragment.app.DialogFragment
import com.dalnolor.mini.ApiConfig
import com.dalnolor.mini.BrowserHomeFragment
import com.dalnolor.mini.DeniedHostRestricted
import com.dalnolor.mini.MiniBrowserWebView
import com.dalnolor.mini.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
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
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import com.dalnolor.zentaza.KidsLauncher
import com.google.firebase.auth.FirebaseAuth
import java.net.InetSocketAddress

/** The kids' browser as Android starts it (VIEW http/https): each page is checked with the app's validation service. */
@RunWith(RobolectricTestRunner::class)
class KPMiniBrowserActivityTest {
    private lateinit var server: HttpServer
    private val asked = ArrayList<String>()

    @Before
    fun setUp() {
        // The validation service on this machine refuses every site about games.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                asked.add(ex.requestURI.query)
                val body = (if (ex.requestURI.query.contains("games")) """{"allowed":0,"rule":"aw"}""" else """{"allowed":1}""").toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("browser_validation_url", "http://127.0.0.1:${server.address.port}/check").apply()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    private fun waitForDialog(browser: KPMiniBrowserActivity): DialogFragment? {
        val dialog = { browser.supportFragmentManager.findFragmentByTag("AccessRestricted") as DialogFragment? }
        repeat(300) { if (dialog() == null) { ShadowLooper.idleMainLooper(); Thread.sleep(30) } }
        return dialog()
    }

    @After
    fun tearDown() {
        server.stop(0)
        ApiConfig.validationUrl = null
        ApiConfig.firebaseId = null
        ApiConfig.validationKey = null
        ApiConfig.deviceId = null
    }

    /** The page loads its start page first; the link it was started with is opened once the host is up. */
    private fun open(intent: Intent): KPMiniBrowserActivity {
        val host = Robolectric.buildActivity(KPMiniBrowserActivity::class.java, intent).create().start()
        host.get().findViewById<MiniBrowserWebView>(R.id.web_view)?.let { web ->
            repeat(100) { if (shadowOf(web).lastLoadedUrl == null) { ShadowLooper.idleMainLooper(); Thread.sleep(30) } }
        }
        return host.postCreate(null).resume().visible().get()
    }

    private fun open(url: String) = open(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    @Test
    fun afterAParentSignsInABlockedSiteShowsTheRestrictionAndDoesNotLoad() {
        testutil.ParentSignIn.signUp(RuntimeEnvironment.getApplication(), "parent@example.com")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val browser = open("https://games.example/")
        assertTrue(waitForDialog(browser)!!.requireArguments().getSerializable("result") is DeniedHostRestricted)
        assertTrue(asked.any { it.contains("games.example") && it.contains("firebaseId=$uid") && it.contains("deviceId=device-1") })
        val webView = browser.findViewById<MiniBrowserWebView>(R.id.web_view)!!
        assertNotEquals("https://games.example/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun withoutAnAccountNoPageIsChecked() {
        val browser = open("https://games.example/")
        val webView = browser.findViewById<MiniBrowserWebView>(R.id.web_view)!!
        repeat(100) { if (shadowOf(webView).lastLoadedUrl != "https://games.example/") { ShadowLooper.idleMainLooper(); Thread.sleep(30) } }
        assertEquals("https://games.example/", shadowOf(webView).lastLoadedUrl)
        assertTrue(asked.isEmpty())
    }

    @Test
    fun linkForAnotherAppGoesOnlyToAnApprovedOne() {
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=some.game"))
        // Only the store can open the link, and the current user has no store.
        shadowOf(app.packageManager).addResolveInfoForIntent(link, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.store"; name = "org.example.store.Details" }
        })
        val refused = open(link.dataString!!)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            refused.getString(com.dalnolor.zentaza.R.string.browser_app_not_allowed),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        assertNull(shadowOf(refused).nextStartedActivity)

        // Once the store is given to the current user, the link goes straight to it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_user_id", 3L).apply()
        val db = (app as KidsLauncher).getDatabase()
        db.execSQL("INSERT INTO KidsApplications(_id, name, package_name, class_name) VALUES (77, 'Store', 'org.example.store', 'org.example.store.Details')")
        db.execSQL("INSERT INTO UserApplications(app_id, user_id) VALUES (77, 3)")
        val started = shadowOf(open(link.dataString!!)).nextStartedActivity
        assertEquals(ComponentName("org.example.store", "org.example.store.Details"), started.component)
        assertEquals(link.data, started.data)
    }

    @Test
    fun openedWithoutALinkShowsTheHomeAndASearchFromItOpensThePage() {
        val app = RuntimeEnvironment.getApplication()
        val browser = open(Intent(app, KPMiniBrowserActivity::class.java))
        assertTrue(browser.supportFragmentManager.findFragmentById(R.id.fragment_container) is BrowserHomeFragment)

        val searchBox = browser.findViewById<EditText>(R.id.searchBox)!!
        searchBox.setText("big cats")
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val webView = open(shadowOf(browser).nextStartedActivity).findViewById<MiniBrowserWebView>(R.id.web_view)!!
        repeat(100) { if (shadowOf(webView).lastLoadedUrl?.contains("q=big") != true) { ShadowLooper.idleMainLooper(); Thread.sleep(30) } }
        assertEquals("https://search.example/search?q=big%20cats", shadowOf(webView).lastLoadedUrl)
    }
}
