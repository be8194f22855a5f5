package network

import okhttp3.OkHttpClient

/** The HTTP client the mini browser's URL checks and whitelist use. */
object OkHttpProvider {
    var client: OkHttpClient? = OkHttpClient()
}
