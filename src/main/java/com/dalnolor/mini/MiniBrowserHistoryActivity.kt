/*
 * Displays browsing history as a Compose list grouped by day. The activity only sets its content
 * to MiniBrowserHistoryContent, which delegates to historyContent. MiniBrowserHistoryScreen
 * renders each HistorySection as a sticky date header followed by its entries, shaping each row by
 * its position in the section. It overlays a loading spinner or an empty-history message. Favicons
 * come from a provider that defaults to the cached favicon file for each URL.
 */
package com.dalnolor.mini

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalnolor.mini.util.FavIconManager
import com.dalnolor.mini.view.ItemDefaults
import com.dalnolor.mini.view.TitleUrlItem
import database.HistoryEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state of its own; all UI comes from setContent.
 */
class MiniBrowserHistoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MiniBrowserHistoryContent()
        }
    }
}

/**
 * The opt-in is required for stickyHeader.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MiniBrowserHistoryScreen(
    isLoading: Boolean,
    historySections: List<HistorySection>,
    onClick: (HistoryEntry) -> Unit,
    modifier: Modifier = Modifier,
    favIconProvider: (Context, String) -> Uri = { context, url ->
        Uri.fromFile(FavIconManager.getFaviconFile(context, url))
    }
) {
    Box(modifier = modifier
        .fillMaxSize()
        .background(Color(245, 245, 245))
        .padding(16.dp)) {

        LazyColumn {
            // Every section adds a header plus its rows to one lazy list, and each header stays
            // pinned while its section scrolls.
            historySections.forEach { section ->
                stickyHeader {
                    HistorySectionTitle(
                        text = formatSectionDate(section.date)
                    )
                }
                // The index drives the shape choice; no keys are given, so rows are identified by
                // position.
                itemsIndexed(
                    items = section.entries
                ) { index, entry ->
                    // Shape depends on the entry's position within its section
                    val itemDefaults = when {
                        // Checked first because a lone entry is both first and last: 3 entries
                        // give top, middle, bottom, and 2 give top, bottom.
                        section.entries.size == 1 -> ItemDefaults.singleShape()
                        index == 0 -> ItemDefaults.topShape()
                        index == section.entries.size - 1 -> ItemDefaults.bottomShape()
                        else -> ItemDefaults.middleShape()
                    }
                    TitleUrlItem(
                        title = entry.title ?: "",
                        url = entry.url,
                        onClick = { onClick(entry) },
                        favIconProvider = favIconProvider,
                        shape = itemDefaults
                    )
                }
            }
        }

        // Drawn over the list as a later Box child; the empty message shows only when not loading,
        // so an empty list during a load shows just the spinner.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(64.dp),
                    color = MaterialTheme.colorScheme.secondary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
        } else if (historySections.isEmpty()) {
            Text(
                text = stringResource(id = R.string.no_history),
                modifier = Modifier.align(Alignment.Center),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

@Composable
fun HistorySectionTitle(text: String) {
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        text = text,
        style = MaterialTheme.typography.titleMedium,
        textAlign = TextAlign.Start
    )
}

/**
 * Thin wrapper kept as the single place where section dates are formatted.
 */
private fun formatSectionDate(date: Long): String {
    return formatDayTitle(date)
}

private fun formatDayTitle(date: Long): String {
    // Full weekday, short month and unpadded day, e.g. "Monday, Jan 5" in English, using the
    // default time zone; there is no year, so the same date in different years looks identical.
    val formatter = SimpleDateFormat("EEEE, MMM d", Locale.getDefault())
    return formatter.format(Date(date))
}

/** One day of history: the start of that day and its entries, newest first. */
data class HistorySection(val date: Long, val entries: List<HistoryEntry>)

/**
 * Entry point used by the activity; the actual content comes from
 * MiniBrowserContent.MiniBrowserHistoryActivityKt.historyContent.
 */
@Composable
fun MiniBrowserHistoryContent() = MiniBrowserContent.MiniBrowserHistoryActivityKt.historyContent()
