/*
 * Shows the SSL error dialog under the SSLError fragment tag.
 */
package com.dalnolor.mini

internal suspend fun MiniBrowserWebViewFragment.showSslError() {
        SslErrorDialog().show(parentFragmentManager, "SSLError")
    }
