/*
 * Adds a fixed gap above, right of and below every RecyclerView item, and on the left only for
 * adapter position 0. Neighbouring items therefore share a single gap between them.
 */
package com.dalnolor.zentaza;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in pixels, applied as given.
     */
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Only the first item gets a left gap
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = spacing;
        }
    }
}
