/*
 * Defines how a ripple is drawn at a point and radius, along with its animation duration and
 * interpolator.
 */
package ui.ripple

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

interface RippleStyle {
    fun draw(canvas: Canvas, point: PointF, radius: Float, paint: Paint)
    val duration: Long
    val interpolator: TimeInterpolator
}
