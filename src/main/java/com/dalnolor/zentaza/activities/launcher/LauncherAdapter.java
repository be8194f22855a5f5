/*
 * RecyclerView adapter for launcher app cells. It holds its own copy of the item list, sizes every
 * cell from a ColumnRow, passes the current palette to each holder before binding, and forwards
 * taps to a weakly held listener. setColumnRow must be called before any holder is created, since
 * onCreateViewHolder reads its sizes.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.SelectedAppPagesLiveData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LauncherAdapter extends RecyclerView.Adapter<KidsApplicationHolder> {
    ArrayList<KidsApplication> items = new ArrayList<>();
    private WallpaperPalette palette;
    private SelectedAppPagesLiveData.ColumnRow columnRow;
    /**
     * Held weakly, so the listener must be kept alive elsewhere or taps are ignored.
     */
    private WeakReference<AppClickListener> listenerRef;
    protected LauncherAdapter() {
        super();

    }

    public KidsApplication getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the contents, so later changes to the caller's list do not show until it is submitted
     * again; every row is then rebound.
     */
    public synchronized void submitList(List<KidsApplication> kidsApplicationList) {
        items.clear();
        items.addAll(kidsApplicationList);
        notifyDataSetChanged();
    }

    public void setAppClickListener(AppClickListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public KidsApplicationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // Layout type 1 uses the compact item layout, and any other value uses the standard one.
        if (Utility.getAppIconLayoutType(parent.getContext()) != 1) {
            view = inflater.inflate(R.layout.app_item_launcher, parent, false);
        } else {
            view = inflater.inflate(R.layout.app_item_launcher_compact, parent, false);
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = columnRow.cellHeight;
        layoutParams.width = columnRow.cellWidth;
        return new KidsApplicationHolder(view);
    }

    /**
     * Rebinds every row so each label's text color follows the new palette.
     */
    public void setPalette(WallpaperPalette palette) {
        this.palette = palette;
        notifyDataSetChanged();
    }

    public void setColumnRow(SelectedAppPagesLiveData.ColumnRow columnRow) {
        this.columnRow = columnRow;
    }

    @Override
    public void onBindViewHolder(@NonNull final KidsApplicationHolder holder, final int position) {
        // Assigned before bind, because bind reads the holder's palette to pick the text color.
        holder.palette = palette;
        holder.bind(getItem(position));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null) {
                    AppClickListener listener = listenerRef.get();
                    if (listener != null) {
                        // The position is read at tap time, so after list changes the item under
                        // the tap is used; a negative position, such as while a row is being
                        // removed, is skipped.
                        if (holder.getAdapterPosition() >= 0)
                            listener.onAppClick(getItem(holder.getAdapterPosition()));
                    }
                }
            }
        });
    }


    interface AppClickListener {
        void onAppClick(KidsApplication kidsApplication);
    }
}
