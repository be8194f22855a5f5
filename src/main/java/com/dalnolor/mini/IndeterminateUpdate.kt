/*
 * Sets the progress bar's indeterminate mode from a loading flag.
 */
package com.dalnolor.mini

import android.view.View

internal class IndeterminateUpdate(private val fragment: MiniBrowserWebViewFragment) : suspend (Boolean) -> Unit {
    override suspend fun invoke(isLoading: Boolean) {
        fragment.progressBar.isIndeterminate = isLoading
        // This only ever shows the bar; ProgressUpdate hides it once progress reaches 100.
        if (isLoading) fragment.progressBar.visibility = View.VISIBLE
    }
}
