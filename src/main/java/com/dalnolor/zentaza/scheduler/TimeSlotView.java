/*
 * Draws a grid of equal-sized cells filling the view and reports touched cells to a
 * TimeSlotAdapter, which also supplies the cell size and each cell's color. A drag reports each
 * newly entered cell once, so a sweep reports every cell along its path. Lifting or cancelling
 * clears that memory, so the same cell can be reported again by the next touch. invalidateSlot
 * redraws just one cell after its color changes.
 */
package com.dalnolor.zentaza.scheduler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class TimeSlotView extends View
{
	private Paint fillPaint = new Paint();
	private Paint strokePaint;
	private TimeSlotAdapter adapter;
	/**
	 * Cell from the last DOWN or MOVE, or null after UP or CANCEL; it holds -1,-1 after a touch
	 * outside the grid.
	 */
	private int[] lastSlot;

	public TimeSlotView(Context context)
	{
		super(context);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(Color.RED);
		
		this.strokePaint = new Paint();
		// Thin translucent white outline, drawn before each cell's fill.
		this.strokePaint.setColor(0x30FFFFFF);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeWidth(2f);
	
		
	}

	private int[] getSlot(float x, float y)
	{
		int slot[] = new int[2];
		// With no adapter, a touch outside the drawn cells, or a touch at exactly (0,0), the
		// result is -1,-1. Division truncates toward zero: x 130 with width 40 gives column 3.
		if (this.adapter!=null &&  (x > 0 || y > 0) && x >= 0 && y >= 0)
		{
			int slotHeight = this.adapter.getSlotHeight();
			int slotWidth = this.adapter.getSlotWidth();
			slot[0] = (int) (x / slotWidth);
			slot[1] = (int) (y / slotHeight);
			// Partial cells at the right and bottom edges are not drawn, so touches there are
			// rejected too. Example: width 130 with slot width 40 gives 3 columns, so x 125 maps
			// to column 3 and is rejected.
			if (slot[0] >= getWidth() / slotWidth || slot[1] >= getHeight() / slotHeight)
			{
				slot[0] = -1;
				slot[1] = -1;
			}
		}else
		{
			slot[0]  =-1;
			slot[1]  =-1;
		}

		return slot;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(this.adapter == null)
		{
			return;
		}
		int slotHeight = this.adapter.getSlotHeight();
		int slotWidth = this.adapter.getSlotWidth();

        // Integer division drops any leftover strip narrower than one cell. A slot size of zero
        // would throw ArithmeticException here.
        int rows = getHeight() / slotHeight;
        int columns = getWidth() / slotWidth;

		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				canvas.drawRect(i * slotWidth, j * slotHeight,
						(i * slotWidth) + slotWidth, (j * slotHeight)
								+ slotHeight, this.strokePaint);
                // fillPaint is shared by all cells, so its color is set from the adapter before
                // each cell is filled.
                fillPaint.setColor(adapter.getSlotColor(i,j));
				canvas.drawRect(i * slotWidth, j * slotHeight,
						(i * slotWidth) + slotWidth, (j * slotHeight)
								+ slotHeight, this.fillPaint);

			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:

			int[] slot = getSlot(event.getX(), event.getY());
			// report each slot only once while the finger stays in it
			if (slot[0] > -1 && slot[1] > -1 && 
			(lastSlot == null || lastSlot[0] != slot[0] || lastSlot[1] != slot[1]))
			{
				// This is never reached with a null adapter, because getSlot then returns -1,-1.
				adapter.onSlotTouched(slot[0], slot[1]);
			}
			// A touch outside the grid also stores -1,-1 here, so re-entering the previous cell
			// reports it again.
			lastSlot = slot;
			break;
		case MotionEvent.ACTION_CANCEL:
			lastSlot = null;
			break;
		case MotionEvent.ACTION_UP:
			lastSlot = null;
			break;
		}
		// Returning true for every event keeps the MOVE and UP events of the gesture coming to
		// this view.
		return true;
	}

	public void setAdapter(TimeSlotAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void invalidateSlot(int i, int j)
	{
		if (adapter != null)
		{
			// These bounds match the rectangle onDraw fills for cell (i, j); for example, i 2 with
			// width 40 covers x 80 to 120.
			int left = i * adapter.getSlotWidth();
			int right = left + adapter.getSlotWidth();
			int top = j * adapter.getSlotHeight();
			int bottom = top + adapter.getSlotHeight();
			invalidate(left, top, right, bottom);
		}
	}

    public interface TimeSlotAdapter
	{
		void onSlotTouched(int x, int y);

		int getSlotWidth();

		int getSlotHeight();

        int getSlotColor(int i, int j);
	}

}
