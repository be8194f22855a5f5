/*
 * Bridges WebView browser-chrome callbacks to a UI layer that collects Kotlin flows. Title,
 * favicon file and load progress are StateFlows that keep only the latest value. New-window,
 * close-window, geolocation, permission and file-chooser events go into buffered channels exposed
 * with receiveAsFlow, so each event reaches a single collector. JavaScript alert, confirm and
 * prompt dialogs are shown directly here and resolve their JsResult themselves. Favicons are saved
 * on a background coroutine before the favicon state changes.
 */
package com.dalnolor.mini

import androidx.core.view.ViewCompat
import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import com.dalnolor.mini.util.FavIconManager

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import model.FileChooserRequest
import model.GeolocationRequest

class MiniBrowserChromeClient : WebChromeClient() {
    /**
     * SupervisorJob keeps one failed favicon save from cancelling later launches; with no
     * dispatcher in the context, launched work runs on Dispatchers.Default.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())

    private val titleState = MutableStateFlow<String?>(null)
    val titleFlow = titleState.asStateFlow()

    private val faviconFileState = MutableStateFlow<File?>(null)
    val faviconFileFlow = faviconFileState.asStateFlow()

    /**
     * Starts at 100, so collectors see a finished load until WebView first reports progress.
     */
    private val progressState = MutableStateFlow(100)
    val progressFlow = progressState.asStateFlow()

    /**
     * With a BUFFERED channel, trySend returns at once; if the buffer is full the send fails and,
     * since the result is ignored, the event is dropped.
     */
    private val createWindowChannel = Channel<android.os.Message>(Channel.BUFFERED)
    val createWindowFlow = createWindowChannel.receiveAsFlow()

    private val closeWindowChannel = Channel<WebView>(Channel.BUFFERED)
    val closeWindowFlow = closeWindowChannel.receiveAsFlow()

    /**
     * Nullable so that a null element can mean "hide the prompt" (see
     * onGeolocationPermissionsHidePrompt).
     */
    private val geolocationChannel = Channel<GeolocationRequest?>(Channel.BUFFERED)
    val geolocationFlow = geolocationChannel.receiveAsFlow()

    private val permissionChannel = Channel<PermissionRequest?>(Channel.BUFFERED)
    val permissionFlow = permissionChannel.receiveAsFlow()

    private val fileChooserChannel = Channel<FileChooserRequest>(Channel.BUFFERED)
    val fileChooserFlow = fileChooserChannel.receiveAsFlow()

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progressState.update { newProgress }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        titleState.update { title }
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: android.os.Message?): Boolean {
        // Returning false tells WebView that no window is created.
        if (resultMsg == null) return false
        // Returning true commits the collector to attach a WebView to this Message's transport and
        // send it.
        createWindowChannel.trySend(resultMsg)
        return true
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
        // A dialog needs a Context; returning false leaves the alert to WebView's default
        // handling.
        val context = view?.context ?: return false
        // The dialog cannot be cancelled, so OK is the only exit and the JsResult is always
        // confirmed.
        AlertDialog.Builder(context)
            .setTitle(R.string.alert_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
            .setCancelable(false)
            .create()
            .show()
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
        val context = view?.context ?: return false
        // Back or outside-tap cancellation also calls cancel, so every way of closing the dialog
        // resolves the JsResult.
        AlertDialog.Builder(context)
            .setTitle(R.string.confirm_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
            .setOnCancelListener { result.cancel() }
            .create()
            .show()
        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult): Boolean {
        val context = view?.context ?: return false
        val layoutInflater = LayoutInflater.from(context)
        // Null parent because AlertDialog provides the container for the custom view.
        val promptView = layoutInflater.inflate(R.layout.dialog_prompt, null)
        (ViewCompat.requireViewById<TextView>(promptView, R.id.message)).text = message
        (ViewCompat.requireViewById<EditText>(promptView, R.id.input)).setText(defaultValue)
        AlertDialog.Builder(context)
            .setTitle(R.string.alert_title)
            .setView(promptView)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val input = ViewCompat.requireViewById<EditText>(promptView, R.id.input)
                // The input is read at click time, so any edits the user made are returned to the
                // page.
                result.confirm(input.text.toString())
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
            .setOnCancelListener { result.cancel() }
            .show()
        return true
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // Null params give single-file mode.
        val multi = fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE
        val acceptTypes = fileChooserParams?.acceptTypes
        val acceptType = if (fileChooserParams != null && acceptTypes != null && acceptTypes.isNotEmpty()) {
            fileChooserParams.acceptTypes[0]
        } else {
            "*/*"
        }
        // Returning true hands ownership of filePathCallback to the collector, which must invoke
        // it.
        fileChooserChannel.trySend(FileChooserRequest(acceptType!!, multi, filePathCallback))
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        geolocationChannel.trySend(GeolocationRequest(origin, callback))
    }

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
        // Null tells the collector to dismiss any pending geolocation prompt.
        geolocationChannel.trySend(null)
    }

    override fun onCloseWindow(view: WebView?) {
        super.onCloseWindow(view)
        // A null view is dropped rather than sent.
        view?.let { closeWindowChannel.trySend(it) }
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap) {
        // Without a page URL there is nothing to store the icon under.
        val pageUrl = view.url ?: view.originalUrl ?: return

        // The returned file replaces the previous favicon state once the save completes off the
        // main thread.
        coroutineScope.launch {
            faviconFileState.update {
                FavIconManager.saveIcon(view.context, pageUrl, icon)
            }
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // Sent even when null; the collector must handle a missing request.
        permissionChannel.trySend(request)
    }
}
