/*
 * Stores page favicons as PNG files in a favicons folder under the app cache, naming each file
 * after its URL.
 */
package com.dalnolor.mini.util

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FavIconManager {
    fun getFaviconFile(context: Context, url: String): File {
        val favIconDir = File(context.cacheDir, "favicons")
        if (!favIconDir.exists()) {
            favIconDir.mkdirs()
        }
        val fileName = Regex("[^a-zA-Z0-9]").replace(url, "_") + ".favicon.png"
        return File(favIconDir, fileName)
    }

    suspend fun saveIcon(context: Context, url: String, icon: Bitmap): File? {
        return withContext(Dispatchers.IO) {
            try {
                val file = getFaviconFile(context, url)
                val out = FileOutputStream(file)
                // The finally block closes the stream even if compress throws.
                try {
                    icon.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                } finally {
                    out.close()
                }
                file
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }
    }
}
