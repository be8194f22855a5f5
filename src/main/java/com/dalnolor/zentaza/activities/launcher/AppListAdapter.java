/*
 * Supplies launcher app cells to a RecyclerView from an in-memory list that setApps replaces. Each
 * cell is sized from the ColumnRow given to setItemSize, and its layout comes from the icon layout
 * type setting. At bind time each holder gets the current color scheme, and its click is routed
 * through a weakly held listener. setItemSize must be called before any view holder is created,
 * and setTheme and setApps both redraw every row.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.KidsApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.dalnolor.zentaza.model.SelectedAppPagesLiveData;

public class AppListAdapter extends  RecyclerView.Adapter<LauncherAppViewHolder> {

    public void setItemSize(SelectedAppPagesLiveData.ColumnRow itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * Read in onCreateViewHolder with no null check, so it must be set before the RecyclerView
     * first creates views.
     */
    private SelectedAppPagesLiveData.ColumnRow itemSize;

    interface OnAppClickListener {
        void onAppClick(KidsApplication kidsApplication);
    }

    ArrayList<KidsApplication> apps = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected, clicks do
     * nothing until setListener is called again.
     */
    private WeakReference<OnAppClickListener> listenerRef;
    private AppColorScheme theme;

    protected AppListAdapter() {
    }

    @Override
    public LauncherAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // Layout type 1 selects the compact cell; every other value, including unexpected ones,
        // uses the regular cell.
        if (Utility.getAppIconLayoutType(parent.getContext()) != 1) {
            v = inflater.inflate(R.layout.app_item_launcher, parent, false);
        }
        else {
            v = inflater.inflate(R.layout.app_item_launcher_compact, parent, false);
        }
        // The inflated layout params are overwritten so that every cell has exactly the grid cell
        // size, whatever size the XML layout declares.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = itemSize.cellHeight;
        lp.width = itemSize.cellWidth;

        return new LauncherAppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LauncherAppViewHolder holder, int position) {
        holder.theme = theme;
        // The item is looked up again at click time rather than captured here, so a click after
        // the list changes reports the app now at that position.
        holder.bindApp(getItem(holder.getBindingAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerRef != null) {
                    OnAppClickListener listener = listenerRef.get();
                    // Clicks are ignored when the listener is gone or holder.getBindingAdapterPosition() is negative.
                    if (listener != null && holder.getBindingAdapterPosition() >= 0) {
                        listener.onAppClick(getItem(holder.getBindingAdapterPosition()));
                    }
                }
            }
        });
    }

    public void setListener(OnAppClickListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setTheme(AppColorScheme theme) {
        this.theme = theme;
        // A theme change affects every bound holder, so the whole list is rebound and each holder
        // receives the new scheme in onBindViewHolder.
        notifyDataSetChanged();
    }

    public KidsApplication getItem(int i) {
        return apps.get(i);
    }

    /**
     * The list is replaced in place, never swapped, so the apps field always points to the same
     * object; an empty input leaves the adapter with zero items.
     */
    public synchronized void setApps(List<KidsApplication> kidApps) {
        apps.clear();
        apps.addAll(kidApps);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return apps.size();
    }

}
