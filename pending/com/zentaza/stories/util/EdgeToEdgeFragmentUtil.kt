package com.zentaza.stories.util

import res.ViewIds
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import logging.Logger

/**
 * Applies the system bar insets as padding to a view inside a Fragment
 * and consumes them.
 */
fun Fragment.applyEdgeToEdgeInsets(
    viewId: Int = ViewIds.contentRoot,
    onApply: (Insets) -> Unit = {}
) {
    // Below API 35 no listener is installed, so the view keeps its laid-out padding.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        try {
            // If the fragment's view doesn't exist yet, this returns without installing anything,
            // so call it after the view is created.
            val root = view ?: return
            val targetView = root.findViewById<View>(viewId)

            ViewCompat.setOnApplyWindowInsetsListener(
                targetView
            ) { view, insets -> applyWindowInsets(targetView, insets, view, onApply) }
        } catch (e: Exception) {
            Logger.error("Failed to apply insets", "EEF", e)
        }
    }
}

/**
 * Sets the system bar insets as padding on the target view, passes them to
 * onApply and consumes them.
 */
private fun applyWindowInsets(
    targetView: View,
    insets: WindowInsetsCompat,
    sourceView: View,
    onApply: (Insets) -> Unit
): WindowInsetsCompat {
    val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

    // Overwrites all four sides, replacing any padding set in the layout.
    targetView.setPadding(
        systemBarInsets.left,
        systemBarInsets.top,
        systemBarInsets.right,
        systemBarInsets.bottom
    )

    onApply(systemBarInsets)
    // Consumed insets stop descendants from applying the same bar insets again.
    return WindowInsetsCompat.CONSUMED
}
