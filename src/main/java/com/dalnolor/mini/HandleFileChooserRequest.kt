/*
 * Opens a system file picker for a WebView file chooser request and stores the request's callback
 * in fileChooserCallback.
 */
package com.dalnolor.mini

import model.FileChooserRequest

internal suspend fun MiniBrowserWebViewFragment.handleFileChooserRequest(request: FileChooserRequest): Unit {
        try {
            // Completes any earlier pending chooser with null before its callback is replaced.
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = request.callback
            var mime = request.mimeType
            if (mime.isBlank()) {
                // no type requested: accept any
                mime = "*/*"
            }
            // Multiple selection uses fileListLauncher, single selection uses contentLauncher,
            // both with the resolved MIME type.
            if (request.allowMultiple) {
                fileListLauncher.launch(mime)
            } else {
                contentLauncher.launch(mime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the stored callback receives null and is cleared.
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = null
        }
    }
