package model

import android.net.Uri
import android.webkit.GeolocationPermissions

/** A page's request for the device location: its origin and the WebView's answer callback. */
class GeolocationRequest(val origin: String?, val callback: GeolocationPermissions.Callback?) {
    val domain: String? get() = origin?.let { Uri.parse(it).host }
}
