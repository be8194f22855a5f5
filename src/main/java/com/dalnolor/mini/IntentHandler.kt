package com.dalnolor.mini

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalnolor.mini.util.MiniBrowserSettingsSharedPreferencesProvider

/**
 * Base of the browser host activity that the host app registers for VIEW http/https. The browser's own
 * screens (bookmarks, history, home) open links by sending them to [activityClass]; a link the browser can't
 * show is handed to [launchBrowser].
 */
abstract class IntentHandler : AppCompatActivity() {
    abstract fun launchBrowser(intent: Intent)
    abstract fun goHome()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostClass = javaClass
        ApiConfig.browserSettings = MiniBrowserSettingsSharedPreferencesProvider(application)
        setContentView(R.layout.activity_mini_browser)
        if (savedInstanceState == null) {
            // Started without a link, the browser shows its home screen; its search and entries come back here.
            val link = intent?.action == Intent.ACTION_VIEW && (intent.data != null || intent.hasExtra(Intent.EXTRA_TEXT))
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, if (link) MiniBrowserWebViewFragment() else BrowserHomeFragment()).commitNow()
        }
    }

    // The page's views exist from onStart on, so the link that started the browser is opened here.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * http(s) links and search text stay in the browser; any other link goes to an app. The intent that reached
     * the host names the host as its component, so the link is handed on without it.
     */
    open fun handleIntent(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW) return
        val data = intent.data
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        when {
            data == null -> text?.let { open(it) }
            data.scheme == "http" || data.scheme == "https" -> open(data.toString())
            else -> launchBrowser(Intent(intent).setComponent(null))
        }
    }

    private fun page() = supportFragmentManager.findFragmentById(R.id.fragment_container) as? MiniBrowserWebViewFragment

    private var pendingUrl: String? = null

    // From the home screen the page is put in its place first, and the link is opened once the host resumes.
    private fun open(url: String) {
        page()?.let { it.openUrl(url); return }
        pendingUrl = url
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, MiniBrowserWebViewFragment()).commitNow()
    }

    override fun onResume() {
        super.onResume()
        pendingUrl?.let { url -> pendingUrl = null; page()?.openUrl(url) }
    }

    fun openApps() = goHome()

    companion object {
        private var hostClass: Class<out IntentHandler>? = null

        /** The host activity of this process; the browser's screens are only opened from it. */
        fun activityClass(): Class<out IntentHandler> =
            hostClass ?: throw IllegalStateException("no browser host started")
    }
}
