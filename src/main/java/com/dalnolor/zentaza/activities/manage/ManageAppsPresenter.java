/*
 * Drives the manage-apps screen: it wires the search box and the filter, sort and auto-approve
 * buttons to an AppsAdapter, and turns the adapter's row callbacks into view-model and VPN
 * changes. On ON_CREATE it builds the grid, then observes the host's apps and categories and
 * re-runs the current query each time the apps change. An internet-filter tap opens a sheet whose
 * choice (0 on, 1 off, 2 custom) goes through toggleWifi, setWifiBlocked or
 * handleCustomFilteringChoice. The last two check a premium gate, may defer to a VPN consent
 * callback, and then update VpnFilterManager, the host and the row. Filter and sort choices set
 * the adapter's flags, clear the search text and filter again.
 */
package com.dalnolor.zentaza.activities.manage;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SearchView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.GridLayoutManager;

import app.util2.AppUtils;

import com.dalnolor.zentaza.AutoApproveWorker;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;
import com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity;

import databinding.ManageAppsBinding;

import vpn.EventLogger;
import vpn.VpnFilterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ManageAppsPresenter extends ManageBasePresenter implements AppsAdapter.AppActionListener, SearchView.OnQueryTextListener {
    /**
     * Used as the premium timer sheet's fragment tag and also passed to its create call.
     */
    private static final String dialogTag = "u";

    private FragmentManager fragmentManager;
    private AppsAdapter adapter;
    private ManageAppsActivity.SpotlightCallback visibleListener;
    private ManageAppsActivity.VpnConsentCallback confirmListener;
    private String query;
    private User user;
    private Category category;
    /**
     * Target width of one grid column in dp, used by computeColumnCount.
     */
    private final float columnWidthDp = 320.0f;

    ManageAppsPresenter(FragmentManager fragmentManager, ManageAppsBinding binding,
                        ManageViewModel host, Lifecycle lifecycle,
                        ManageAppsActivity.SpotlightCallback visibleListener,
                        ManageAppsActivity.VpnConsentCallback confirmListener) {
        super(binding, host, lifecycle);

        query = "";
        // The adapter gets the spotlight callback directly, and row actions come back to this
        // presenter as its listener.
        adapter = new AppsAdapter(visibleListener);
        adapter.setListener(this);
        binding.searchView.setOnQueryTextListener(this);

        this.visibleListener = visibleListener;
        this.fragmentManager = fragmentManager;
        this.confirmListener = confirmListener;
    }

    /**
     * If the requested state already holds, only custom filtering can change: it is cleared,
     * leaving plain on or off. Otherwise an enabled app is blocked and a disabled one unblocked.
     * For example, wifi on with choice off calls setWifiBlocked with toBlock true.
     */
    private void toggleWifi(final KidsApplication app, final boolean toEnable, int position) {
        if (app.isWifiEnabled() == toEnable) {
            if (app.isCustomFilteringEnabled()) {
                host.setAppRestricted(app, false);
                logInternetFilterApplied(toEnable ? "on" : "off", false);
                refreshItem(position);
            }
            return;
        }
        setWifiBlocked(app, app.isWifiEnabled(), position);
    }

    private void setWifiBlocked(final KidsApplication app, final boolean toBlock, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("action", toBlock ? "block" : "unblock");
        // Tracked before the premium gate, so gated attempts are counted too.
        Utility.trackEventWithParams("ManageAppsWifiToggleClicked", params);

        // A free version without the premium unlock only opens the purchase screen and changes
        // nothing.
        if (Utility.isFreeVersion(context) && !Utility.isPremiumUnlocked(context)) {
            logPremiumGateShown("block");
            Intent intent = new Intent(context, InAppStartUpActivity.class);
            intent.putExtra("EXTRA_TITLE", context.getString(R.string.settings_advance));
            intent.putExtra("EXTRA_CONTENT_TEXT", context.getString(R.string.app_wifi));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return;
        }

        if (toBlock) {
            // When isVpnPrepared is true, blocking waits for consent: the callback runs blockWifi,
            // which logs consent as required. This path does not refresh the row here.
            if (VpnFilterManager.isVpnPrepared((Activity) context)) {
                confirmListener.requestVpnConsent(app, position, () -> blockWifi(app));
                return;
            }
            VpnFilterManager.setAppVpnBlocked(context, app.getPackageName(), true);
        } else {
            VpnFilterManager.setAppVpnBlocked(context, app.getPackageName(), false);
        }
        // The mode names the resulting internet state, so a block logs "off".
        logInternetFilterApplied(toBlock ? "off" : "on", false);
        host.toggleWifi(app);
        refreshItem(position);
    }

    /**
     * Consent callback for custom filtering, so the log records consent as required.
     */
    private void applyCustomFiltering(final KidsApplication app) {
        VpnFilterManager.setAppVpnCustom(context, app.getPackageName(), true);
        host.setAppRestricted(app, true);
        logInternetFilterApplied("custom", true);
    }

    private void blockWifi(final KidsApplication app) {
        VpnFilterManager.setAppVpnBlocked(context, app.getPackageName(), true);
        host.toggleWifi(app);
        logInternetFilterApplied("off", true);
    }

    // choice: 0 = on, 1 = off, 2 = custom filtering
    private void handleInternetFilterChoice(KidsApplication app, int position, int choice) {
        switch (choice) {
            case 0:
                toggleWifi(app, true, position);
                break;
            case 1:
                toggleWifi(app, false, position);
                break;
            case 2:
                handleCustomFilteringChoice(app, position);
                break;
            // Unknown choices are ignored.
            default:
                break;
        }
    }

    private int computeColumnCount() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px wide at density 2.625 gives 1080 / 840 = 1.29, so 1 column. 1440
        // px at 2.0 gives 2.25, so 2 columns.
        double exactCount = metrics.widthPixels / (metrics.density * (double) columnWidthDp);

        // Rounds up only when the fractional part is at least 0.8: 2.85 gives 0.85, so 3 columns,
        // and 2.5 gives 2. Below 1 the floor is 0, x % 0 is NaN, the test is false, and Math.max
        // lifts the result to 1.
        if (exactCount % Math.floor(exactCount) >= 0.8) {
            return Math.max(1, (int) Math.round(exactCount));
        } else {
            return Math.max(1, (int) Math.floor(exactCount));
        }
    }

    private static void logInternetFilterApplied(String mode, boolean consentRequired) {
        // Keys and values alternate in the array.
        EventLogger.logEventKeyValues("InternetFilterApplied", new String[]{"source", "manage_apps",
                "mode", mode, "consent_required", String.valueOf(consentRequired)});
    }

    private static void logPremiumGateShown(String feature) {
        EventLogger.logEventKeyValues("InternetFilterPremiumGateShown", new String[]{"source", "manage_apps", "feature", feature});
    }

    private void showAutoApproveState(boolean enabled) {
        binding.appAutoApproveButton.setText(enabled
                ? R.string.manage_apps_auto_approve_on
                : R.string.manage_apps_auto_approve_off);
    }

    private void handleCustomFilteringChoice(final KidsApplication app, int position) {
        // Choosing custom again is a no-op and does not refresh the row.
        if (app.isCustomFilteringEnabled()) {
            return;
        }
        if (Utility.isFreeVersion(context) && !Utility.isPremiumUnlocked(context)) {
            logPremiumGateShown("custom_filtering");
            Intent intent = new Intent(context, InAppStartUpActivity.class);
            intent.putExtra("EXTRA_TITLE", context.getString(R.string.settings_advance));
            intent.putExtra("EXTRA_CONTENT_TEXT", context.getString(R.string.app_wifi));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return;
        }
        if (VpnFilterManager.isVpnPrepared((Activity) context)) {
            confirmListener.requestVpnConsent(app, position, () -> applyCustomFiltering(app));
            return;
        }
        VpnFilterManager.setAppVpnCustom(context, app.getPackageName(), true);
        host.setAppRestricted(app, true);
        logInternetFilterApplied("custom", false);
        refreshItem(position);
    }

    public void refreshItem(int position) {
        adapter.refreshItem(position);
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setUser(User selectedUser) {
        // Selects the user on the host only when it differs from the last one; on the first call
        // user is still null.
        if (!selectedUser.equals(user)) {
            host.selectUser(selectedUser.getId());
        }
        this.user = selectedUser;
    }

    @Override
    public void onTimerClicked(KidsApplication app) {
        Utility.logEvent("ManageAppsTimerClicked");
        // Gated users see the premium pitch sheet; others open the schedule screen for this app's
        // package.
        if (Utility.isFreeVersion(context) && !Utility.isPremiumUnlocked(context)) {
            Utility.logEvent("PitchTimerFromManageApps");
            PremiumBottomSheetDialog dialog = PremiumBottomSheetDialog
                    .Companion
                    .create(R.drawable.timer_pitch, context.getString(R.string.restrict_usage),
                            context.getString(R.string.restrict_usage_detail),
                            dialogTag,
                            Utility.getPremiumPitchOption(context),
                            false);

            dialog.setDismissListener(buttonClicked -> {

            });

            dialog.show(fragmentManager, dialogTag);
        } else {
            Intent intent_Schedule_Mgmt = new Intent(context, ManageScheduleActivity.class);
            intent_Schedule_Mgmt.putExtra("AppName", app.getPackageName());
            intent_Schedule_Mgmt.putExtra("PrfId", 0);
            context.startActivity(intent_Schedule_Mgmt);
        }
    }

    @Override
    public void onInternetFilterClicked(final KidsApplication app, final int position, boolean browserOrSystem) {
        int currentFilter;
        // Custom filtering outranks the wifi flag. These codes match the ones
        // handleInternetFilterChoice expects.
        if (app.isCustomFilteringEnabled()) {
            currentFilter = 2;
        } else if (app.isWifiEnabled()) {
            currentFilter = 0;
        } else {
            currentFilter = 1;
        }
        EventLogger.logEventKeyValues("InternetFilterSheetOpened", new String[]{"source", "manage_apps",
                "current", InternetFilterDialog.toFilterName(currentFilter),
                "is_browser", String.valueOf(browserOrSystem)});

        // The callback keeps the app and position from the time of the tap.
        InternetFilterDialog.newInstance(currentFilter, browserOrSystem,
                choice -> handleInternetFilterChoice(app, position, choice))
                .show(fragmentManager, "internet_filter");
    }

    @Override
    public void onItemClicked(KidsApplication app) {
        // A selected app tapped on a category screen with a different category moves there, stays
        // selected and clears the category cache; otherwise it is deselected. An unselected app
        // joins the category only if its id is not positive, or gets -2 when no category is set.
        // For example, an app in category 3 tapped under category 5 moves to 5, and a second tap
        // deselects it.
        if (app.isSelected()) {
            if (category != null && app.getCategoryId() != category.getId()) {
                app.setCategoryId(category.getId());
                AppUtils.clearAppCategoryCache(context);
            } else {
                app.setSelected(false);
            }
        } else {
            if (category != null) {
                if (app.getCategoryId() <= 0) {
                    app.setCategoryId(category.getId());
                }
            } else {
                app.setCategoryId(-2);
            }
            app.setSelected(true);
        }

        // Sends the final selection state to the host.
        host.setAppEnabled(app.isSelected(), app);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        // Expands the search view but clears focus so it does not start focused.
        binding.searchView.setFocusable(false);
        binding.searchView.setIconified(false);
        binding.searchView.clearFocus();
        // The column count is computed once, when the screen is created.
        binding.manageRecycler.setLayoutManager(new GridLayoutManager(context, computeColumnCount()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        binding.manageRecycler.setHasFixedSize(true);
        binding.manageRecycler.setAdapter(adapter);

        // The browser set is loaded before the app list arrives, so the first bind already has it.
        Set<String> browserPackages = Utility.getBrowserPackages(context.getPackageManager());
        adapter.setBrowserPackages(browserPackages);
        var filterListener = new View.OnClickListener() {

            // choice: 0 = all, 1 = selected only, 2 = unselected only
            private void applyFilter(int choice) {
                switch (choice) {
                    case 0:
                        adapter.filterSelected.getAndSet(false);
                        adapter.filterUnselected.getAndSet(false);
                        break;
                    case 1:
                        adapter.filterSelected.getAndSet(true);
                        adapter.filterUnselected.getAndSet(false);
                        break;
                    case 2:
                        adapter.filterSelected.getAndSet(false);
                        adapter.filterUnselected.getAndSet(true);
                        break;
                    default:
                        break;
                }

                // Clears the search text without submitting, then filters with an empty query so
                // the new flags apply to the whole list.
                binding.searchView.setQuery("", false);
                adapter.getFilter().filter("");
            }

            @Override
            public void onClick(View v) {
                final int currentFilter;
                // Maps the adapter's flags back to a sheet choice, checking selected-only first.
                if (adapter.filterSelected.get()) {
                    currentFilter = 1;
                } else if (adapter.filterUnselected.get()) {
                    currentFilter = 2;
                } else {
                    currentFilter = 0;
                }
                FilterDialog.newInstance(currentFilter, this::applyFilter)
                        .show(fragmentManager, "filter");
            }
        };
        binding.appFilterButton.setOnClickListener(filterListener);
        // A sheet the system recreated with the screen reports to this presenter.
        if (fragmentManager.findFragmentByTag("filter") instanceof FilterDialog shown) shown.listener = filterListener::applyFilter;

        var sortListener = new View.OnClickListener() {
            // choice: 0 = by name, 1 = by install date, 2 = by usage
            private void applySort(int choice) {
                switch (choice) {
                    case 0:
                        adapter.sortByInstallDate.getAndSet(false);
                        adapter.sortByUsage.getAndSet(false);
                        break;
                    case 1:
                        adapter.sortByInstallDate.getAndSet(true);
                        adapter.sortByUsage.getAndSet(false);
                        break;
                    case 2:
                        adapter.sortByInstallDate.getAndSet(false);
                        adapter.sortByUsage.getAndSet(true);
                        break;
                    default:
                        break;
                }

                binding.searchView.setQuery("", false);
                adapter.getFilter().filter("");
            }

            @Override
            public void onClick(View v) {
                final int currentSort;
                if (adapter.sortByInstallDate.get()) {
                    currentSort = 1;
                } else if (adapter.sortByUsage.get()) {
                    currentSort = 2;
                } else {
                    currentSort = 0;
                }
                SortDialog.newInstance(currentSort, this::applySort)
                        .show(fragmentManager, "sort");
            }
        };
        binding.appSortButton.setOnClickListener(sortListener);
        // A sort sheet the system recreated is reattached the same way.
        if (fragmentManager.findFragmentByTag("sort") instanceof SortDialog shown) shown.listener = sortListener::applySort;

        // Labels the button from the stored setting before any tap.
        showAutoApproveState(Utility.isAutoApproveEnabled(context));
        binding.appAutoApproveButton.setOnClickListener(new View.OnClickListener() {
            // Saves the setting, updates the label, and schedules or cancels the background worker
            // to match.
            private void applyAutoApprove(boolean enabled) {
                Utility.setAutoApproveEnabled(context, enabled);
                showAutoApproveState(enabled);
                if (enabled) {
                    AutoApproveWorker.schedule(context);
                } else {
                    AutoApproveWorker.cancel(context);
                }
            }

            @Override
            public void onClick(View v) {
                AutoApproveDialog.newInstance(Utility.isAutoApproveEnabled(context), this::applyAutoApprove)
                        .show(fragmentManager, "auto_approve");
            }
        });

        // Observed with the presenter as LifecycleOwner. Each new list replaces the adapter
        // contents and is filtered again with the latest query, so search, filter and sort survive
        // a refresh. Null lists are skipped.
        host.getApps().observe(this, new Observer<List<KidsApplication>>() {
            @Override
            public void onChanged(List<KidsApplication> kidsApplications) {
                if (kidsApplications != null) {
                    adapter.setApps(kidsApplications);
                    adapter.getFilter().filter(query);
                }
            }
        });

        host.getCategories().observe(this, new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> categories) {
                adapter.setCategories(categories);
                // setCategories does not notify, so rows are rebound here to pick up their
                // categories.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already runs
        // on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is stored so app-list updates can apply it again.
        query = newText;
        adapter.getFilter().filter(newText);
        return true;
    }
}
