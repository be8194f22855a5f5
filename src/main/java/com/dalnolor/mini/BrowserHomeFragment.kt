/*
 * Builds a browser home screen from an inflated layout: a search box whose visible panel depends
 * on the stored search engine setting, plus two horizontal rows of recently visited pages and
 * bookmarks drawn with Compose. onCreateView inflates the layout and wires the search action, and
 * onViewCreated then finds two container groups through view-backed getters and adds a ComposeView
 * to each. Each ComposeView holds a nullable list in state, refills it on every ON_RESUME of its
 * lifecycle owner, and hands it to a composable that shows a spinner while null, a message when
 * empty, or one tile per entry followed by a More tile. Tapping a tile or submitting search text
 * sends an ACTION_VIEW intent to the activity class returned by IntentHandler.activityClass().
 */
package com.dalnolor.mini

import androidx.core.view.ViewCompat
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.dalnolor.mini.util.BookmarksProvider
import com.dalnolor.mini.util.FavIconManager
import com.dalnolor.mini.util.MiniBrowserSettingsSharedPreferencesProvider
import database.Bookmark
import database.BrowserDatabaseProvider
import database.HistoryEntry
import kotlinx.coroutines.launch

/**
 * Relies on the Fragment call order: onCreateView builds and returns the view, and only after that
 * can onViewCreated reach the containers through the view-backed getters below.
 */
class BrowserHomeFragment : Fragment() {

    /**
     * Lazy, so requireActivity is first called in onCreateView, when the fragment is attached;
     * reading it before attachment would throw.
     */
    private val settingsProvider by lazy { MiniBrowserSettingsSharedPreferencesProvider(requireActivity().application) }
    /**
     * Lazy as well; its first read happens inside the history load coroutine, which only starts
     * once the fragment has a view and a context.
     */
    private val database by lazy { BrowserDatabaseProvider.getDatabase(requireContext()) }

