/*
 * ViewPager that reports each size change to one optional listener, after the superclass has
 * handled it. Saving instance state drops the listener, so callbacks stop until
 * setOnSizeChangeListener is called again.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class StartPageViewPager extends ViewPager {

    private OnSizeChangeListener sizeChangeListener;

    public StartPageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Clearing the listener here means a state save also ends size-change notifications.
        sizeChangeListener = null;
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChange();
        }
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        // Replaces any earlier listener. Passing null turns notifications off.
        sizeChangeListener = listener;
    }

    public interface OnSizeChangeListener {
        void onSizeChange();
    }
}
