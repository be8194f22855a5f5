package com.zentaza.stories.story

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

// Radial gradient from transparent at the center to the full color at the edge.
fun createGradientBackground(backgroundColor: Int, height: Float): GradientDrawable {
    // Three stops: transparent, then the color at 60% of its alpha, then the full color. An opaque
    // color (alpha 255) gives 153 in the middle.
    val colors = intArrayOf(0x00000000.toInt(), Color.argb((Color.alpha(backgroundColor) * 0.6).toInt(), Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)) , backgroundColor)
    val gradientDrawable = GradientDrawable()
    gradientDrawable.shape = GradientDrawable.RECTANGLE
    gradientDrawable.gradientType = GradientDrawable.RADIAL_GRADIENT
    gradientDrawable.gradientRadius = height
    gradientDrawable.colors = colors
    return gradientDrawable
}
