/*
 * A ViewPager that can be switched off for touch input and that keeps errors thrown while handling
 * touches from reaching the caller. When the view is disabled it never intercepts touches, so
 * child views get them and no swipe starts. Any exception from the parent's touch handling is
 * logged, and the event is reported as not consumed. Setters record a hot-area flag and left and
 * right click listeners.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dalnolor.zentaza.Utility;

public class KidsPager extends ViewPager {

    private boolean enableHotArea = true;
    private int hotAreaWidth;
    private Handler handler;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    public KidsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {

        // Converts 125 dp to pixels. For example, a density of 2.0 gives 250 px and 1.5 gives 187
        // after truncation.
        hotAreaWidth = (int) (125 * getContext().getResources().getDisplayMetrics().density);
        handler = new Handler();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled lets every touch go to the children, so the pager never
        // starts a drag.
        if(isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The exception is caught and logged, and false tells the framework the event was not
        // consumed.
        try{
            return super.onTouchEvent(event);
        }catch (Exception e){
            Utility.logError("onTouchEvent","KidsPager",e);
            return false;
        }
    }

    public void setEnableHotArea(boolean enableHotArea) {
        this.enableHotArea = enableHotArea;
    }

    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }
}
