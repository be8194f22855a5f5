/*
 * A WebView that, unless shown in a layout editor preview, configures itself at construction and
 * registers itself as its own download listener. It first applies the user-adjustable options read
 * from ApiConfig.browserSettings, then sets cookie acceptance on the shared CookieManager, then
 * applies fixed zoom, window, cache and storage options.
 */
package com.dalnolor.mini

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebSettings
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled")
class MiniBrowserWebView(private val mContext: Context, attrs: AttributeSet?) :
    WebView(mContext, attrs, android.R.attr.webViewStyle), DownloadListener  {

    init {
        // In an editor preview, neither ApiConfig nor CookieManager is touched.
        if (!isInEditMode) {
            configureSettings()
        }
    }

    private fun configureSettings() {
        val webSettings = settings
        val browserSettings: BrowserSettingsProvider = ApiConfig.browserSettings

        webSettings.apply {
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            javaScriptEnabled = browserSettings.isEnableJavascript
            loadsImagesAutomatically = browserSettings.isEnableImages
            useWideViewPort = browserSettings.isUseWideViewport
            loadWithOverviewMode = browserSettings.isLoadWithOverview
            javaScriptCanOpenWindowsAutomatically =
                browserSettings.isAllowPopups
            setGeolocationEnabled(browserSettings.isEnableGeolocation)
            saveFormData = browserSettings.isRememberFormData
            savePassword = browserSettings.isRememberPasswords
            textZoom = browserSettings.textScaling
            // One provider value sets both minimum sizes, so they always match.
            val fontSize = browserSettings.minimumFontSize
            minimumFontSize = fontSize
            minimumLogicalFontSize = fontSize
            userAgentString = browserSettings.userAgent
            pluginState = WebSettings.PluginState.valueOf(WebSettings.PluginState.ON_DEMAND.toString())
        }

        // CookieManager is a process-wide singleton, so this affects every WebView in the app, not
        // just this one.
        CookieManager.getInstance().setAcceptCookie(browserSettings.isAcceptCookies)

        webSettings.apply {
            setSupportZoom(true)
            displayZoomControls = false
            // Pinch and gesture zoom stay enabled while the on-screen zoom buttons are hidden.
            builtInZoomControls = true
            setSupportMultipleWindows(true)
            setEnableSmoothTransition(true)
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true
            domStorageEnabled = true
            // getDir creates these app-private directories if they are missing.
            setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).path)
            setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE).path)
        }
        setLongClickable(true)

        // Every download request from a page is routed to onDownloadStart below.
        setDownloadListener(this);
    }

    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        // Downloads are not handled.
    }
}
