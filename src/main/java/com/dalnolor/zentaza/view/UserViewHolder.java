/*
 * Holder type of UserRecyclerAdapter; its constructor passes no item view to the base class.
 */
package com.dalnolor.zentaza.view;

import androidx.recyclerview.widget.RecyclerView;

class UserViewHolder extends RecyclerView.ViewHolder {

    protected UserViewHolder() {
        super(null);
    }
}
