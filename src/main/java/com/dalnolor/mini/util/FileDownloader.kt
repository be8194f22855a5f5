/*
 * Starts a system DownloadManager download into the public Downloads directory and reports the
 * local file URI once it finishes. enqueueDownload records the new download id and registers a
 * single completion receiver. When the broadcast for that id arrives, queryLocalUri reads the file
 * URI, the URI is offered to completedChannel, and the receiver unregisters itself. completedUris
 * exposes that channel as a flow, and a lifecycle observer unregisters the receiver when the owner
 * is destroyed.
 */
package com.dalnolor.mini.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

internal class FileDownloader(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) {
    private val downloadManager by lazy {
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * Holds only the most recently enqueued id; a later enqueueDownload overwrites it, so the
     * completion of an earlier download is ignored.
     */
    private var downloadId: Long? = null
    private var receiver: BroadcastReceiver? = null

    private val destroyObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) unregisterReceiver()
        }
    }

    /**
     * Holds at most one undelivered URI; while it is full, further URIs are dropped rather than
     * replacing it, and each value reaches only one collector of completedUris.
     */
    private val completedChannel = Channel<Uri>(1, BufferOverflow.DROP_LATEST)
    val completedUris = completedChannel.receiveAsFlow()

    fun enqueueDownload(title: String, url: String, fileName: String) {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(title)
            .setDescription("Downloading $fileName")
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        downloadId = downloadManager.enqueue(request)
        registerReceiver()
    }

    private fun registerReceiver() {
        // A receiver is already listening, and it checks downloadId on every broadcast, so a
        // second one is not registered.
        if (receiver != null) return

        val completionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Gives -1 when the broadcast carries no id.
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (downloadId != null && id == downloadId) {
                    queryLocalUri(id)?.let { uri ->
                        completedChannel.trySend(uri)
                    }
                    // Unregisters after the matching broadcast even when no URI could be read, so
                    // the next enqueueDownload registers a new receiver.
                    unregisterReceiver()
                }
            }
        }
        // Stored before registering, so unregisterReceiver and later registerReceiver calls can
        // see it.
        receiver = completionReceiver

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(completionReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(
                completionReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }

        // Unregister when the lifecycle owner is destroyed
        lifecycleOwner.lifecycle.addObserver(destroyObserver)
    }

    private fun unregisterReceiver() {
        receiver?.let {
            context.unregisterReceiver(it)
            // Cleared so that repeated calls, such as from both onReceive and ON_DESTROY,
            // unregister only once.
            receiver = null
        }
    }

    private fun queryLocalUri(id: Long): Uri? {
        val query = DownloadManager.Query().setFilterById(id)
        // use closes the cursor on every path, including the return from inside the block.
        downloadManager.query(query).use { cursor ->
            return try {
                if (cursor.moveToFirst()) {
                    val uriString = cursor.getString(
                        cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
                    )
                    Uri.parse(uriString)
                } else null
            } catch (e: Exception) {
                // Any failure, such as a missing local-URI column, yields null, and then nothing
                // is sent to the channel.
                null
            }
        }
    }
}
