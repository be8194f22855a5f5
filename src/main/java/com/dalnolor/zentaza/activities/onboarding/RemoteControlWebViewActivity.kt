/*
 * Shows a web console in a WebView once a Firebase token is available. On creation the activity
 * cancels the notification that launched it, asks for notification permission on Android 13 and
 * later, and adds RemoteWebViewFragment only on first creation. The fragment retains itself and
 * keeps one WebView, built on a MutableContextWrapper whose base is switched to the current
 * activity each time its view is created. Page scripts call the app through a bridge named "KPWeb"
 * to log out or open the upgrade screen. Back walks the web history before leaving the screen.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.common.AppLog
import app.insets.EdgeToEdgeHelper

import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import com.dalnolor.zentaza.firebase.model.KPFirebaseUser
import com.dalnolor.zentaza.inapp.InAppStartUpActivity

import java.util.concurrent.Executors

class RemoteControlWebViewActivity : FragmentActivity() {
	/**
	 * Set in onCreate, either to the new fragment or to the one the fragment manager restored;
	 * stays null if none is found.
	 */
	private var webFragment: RemoteWebViewFragment? = null

	companion object {
	}

	private fun requestNotificationPermission() {
		// POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
		// request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
				!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
			}
		}
	}

	private fun cancelNotification() {
		try {
			val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
			// The id arrives as a string extra and defaults to 0 when absent; non-numeric text
			// throws, and the empty catch then leaves every notification in place.
			val notificationId = intent?.getStringExtra("notificationId")?.toInt() ?: 0
			notificationManager.cancel(notificationId)
		} catch (_: Exception) {

		}
	}

	/**
	 * Installing any WebViewClient keeps link navigation inside this WebView instead of handing it
	 * to an external browser.
	 */
	private class EmptyWebViewClient : WebViewClient()

	@Keep
	private class WebAppInterface(private val context: Context) {
		@JavascriptInterface
		fun webToAppMessage(action: String, json: String?) {
			if (action == "logout") {
				KPFirebaseUser.signOut(context.applicationContext)
				Utility.setIsFirebaseUser(context.applicationContext, false)
				(((context as? MutableContextWrapper)?.baseContext ?: context) as? Activity)?.finish()

			} else if (action == "inapp") {
				val intent = Intent(context, InAppStartUpActivity::class.java)
				intent.putExtra("IS_FOR_UPGRADE", true)
				context.startActivity(intent)
			}
		}
	}

	class RemoteWebViewFragment : Fragment() {
		private lateinit var mWebview: WebView

		companion object {
		}

		fun canWebGoBack(): Boolean {
			return mWebview.canGoBack()
		}

		fun goWebBack() {
			mWebview.goBack()
		}

		override fun onCreate(savedInstanceState: Bundle?) {
			super.onCreate(savedInstanceState)
			// The retained fragment runs onCreate once across configuration changes, so this
			// single WebView and its loaded page survive rotation.
			retainInstance = true
			mWebview = WebView(MutableContextWrapper(requireActivity()))
		}

		override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
		): View {
			(mWebview.context as MutableContextWrapper).baseContext = requireActivity()
			return mWebview
		}

		override fun onDestroyView() {
			super.onDestroyView()
			if (!retainInstance) {
				return
			}
			// A view can have only one parent, so the WebView is detached here before the next
			// onCreateView returns it for a new container.
			if (mWebview.parent is ViewGroup) {
				(mWebview.parent as ViewGroup).removeView(mWebview)
			}
		}

		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)

			mWebview.settings.javaScriptEnabled = true
			mWebview.settings.javaScriptCanOpenWindowsAutomatically = true
			mWebview.settings.allowFileAccessFromFileURLs = true
			mWebview.settings.allowUniversalAccessFromFileURLs = true
			mWebview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

			mWebview.settings.userAgentString =
				"Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24"

			mWebview.settings.allowContentAccess = true
			mWebview.settings.useWideViewPort = true
			mWebview.settings.domStorageEnabled = true

			mWebview.webViewClient = EmptyWebViewClient()
			mWebview.webChromeClient = WebChromeClient()
			// The bridge gets the wrapper context, which lets the logout branch find whichever
			// activity currently hosts the page.
			mWebview.addJavascriptInterface(WebAppInterface(mWebview.getContext()), "KPWeb")
			// This runs on every view creation, including after a configuration change, so the
			// token wait and the load repeat then.
			waitForTokenAndLoadUrl()
		}

		/**
		 * Returns immediately (never blocks the main thread).
		 * Shows a progress dialog, then a background thread waits for the Firebase token
		 * and loads the admin console URL on the UI thread.
		 * If the token never arrives within 30 seconds or cannot be refreshed, signs the user out.
		 */
		private fun waitForTokenAndLoadUrl() {
			// A detached fragment, or an application context that is not an Application, returns
			// before the dialog appears and nothing loads.
			val context = context ?: return
			val application = context.applicationContext as? Application ?: return

			val progressDialog = ProgressDialog.show(
				context,
				"",
				getString(R.string.please_wait)
			)
			progressDialog.show()

			Executors.newSingleThreadExecutor().execute {
				// Polling every 100 ms: a token that appears after 250 ms ends the loop after
				// three sleeps; with none, the deadline passes after about 300 checks.
				val timeoutMs = System.currentTimeMillis() + 30_000L
				while (TextUtils.isEmpty(AppLog.getServiceToken(context))) {
					if (System.currentTimeMillis() > timeoutMs) {
						Utility.logError(
							"waitForTokenAndLoadUrl: timed out waiting for Firebase token",
							"RemoteControlWebView"
						)
						signOutAndFinish(context, progressDialog)
						return@execute
					}
					try {
						Thread.sleep(100)
					} catch (_: InterruptedException) {
						Thread.currentThread().interrupt()
						signOutAndFinish(context, progressDialog)
						return@execute
					}
				}

				// A forced refresh is tried first; only if it yields nothing is a currently valid
				// token requested.
				var idToken = KPFirebaseUser.forceRefreshTokenForRetry(application)
				if (TextUtils.isEmpty(idToken)) {
					idToken = KPFirebaseUser.getValidTokenForApiCall(application)
				}
				if (TextUtils.isEmpty(idToken)) {
					Utility.logError(
						"waitForTokenAndLoadUrl: Firebase token refresh failed",
						"RemoteControlWebView"
					)
					signOutAndFinish(context, progressDialog)
					return@execute
				}

				// If the fragment has been detached by now, activity is null and this block is
				// skipped.
				activity?.runOnUiThread {
					try {
						progressDialog.dismiss()
					} catch (_: Exception) {
					}
					val adminConsoleUrl = Utility.getRemoteControlWebUrl(context)
					val requestedUrl = activity?.intent?.getStringExtra("url")
					// A URL from the intent is used only when it points at the console's scheme,
					// host and port; anything else falls back to the console URL.
					val rawUrl = if (requestedUrl != null && isAdminConsoleUrl(requestedUrl, adminConsoleUrl)) {
						requestedUrl
					} else {
						adminConsoleUrl
					}
					val urlWithToken = Utility.injectWebToken(rawUrl, idToken)
					Utility.logVerbose(
						"waitForTokenAndLoadUrl: loading admin console with refreshed idToken",
						"RemoteControlWebView"
					)
					// Posting queues the load on the WebView's own message queue.
					mWebview.post {
						mWebview.loadUrl(urlWithToken)
					}
				}
			}
		}

		/**
		 * Path and query are ignored. Uri.port is -1 when no port is written, so an explicit
		 * default port does not match an omitted one. A null base or a base without a host never
		 * matches.
		 */
		private fun isAdminConsoleUrl(url: String, base: String?): Boolean {
			if (base == null) {
				return false
			}
			val target = Uri.parse(url)
			val expected = Uri.parse(base)
			val expectedHost = expected.host ?: return false
			return target.scheme != null &&
				target.scheme.equals(expected.scheme, ignoreCase = true) &&
				expectedHost.equals(target.host, ignoreCase = true) &&
				target.port == expected.port
		}

		/**
		 * Called from the background thread: preferences and sign-out run there, and only the
		 * dialog and finish move to the UI thread.
		 */
		private fun signOutAndFinish(context: Context, progressDialog: ProgressDialog) {
			Utility.setIsFirebaseUser(context, false)
			KPFirebaseUser.signOut(context.applicationContext)
			activity?.runOnUiThread {
				try {
					progressDialog.dismiss()
				} catch (_: Exception) {
				}
				activity?.finish()
			}
		}
	}

	override fun onBackPressed() {
		if (webFragment != null && webFragment!!.canWebGoBack()) {
			webFragment!!.goWebBack()
		} else {
			// With "returnToCaller" set, back returns to the previous activity; otherwise
			// finishAffinity closes this activity and those below it in the task with the same
			// affinity.
			if (intent != null && intent.getBooleanExtra("returnToCaller", false)) {
				super.onBackPressed()
			} else {
				finishAffinity()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.remote_control_web)
		EdgeToEdgeHelper.applyWindowInsets(this, R.id.remote_control_webview)

		cancelNotification()
		requestNotificationPermission()

		// After recreation the fragment manager restores the fragment, so adding it again would
		// stack a second WebView fragment.
		if (savedInstanceState == null) {
			val fragment = RemoteWebViewFragment()
			webFragment = fragment
			supportFragmentManager.beginTransaction()
				.replace(R.id.remote_control_webview, fragment)
				.commit()
		} else {
			webFragment = supportFragmentManager.findFragmentById(R.id.remote_control_webview) as? RemoteWebViewFragment
		}
	}
}
