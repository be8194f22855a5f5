/*
 * Gives every RecyclerView item left, right and bottom offsets equal to one spacing value, and a
 * top offset except at adapter position 0.
 */
package com.dalnolor.zentaza;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration2(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // With spacing 8, neighbouring items are 16 px apart (bottom plus top), while the first
        // item has 0 above it.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // No top spacing for the first item
        if (parent.getChildAdapterPosition(view) != 0)
            outRect.top = spacing;
    }
}
