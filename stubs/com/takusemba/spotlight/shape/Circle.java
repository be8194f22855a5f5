// Stand-in for the Spotlight library's (com.takusemba:spotlight, not served) circle shape: called members only.
package com.takusemba.spotlight.shape;

import android.animation.TimeInterpolator;

public class Circle {
    public final float radius;
    public final long duration;
    public final TimeInterpolator interpolator;

    public Circle(float radius, long duration, TimeInterpolator interpolator) {
        this.radius = radius;
        this.duration = duration;
        this.interpolator = interpolator;
    }
}
