package com.dalnolor.mini.view

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Corner shapes of list rows: rounded at the outer ends of a group, square where rows meet. */
object ItemDefaults {
    private val radius = 12.dp

    fun shape(): Shape = RoundedCornerShape(0.dp)
    fun singleShape(): Shape = RoundedCornerShape(radius)
    fun topShape(): Shape = RoundedCornerShape(topStart = radius, topEnd = radius)
    fun bottomShape(): Shape = RoundedCornerShape(bottomStart = radius, bottomEnd = radius)
    fun middleShape(): Shape = shape()
}
