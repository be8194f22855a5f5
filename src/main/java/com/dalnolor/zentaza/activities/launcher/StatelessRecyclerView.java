/*
 * RecyclerView that keeps no saved state, so its scroll position and layout state are not restored
 * when the view is recreated.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class StatelessRecyclerView extends RecyclerView {

    public StatelessRecyclerView(Context context, AttributeSet asAttributes) {
        super(context, asAttributes);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass call is still needed because Android throws an exception if a view's
        // onSaveInstanceState skips it. Its result is simply discarded.
        super.onSaveInstanceState();
        return null;
    }


}
