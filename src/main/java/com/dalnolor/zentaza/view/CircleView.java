/*
 * A RelativeLayout subclass with no behavior of its own.
 */
package com.dalnolor.zentaza.view;

import android.widget.RelativeLayout;

public class CircleView extends RelativeLayout {
	protected CircleView() {
		super(null);
	}

}
