package com.dalnolor.mini

/** The WebView settings the mini browser applies to each page. */
interface BrowserSettingsProvider {
    val userAgent: String
    val isAllowPopups: Boolean
    val isUseWideViewport: Boolean
    val textScaling: Int
    val isLoadWithOverview: Boolean
    val isEnableGeolocation: Boolean
    val isEnableJavascript: Boolean
    val isRememberFormData: Boolean
    val isRememberPasswords: Boolean
    val isEnableImages: Boolean
    val isAcceptCookies: Boolean
    val minimumFontSize: Int
}
