/*
 * Feeds a RecyclerView in which each item is one launcher page. Each page view contains its own
 * nested RecyclerView grid of apps. On every bind, bindPage builds a fresh AppListAdapter: it
 * attaches the click listener if the weakly held reference is still alive, passes the theme and a
 * cell width derived from the page's layout, and sets a GridLayoutManager whose span count follows
 * the number of apps. setPages and setTheme replace the whole state and redraw every page.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.zentaza.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.dalnolor.zentaza.model.Page;

public class LauncherPageAdapter extends RecyclerView.Adapter<LauncherPageAdapter.PageViewHolder> {
    List<Page> pages = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected, newly
     * bound pages get no listener.
     */
    private WeakReference<AppListAdapter.OnAppClickListener> listenerRef;
    private AppColorScheme theme;

    /**
     * Returns the live list, not a copy, so changes by the caller affect what later binds show.
     */
    public List<Page> getPages() {
        return pages;
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // Looks the page up by the holder's binding-adapter position rather than the position
        // argument.
        holder.bindPage(pages.get(holder.getBindingAdapterPosition()),theme);
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PageViewHolder(inflater.inflate(R.layout.launcher_page_item, parent, false));
    }


    /**
     * Expects the inflated launcher_page_item root to be a ViewGroup whose first child is the
     * RecyclerView; any other structure fails with a ClassCastException.
     */
    class PageViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public PageViewHolder(View itemView) {
            super(itemView);

            ViewGroup holder = (ViewGroup) itemView;
            recyclerView = (RecyclerView) holder.getChildAt(0);
        }

        /**
         * Binding writes the item width into dp.layout and installs a new AppListAdapter on every bind.
         */
        public void bindPage(Page dp,AppColorScheme theme) {
            AppListAdapter adapter = new AppListAdapter();

            if (LauncherPageAdapter.this.listenerRef != null && LauncherPageAdapter.this.listenerRef.get() != null)
                adapter.setListener(LauncherPageAdapter.this.listenerRef.get());

            // Split the available size among the columns actually used on this page
            if (dp.layout.columns != 0) {
                // Example: totalWidth 1000 and 4 columns. Two apps share it at 500 each, six apps
                // get 250, and a single app also gets 250. With 0 columns the one cell takes all
                // 1000.
                if (dp.apps.size() > 1) {
                    if (dp.apps.size() < dp.layout.columns) {
                        dp.layout.cellWidth = dp.layout.totalWidth / dp.apps.size();
                    } else {
                        dp.layout.cellWidth = dp.layout.totalWidth / dp.layout.columns;
                    }
                } else {
                    dp.layout.cellWidth = dp.layout.totalWidth / dp.layout.columns;
                }
            } else {
                dp.layout.cellWidth = dp.layout.totalWidth;
            }


            adapter.setTheme(theme);
            adapter.setItemSize(dp.layout);
            adapter.setApps(dp.apps);

            // Span count is the smaller of columns and app count, floored at 1. For example, 2
            // apps with 4 columns make 2 spans, and 0 apps still give 1 span.
            GridLayoutManager manager = new GridLayoutManager(recyclerView.getContext(), Math.max(1, Math.min(dp.layout.columns, dp.apps.size())));
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    /**
     * Affects only pages bound afterwards; pages already on screen keep the listener their adapter
     * was given.
     */
    public void setListener(AppListAdapter.OnAppClickListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Changing the theme rebinds every page, which rebuilds every inner adapter.
     */
    public void setTheme(AppColorScheme theme)
    {
        this.theme=theme;
        notifyDataSetChanged();
    }

    public void setPages(List<Page> pages) {
        // Stores the caller's list itself, not a copy.
        this.pages = pages;
        notifyDataSetChanged();
    }
}
