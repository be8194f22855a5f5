/*
 * Shows an error dialog for a failed page load whose open-URL action reopens that request's URL.
 */
package com.dalnolor.mini

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

internal suspend fun MiniBrowserWebViewFragment.showLoadError(error: Pair<WebResourceRequest?, WebResourceError?>) {
        ErrorDialog().apply {
            setOnOpenUrl {
                // With a null request the string "null" reaches openUrl.
                openUrl(error.first?.url.toString())
            }
        }.show(parentFragmentManager, "Error")
    }
