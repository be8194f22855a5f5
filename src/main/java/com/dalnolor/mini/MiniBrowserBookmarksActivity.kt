/*
 * Activity whose whole screen is the BookmarksContent composable, set through Compose's setContent
 * when the activity is created.
 */
package com.dalnolor.mini

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

class MiniBrowserBookmarksActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BookmarksContent()
        }
    }
}
