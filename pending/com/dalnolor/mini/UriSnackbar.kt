/*
 * For each Uri received, shows a long snackbar on the web view; the message text does not depend
 * on the Uri.
 */
package com.dalnolor.mini

import android.net.Uri
import com.google.android.material.snackbar.Snackbar
import resources.Strings

internal class UriSnackbar(private val fragment: MiniBrowserWebViewFragment) : suspend (Uri) -> Unit {
    override suspend fun invoke(uri: Uri) {
        Snackbar.make(
            fragment.webView,
            fragment.v0(Strings.uriMessage), Snackbar.LENGTH_LONG
        ).P()
    }
}
