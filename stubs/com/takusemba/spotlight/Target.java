// Stand-in for the Spotlight library's (com.takusemba:spotlight, not served) tour target: an anchor
// point, a shape and the overlay view shown while the target is current. Called members only.
package com.takusemba.spotlight;

import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.Circle;

public class Target {
    public final PointF anchor;
    public final Circle shape;
    public final View overlay;

    Target(PointF anchor, Circle shape, View overlay) {
        this.anchor = anchor;
        this.shape = shape;
        this.overlay = overlay;
    }

    public static class Builder {
        private PointF anchor = new PointF();
        private Circle shape = new Circle(100f, 500L, null);
        private View overlay;

        public Builder setAnchor(float x, float y) {
            anchor = new PointF(x, y);
            return this;
        }

        public Builder setShape(Circle shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Target build() {
            return new Target(anchor, shape, overlay);
        }
    }
}
