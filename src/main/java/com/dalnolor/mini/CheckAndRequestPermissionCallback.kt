/*
 * Wraps a permission callback: it forwards the result, then sets the fragment's permissionCallback
 * to null, in that order.
 */
package com.dalnolor.mini

internal class CheckAndRequestPermissionCallback(
    val callback: (allowed: Boolean) -> Unit,
    private val fragment:MiniBrowserWebViewFragment
) : (Boolean) -> Unit {
    override fun invoke(allowed: Boolean) {
        callback(allowed)
        fragment.permissionCallback = null
    }
}
