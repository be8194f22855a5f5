/*
 * A base RecyclerView adapter whose rows come from a SortedList of view models. onCreateViewHolder
 * caches a LayoutInflater and hands off to the subclass's createViewHolder. onBindViewHolder
 * passes the model at each position to ViewHolder.bind, which stores it and then calls onBind. The
 * item count mirrors the sorted list's size.
 */
package com.dalnolor.zentaza.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.Comparator;

/**
 * Adapter that provides sorting support to the {@link RecyclerView}
 * using the APIs from {@link SortedList}.
 */
public abstract class SortedListAdapter<T extends SortedListAdapter.ViewModel>
        extends RecyclerView.Adapter<SortedListAdapter.ViewHolder<? extends T>> {

    /**
     * Package-private so the sorted list callback can order models with it.
     */
    Comparator<T> comparator;
    private LayoutInflater inflater;
    private SortedList<T> items;

    public interface ViewModel {
    }

    public interface Editor<T extends SortedListAdapter.ViewModel> {

    }

    public interface Filter<T> {
    }

    public abstract static class ViewHolder<T extends SortedListAdapter.ViewModel> extends RecyclerView.ViewHolder {

        private T model;

        protected ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Final, so the stored model is always set before the subclass's onBind runs.
         */
        public final void bind(T model) {
            this.model = model;
            onBind(model);
        }

        protected abstract void onBind(T model);
    }

    @Override
    public final SortedListAdapter.ViewHolder<? extends T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built from the first parent's context and reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return createViewHolder(inflater, parent, viewType);
    }

    /**
     * The wildcard holder is cast to ViewHolder<T> so that bind accepts the list's element type.
     */
    @Override
    public final void onBindViewHolder(SortedListAdapter.ViewHolder<? extends T> holder, int position) {
        ((ViewHolder<T>)holder).bind(items.get(position));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    protected abstract SortedListAdapter.ViewHolder<? extends T> createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    interface Action<T extends SortedListAdapter.ViewModel> {
    }

    private class EditorImpl implements Editor<T> {

    }
}
