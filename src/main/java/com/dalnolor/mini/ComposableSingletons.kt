/*
 * Supplies the composable content for a bookmarks screen and a history screen. Each keeps a
 * loading flag and a list in remembered state and first draws with the flag set and the list
 * empty. A LaunchedEffect then reads the browser database on the IO dispatcher, stores the rows
 * and clears the flag, which triggers a recomposition with the data. Tapping a row sends an
 * ACTION_VIEW intent for that row's URL to IntentHandler.activityClass(), with
 * FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.dalnolor.mini

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import database.Bookmark
import database.BrowserDatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Named apart from the Compose compiler's own ComposableSingletons$<File>Kt classes, which it clashed with.
internal object MiniBrowserContent {

    object MiniBrowserBookmarksActivityKt {
        /**
         * Bookmarks are shown in the order the DAO's getAll returns them, with no sorting here.
         */
        val bookmarksContent: @Composable () -> Unit = {
            val context = LocalContext.current
            var isLoading by remember { mutableStateOf(true) }
            var bookmarks: List<Bookmark> by remember { mutableStateOf(emptyList<Bookmark>()) }

            MiniBrowserBookmarksScreen(
                isLoading = isLoading,
                bookmarks = bookmarks,
                onClick = { bookmark ->
                    val intent = Intent(context, IntentHandler.activityClass())
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(bookmark.url)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                }
            )

            // Load the bookmarks from the database off the main thread
            LaunchedEffect(Unit) {
                // The effect is keyed on Unit, so the query runs only once each time this content
                // enters composition.
                withContext(Dispatchers.IO) {
                    val db = BrowserDatabaseProvider.getDatabase(context)
                    bookmarks = db.bookmarkDao.getAll()
                    // The list is assigned before the flag is cleared, so the screen shows the
                    // loaded rows as soon as it stops loading.
                    isLoading = false
                }
            }
        }
    }

    object MiniBrowserHistoryActivityKt {
        val historyContent: @Composable () -> Unit = {
            val context = LocalContext.current
            var isLoading by remember { mutableStateOf(true) }
            var historySections: List<HistorySection> by remember { mutableStateOf(emptyList<HistorySection>()) }

            MiniBrowserHistoryScreen(
                isLoading = isLoading,
                historySections = historySections,
                onClick = { historyItem ->
                    val intent = Intent(context, IntentHandler.activityClass())
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(historyItem.url)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                }
            )

            LaunchedEffect(Unit) {
                // This is the same single load as the bookmarks content, except that the rows are
                // grouped into sections before being stored.
                withContext(Dispatchers.IO) {
                    val db = BrowserDatabaseProvider.getDatabase(context)
                    val historyItems = db.historyDao.getAll()
                    // One section per date, in the order the entries were returned
                    val sections = historyItems
                        .groupBy { it.date }
                        .map { (date, items) -> HistorySection(date, items) }
                    // groupBy keeps each date at its first appearance and merges entries for that
                    // date even when they are not adjacent. For example, entries dated D1, D2, D1
                    // give two sections: D1 with two items, then D2 with one.
                    historySections = sections
                    isLoading = false
                }
            }
        }
    }
}
