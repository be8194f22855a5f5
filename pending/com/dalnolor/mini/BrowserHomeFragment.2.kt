package com.dalnolor.mini

import android.content.Context
import android.net.Uri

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.dalnolor.mini.util.FavIconManager

import data.Bookmark
import data.HistoryEntry

import resources.Drawables
import resources.Strings

/**
 * Trailing tile for the recent rows. It uses the same sizes as UrlTitleItem (8dp padding, 32dp
 * icon, 80dp text cap) so it lines up with the tiles before it.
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
        Image(
            painter = painterResource(Drawables.moreIcon),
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
 * Shows one of three states. Null means the list is still loading and shows a spinner. An empty
 * list shows a message. Otherwise a horizontal row of bookmarks ends with a More tile. The default
 * favicon provider maps each URL to a local file Uri from FavIconManager.
 */
@Composable
private fun RecentBookmarks(
    recentlyVisited: List<Bookmark>?,
    favIconProvider: (Context, String) -> Uri = { context, u ->
        Uri.fromFile(FavIconManager.getFavIconFile(context, u))
    },
    onMoreClicked: () -> Unit,
    onClick: (String) -> Unit,
) {
    // The null branch must come first, because it lets the later branches treat the list as
    // non-null.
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

        recentlyVisited.isNotEmpty() -> {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
            ) {
                items(recentlyVisited) { bookmark ->
                    UrlTitleItem(
                        title = bookmark.title.orEmpty(),
                        url = bookmark.url,
                        favIconProvider = favIconProvider,
                        onClick = onClick,
                    )
                }
                // The More tile goes after the last bookmark and appears only when at least one
                // bookmark exists.
                item {
                    MoreItem(onMoreClicked = onMoreClicked)
                }
            }
        }

        else -> {
            Text(
                text = stringResource(Strings.noBookmarks),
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
 * Has the same three states as RecentBookmarks, for history entries. Null shows a spinner, empty
 * shows a message, and otherwise a row is followed by a More tile.
 */
@Composable
private fun RecentlyVisited(
    recentlyVisited: List<HistoryEntry>?,
    favIconProvider: (Context, String) -> Uri = { context, u ->
        Uri.fromFile(FavIconManager.getFavIconFile(context, u))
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
                // Comes after the entries and is never shown for an empty history.
                item {
                    MoreItem(onMoreClicked = onMoreClicked)
                }
            }
        }

        else -> {
            Text(
                text = stringResource(Strings.noRecentlyVisited),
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
 * A single tappable tile with a favicon above a title; tapping passes this tile's URL to onClick.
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
        // If the Uri cannot be loaded, for example when there is no file at that path, the failure
        // placeholder is shown. The 32dp size is fixed either way, so the tile keeps its shape.
        GlideImage(
            model = favIconProvider(context, url),
            contentDescription = null,
            loading = placeholder(Drawables.favIconPlaceholder),
            failure = placeholder(Drawables.favIconPlaceholder),
            modifier =
                Modifier
                    .width(32.dp)
                    .height(32.dp),
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The width is capped at 80dp so a long title cannot widen the tile. Null titles arrive
        // here as empty strings.
        Text(
            text = title,
            modifier = Modifier.widthIn(max = 80.dp),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
