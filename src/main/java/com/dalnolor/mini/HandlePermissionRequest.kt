/*
 * Forwards a non-null WebView permission request to handleWebViewPermissionRequest; a null request
 * is ignored.
 */
package com.dalnolor.mini

import android.webkit.PermissionRequest

internal suspend fun MiniBrowserWebViewFragment.handlePermissionRequest(request: PermissionRequest?) {
    if (request != null) {
        handleWebViewPermissionRequest(request)
    }
}
