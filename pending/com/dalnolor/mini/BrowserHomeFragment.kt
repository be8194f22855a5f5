package com.dalnolor.mini

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dalnolor.mini.util.BookmarksProvider
import com.dalnolor.mini.util.MiniBrowserSettingsSharedPreferencesProvider
import kotlinx.coroutines.launch
import browserdata.Bookmark
import browserdata.BrowserDatabaseProvider
import browserdata.HistoryEntry

class BrowserHomeFragment : Fragment() {

    /**
     * requireActivity() throws if the fragment is not attached, so this must first be read between
     * attach and detach.
     */
    private val settingsProvider by lazy { MiniBrowserSettingsSharedPreferencesProvider(requireActivity().application) }
    private val database by lazy { BrowserDatabaseProvider.provide(requireContext()) }

    /**
     * Each lookup runs once, on first access, and the result is cached, so it must first be read
     * after onCreateView has returned a view. A null read here stays null.
     */
    private val historyCard by lazy { view?.findViewById<View>(R.id.browser_history_layout) }
    private val recentlyVisitedGroup by lazy { view?.findViewById<ViewGroup>(R.id.browser_recently_visited_container_group) }
    private val bookmarksCard by lazy { view?.findViewById<ViewGroup>(R.id.browser_bookmarks_container_header) }
    private val bookmarksGroup by lazy { view?.findViewById<ViewGroup>(R.id.browser_bookmarks_container_group) }

    override fun onCreateView(inflaters: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View {

        val view = inflaters.inflate(R.layout.browser_home, container, false)

        val searchBox = view.findViewById<EditText>(R.id.searchBox)
        val searchPanel = view.findViewById<View>(R.id.searchPanel)
        val googleSearchView = view.findViewById<View>(R.id.googleSearchEng)

        // INVISIBLE rather than GONE keeps the hidden panel's space, so the layout does not shift
        // between the two search modes.
        if (settingsProvider.getSearchEngine() == "google") {
            googleSearchView.visibility = View.VISIBLE
            searchPanel.visibility = View.INVISIBLE
        } else {
            googleSearchView.visibility = View.INVISIBLE
            searchPanel.visibility = View.VISIBLE
        }

        // The listener always consumes the action, whatever actionId or key event arrives.
        searchBox.setOnEditorActionListener { v, actionId, event ->
            handleSearchAction(view, v, actionId, event)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recentlyVisitedGroup?.let {
            val recentBookmarksComposeView = ComposeView(requireContext())
            recentBookmarksComposeView.setContent {
                // Null means the first load has not finished yet, which is distinct from an empty
                // history.
                var history by remember { mutableStateOf<List<HistoryEntry>?>(null) }

                val lifecycleOwner = LocalLifecycleOwner.current
                val coroutineScope = rememberCoroutineScope()
                // Reload the history each time the owner resumes
                DisposableEffect(key1 = lifecycleOwner) {
                    // An observer added while the owner is already resumed still receives
                    // ON_RESUME, so the first load also runs on registration.
                    val observer = LifecycleEventObserver { _, event ->
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> {
                                // This scope is cancelled when the composition leaves, so a
                                // pending load is dropped rather than writing to discarded state.
                                coroutineScope.launch {
                                    history = database.historyDao.getAll()
                                }
                            }
                            else -> {}
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)

                    // Removing the observer stops reloads after this content is disposed or the
                    // owner changes.
                    onDispose {
                        lifecycleOwner.lifecycle.removeObserver(observer)
                    }
                }

                RecentlyVisited(
                    items = history,
                    onShowAllRequested = {
                        val intent = Intent(recentBookmarksComposeView.context, MiniBrowserHistoryActivity::class.java)
                        startActivity(intent)
                    },
                    onItemToLaunchRequested = {
                        val newIntent = Intent(recentBookmarksComposeView.context, IntentHandler.activityClass())
                        newIntent.action = Intent.ACTION_VIEW
                        newIntent.data = Uri.parse(it)
                        startActivity(newIntent)
                    }
                )
            }
            // Composition starts only once the ComposeView is attached, so loading begins after
            // this call.
            it.addView(
                recentBookmarksComposeView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

        bookmarksGroup?.let {
            val recentBookmarksComposeView = ComposeView(requireContext())
            recentBookmarksComposeView.setContent {
                // Null means not loaded yet, as with the history list.
                var bookmarks by remember { mutableStateOf<List<Bookmark>?>(null) }

                val lifecycleOwner = LocalLifecycleOwner.current
                val ctx = LocalContext.current
                val coroutineScope = rememberCoroutineScope()
                val bookmarksProvider = BookmarksProvider()
                // Reload the bookmarks each time the owner resumes
                DisposableEffect(key1 = lifecycleOwner) {
                    val observer = LifecycleEventObserver { _, event ->
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> {
                                coroutineScope.launch {
                                    bookmarks = bookmarksProvider.getBookmarks(ctx)
                                }
                            }
                            else -> {}
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)

                    onDispose {
                        lifecycleOwner.lifecycle.removeObserver(observer)
                    }
                }

                RecentBookmarks(
                    items = bookmarks,
                    onShowAllRequested = {
                        val intent = Intent(ctx, MiniBrowserBookmarksActivity::class.java)
                        startActivity(intent)
                    },
                    onItemToLaunchRequested = {
                        val newIntent = Intent(ctx, IntentHandler.activityClass())
                        newIntent.action = Intent.ACTION_VIEW
                        newIntent.data = Uri.parse(it)
                        startActivity(newIntent)
                    }
                )
            }
            it.addView(
                recentBookmarksComposeView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    /**
     * The result is always true.
     */
    @Suppress("SameReturnValue")
    private fun handleSearchAction(homeView: View, searchBox: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Blank or whitespace-only text is ignored, so nothing is launched and the box keeps its
        // text.
        searchBox.text?.toString()?.ifBlank { null }?.let { url ->
            val intent = Intent(homeView.context, IntentHandler.activityClass())
            intent.action = Intent.ACTION_VIEW
            // The query goes in EXTRA_TEXT rather than as the intent data, so the handler must
            // read it from there.
            intent.putExtra(Intent.EXTRA_TEXT, url)
            startActivity(intent)

            (searchBox).text = ""
            (searchBox).clearFocus()
        }

        // Returning true even for blank input keeps the editor action from reaching the default
        // handling.
        return true
    }
}
