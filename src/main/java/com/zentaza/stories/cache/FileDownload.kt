/*
 * Downloads a URL into a file with a blocking OkHttp call and reports the outcome through an
 * optional callback, so it must run off the main thread.
 */
package com.zentaza.stories.cache

import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

internal fun OkHttpClient.download(url: String, file: File, callback: ((success: Boolean) -> Unit)?) {
    try {
        newCall(Request.Builder().url(url).build()).execute().run { use {
            val body = this.body
            if (isSuccessful && body != null) {
                body.byteStream().use {input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(1_024)
                        var len = input.read(buffer)
                        // read returns -1 at end of stream, so the body is copied in chunks of up
                        // to 1,024 bytes until then.
                        while (len >= 0) {
                            output.write(buffer, 0, len)
                            len = input.read(buffer)
                        }
                    }
                }
                callback?.invoke(true)
            } else {
                callback?.invoke(false)
            }
        } }
    } catch (e: Exception) {
        // Network and I/O errors report false; a partly written file stays for the caller to
        // delete.
        callback?.invoke(false)
    }
}
