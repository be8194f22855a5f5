/*
 * Shows app launcher pages in a RecyclerView, one item per page, each item holding its own inner
 * RecyclerView grid of apps. Every bind builds a new AppListAdapter for that grid and gives it the
 * shared theme, the click listener if it is still alive, and a cell width worked out for that
 * page. setTheme and setPages rebind every page.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.LauncherState;

import com.dalnolor.zentaza.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LauncherPagesAdapter extends RecyclerView.Adapter<LauncherPagesAdapter.PageViewHolder> {


    /**
     * Holds the list passed to setPages as given, and getPages returns that same list.
     */
    List<LauncherState> pages = new ArrayList<>();

    public List<LauncherState> getPages() {
        return pages;
    }

    /**
     * Held weakly so this adapter does not keep the listener alive; once it is collected, newly
     * bound grids get no listener.
     */
    private WeakReference<AppListAdapter.OnAppClickListener> listenerRef;
    private LauncherTheme theme;

    @Override
    public LauncherPagesAdapter.PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PageViewHolder(inflater.inflate(R.layout.launcher_page_item, parent, false));
    }

    public void setListener(AppListAdapter.OnAppClickListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setTheme(LauncherTheme theme) {
        this.theme=theme;
        notifyDataSetChanged();
    }

    public void setPages(List<LauncherState> pages) {
        this.pages = pages;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // Reads the page through getBindingAdapterPosition instead of the position argument.
        holder.bindPage(pages.get(holder.getBindingAdapterPosition()),theme);
    }

    class PageViewHolder extends RecyclerView.ViewHolder {

        RecyclerView grid;

        /**
         * The page layout's root must be a ViewGroup whose first child is a RecyclerView, or the
         * casts throw ClassCastException.
         */
        public PageViewHolder(View itemView) {
            super(itemView);
            ViewGroup grid = (ViewGroup) itemView;
            this.grid = (RecyclerView) grid.getChildAt(0);
        }

        public void bindPage(LauncherState page, LauncherTheme theme) {
            // A fresh adapter per bind, so a recycled page view keeps nothing from the page it
            // showed before.
            AppListAdapter adapter = new AppListAdapter();

            if (listenerRef != null && listenerRef.get() != null) {
                adapter.setListener(listenerRef.get());
            }
            // A page with fewer apps than columns spreads its apps over the full width
            if (page.layout.columns != 0) {

                // With totalWidth 1000 and 4 columns, 3 apps get 333 each, while 1 app or 5 apps
                // get 1000/4 = 250.
                if (page.apps.size() > 1 && page.apps.size() < page.layout.columns)
                    page.layout.cellWidth = page.layout.totalWidth / page.apps.size();
                else
                    page.layout.cellWidth = page.layout.totalWidth / page.layout.columns;

            } else {
                // Zero columns would divide by zero, so the whole width becomes one cell.
                page.layout.cellWidth = page.layout.totalWidth;
            }
            adapter.setTheme(theme);
            adapter.setCellSize(page.layout);

            adapter.setApps(page.apps);

            // Span count is min(columns, apps) but at least 1, so 3 apps in 4 columns use 3 spans
            // that match the widened cells, and 0 apps still give a valid span of 1.
            GridLayoutManager layoutManager = new GridLayoutManager(grid.getContext(), Math.max(1, Math.min(page.layout.columns, page.apps.size())));
            grid.setLayoutManager(layoutManager);
            grid.setAdapter(adapter);
        }
    }


}