    /**
     * Each lookup runs on every access against the current view, so it must be read after
     * onCreateView has returned a view. A read with no view gives null.
     */
    private val historyCard get() = view?.findViewById<View>(R.id.browser_history_layout)
    /**
     * Receives the recently visited ComposeView; when the layout lacks this id the getter gives
     * null and that section is skipped.
     */
    private val recentlyVisitedGroup get() = view?.findViewById<ViewGroup>(R.id.browser_recently_visited_container_group)
    private val bookmarksCard get() = view?.findViewById<ViewGroup>(R.id.browser_bookmarks_container_header)
    /**
     * Receives the bookmarks ComposeView; a null result skips the bookmarks section the same way.
     */
    private val bookmarksGroup get() = view?.findViewById<ViewGroup>(R.id.browser_bookmarks_container_group)

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view to
     * the container itself.
     */
    override fun onCreateView(inflaters: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View {

        val view = inflaters.inflate(R.layout.browser_home, container, false)

        // requireViewById throws if an id is missing, so the layout must contain all three of
        // these views.
        val searchBox = ViewCompat.requireViewById<EditText>(view, R.id.searchBox)
        val searchPanel = ViewCompat.requireViewById<View>(view, R.id.searchPanel)
        val googleSearchView = ViewCompat.requireViewById<View>(view, R.id.googleSearchEng)

        // Only the exact value "google" shows the Google view; any other value shows the search
        // panel. INVISIBLE rather than GONE keeps the hidden view's space in the layout.
        if (settingsProvider.searchEngine == "google") {
            googleSearchView.visibility = View.VISIBLE
            searchPanel.visibility = View.INVISIBLE
        } else {
            googleSearchView.visibility = View.INVISIBLE
            searchPanel.visibility = View.VISIBLE
        }

        // The root view is captured so the handler can build its intent from that view's context.
        searchBox.setOnEditorActionListener { v, actionId, event ->
            handleSearchAction(view, v, actionId, event)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // let runs the setup only when the container exists, and the new ComposeView becomes its
        // child.
        recentlyVisitedGroup?.let {
            val recentlyVisitedComposeView = ComposeView(requireContext())
            recentlyVisitedComposeView.setContent {
                // null means "not loaded yet", which RecentlyVisited renders as a progress
                // indicator until the first resume load finishes.
                var history by remember { mutableStateOf<List<HistoryEntry>?>(null) }

                val lifecycleOwner = LocalLifecycleOwner.current
                // The scope belongs to this composition, so a load still running when the
                // ComposeView leaves composition is cancelled with it.
                val coroutineScope = rememberCoroutineScope()
                // Reload the history each time the owner resumes
                DisposableEffect(key1 = lifecycleOwner) {
                    // Adding an observer to a lifecycle that is already resumed replays events up
                    // to the current state, so ON_RESUME arrives at once and the first load starts
                    // without waiting for another resume.
                    val observer = LifecycleEventObserver { _, event ->
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> {
                                coroutineScope.launch {
                                    // Each resume replaces the whole list, so pages visited in
                                    // another screen appear on return to this one.
                                    history = database.historyDao.getAll()
                                }
                            }
                            else -> {}
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)

                    // Removing the observer on dispose stops later resumes from launching loads
                    // into a scope that is no longer active.
                    onDispose {
                        lifecycleOwner.lifecycle.removeObserver(observer)
                    }
                }

                // onClick receives the tapped entry's url string, which is parsed into the intent
                // data.
                RecentlyVisited(
                    recentlyVisited = history,
                    onMoreClicked = {
                        val intent = Intent(recentlyVisitedComposeView.context, MiniBrowserHistoryActivity::class.java)
                        startActivity(intent)
                    },
                    onClick = {
                        val newIntent = Intent(recentlyVisitedComposeView.context, IntentHandler.activityClass())
                        newIntent.action = Intent.ACTION_VIEW
                        newIntent.data = Uri.parse(it)
                        startActivity(newIntent)
                    }
                )
            }
            // MATCH_PARENT on both axes lets the Compose content fill the container group.
            it.addView(
                recentlyVisitedComposeView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

        bookmarksGroup?.let {
            val recentBookmarksComposeView = ComposeView(requireContext())
            recentBookmarksComposeView.setContent {
                var bookmarks by remember { mutableStateOf<List<Bookmark>?>(null) }

                val lifecycleOwner = LocalLifecycleOwner.current
                val ctx = LocalContext.current
                val coroutineScope = rememberCoroutineScope()
                // Not wrapped in remember, so a new provider is made on every recomposition; the
                // observer keeps the instance from the composition in which the effect started.
                val bookmarksProvider = BookmarksProvider()
                // Reload the bookmarks each time the owner resumes
                DisposableEffect(key1 = lifecycleOwner) {
                    val observer = LifecycleEventObserver { _, event ->
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> {
                                coroutineScope.launch {
                                    // Loaded with the Compose context rather than the fragment's,
                                    // and stored into state so RecentBookmarks recomposes with the
                                    // new list.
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

                // Same wiring as the history row, but More opens the bookmarks activity instead of
                // the history activity.
                RecentBookmarks(
                    bookmarks = bookmarks,
                    onMoreClicked = {
                        val intent = Intent(ctx, MiniBrowserBookmarksActivity::class.java)
                        startActivity(intent)
                    },
                    onClick = {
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
     * Always returns true, so every editor action on the box counts as handled, even when the text
     * is blank; actionId and keyEvent are not inspected.
     */
    @Suppress("SameReturnValue")
    private fun handleSearchAction(homeView: View, searchBox: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Null or blank text starts nothing; for example "   " becomes null through ifBlank.
        // Non-blank text is sent untouched as EXTRA_TEXT rather than as a data Uri, leaving the
        // receiving activity to interpret it.
        searchBox.text?.toString()?.ifBlank { null }?.let { url ->
            val intent = Intent(homeView.context, IntentHandler.activityClass())
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(Intent.EXTRA_TEXT, url)
            // The box is cleared and unfocused only after an intent was sent, so a blank submit
            // leaves its contents and focus as they were.
            startActivity(intent)

            (searchBox).text = ""
            (searchBox).clearFocus()
        }

        return true
    }
}

/**
 * Trailing tile of both rows, sized like UrlTitleItem (32dp icon, 8dp gap, label at most 80dp
 * wide) so it lines up with the item tiles.
 */
@Composable
fun MoreItem(onMoreClicked: () -> Unit) {
    Column(
        modifier =
            Modifier
                .padding(8.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = true),
                    onClick = { onMoreClicked() },
                ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so accessibility services treat the icon as decorative and
        // rely on the label.
        Image(
            painter = painterResource(R.drawable.ic_more),
            contentDescription = null,
            modifier =
                Modifier
                    .width(32.dp)
                    .height(32.dp),
        )
        Spacer(
            modifier =
                Modifier
                    .height(8.dp),
        )
        // The label is a fixed literal, unlike the empty-state messages, which come from string
        // resources.
        Text(
            text = "More",
            modifier =
                Modifier
                    .widthIn(max = 80.dp),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Picks one of three states from the list; the default favIconProvider maps a page url to a file
 * Uri from FavIconManager.
 */
@Composable
private fun RecentBookmarks(
    bookmarks: List<Bookmark>?,
    favIconProvider: (Context, String) -> Uri = { context, u ->
        Uri.fromFile(FavIconManager.getFaviconFile(context, u))
    },
    onMoreClicked: () -> Unit,
    onClick: (String) -> Unit,
) {
    // The null branch must come first, because it smart-casts bookmarks to non-null for the
    // isNotEmpty check.
    when {
        bookmarks == null -> {
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }

        // The More tile is appended after every bookmark, so three bookmarks give four tiles in
        // the row.
        bookmarks.isNotEmpty() -> {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // A bookmark with a null title shows an empty label under its icon.
                items(bookmarks) { bookmark ->
                    UrlTitleItem(
                        title = bookmark.title.orEmpty(),
                        url = bookmark.url,
                        favIconProvider = favIconProvider,
                        onClick = onClick,
                    )
                }
                item {
                    MoreItem(onMoreClicked = onMoreClicked)
                }
            }
        }

        else -> {
            // Reached only for an empty, non-null list, meaning loading finished with no
            // bookmarks.
            Text(
                text = stringResource(R.string.no_bookmarks),
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Same three states as RecentBookmarks, applied to history entries and with its own empty-state
 * message.
 */
@Composable
private fun RecentlyVisited(
    recentlyVisited: List<HistoryEntry>?,
    favIconProvider: (Context, String) -> Uri = { context, u ->
        Uri.fromFile(FavIconManager.getFaviconFile(context, u))
    },
    onMoreClicked: () -> Unit,
    onClick: (String) -> Unit,
) {
    when {
        recentlyVisited == null -> {
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }

        // As with bookmarks, the row holds one tile per entry plus one More tile.
        recentlyVisited.isNotEmpty() -> {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
            ) {
                items(recentlyVisited) { entry ->
                    UrlTitleItem(
                        title = entry.title.orEmpty(),
                        url = entry.url,
                        favIconProvider = favIconProvider,
                        onClick = onClick,
                    )
                }
                item {
                    MoreItem(onMoreClicked = onMoreClicked)
                }
            }
        }

        else -> {
            // Shown only after a load returned an empty list; while loading is pending the spinner
            // shows instead.
            Text(
                text = stringResource(R.string.no_recently_visited),
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * One tappable tile per page: the click hands back the item's url, not its title.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun UrlTitleItem(
    title: String,
    url: String,
    favIconProvider: (Context, String) -> Uri,
    onClick: (String) -> Unit,
) {
    val context = LocalContext.current
    Column(
        modifier =
            Modifier
                .padding(8.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = true),
                    onClick = { onClick(url) },
                ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Glide loads the favicon file Uri; the same placeholder is shown during loading and on
        // failure, such as when no favicon file exists for the url.
        GlideImage(
            model = favIconProvider(context, url),
            contentDescription = null,
            loading = placeholder(R.drawable.ic_favicon_placeholder),
            failure = placeholder(R.drawable.ic_favicon_placeholder),
            modifier =
                Modifier
                    .width(32.dp)
                    .height(32.dp),
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The label is capped at 80dp wide with ellipsis overflow; an empty title leaves only the
        // icon visible.
        Text(
            text = title,
            modifier = Modifier.widthIn(max = 80.dp),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
