package com.dalnolor.mini

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

class MiniBrowserHistoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The history screen is built entirely in Compose.
        setContent {
            MiniBrowserHistoryContent()
        }
    }
}
