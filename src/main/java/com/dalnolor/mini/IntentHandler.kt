package com.dalnolor.mini

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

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
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /** http(s) links and search text stay in the browser; any other link goes to an app. */
    open fun handleIntent(intent: Intent?) {
        val scheme = intent?.data?.scheme
        if (intent?.action == Intent.ACTION_VIEW && scheme != null && scheme != "http" && scheme != "https") {
            launchBrowser(intent)
        }
    }

    fun openApps() = goHome()

    companion object {
        private var hostClass: Class<out IntentHandler>? = null

        /** The host activity of this process; the browser's screens are only opened from it. */
        fun activityClass(): Class<out IntentHandler> =
            hostClass ?: throw IllegalStateException("no browser host started")
    }
}
