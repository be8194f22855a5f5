/*
 * Runs a browser screen around a WebView. It inflates the layout, attaches the WebView and chrome
 * clients, and collects their flows to update the title, progress, address, favicon and lock
 * views. Every navigation request goes through searchOrOpen: the initial load, typed addresses,
 * refresh, followed links and context-menu opens. searchOrOpen runs the imported checked open in
 * the fragment's lifecycle scope, and urlChecker's results are handed to handleValidationResult.
 * Pop-up windows become new instances of this fragment on the back stack, carrying the WebView
 * transport Message. Page permission and file-chooser requests are bridged to Android through
 * activity-result launchers and one-shot callback fields.
 */
package com.dalnolor.mini

import androidx.core.view.ViewCompat
import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.dalnolor.mini.util.FileDownloader
import com.dalnolor.mini.util.MiniBrowserSettingsSharedPreferencesProvider
import com.dalnolor.mini.view.ConfirmationResourceDialog
import com.dalnolor.mini.view.GeolocationDialog
import database.BrowserDatabaseProvider
import model.GeolocationRequest
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.dalnolor.mini.searchOrOpen as openChecked

/**
 * View fields are lateinit and assigned in onCreateView, so touching them before the first view
 * exists throws; after onDestroyView they still point at the old views until the next
 * onCreateView.
 */
class MiniBrowserWebViewFragment : Fragment() {
    internal lateinit var webView: MiniBrowserWebView
    /**
     * Created with the fragment rather than the view, so it outlives view recreation; each new
     * view subscribes to its checkingFlow and resultFlow again in onViewCreated.
     */
    internal val urlChecker = DalnolorUrlChecker()

