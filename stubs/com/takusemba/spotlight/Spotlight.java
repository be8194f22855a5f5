// Stand-in for the Spotlight library (com.takusemba:spotlight, not served): a guided tour that
// covers the container with a tinted layer and shows one target's overlay at a time. Called
// members only; no animation, the shape is not cut out.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Spotlight {
    private final FrameLayout layer;
    private final ViewGroup container;
    private final List<Target> targets;
    private final OnSpotlightListener listener;
    private int current = -1;

    private Spotlight(Builder b) {
        container = b.container != null ? b.container
                : (ViewGroup) b.activity.getWindow().getDecorView();
        layer = new FrameLayout(b.activity);
        layer.setBackgroundColor(b.activity.getResources().getColor(b.backgroundColorRes, null));
        layer.setClickable(true);
        targets = b.targets;
        listener = b.listener;
    }

    public void start() {
        container.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onStarted();
        next();
    }

    /** Shows the next target's overlay; after the last target the tour ends. */
    public void next() {
        layer.removeAllViews();
        current++;
        if (current >= targets.size()) {
            finish();
            return;
        }
        if (targets.get(current).overlay != null) layer.addView(targets.get(current).overlay);
    }

    public void finish() {
        layer.removeAllViews();
        container.removeView(layer);
        current = targets.size();
        if (listener != null) listener.onEnded();
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup container;
        private int backgroundColorRes = android.R.color.transparent;
        private List<Target> targets = new ArrayList<>();
        private OnSpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setBackgroundColorRes(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public Builder setDuration(long duration) {
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTargets(List<Target> targets) {
            this.targets = targets;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(this);
        }
    }
}
