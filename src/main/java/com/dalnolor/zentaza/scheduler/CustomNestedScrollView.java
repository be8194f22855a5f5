/*
 * Lets children keep every touch, because onInterceptTouchEvent always returns false and the view
 * never takes a gesture from them.
 */
package com.dalnolor.zentaza.scheduler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomNestedScrollView extends androidx.core.widget.NestedScrollView {

    public CustomNestedScrollView(Context context, AttributeSet atts) {
        super(context,atts);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
