package com.dalnolor.zentaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/*
 * A Space is a blank View that is not drawn.
 */

public final class Space extends View {

	@SuppressWarnings("unused")
	public Space(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("unused")
	public Space(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Starts invisible so it takes layout space without drawing. A GONE set in XML is kept,
		// and then it takes no space.
		if (getVisibility() == VISIBLE ) setVisibility(INVISIBLE);
	}

	/**
	 * Compare the measureSpec and suggestedSize to determine the right size
	 * of the space.
	 *
	 * @param suggestedSize Default size of the space if no constraints are
	 *                      given by the measureSpec.
	 * @param measureSpec   Layout constraints.
	 * @return The final size of the Space.
	 */
	private static int measureDimension(int suggestedSize, int measureSpec) {

		// UNSPECIFIED gives the suggested size and EXACTLY gives the spec size. AT_MOST takes the
		// smaller: suggested 48 with spec 30 gives 30.
		int result;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		switch (specMode) {
			case View.MeasureSpec.UNSPECIFIED:
				result = suggestedSize;
				break;
			case View.MeasureSpec.AT_MOST:
				result = Math.min(suggestedSize, specSize);
				break;
			case View.MeasureSpec.EXACTLY:
				result = specSize;
				break;
			default:
				result = suggestedSize;
				break;
		}

		return result;
	}

	/**
	 * Suggested minimums come from minWidth/minHeight or the background. Without either, a
	 * wrap_content Space measures 0.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureDimension(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		int measuredHeight = measureDimension(getSuggestedMinimumHeight(),
				heightMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Skips super.draw, so even a background is not painted.
	 */
	@Override public void draw(Canvas canvas) {
		// Do nothing, this is a Space.
	}
}
