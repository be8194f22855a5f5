/*
 * Shows the tasks parent screen from the activity_tasks_parent layout and sets both system bars to
 * the light appearance so their icons draw dark.
 */
package com.dalnolor.zentaza.tasks

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.dalnolor.zentaza.R

class TasksParentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks_parent)

        // Use dark icons on the status and navigation bars
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }
}
