package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page: the current page's dot is filled, the others drawn in the page colour with a stroke. */
public class CirclePageIndicator extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint page = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pages;
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(getResources().getDisplayMetrics().density);
        fill.setColor(0xFFFFFFFF);
        page.setColor(0x80FFFFFF);
        stroke.setColor(0xFFFFFFFF);
    }

    public void setFillColor(int color) { fill.setColor(color); invalidate(); }

    public void setPageColor(int color) { page.setColor(color); invalidate(); }

    public void setStrokeColor(int color) { stroke.setColor(color); invalidate(); }

    public void setNumberOfPages(int count) { pages = count; invalidate(); }

    public void setCurrentPage(int position) { current = position; invalidate(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int d = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(d * Math.max(pages, 1) * 2, widthSpec), resolveSize(d * 2, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pages <= 0) return;
        float r = getHeight() / 4f, step = r * 3;
        float x = (getWidth() - step * (pages - 1)) / 2f, y = getHeight() / 2f;
        for (int i = 0; i < pages; i++, x += step) {
            canvas.drawCircle(x, y, r, i == current ? fill : page);
            canvas.drawCircle(x, y, r, stroke);
        }
    }
}
