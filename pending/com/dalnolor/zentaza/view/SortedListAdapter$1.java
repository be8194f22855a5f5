/*
 * Connects a SortedList to a SortedListAdapter. Ordering comes from the adapter's comparator. Each
 * range insert, remove or change and each move that the list reports becomes the matching
 * RecyclerView notification, so the rows on screen follow the list's positions.
 */
package com.dalnolor.zentaza.view;

import androidx.recyclerview.widget.SortedList;

/**
 * Forwards the changes of the sorted list to the adapter.
 */
class SortedListAdapter$1 extends SortedList.Callback<SortedListAdapter.ViewModel> {
    /**
     * Receives every callback below, so it must refer to an adapter before the sorted list invokes
     * any of them.
     */
    SortedListAdapter adapter;

    @Override
    public int compare(SortedListAdapter.ViewModel left, SortedListAdapter.ViewModel right) {
        return adapter.comparator.compare(left, right);
    }

    @Override
    public void b(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void c(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void d(int position, int count) {
        adapter.notifyItemRangeChanged(position, count);
    }

    @Override
    public void a(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }
}
