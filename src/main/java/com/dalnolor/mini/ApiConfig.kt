package com.dalnolor.mini

/**
 * What the host app hands the browser: the URL-validation service and the whitelist provider. A value left
 * null switches that check off (the checker then lets URLs through, the whitelist is empty).
 */
object ApiConfig {
    var validationUrl: (() -> String)? = null
    var firebaseId: (() -> String)? = null
    var validationKey: (() -> String)? = null
    var deviceId: (() -> String)? = null
    var baseUrlProvider: (() -> String)? = null
    var accessKeyProvider: (() -> String)? = null

    /** Set by the browser host before its first page view is made. */
    lateinit var browserSettings: BrowserSettingsProvider
}
