/*
 * Backs the manage-apps grid: it holds the full app list and a visible subset, and narrows and
 * orders that subset by search text, selection and one of three sort orders. setApps stores the
 * list; each getFilter pass reads the four flags, copies allApps, filters and sorts it, then
 * publishResults swaps visibleApps and redraws. Each row's holder binds one app, looks up its
 * category in categoriesById and sends taps through the adapter's onClick to the
 * AppActionListener. The spotlight callback fires at most once, for row 0 after it is attached.
 */
package com.dalnolor.zentaza.activities.manage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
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
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;

import databinding.ManageAppsAppItemBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> implements View.OnClickListener, Filterable {
    /**
     * The presenter's sheets set these flags, and each filtering pass reads them once. They are
     * atomic because performFiltering runs on the Filter's worker thread. The presenter sets at
     * most one flag of each pair true.
     */
    final AtomicBoolean filterSelected = new AtomicBoolean(false);
    final AtomicBoolean filterUnselected = new AtomicBoolean(false);
    final AtomicBoolean sortByInstallDate = new AtomicBoolean(false);
    final AtomicBoolean sortByUsage = new AtomicBoolean(false);
    /**
     * Set to null after its first use, so the spotlight is requested at most once per adapter.
     */
    ManageAppsActivity.SpotlightCallback itemsVisibleListener;
    /**
     * allApps is the unfiltered source that each filter pass copies. visibleApps is what the grid
     * shows, and publishResults replaces it as a whole.
     */
    List<KidsApplication> allApps = new ArrayList<>();
    List<KidsApplication> visibleApps = new ArrayList<>();
    AppActionListener listener;
    HashMap<Long, Category> categoriesById = new HashMap<>();
    /**
     * Starts empty, so no row shows action buttons and every wifi tap reports false until
     * setBrowserPackages is called.
     */
    private Set<String> browserPackages = Collections.emptySet();
    /**
     * Cached across filter passes so the yearly usage query runs once per app list; setApps sets
     * it back to null.
     */
    private List<UsageStats> usageStats = null;

    public AppsAdapter(ManageAppsActivity.SpotlightCallback itemsVisibleListener) {
        this.itemsVisibleListener = itemsVisibleListener;
    }

    /**
     * Passes row 0's check box and timer button to the spotlight callback, then drops the
     * callback. Any exception is logged and not rethrown, so a failed spotlight does not break the
     * list.
     */
    private void notifyItemVisible(AppViewHolder appViewHolder) {
        try {
            // The position is checked again because the holder may have moved between posting and
            // running.
            if (appViewHolder.getAdapterPosition() == 0 && itemsVisibleListener != null) {
                itemsVisibleListener.onSpotlightRequested(appViewHolder.itemView.findViewById(R.id.check),
                        appViewHolder.itemView.findViewById(R.id.time_btn));
                itemsVisibleListener = null;
            }
        } catch (Exception e) {
            Utility.logError("Error calling onItemsVisible", AppsAdapter.class.getSimpleName(), e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder appViewHolder, int i) {
        // Ignores positions from a stale layout that fall outside a newly swapped visibleApps.
        if (i >= 0 && i < visibleApps.size()) {
            appViewHolder.bind(visibleApps.get(i));
        }
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ManageAppsAppItemBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.manage_apps_app_item, viewGroup, false);

        return new AppViewHolder(binding);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull AppViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Posted to the row's view so the spotlight runs after the attach pass has finished.
        if (holder.getAdapterPosition() == 0 && itemsVisibleListener != null) {
            holder.itemView.post(() -> notifyItemVisible(holder));
        }
    }

    public void refreshItem(int position) {
        if (position >= 0 && position < visibleApps.size()) {
            notifyItemChanged(position);
        }
    }

    public void setListener(AppActionListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every row because button visibility and the browser flag sent on wifi taps both
     * depend on this set.
     */
    public void setBrowserPackages(Set<String> browserPackages) {
        this.browserPackages = browserPackages;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the presenter calls notifyDataSetChanged afterwards so bound rows pick up
     * categories. With duplicate ids the later category wins.
     */
    public void setCategories(List<Category> categories) {
        categoriesById.clear();
        for (Category category : categories) {
            categoriesById.put(category.getId(), category);
        }
    }

    public void setApps(List<KidsApplication> apps) {
        allApps = apps;
        //Show this list as a default list for the apps
        visibleApps = new ArrayList<>(apps);
        //Reset the cached usage stats so they are queried again
        usageStats = null;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs off the main thread and publishResults runs on it, so only
        // publishResults touches visibleApps and notifies.
        return new AppFilter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Snapshotting the flags keeps one pass consistent even if a sheet changes them
                // midway.
                final boolean filterSelectedNewValue = filterSelected.get();
                final boolean filterUnselectedNewValue = filterUnselected.get();
                final boolean sortByInstallDateNewValue = sortByInstallDate.get();
                final boolean sortByUsageNewValue = sortByUsage.get();
                String charString = charSequence.toString();
                List<KidsApplication> tmp = new ArrayList<>(allApps);

                List<KidsApplication> filteredList = new ArrayList<>();
                // With an empty query, filterSelected takes precedence when both flags are set;
                // with a query, both apply, and two true flags would keep nothing.
                if (charString.isEmpty()) {
                    if (filterSelectedNewValue) {
                        for (KidsApplication app : tmp) {
                            if (app.isSelected()) {
                                filteredList.add(app);
                            }
                        }
                    } else if (filterUnselectedNewValue) {
                        for (KidsApplication app : tmp) {
                            if (!app.isSelected()) {
                                filteredList.add(app);
                            }
                        }
                    } else {
                        filteredList.addAll(tmp);
                    }
                } else {
                    for (KidsApplication app : tmp) {
                        if (filterSelectedNewValue && !app.isSelected()) {
                            continue;
                        }
                        if (filterUnselectedNewValue && app.isSelected()) {
                            continue;
                        }
                        // Case-insensitive substring match on the display label. For example, the
                        // query "ma" keeps "Maps" and "Gmail" but not "Camera".
                        if (app.getDisplayLabel().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(app);
                        }
                    }
                }

                // The comparator receives 1 when install-date order is set and 0 in the final
                // fallback branch.
                if (sortByInstallDateNewValue) {
                    Collections.sort(filteredList, new AppSortComparator(KidsLauncher.getAppContext(), 1));
                } else if (sortByUsageNewValue) {
                    try {
                        // One query over the past year in yearly buckets, reused until setApps
                        // clears the cache.
                        if (usageStats == null) {
                            UsageStatsManager usageStatsManager = (UsageStatsManager) KidsLauncher.getAppContext().getSystemService(Context.USAGE_STATS_SERVICE);
                            Calendar cal = Calendar.getInstance();
                            long endTime = cal.getTimeInMillis();
                            cal.add(Calendar.YEAR, -1);
                            long queryStartTime = cal.getTimeInMillis();
                            usageStats = usageStatsManager.queryUsageStats(
                                    UsageStatsManager.INTERVAL_YEARLY, queryStartTime, endTime);
                        }

                        PackageManager pm = KidsLauncher.getAppContext().getPackageManager();

                        // Only packages that have a launcher activity count toward usage order.
                        Intent ii = new Intent(Intent.ACTION_MAIN, null);
                        ii.addCategory(Intent.CATEGORY_LAUNCHER);
                        List<ResolveInfo> infos = pm.queryIntentActivities(ii, 0);
                        Set<String> infoPackage = new HashSet<>();
                        for (ResolveInfo info : infos) {
                            infoPackage.add(info.activityInfo.packageName);
                        }

                        Map<String, Long> userUsages = new HashMap<>();

                        if (usageStats != null) {
                            for (UsageStats usage : usageStats) {
                                if (!infoPackage.contains(usage.getPackageName())) {
                                    continue;
                                }
                                // A package can appear in several buckets; the latest
                                // getLastTimeUsed wins.
                                Long usageEntry = userUsages.get(usage.getPackageName());
                                if (usageEntry == null || usage.getLastTimeUsed() > usageEntry) {
                                    userUsages.put(usage.getPackageName(), usage.getLastTimeUsed());
                                }
                            }
                        }
                        // Newest last use comes first. Apps without stats count as 0 and sink to
                        // the end, so an app used yesterday sorts before one used last month,
                        // which sorts before one never recorded. Collections.sort is stable, so
                        // ties keep their filtered order.
                        Collections.sort(filteredList, (t0, t1) -> {
                            long usage0 = 0, usage1 = 0;

                            if (userUsages.containsKey(t0.getPackageName())) {
                                usage0 = userUsages.get(t0.getPackageName());
                            }
                            if (userUsages.containsKey(t1.getPackageName())) {
                                usage1 = userUsages.get(t1.getPackageName());
                            }
                            return Long.compare(usage1, usage0);
                        });
                    } catch (Exception e) {
                        // On any failure the stack trace is printed and the list is published in
                        // whatever order it then has.
                        e.printStackTrace();
                    }
                } else {
                    Collections.sort(filteredList, new AppSortComparator(KidsLauncher.getAppContext(), 0));
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any result that is not a List empties the grid.
                if (results != null && results.values instanceof List) {
                    visibleApps = (List<KidsApplication>) results.values;
                } else {
                    visibleApps = new ArrayList<>();
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until setListener is called. The tag set in bind supplies the holder,
        // and so the app the tap belongs to.
        if (listener != null) {
            AppViewHolder viewHolder = (AppViewHolder) v.getTag();
            int id = v.getId();
            // A wifi tap also reports whether the app's package is in browserPackages.
            if (id == R.id.app_item_wifi) {
                listener.onInternetFilterClicked(viewHolder.app, viewHolder.getAdapterPosition(),
                        browserPackages.contains(viewHolder.app.getPackageName()));
            } else if (id == R.id.time_btn) {
                listener.onTimerClicked(viewHolder.app);
            } else {
                listener.onItemClicked(viewHolder.app);
            }
            // Redraws the tapped row after any action so it reflects changes the listener made.
            notifyItemChanged(viewHolder.getAdapterPosition());
        }
    }

    public interface AppActionListener {
        void onItemClicked(KidsApplication app);

        void onInternetFilterClicked(KidsApplication app, int position, boolean browserOrSystem);

        void onTimerClicked(KidsApplication app);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        KidsApplication app;
        ManageAppsAppItemBinding binding;

        public AppViewHolder(@NonNull ManageAppsAppItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // The timer icon is built once per holder and kept across rebinds.
            Drawable timeDrawable = VectorDrawableCompat.create(
                    binding.getRoot().getContext().getResources(),
                    R.drawable.ic_baseline_access_time_24px,
                    null
            );

            this.binding.timerButton.setIcon(timeDrawable);
        }

        public void bind(KidsApplication app) {
            this.app = app;
            // If categoriesById has no entry for the id, the app's category is set to null.
            this.app.setCategory(categoriesById.get(app.getCategoryId()));

            this.binding.setApp(app);

            // The custom-filter icon takes precedence over the wifi on/off icon.
            if (app.isCustomFilteringEnabled()) {
                this.binding.wifiStatusIcon.setImageResource(R.drawable.filter_alt_24dp);
            } else {
                this.binding.wifiStatusIcon.setImageResource(
                        app.isWifiEnabled()
                                ? R.drawable.baseline_wifi_black_24dp
                                : R.drawable.baseline_wifi_off_black_24dp);
            }
            boolean showWifiToggle = browserPackages.contains(app.getPackageName());
            // Action buttons are shown only for packages in browserPackages.
            this.binding.appActionButtonsScroll.setVisibility(showWifiToggle ? View.VISIBLE : View.GONE);
            this.binding.appAutoApproveButton.setVisibility(showWifiToggle ? View.VISIBLE : View.GONE);

            Glide.with(this.binding.iconImage.getContext())
                    .load(app)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .into(this.binding.iconImage);

            // The listener and tag are reset on every bind because holders are recycled across
            // apps.
            View[] clickables = new View[]{
                    this.binding.getRoot(),
                    this.binding.wifiStatusIcon,
                    this.binding.timerButton
            };
            for (View clickable : clickables) {
                clickable.setOnClickListener(AppsAdapter.this);
                clickable.setTag(this);
            }
        }
    }
}
