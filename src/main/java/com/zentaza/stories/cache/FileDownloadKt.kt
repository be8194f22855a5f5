/*
 * Downloads a URL into a file with a blocking OkHttp call on the calling thread. It reports the
 * outcome through an optional callback, and any exception is caught and reported as false.
 */
package com.zentaza.stories.cache

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

fun OkHttpClient.downloadFile(
    url: String,
    file: File,
    callback: ((Boolean) -> Unit)? = null
) {
    try {
        val request = Request.Builder().url(url).build()

        val response = newCall(request).execute()

        val body = response.body

        // Only 2xx responses that have a body get written; anything else reports false.
        if (response.code !in 200..299 || body == null) {
            response.close()
            callback?.invoke(false)
            return
        }

        body.byteStream().use { inputStream ->
            FileOutputStream(file).use { out ->
                val buffer = ByteArray(1024)
                var read = inputStream.read(buffer)
                // read returns -1 at the end of the stream, which ends the copy.
                while (read >= 0) {
                    out.write(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
            }
        }

        callback?.invoke(true)
    } catch (e: Exception) {
        callback?.invoke(false)
    }
}
