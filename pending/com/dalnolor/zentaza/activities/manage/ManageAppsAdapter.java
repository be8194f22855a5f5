/*
 * Lists the child's apps in a RecyclerView with a name filter, and reports taps on a row, its time
 * button or its Wi-Fi toggle through AppsListener. setApps keeps the full list and a visible copy.
 * The filter rebuilds the visible list from the full one, and every binding and count reads the
 * visible list. Binding looks up each app's category in a map filled by setCategories, so
 * categories should be set before rows are bound. After a row is attached, a delayed check hands
 * the first row's check view and time button to the visibility listener.
 */
package com.dalnolor.zentaza.activities.manage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.databinding.ManageAppsAppItemBinding;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ManageAppsAdapter extends RecyclerView.Adapter<ManageAppsAdapter.ManageAppsHolder> implements View.OnClickListener, Filterable {

    AppsListener listener;
    List<KidsApplication> allApps = new ArrayList<>();
    List<KidsApplication> visibleApps = new ArrayList<>();
    HashMap<Long, Category> categoriesById = new HashMap<>();
    ManageAppsActivity.OnItemsVisibleListener visibleListener;

    public ManageAppsAdapter(ManageAppsActivity.OnItemsVisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ManageAppsHolder holder, int position) {
        // Reads the holder's current adapter position rather than the bind-time argument.
        holder.bind(visibleApps.get(holder.getAdapterPosition()));
    }

    public void setApps(List<KidsApplication> apps) {
        this.allApps = apps;
        // Only the visible list is copied. The caller's list is kept as the source for filtering.
        this.visibleApps = new ArrayList<>(allApps);
        this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the app name, so "cal" keeps
                // "Calculator". An empty query restores every app. This method runs on the
                // Filter's worker thread and reads allApps there.
                String query = charSequence.toString();
                List<KidsApplication> result;
                if (query.isEmpty()) {
                    result = new ArrayList<>(allApps);
                } else {
                    ArrayList<KidsApplication> filteredList = new ArrayList<>();
                    for (KidsApplication app : allApps) {
                        if ((app.getName()).toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(app);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread and replaces the visible list wholesale, then redraws
                // everything.
                visibleApps = (ArrayList) results.values;
                notifyDataSetChanged();
            }


        };
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The holder comes from the tag that bind sets on each clickable view.
            ManageAppsHolder holder = (ManageAppsHolder) view.getTag();
            switch (view.getId()) {

                case R.id.time_btn:
                    listener.onTimeClicked(holder.app);
                    break;

                case R.id.app_item_wifi:
                    // Passes the Wi-Fi state the app holds at the moment of the tap.
                    listener.onWifiToggled(holder.app, holder.app.isWifiEnabled());
                    break;

                default:
                    // Also handles taps on the row's root view, since that view carries this
                    // listener too.
                    listener.onItemClicked(holder.app);
            }

            // Rebinds the row so any change the listener made to the app is shown.
            notifyItemChanged(holder.getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public ManageAppsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ManageAppsAppItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.manage_apps_app_item, parent, false);
        ManageAppsHolder holder = new ManageAppsHolder(binding);
        return holder;
    }

    public void setCategories(List<Category> categories) {
        // Replaces the whole map, so categories missing from the new list resolve to null on the
        // next bind.
        categoriesById.clear();
        for (Category category : categories) {
            categoriesById.put(category.getId(), category);
        }
    }

    public void setListener(AppsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final ManageAppsHolder holder) {
        super.onViewAttachedToWindow(holder);
        try {

            // The check runs a second after attachment on the current thread's looper. The
            // position is tested at run time, so only a holder that is still first then triggers
            // the callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (holder.getAdapterPosition() == 0) {

                        if (visibleListener != null) {
                            visibleListener.onItemsVisible(holder.itemView.findViewById(R.id.check), holder.itemView.findViewById(R.id.time_btn));
                        }
                    }
                }
            }, 1000);


        } catch (Exception e) {
            Utility.logError("Error calling oonItemsVisible", ManageAppsAdapter.class.getSimpleName(), e);
        }

    }

    public interface AppsListener {
        void onWifiToggled(KidsApplication app, boolean v);

        void onItemClicked(KidsApplication app);

        void onTimeClicked(KidsApplication app);
    }

    class ManageAppsHolder extends RecyclerView.ViewHolder {
        KidsApplication app;
        ManageAppsAppItemBinding binding;

        public ManageAppsHolder(ManageAppsAppItemBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;

            Resources r = binding.getRoot().getContext().getResources();
            // Sets the icons once per holder. Later binds reuse them.
            binding.toggleButton.setBackgroundResource(R.drawable.wifi_verctor_toggle);
            Drawable drawable = VectorDrawableCompat.create(r, R.drawable.ic_baseline_access_time_24px, null);
            binding.actionButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        public void bind(KidsApplication app) {
            this.app = app;
            // Writes the looked-up category back into the app object; an unknown id stores null.
            this.app.setCategory(categoriesById.get(Long.valueOf(app.getCategoryId())));
            binding.setApp(app);
            // The app object itself is the Glide load model.
            Glide.with(binding.iconImage.getContext()).load(app).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.e)).into(binding.iconImage);
            // Each rebind re-tags the root, the toggle and the action button with this holder, so
            // onClick always finds the current app.
            for (View v : new View[]{binding.getRoot(), binding.toggleButton, binding.actionButton}) {
                v.setOnClickListener(ManageAppsAdapter.this);
                v.setTag(this);
            }
        }
    }
}
