/*
 * Builds the permission rows shown during onboarding, downloads each row's animation into the
 * cache directory in the background, and compares rows for list diffing. loadPermissionItems
 * assembles usage access, optionally the overlay permission, and any extra critical permissions.
 * prefetchAnimations reuses that list and queues one download per item on the app's pool executor.
 * A download is skipped when a file with the URL's guessed name is already cached, so a cached
 * animation is not fetched again.
 */
@file:JvmName("PermissionAssets")

package com.dalnolor.zentaza.activities.onboarding

import android.content.Context
import android.webkit.URLUtil
import androidx.recyclerview.widget.DiffUtil
import com.dalnolor.zentaza.controllers.devicecritical.DeviceCriticalSettingsController
import app.model.Permission
import com.dalnolor.zentaza.KidsLauncher
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.Utility
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The keys follow the last path segment of the animation URLs set in loadPermissionItems.
 */
val drawablesByAsset: Map<String, Int> = mapOf(
    "Permission+1.json" to R.drawable.permission_1,
    "Permission+2.json" to R.drawable.permission_2,
    "Permission+3.json" to R.drawable.permission_3,
    "Permission+4.json" to R.drawable.permission_4
)

val permissionDiffCallback = PermissionItemDiffCallback()

/**
 * Returns null only for a null context; otherwise the list always starts with the usage-access
 * row.
 */
fun loadPermissionItems(context: Context?): List<Permission>? {
    if (context == null) return null
    val permissions = mutableListOf<Permission>()

    val usageAccess = Permission(
        "1",
        context.resources.getString(R.string.usage_access_title),
        context.resources.getString(R.string.usage_access_subtitle),
        context.resources.getString(R.string.usage_access_subtitle)
    ).apply {
        animationUrl = "https://cdn.example/lottieanimation/Permission+1.json"
        // enabled is true when usage access is no longer needed, the inverse of the helper's
        // result.
        enabled = !Utility.isUsageAccessNeeded(context)
    }

    permissions.add(usageAccess)

    // The overlay row is added only when the RAM check passes, so the list holds one or two
    // built-in rows before the extra ones.
    if (Utility.hasEnoughRam(context)) {
        val systemWindow = Permission(
            "2",
            context.resources.getString(R.string.system_window_permission_title),
            context.resources.getString(R.string.system_window_permission_subtitle),
            context.resources.getString(R.string.system_window_permission_subtitle)
        ).apply {
            animationUrl = "https://cdn.example/lottieanimation/Permission+2.json"
            enabled = Utility.canDrawOverlays(context)
        }
        permissions.add(systemWindow)
    }

    val additional = DeviceCriticalSettingsController.getCriticalPermissions(context)
    if (additional.isNotEmpty()) {
        permissions.addAll(additional)
    }

    return permissions
}

/**
 * Does nothing unless the application context is a KidsLauncher. Each download runs as a separate
 * task and catches its own errors, so one failure does not stop the others.
 */
fun Context.prefetchAnimations() {
    (applicationContext as? KidsLauncher)?.let {
        val executor = it.executors.poolExecutor
        val permissionItems = loadPermissionItems(this)
        permissionItems?.forEach { permission ->
            executor.execute { downloadAnimation(permission, this) }
        }
    }
}

/**
 * A new client is built for each download and limited to modern TLS connection specs. Any failure
 * is logged and that download is dropped.
 */
private fun downloadAnimation(permission: Permission, context: Context) {
    try {
        val okHttpClient = OkHttpClient.Builder()
            .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS))
            .build()
        val url = permission.animationUrl
        if (url != null) {
            val fileName = URLUtil.guessFileName(url, null, null)
            val file = File(context.cacheDir, fileName)
            // The cache is checked before the request, so a file that already exists costs no
            // network call.
            if (!file.exists()) {
                okHttpClient.downloadToFile(url, file)
            }
        }
    } catch (ex: Exception) {
        Utility.logError("Failed to download lottie", "PermissionsFragment", ex)
    }
}

/**
 * Streams the body to the file in 1 KB chunks. The callback gets true after a full write, and
 * false for a status outside 200..299 or a missing body. On an I/O error the partial file is
 * deleted and the exception is rethrown, so the callback is not called.
 */
@Throws(IOException::class)
fun OkHttpClient.downloadToFile(
    url: String,
    file: File,
    callback: ((Boolean) -> Unit)? = null
) {
    val request = Request.Builder()
        .url(url)
        .build()
    val call = newCall(request)
    call.execute().use { response ->
        val body: ResponseBody? = response.body
        if (response.code in 200..299 && body != null) {
            val inputStream = body.byteStream()
            var fos = FileOutputStream(file)
            try {
                fos.use { output ->
                    val buffer = ByteArray(1024)
                    var read: Int
                    // read returns -1 at end of stream, which ends the loop; a zero-length read
                    // writes nothing.
                    while (inputStream.read(buffer).also { read = it } >= 0) {
                        output.write(buffer, 0, read)
                    }
                }
            } catch (e: IOException) {
                file.delete()
                throw e
            }
            callback?.invoke(true)
        } else {
            callback?.invoke(false)
        }
    }
}

/**
 * Rows match by id. A change in title or enabled redraws the row; a change only in other fields
 * does not.
 */
class PermissionItemDiffCallback : DiffUtil.ItemCallback<Permission>() {
    override fun areItemsTheSame(oldItem: Permission, newItem: Permission): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Permission, newItem: Permission): Boolean {
        return oldItem.title == newItem.title && oldItem.enabled == newItem.enabled
    }
}
