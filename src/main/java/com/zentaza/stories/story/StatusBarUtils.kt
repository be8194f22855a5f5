/*
 * Paints the status and navigation bars one color and sets whether their icons are drawn for a
 * light background.
 */
package com.zentaza.stories.story

import android.app.Activity
import androidx.annotation.ColorInt
import androidx.core.view.WindowCompat

fun Activity.setSystemBarsColor(@ColorInt color: Int, isLight: Boolean) {
    window.statusBarColor = color
    window.navigationBarColor = color
    WindowCompat.getInsetsController(window, window.decorView).apply {
        isAppearanceLightStatusBars = isLight
        isAppearanceLightNavigationBars = isLight
    }
}
