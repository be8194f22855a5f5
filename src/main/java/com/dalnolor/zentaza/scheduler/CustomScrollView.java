/*
 * A ScrollView that leaves touches to its children except in a strip scrollPadding pixels wide at
 * the right edge, where normal ScrollView handling applies. During a drag, onInterceptTouchEvent
 * watches move events without ever claiming them and scrolls one step when the finger nears the
 * top or bottom. The padding starts at zero, which turns off edge scrolling until setScrollPadding
 * is called.
 */
package com.dalnolor.zentaza.scheduler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView  extends ScrollView {

    private float touchStartY = -1;
    private float lastTouchY = -1;
    private int scrollPadding;

    public CustomScrollView(Context context, AttributeSet atts) {
        super(context,atts);
    }

    private boolean isInScrollbarZone(MotionEvent event) {
        return event.getX() > (getWidth() - scrollPadding);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (isInScrollbarZone(event)) {
            return super.onInterceptTouchEvent(event);
        }
        int viewHeight = getHeight();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                touchStartY = lastTouchY;
                break;

            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();

                // Edge scrolling starts only after the last position has moved more than
                // scrollPadding from the press point: with padding 40 and a press at y=300, the
                // last y must be below 260 or above 340.
                if (Math.abs(lastTouchY - touchStartY) > scrollPadding) {
                    // A finger that is still or moving down within scrollPadding of the bottom
                    // scrolls down one step, and a finger moving up within scrollPadding of the
                    // top scrolls up one step.
                    if (currentY >= lastTouchY) {
                        if (currentY > viewHeight - scrollPadding)
                            this.scrollBy(0, scrollPadding);
                    } else {
                        if (currentY < scrollPadding)
                            this.scrollBy(0, -scrollPadding);
                    }                }

                lastTouchY = currentY;
                break;

            default:
                // Up, cancel and every other action reset both markers to -1, which ends the drag.
                lastTouchY = -1;
                touchStartY = -1;
                break;
        }

        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isInScrollbarZone(ev)) {
            return super.onTouchEvent(ev);
        }
        // Returning true consumes touches outside the strip without passing them to ScrollView, so
        // dragging there does not scroll the content.
        return true;
    }

    public void setScrollPadding(int padding) {
        scrollPadding = padding;
    }

}