    /**
     * Lazy because requireActivity throws before the fragment is attached; the first read comes
     * from loadInitialUrl or getHomeUrl, after attachment.
     */
    internal val settingsProvider: MiniBrowserSettingsSharedPreferencesProvider by lazy {
        MiniBrowserSettingsSharedPreferencesProvider(requireActivity().application)
    }
    /**
     * This uses the fragment's own lifecycle, so it stays valid when the view is recreated.
     */
    private val fileDownloader by lazy { FileDownloader(requireContext(), this) }
    internal lateinit var progressBar: ProgressBar
    private lateinit var favIcon: ImageView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var overviewBox: View
    private lateinit var domainText: TextView
    private lateinit var statusText: TextView
    private lateinit var secureIcon: ImageView
    private lateinit var editButton: ImageButton
    private lateinit var refreshButton: ImageButton
    private lateinit var bookmarkCheckBox: CheckBox
    private lateinit var inputEditText: TextInputEditText
    private lateinit var inputBox: View
    private lateinit var buttonBar: View
    private lateinit var webViewClient: MiniBrowserWebViewClient
    private lateinit var chromeClient: MiniBrowserChromeClient

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Holds the geolocation dialog currently shown, so that a later null request can dismiss it.
     */
    private var geoDialog: Dialog? = null
    /**
     * Set by requestPermission just before a launch and cleared by its own wrapper on first use,
     * so a permission result that arrives with nothing pending does nothing.
     */
    internal var permissionCallback: ((Boolean) -> Unit)? = null
    /**
     * Replaced on each page media request that needs runtime permissions; onPermissionsResult
     * passes the launcher's map to it.
     */
    private var webPermissionCallback: ((Map<String, Boolean>) -> Unit)? = null
    /**
     * The page's pending file-chooser callback; each result handler answers it once and then sets
     * it to null.
     */
    internal var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_mini_browser_web_view, container, false)

        // requireViewById throws if an id is missing from the layout, so a layout mismatch fails
        // here at inflation rather than later at first use.
        webView = ViewCompat.requireViewById(view, R.id.web_view)
        inputEditText = ViewCompat.requireViewById(view, R.id.input_edit_text)
        inputBox = ViewCompat.requireViewById(view, R.id.input_box)
        buttonBar = ViewCompat.requireViewById(view, R.id.button_bar)
        favIcon = ViewCompat.requireViewById(view, R.id.fav_icon)
        title = ViewCompat.requireViewById(view, R.id.title)
        subtitle = ViewCompat.requireViewById(view, R.id.subtitle)
        overviewBox = ViewCompat.requireViewById(view, R.id.overview_box)
        domainText = ViewCompat.requireViewById(view, R.id.domain_text)
        statusText = ViewCompat.requireViewById(view, R.id.status_text)
        secureIcon = ViewCompat.requireViewById(view, R.id.secure_icon)
        editButton = ViewCompat.requireViewById(view, R.id.edit_button)
        refreshButton = ViewCompat.requireViewById(view, R.id.refresh_button)
        progressBar = ViewCompat.requireViewById(view, R.id.progress_bar)
        bookmarkCheckBox = ViewCompat.requireViewById(view, R.id.bookmark_check_box)

        webViewClient = MiniBrowserWebViewClient()
        webView.webViewClient = webViewClient
        chromeClient = MiniBrowserChromeClient()
        webView.webChromeClient = chromeClient
        // The function reference matches DownloadListener's five parameters: url, user agent,
        // content disposition, MIME type and length.
        webView.setDownloadListener(::onDownloadRequested)
        registerContextMenu(webView)

        editButton.setOnClickListener(::onEditUrlClicked)
        refreshButton.setOnClickListener(::onRefreshClicked)
        inputEditText.setOnEditorActionListener(::onUrlSubmitted)
        // Wrapped explicitly in View.OnFocusChangeListener because assigning to the property needs
        // the interface type; a bare function reference is not converted there.
        inputEditText.onFocusChangeListener = View.OnFocusChangeListener(::onInputFocusChanged)
        bookmarkCheckBox.setOnCheckedChangeListener(::onBookmarkToggled)
        ViewCompat.requireViewById<View>(view, R.id.apps_button).setOnClickListener(::onAppsClicked)
        ViewCompat.requireViewById<View>(view, R.id.history_button).setOnClickListener(::onHistoryClicked)
        ViewCompat.requireViewById<View>(view, R.id.bookmarks_button).setOnClickListener(::onBookmarksClicked)
        ViewCompat.requireViewById<View>(view, R.id.overflow_button).setOnClickListener(::showOverflowMenu)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is created anew for each view in onViewCreated, so the old one is removed
        // here to keep only one registered.
        onBackPressedCallback.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All collectors below run in the view's lifecycle scope and are cancelled when the view
        // is destroyed, so none of them writes to views that no longer exist.
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        loadInitialUrl()
        lifecycleScope.launch {
            // flowWithLifecycle pauses collection while the fragment is below STARTED;
            // collectLatest abandons an unfinished update when a newer title arrives.
            chromeClient.titleFlow.flowWithLifecycle(lifecycle).collectLatest {
                title.text = it
            }
        }
        lifecycleScope.launch {
            chromeClient.progressFlow.flowWithLifecycle(lifecycle).collectLatest {
                progressBar.progress = it
                // Example: progress 40 shows the bar at 40; progress 100 hides it.
                progressBar.visibility = if (it < 100) View.VISIBLE else View.GONE
            }
        }
        lifecycleScope.launch {
            // True while a URL check runs. The indeterminate state also serves as the busy flag
            // that onRefreshClicked reads.
            urlChecker.checkingFlow.collectLatest {
                progressBar.isIndeterminate = it
            }
        }
        lifecycleScope.launch {
            fileDownloader.completedUris.collectLatest {
                // One snackbar per completed download, using the URI's string form as its text.
                Snackbar.make(webView, it.toString(), Snackbar.LENGTH_SHORT).show()
            }
        }
        lifecycleScope.launch {
            chromeClient.faviconFileFlow.flowWithLifecycle(lifecycle).collectLatest {
                // A null favicon file leaves the previous image in place.
                it?.let { file -> favIcon.setImageURI(Uri.fromFile(file)) }
            }
        }
        lifecycleScope.launch {
            webViewClient.urlFlow.flowWithLifecycle(lifecycle).collectLatest {
                // A followed link is checked like a typed URL before it loads.
                searchOrOpen(it)
                subtitle.text = it
                // Uri.parse(...).host is null for a string with no host, which clears the domain
                // text.
                domainText.text = Uri.parse(it).host
            }
        }
        lifecycleScope.launch {
            chromeClient.createWindowFlow.collectLatest {
                // id is this fragment's container id, so the pop-up replaces this screen in the
                // same container. Putting it on the back stack lets closeWindowFlow's popBackStack
                // return to the opener.
                parentFragmentManager.beginTransaction()
                    .replace(id, newInstance(it))
                    .addToBackStack(null)
                    .commit()
            }
        }
        lifecycleScope.launch {
            chromeClient.closeWindowFlow.collectLatest {
                parentFragmentManager.popBackStack()
            }
        }
        lifecycleScope.launch {
            chromeClient.geolocationFlow.collectLatest {
                handleGeolocationRequest(it)
            }
        }
        lifecycleScope.launch {
            chromeClient.permissionFlow.collectLatest {
                // Started as a child coroutine so that a newer request does not cancel the
                // handling of the previous one, which collectLatest alone would do.
                launch { handlePermissionRequest(it) }
            }
        }
        lifecycleScope.launch {
            webViewClient.intentFlow.collectLatest { forwardIntent(it) }
        }
        lifecycleScope.launch {
            webViewClient.currentUrlFlow.collectLatest {
                // Shows webView.url rather than the emitted value, so the text follows the
                // WebView's own current URL.
                statusText.text = webView.url
            }
        }
        lifecycleScope.launch {
            webViewClient.errorFlow.collectLatest { showLoadError(it) }
        }
        lifecycleScope.launch {
            webViewClient.sslErrorFlow.collectLatest { showSslError() }
        }
        lifecycleScope.launch {
            urlChecker.resultFlow.collectLatest {
                // Only an Allowed result loads; a denial shows its restriction dialog.
                handleValidationResult(it)
            }
        }
        lifecycleScope.launch {
            chromeClient.fileChooserFlow.collectLatest {
                // A chooser that is still pending is answered with null before the new callback
                // replaces it, so the earlier page request does not wait forever.
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = it.callback
                val mimeType = it.mimeType.takeIf { type -> type.isNotBlank() } ?: "*/*"
                if (it.allowMultiple) {
                    fileListLauncher.launch(mimeType)
                } else {
                    contentLauncher.launch(mimeType)
                }
            }
        }
        lifecycleScope.launch {
            webViewClient.currentUrlFlow.collectLatest {
                webView.url?.let { url ->
                    secureIcon.visibility = if (url.startsWith("https://")) View.VISIBLE else View.GONE
                }
            }
        }
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    // Checked in order: the page's own history first, then leaving the address
                    // field, and only then handing the back press to the activity.
                    webView.canGoBack() -> webView.goBack()
                    inputEditText.hasFocus() -> inputEditText.clearFocus()
                    else -> {
                        // Disabled for a moment so the activity handles the back press itself
                        this.isEnabled = false
                        requireActivity().onBackPressed()
                        isEnabled = true
                    }
                }
            }
        }
        // Tied to viewLifecycleOwner, so the callback is active only while this view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    /**
     * Registered in a property initializer, which runs during construction;
     * registerForActivityResult must be called before the fragment is created.
     */
    internal val contentLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent(), ::onSingleFileResult)

    private fun onSingleFileResult(uri: Uri?) {
        // A cancelled picker returns null, which is passed on as an empty array rather than null.
        fileChooserCallback?.onReceiveValue(uri?.let { arrayOf(it) } ?: emptyArray())
        fileChooserCallback = null
    }

    internal val fileListLauncher =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents(), ::onFilesPicked)

    private fun onFilesPicked(uris: List<@JvmSuppressWildcards Uri>) {
        fileChooserCallback?.onReceiveValue(uris.toTypedArray())
        fileChooserCallback = null
    }

    private fun loadInitialUrl() {
        // Only fragments built by newInstance for a pop-up window carry a "message" argument;
        // every other instance falls through to the start page.
        val msg = arguments?.getParcelable<Message>("message")
        if (msg != null) {
            // Setting transport.webView and sending the message hands this WebView to the opener
            // as the new window. If obj is not a transport, the method returns and nothing loads.
            val transport = msg.obj as? WebView.WebViewTransport ?: return
            transport.webView = webView
            msg.sendToTarget()
        } else {
            // Example: startPage "last_visited" with an empty history gives lastEntry() null, so
            // the home URL is used instead.
            val url = when (settingsProvider.startPage) {
                "last_visited" -> getLastVisitedUrl() ?: getHomeUrl()
                else -> getHomeUrl()
            }
            searchOrOpen(url)
        }
    }

    private fun onRefreshClicked(v: View) {
        Analytics.logEvent("kBrowserRefresh")
        // Skipped while a URL check is running (bar indeterminate). A refresh re-runs the check
        // through searchOrOpen rather than calling webView.reload.
        if (!progressBar.isIndeterminate) {
            webView.url?.let(::searchOrOpen)
        }
    }

    private fun onUrlSubmitted(tv: TextView, i: Int, e: KeyEvent?): Boolean {
        // Blank or empty input does nothing, but the method still returns true, so the editor
        // action is consumed either way.
        inputEditText.text?.takeIf { it.isNotBlank() }?.let {
            Analytics.logEvent("kBrowserUrlEntered")
            searchOrOpen(it.toString())
            tv.clearFocus()
        }
        return true
    }

    private fun onInputFocusChanged(v: View, hasFocus: Boolean) {
        updateInputLayout(hasFocus)
        setTitleBarVisible(!hasFocus)
        setOverviewVisible(hasFocus)
        updateInputHint(hasFocus)
        if (!hasFocus) {
            hideKeyboard()
            // Clearing the text on focus loss means the field holds text only while it is being
            // edited.
            inputEditText.setText("")
        }
    }

    private fun onBookmarkToggled(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            Analytics.logEvent("kBrowserBookmarkC")
            // The bookmark title comes from the current value of the chrome client's title flow,
            // which may be null.
            BrowserUtils.addBookmark(buttonView.context, webView.url, chromeClient.titleFlow.value)
        } else {
            Analytics.logEvent("kBrowserBookmarkR")
            BrowserUtils.removeBookmark(buttonView.context, webView.url)
        }
    }

    private fun onAppsClicked(v: View) {
        Analytics.logEvent("kBrowserAppsBtn")
        (activity as? IntentHandler)?.openApps()
    }

    private fun onHistoryClicked(v: View) {
        Analytics.logEvent("kBrowserHistoryBtn")
        startActivity(Intent(v.context, MiniBrowserHistoryActivity::class.java))
    }

    private fun onBookmarksClicked(v: View) {
        Analytics.logEvent("kBrowserBookmarksBtn")
        startActivity(Intent(v.context, MiniBrowserBookmarksActivity::class.java))
    }

    private fun showOverflowMenu(v: View) {
        Analytics.logEvent("kBrowserOverflowBtn")
        val popupMenu = PopupMenu(v.context, v)
        popupMenu.menuInflater.inflate(R.menu.menu_overflow, popupMenu.menu)
        // onOverflowItemSelected returns true for every item, including ids it does not handle.
        popupMenu.setOnMenuItemClickListener { onOverflowItemSelected(v, it) }
        popupMenu.show()
    }

    private fun onOverflowItemSelected(v: View, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_history -> {
                Analytics.logEvent("kBrowserHistoryMenu")
                startActivity(Intent(v.context, MiniBrowserHistoryActivity::class.java))
            }
            R.id.menu_bookmarks -> {
                Analytics.logEvent("kBrowserBookmarkMenu")
                startActivity(Intent(v.context, MiniBrowserBookmarksActivity::class.java))
            }
            R.id.menu_search -> {
                Analytics.logEvent("kBrowserSearchMenu")
                searchOrOpen(getHomeUrl())
            }
            R.id.menu_apps -> {
                Analytics.logEvent("kBrowserAppsMenu")
                (activity as? IntentHandler)?.openApps()
            }
        }
        return true
    }

    private fun onDownloadRequested(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // The file name comes from Content-Disposition when a header is given and BrowserUtils
        // returns a name; otherwise the fixed fallback is used.
        val fileName = contentDisposition?.let {
            BrowserUtils.fileNameFromDisposition(it)
        } ?: "downloaded_file"
        Snackbar.make(webView, getString(R.string.download_started), Snackbar.LENGTH_SHORT).show()
        // The page title currently shown is used as the download's title.
        fileDownloader.enqueueDownload(
            title.text.toString(),
            url,
            fileName
        )
    }

    private fun onEditUrlClicked(v: View) {
        Analytics.logEvent("kBrowserEdit")
        inputEditText.setText(webView.url ?: "")
        // Puts the cursor at the end. Example: a 20-character URL gives selection index 20.
        inputEditText.setSelection(inputEditText.text.toString().length)
    }

    /**
     * Handles one permission at a time; its boolean result goes through onLocationPermissionResult
     * to permissionCallback.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ::onLocationPermissionResult
    )

    /**
     * Handles the batch of permissions built in handleWebViewPermissionRequest; the result map
     * goes to webPermissionCallback.
     */
    private val resourcePermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            ::onPermissionsResult
        )

    private fun onPermissionsResult(it: Map<String, Boolean>) {
        webPermissionCallback?.invoke(it)
    }

    private fun onLocationPermissionResult(it: Boolean) {
        permissionCallback?.invoke(it)
    }

    private fun searchOrOpen(url: String) {
        // Uses the fragment's lifecycleScope rather than the view's, so a check that has started
        // keeps running when the view is recreated.
        lifecycleScope.launch {
            // The import alias stops this call from resolving back to this private method of the
            // same name.
            openChecked(url)
        }
    }

    private fun registerContextMenu(webView: MiniBrowserWebView) {
        webView.setOnCreateContextMenuListener(::onCreateWebViewContextMenu)
    }

    // Item ids: 11 opens the link, 14 saves it, 15 copies it
    private fun onCreateWebViewContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // hitTestResult describes the element that was long-pressed; its extra holds the link,
        // image or email address, or null.
        val result = (v as WebView).hitTestResult
        val type = result.type
        when (type) {
            WebView.HitTestResult.EMAIL_TYPE -> {
                // Email addresses only get a copy entry (id 15).
                menu.add(0, 15, 0, R.string.copy_email_address)
                    .intent =
                    buildActionIntent(
                        15,
                        type,
                        result.extra
                    )
                // The header is the page title, or the element's address when no title is known.
                menu.setHeaderTitle(chromeClient.titleFlow.value ?: result.extra)
            }
            WebView.HitTestResult.IMAGE_TYPE -> {
                menu.add(0, 11, 0, R.string.open_image)
                    .intent =
                    buildActionIntent(
                        11,
                        type,
                        result.extra
                    )
                menu.add(0, 15, 0, R.string.copy_image_address)
                    .intent =
                    buildActionIntent(
                        15,
                        type,
                        result.extra
                    )
                menu.add(0, 14, 0, R.string.save_image)
                    .intent =
                    buildActionIntent(
                        14,
                        type,
                        result.extra
                    )
                menu.setHeaderTitle(chromeClient.titleFlow.value ?: result.extra)
            }
            // All four anchor kinds get the same open and copy entries; hit types not listed add
            // no items, so no menu appears for them.
            WebView.HitTestResult.ANCHOR_TYPE,
            WebView.HitTestResult.IMAGE_ANCHOR_TYPE,
            WebView.HitTestResult.SRC_ANCHOR_TYPE,
            WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE,
            -> {
                menu.add(0, 11, 0, R.string.open_link)
                    .intent =
                    buildActionIntent(
                        11,
                        type,
                        result.extra
                    )
                menu.add(0, 15, 0, R.string.copy_link_address)
                    .intent =
                    buildActionIntent(
                        15,
                        type,
                        result.extra
                    )
                menu.setHeaderTitle(chromeClient.titleFlow.value ?: result.extra)
            }
        }
    }

    private fun setTitleBarVisible(isVisible: Boolean) {
        listOf(
            favIcon,
            title,
            subtitle
        ).forEach { it.visibility = if (isVisible) View.VISIBLE else View.GONE }
    }

    private fun updateInputHint(hasFocus: Boolean) {
        inputEditText.hint = if (hasFocus) getString(R.string.input_hint) else ""
    }

    private fun setOverviewVisible(isVisible: Boolean) {
        // INVISIBLE keeps the overview's layout space, unlike the title bar views, which use GONE.
        overviewBox.visibility = if (!isVisible) View.INVISIBLE else View.VISIBLE
    }

    private fun requestPermission(
        permission: String,
        result: (Boolean) -> Unit
    ) {
        // The wrapper clears permissionCallback before forwarding the result, so each request is
        // answered at most once.
        permissionCallback = { granted ->
            permissionCallback = null
            result(granted)
        }
        when {
            // Already granted: the answer is given at once and no system prompt is shown.
            ContextCompat.checkSelfPermission(
                requireContext(),
                permission
            ) == PackageManager.PERMISSION_GRANTED -> permissionCallback?.invoke(true)
            // Shows an explanation first; Cancel never invokes the callback, so the request stays
            // pending until a later result arrives.
            shouldShowRequestPermissionRationale(permission) -> AlertDialog.Builder(
                requireContext()
            )
                .setTitle(getString(R.string.permission_rationale_title))
                .setMessage(getString(R.string.permission_rationale_message))
                .setPositiveButton(android.R.string.ok) { _, _ -> permissionLauncher.launch(permission) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()

            else -> {
                permissionLauncher.launch(permission)
            }
        }
    }

    private fun buildActionIntent(
        actionId: Int,
        hitTestResult: Int,
        url: String?
    ): Intent {
        // The intent is never started. It only carries the action id, hit type and URL that
        // onContextItemSelected reads back.
        return Intent().also {
            it.putExtra("EXTRA_ACTION_ID", actionId)
            it.putExtra("EXTRA_HIT_TEST_RESULT", hitTestResult)
            it.putExtra("EXTRA_URL", url)
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // A missing URL returns false before any action is taken.
            11 -> searchOrOpen(item.intent?.extras?.getString("EXTRA_URL") ?: return false)
            14 -> {
                val url = item.intent?.extras?.getString("EXTRA_URL") ?: return false
                Snackbar.make(webView, getString(R.string.download_started), Snackbar.LENGTH_SHORT)
                    .show()
                // Saving from the context menu always uses the fixed file name, since no
                // Content-Disposition is available here.
                fileDownloader.enqueueDownload(
                    title.text.toString(),
                    url,
                    "downloaded_file"
                )
            }
            15 -> {
                val url = item.intent?.extras?.getString(
                    "EXTRA_URL"
                ) ?: return false

                (context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .apply {
                        // Copies the address to the clipboard as plain text.
                        setPrimaryClip(ClipData.newPlainText("label", url))
                    }
            }
        }
        // Every branch, handled or not, ends by deferring to the base implementation's return
        // value.
        return super.onContextItemSelected(item)
    }

    private fun updateInputLayout(hasFocus: Boolean) {
        val layoutParams = inputBox.layoutParams as RelativeLayout.LayoutParams
        // With focus, START_OF is removed so the input box stretches over the button bar; without
        // focus, it ends where the button bar starts.
        if (hasFocus) layoutParams.removeRule(RelativeLayout.START_OF) else layoutParams.addRule(
            RelativeLayout.START_OF,
            buttonBar.id
        )
        (inputBox.parent as ViewGroup).requestLayout()
    }

    private fun getLastVisitedUrl(): String? {
        return context?.let {
            // Reads the most recent history entry; the result is null when the fragment has no
            // context or the history is empty.
            BrowserDatabaseProvider.getDatabase(it)
                .historyDao
                .lastEntry()
                ?.url
        }
    }

    private fun getHomeUrl(): String {
        // Any value other than "google", including null, selects the other home page.
        return when (settingsProvider.searchEngine) {
            "google" -> "https://www.google.com"
            else -> "https://search.example"
        }
    }

    private fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            ?: return
        // The field has no window token while it is detached; the method then returns without
        // hiding anything.
        val token = inputEditText.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }

    /**
     * Unlike the internal paths, this also clears focus from the address field, which hides the
     * keyboard and empties the field through onInputFocusChanged.
     */
    fun openUrl(data: String) {
        searchOrOpen(data)
        inputEditText.clearFocus()
    }

    private fun handleGeolocationRequest(request: GeolocationRequest?) {
        // A null request means the page withdrew its request, so any open dialog is dismissed and
        // forgotten.
        if (request == null) {
            geoDialog?.dismiss()
            geoDialog = null
        } else requestPermission(Manifest.permission.ACCESS_FINE_LOCATION) { granted ->
            val context = context ?: return@requestPermission
            // When permission is denied, no dialog is shown and the request is not answered here.
            if (granted) {
                val dialog = GeolocationDialog(context)
                dialog.setDetails(request.origin, request.domain)
                dialog.show()
                geoDialog = dialog
            }
        }
    }

    internal fun handleWebViewPermissionRequest(request: PermissionRequest) {
        // Maps page media resources to Android permissions: camera for video and microphone for
        // audio. Protected media and MIDI map to none, and unlisted resources are skipped.
        val resources = request.resources
        val p = ArrayList<String>()
        resources.forEach {
            when (it) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> p.add(Manifest.permission.CAMERA)
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> p.add(Manifest.permission.RECORD_AUDIO)
                PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> {
                }
                PermissionRequest.RESOURCE_MIDI_SYSEX -> {
                }
            }
        }
        // If any Android permission is needed, only the system prompt runs, and every requested
        // resource is granted only if all permissions are. Example: camera granted and microphone
        // denied leads to deny.
        if (p.isNotEmpty()) {
            resourcePermissionLauncher.launch(p.toTypedArray())
            // Assigned right after the launch; the result is delivered later on the main thread,
            // so the callback is in place when it arrives.
            webPermissionCallback = { results ->
                if (results.values.all { it }) request.grant(request.resources)
                else request.deny()
            }
        } else ConfirmationResourceDialog.newInstance(resources)
            .setOnConfirmed { allow, grantedResources ->
                if (allow) request.grant(grantedResources)
                else request.deny()
            }
            .show(parentFragmentManager, "ResourceRequest")
    }

    companion object {
        /**
         * Wraps the pop-up window Message from the chrome client in the arguments; loadInitialUrl
         * reads it back under the same "message" key.
         */
        fun newInstance(message: Message): MiniBrowserWebViewFragment =
            MiniBrowserWebViewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("message", message)
                }
            }
    }
}
