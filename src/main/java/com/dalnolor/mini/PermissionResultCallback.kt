/*
 * Answers a WebView permission request from a map of per-permission results.
 */
package com.dalnolor.mini

import android.webkit.PermissionRequest

internal class PermissionResultCallback(private val request: PermissionRequest) :
    (Map<String, Boolean>) -> Unit {
    override fun invoke(result: Map<String, Boolean>) {
        // Any false entry denies, so {camera=true, mic=false} denies; an empty map grants every
        // requested resource.
        if (result.isNotEmpty() && result.containsValue(false)) {
            request.deny()
        } else {
            request.grant(request.resources)
        }
    }
}
