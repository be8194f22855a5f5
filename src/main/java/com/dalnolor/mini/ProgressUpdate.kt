/*
 * Shows determinate page-load progress on the fragment's progress bar.
 */
package com.dalnolor.mini

import android.view.View

internal class ProgressUpdate(private val fragment: MiniBrowserWebViewFragment) : suspend (Int) -> Unit {
    override suspend fun invoke(progress: Int) {
        val progressBar = fragment.progressBar
        // Numeric progress is ignored while the bar is indeterminate.
        if (progressBar.isIndeterminate) return
        progressBar.progress = progress
        // Only exactly 100 hides the bar; 99 keeps it shown.
        progressBar.visibility = if (progress == 100) View.GONE else View.VISIBLE
    }
}
