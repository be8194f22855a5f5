/*
 * Draws a ripple as a circle centred on the given point, its radius scaled by a fixed factor, with
 * a default timing of 500 ms and a decelerating curve.
 */
package ui.ripple

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

class CircleRipple(
    private val radiusScale: Float,
    override val duration: Long = DEFAULT_DURATION,
    override val interpolator: TimeInterpolator = DEFAULT_INTERPOLATOR,
) : RippleStyle {

    override fun draw(
        canvas: Canvas,
        point: PointF,
        radius: Float,
        paint: Paint,
    ) {
        canvas.drawCircle(
            point.x,
            point.y,
            radius * radiusScale,
            paint,
        )
    }

    companion object {
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500)
        private val DEFAULT_INTERPOLATOR = DecelerateInterpolator(2.0f)
    }
}
