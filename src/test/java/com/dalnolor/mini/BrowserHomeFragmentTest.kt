package com.dalnolor.mini

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import database.BrowserDatabaseProvider
import database.HistoryEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BrowserHomeFragmentTest {
    @Test
    fun homeListsRecentVisitsAndSendsASearchToTheBrowserHost() {
        val db = BrowserDatabaseProvider.getDatabase(RuntimeEnvironment.getApplication())
        db.clearAllTables()
        db.historyDao.insert(HistoryEntry(url = "https://zoo.example/", title = "Zoo animals", timestamp = System.currentTimeMillis()))
        Robolectric.buildActivity(TestBrowserHost::class.java).setup()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, BrowserHomeFragment()).commitNow()

        var texts = emptyList<String>()
        repeat(50) {
            ShadowLooper.idleMainLooper()
            texts = ComposeTexts.of(activity)
            if (texts.contains("Zoo animals")) return@repeat
            Thread.sleep(30)
        }
        assertTrue(texts.toString(), texts.containsAll(listOf("Zoo animals", "More")))

        val searchBox = activity.findViewById<EditText>(R.id.searchBox)!!
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNull("blank text starts nothing", shadowOf(activity).nextStartedActivity)
        searchBox.setText("big cats")
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TestBrowserHost::class.java.name, started.component!!.className)
        assertEquals("big cats", started.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("", searchBox.text.toString())
    }
}
