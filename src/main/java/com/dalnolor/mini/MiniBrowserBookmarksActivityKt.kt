/*
 * Shows a list of bookmarks on a light grey, padded background. Each bookmark is a TitleUrlItem
 * row that passes its bookmark to onClick when tapped. On top of the list, the screen shows a
 * centred progress spinner while isLoading is true. When not loading and the list is empty, it
 * shows a centred no-bookmarks label instead.
 */
package com.dalnolor.mini

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalnolor.mini.util.FavIconManager
import com.dalnolor.mini.view.ItemDefaults
import com.dalnolor.mini.view.TitleUrlItem
import database.Bookmark

@Composable
fun MiniBrowserBookmarksScreen(
    isLoading: Boolean,
    bookmarks: List<Bookmark>,
    onClick: (Bookmark) -> Unit,
    modifier: Modifier = Modifier,
    favIconProvider: (mContext: Context, url: String) -> Uri = { context: Context, u: String ->
        Uri.fromFile(FavIconManager.getFaviconFile(context, u))
    }
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(245, 245, 245))
            .padding(16.dp)
    ) {
        LazyColumn {
            itemsIndexed(
                bookmarks
            ) { index, bookmark: Bookmark ->
                // Corner shape depends on the item's position in the list
                val shape = when {
                    // The one-item case is checked first because index 0 would otherwise match
                    // topShape. For three items: index 0 gets top, 1 gets middle, 2 gets bottom.
                    bookmarks.size == 1 -> ItemDefaults.singleShape()
                    index == 0 -> ItemDefaults.topShape()
                    index == bookmarks.size - 1 -> ItemDefaults.bottomShape()
                    else -> ItemDefaults.middleShape()
                }
                // A null title is shown as an empty string.
                TitleUrlItem(title = bookmark.title.orEmpty(),
                    url = bookmark.url,
                    onClick = {
                        onClick(bookmark)
                    },
                    favIconProvider = favIconProvider,
                    shape = shape
                )
            }
        }
        // The spinner is drawn after the LazyColumn, so it overlays any rows. The empty label only
        // shows when not loading, so an empty list during loading shows just the spinner.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    Modifier
                        .size(64.dp),
                    color = MaterialTheme.colorScheme.secondary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant
                )
            }
        } else if (bookmarks.isEmpty()) {
            Text(
                text = stringResource(id = R.string.no_bookmarks),
                modifier = Modifier.align(Alignment.Center),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

@Composable
fun BookmarksContent() = MiniBrowserContent.MiniBrowserBookmarksActivityKt.bookmarksContent()
