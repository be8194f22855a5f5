/*
 * Shows the launcher's app pages in a ViewPager2 and starts the app that is tapped. The view
 * model's page list feeds updatePages. A global layout listener reports the pager size to the view
 * model and re-registers the page callback, which keeps the indicator and the selected Category in
 * step. A tap goes to launchApp, which asks the SchedulerService for a time-lock status while one
 * is held (ON_START to ON_STOP) and the license is cached as valid. A blocked app is logged
 * through applyPolicy, then offered category, app or universal reward time before a block toast;
 * an app that is not blocked is started and enforcement runs.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.AppWifiSettingTask;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.TimeLockActivity;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.events.KPEventsManager;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.List;

import app.migrate.TimeUsageStore;
import app.util2.AppUtils;

import policy.RewardLog;

import scheduler.SchedulerService;

import dalnolor.tasks.SingleLiveEvent;

import databinding.LauncherAppsBinding;

import com.dalnolor.zentaza.model.Page;

public class LauncherAppsComponent extends BaseLauncherPresenter implements AppListAdapter.OnAppClickListener {

    private LauncherPageAdapter pageAdapter;
    Context activity;
    private AppCompatActivity hostActivity;
    Context appContext;
    private Observer<List<Page>> categoriesObserver;
    /**
     * Holds the Category of the page last selected in the pager, and is exposed read-only through
     * getCategories.
     */
    private MediatorLiveData<Category> categoryLiveData;
    /**
     * Non-null only between ON_START and ON_STOP; while it is null, launchApp skips every time
     * check and starts the app at once.
     */
    private SchedulerService rewardManager;

    /**
     * Each event it delivers shows the loading-error snackbar that onCreate sets up.
     */
    private SingleLiveEvent<Exception> errorEvent;

    private KPEventsManager eventsManager;
    /**
     * Shared holder of the selected app. launchApp swaps in the tapped app, and
     * setKindleOtterBlocked decides from it.
     */
    private GlobalDataHolder zentaZaHelper;

    /**
     * A status counts as blocked when any of its six flags is set. The reward offers are then
     * tried in the order category, app, universal, and the first one whose pool has minutes shows
     * its prompt and returns. Declining any prompt ends in the block toast.
     */
    void launchApp(final KidsApplication application) {
        ZentaZaService.setLoopDelay(1);

        if (rewardManager != null && Utility.isLicensedCached(appContext)) {
            // checkTimeLock answers null when the lookup fails; the app then starts directly.
            TimeUsageStore.AppStatus status = rewardManager.checkTimeLock(application.getPackageName());
            if (status != null && (status.appTimePeriodDenied || status.appTotalTimeExpired
                    || status.catTimePeriodDenied || status.catTotalTimeExpired
                    || status.zentaZaTimePeriodDenied || status.zentaZaTotalTimeExpired)) {
                // Events are reported before any reward is offered, so a block is logged even when
                // the child then redeems time.
                applyPolicy(application.packageName, status);

                final LauncherAppsComponent self = this;
                // Shared fallback for every reward prompt, so declining any of them ends in the
                // same toast.
                final Runnable showBlock = () -> self.showBlockMessage(status);

                // Category slot or limit: offer category reward time
                if ((status.catTimePeriodDenied || status.catTotalTimeExpired)
                        && !status.appTimePeriodDenied && !status.appTotalTimeExpired
                        && !status.zentaZaTimePeriodDenied && !status.zentaZaTotalTimeExpired) {
                    // Reached only when the category flags are the only ones set; the reward
                    // minutes come from that category's own pool.
                    String pkg = application.getPackageName();
                    String categoryId = AppUtils.fetchAppCategory(pkg, appContext);
                    int categoryRewardMinutes = Utility.getCategoryRewardTimeMinutes(appContext, categoryId);
                    // A stored value of "-3" counts as no category, just like null. getCategoryId
                    // applies the same rule.
                    boolean hasValidCategory = categoryId != null
                            && !"-3".equals(categoryId);
                    // With no valid category, or no minutes in its pool, control falls through to
                    // the app reward check and then to the universal one.
                    if (hasValidCategory && categoryRewardMinutes > 0) {
                        String categoryName = getCategoryName(categoryId);
                        final int cRewardMin = categoryRewardMinutes;
                        // The session id is captured when the sheet opens and passed to the
                        // callback that records the redemption.
                        final int categorySessionId = RewardLog.currentSessionId(database);
                        CategoryRewardBottomSheet.newInstance(categoryName, cRewardMin,
                                granted -> self.rewardCategoryLaunch(categoryId, cRewardMin,
                                        categorySessionId, showBlock, granted))
                                .show(hostActivity.getSupportFragmentManager(), "CategoryRewardBottomSheetDialog");
                        // Returning here leaves the rest to the sheet's callback. On grant,
                        // rewardCategoryLaunch starts LaunchActivity rather than the app's own
                        // intent.
                        return;
                    }
                }

                // App block/timer: offer per-app reward
                if ((status.appTimePeriodDenied || status.appTotalTimeExpired)
                        && !status.catTimePeriodDenied && !status.catTotalTimeExpired
                        && !status.zentaZaTimePeriodDenied && !status.zentaZaTotalTimeExpired) {
                    // Reached only when the app flags are the only ones set; the minutes come from
                    // this package's own pool.
                    String pkg = application.getPackageName();
                    int appRewardMinutes = Utility.getAppRewardTimeMinutes(appContext, pkg);
                    if (appRewardMinutes > 0) {
                        String appName = null;
                        // Prefers the installed label from PackageManager. If the package lookup
                        // fails, the stored display label is shown instead.
                        try {
                            PackageManager pm = appContext.getPackageManager();
                            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                            appName = pm.getApplicationLabel(ai).toString();
                        } catch (Exception e) {
                            appName = application.getDisplayLabel();
                        }
                        final int aRewardMin = appRewardMinutes;
                        final String finalPkg = pkg;
                        final int appSessionId = RewardLog.currentSessionId(database);
                        AppRewardBottomSheet.newInstance(appName, aRewardMin,
                                granted -> self.rewardAppLaunch(finalPkg, aRewardMin,
                                        appSessionId, showBlock, granted))
                                .show(hostActivity.getSupportFragmentManager(), "AppRewardBottomSheetDialog");
                        return;
                    }
                }

                // Universal reward time (fallback)
                final int rewardTimeMinutes = Utility.getRewardTimeMinutes(this.appContext);
                // Also reached when several levels block at once or when the matching pool was
                // empty. For example, a category block together with an app block skips both
                // sheets and lands here.
                if (rewardTimeMinutes > 0) {
                    // Yes runs grantTimeReward and cancel shows the block toast; in either case
                    // the app is not started from this dialog.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
                    alertDialog.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_tasks));
                    alertDialog.setTitle(R.string.claim_your_reward);
                    alertDialog.setMessage(appContext.getString(R.string.redeem_time_launcher, String.valueOf(rewardTimeMinutes)))
                            .setPositiveButton(R.string.yes, (dialog, which) -> self.grantTimeReward(rewardTimeMinutes, dialog, which))
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> showBlock.run()).create().show();
                    return;
                }
                // No pool has minutes, so the block toast is shown and the launch ends.
                showBlock.run();
                return;
            }
            // Reached when the status is null or has no flag set; the events manager is reset with
            // both arguments false before the launch.
            eventsManager.resetFlags(false, false);
        }

        try {
            KidsApplication lastApp = null;
            // The previous selection is read before the tapped app is stored, so the new-task
            // check looks at the app chosen last time.
            if (this.zentaZaHelper != null) {
                lastApp = this.zentaZaHelper.getSelectedApp();
                this.zentaZaHelper.setSelectedApp(application);
            }
            if (lastApp != null) {
                if (lastApp.isAlwaysStartAsNewTask()) {
                    application.getIntent(this.activity).addFlags(
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    application.setAlwaysStartAsNewTask(false);
                    Utility.logVerbose("starting new instance of blocked app", "Launcher");
                }
            }
            // Runs after the selected app has been updated, because setKindleOtterBlocked decides
            // from the selected app.
            this.setKindleOtterBlocked(true);
            this.activity.startActivity(application.getIntent(this.appContext));
            // Enforcement runs only if startActivity returned without throwing.
            this.runEnforcement(application);
        } catch (Exception e) {
            // Fallback: re-resolve the launcher activity and try again
            if (application.migrateToCurrentLauncherActivity(this.activity.getPackageManager())) {
                try {
                    this.activity.startActivity(application.getIntent(this.appContext));
                    this.viewModel.saveApplication(application);
                    this.runEnforcement(application);
                    Utility.logVerbose("Re-resolved launcher activity and launched app",
                            "LauncherAppsComponent");
                    return;
                } catch (Exception e2) {
                    Utility.logError("Failed to launch app after re-resolving launcher activity",
                            "LauncherAppsComponent", e2);
                }
            }
            // Reached when re-resolving finds nothing or the second attempt throws; the user is
            // offered to remove the app.
            this.showLaunchError(application);
            Utility.logError("Failed to launch this app", "LauncherAppsComponent", e);
        }
    }

    /**
     * Sets the global launching flag, then removes the observer before observing again. Because
     * categoriesObserver is the same instance made in onCreate, repeated calls keep it registered
     * only once.
     */
    public void observeViewModels() {
        GlobalDataHolder.setLaunchingApp(true);
        viewModel.getAppPages().removeObserver(categoriesObserver);
        viewModel.getAppPages().observe(this, categoriesObserver);
    }

    /**
     * The positive button removes the app through the view model; cancel only closes the dialog.
     */
    private void showLaunchError(final KidsApplication app) {
        final LauncherAppsComponent self = this;
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.remove_app)
                .setMessage(R.string.error_app_launch)
                .setPositiveButton(R.string.remove, (dialog, which) -> self.removeApp(app, dialog, which))
                .setNegativeButton(R.string.cancelBtn, null).show();
    }

    private void removeApp(KidsApplication app, DialogInterface dialog, int which) {
        try {
            viewModel.removeApplication(app);
        } catch (Exception e) {
            // Removal failures are only logged, and the dialog has already closed on the click.
            Utility.logError("openOptionsDeleteAppDialog", "LauncherAppsComponent", e);
        }
    }

    /**
     * Shows the status's name as a long toast when it has one, otherwise the generic
     * app-timer-blocked text.
     */
    private void showBlockMessage(TimeUsageStore.AppStatus status) {
        String message = status.getName();
        if (message != null) {
            Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        Toast.makeText(this.activity.getApplicationContext(), R.string.main_e_app_timer_blocked, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Started after each successful launch, on both the direct path and the re-resolved path.
     */
    private void runEnforcement(KidsApplication application) {
        new AppWifiSettingTask(this.activity, application).execute((Void) null, (Void) null,
                (Void) null);
    }

    /**
     * Each call removes the previous layout listener before adding a new one, so only one stays
     * registered. That listener fires on every global layout pass, not just once.
     */
    private void observePageChanges() {
        if (layoutListener != null) {
            bindingHost.pager.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Every layout pass sends the pager's current width and height to the view model.
                viewModel.updateLayout(bindingHost.pager.getWidth(),
                        bindingHost.pager.getHeight());
                // The page callback is replaced on each layout pass so that at most one stays
                // registered with the pager.
                if (pageChangeCallback != null) {
                    bindingHost.pager.unregisterOnPageChangeCallback(pageChangeCallback);
                }
                pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                            @Override
                            public void onPageScrollStateChanged(int state) {
                                super.onPageScrollStateChanged(state);
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                            }

                            @Override
                            public void onPageSelected(int position) {
                                super.onPageSelected(position);
                                try {
                                    bindingHost.pageIndicator.setCurrentPage(position);
                                    List<Category> savedCategories = viewModel.getCategories().getValue();
                                    // The page is matched to its category by id. Every match is
                                    // pushed to categoryLiveData, so the last match wins. A
                                    // position outside the adapter's list throws, and the
                                    // exception is logged.
                                    Page page = pageAdapter.getPages().get(position);
                                    if (savedCategories != null) {
                                        for (int i = 0; i < savedCategories.size(); i++) {
                                            Category cat = savedCategories.get(i);
                                            if (page.categoryId == cat.getId()) {
                                                categoryLiveData.setValue(cat);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    Utility.logError("onPageSelected", "LauncherAppsComponent", e);
                                }
                            }
                        };
                bindingHost.pager.registerOnPageChangeCallback(pageChangeCallback);
            }
        };
        bindingHost.pager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Both are kept so observePageChanges can unregister the previous instances before registering
     * new ones.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * The icon layout type last seen. onResume compares the current setting against it and
     * re-registers the layout listener when they differ.
     */
    private int iconLayoutType = 0;
    private SQLiteDatabase database;

    /**
     * The activity is stored both as a plain Context and as an AppCompatActivity, the latter for
     * the bottom sheets' fragment manager. The application context is used for settings and
     * services.
     */
    LauncherAppsComponent(LauncherActivity context, LauncherAppsBinding binding, LauncherViewModel viewModel,
                          Lifecycle lifecycle) {
        super(binding, viewModel, lifecycle);
        this.activity = context;
        this.hostActivity = context;
        this.appContext = context.getApplicationContext();
        categoryLiveData = new MediatorLiveData<>();
        eventsManager = KPEventsManager.getInstance(context.getApplication());
        zentaZaHelper = GlobalDataHolder.getInstance(appContext);
        errorEvent = new SingleLiveEvent<>();
    }

    /**
     * The database is fetched here for the reward code in launchApp. categoriesObserver is created
     * before the first observe so that observeViewModels can later remove this same instance.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        pageAdapter = new LauncherPageAdapter();
        pageAdapter.setListener(this);
        iconLayoutType = Utility.getAppIconLayoutType(activity);
        bindingHost.pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        database = KidsLauncher.getInstance().getDatabase();
        observePageChanges();
        categoriesObserver = this::updatePages;
        viewModel.getAppPages().observe(this, categoriesObserver);
        viewModel.getFlag().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean flag) {
                // Each change of the flag also re-registers the layout listener, so the pager size
                // is reported again after loading.
                if (flag)
                    bindingHost.loadingView.setVisibility(View.VISIBLE);
                else
                    bindingHost.loadingView.setVisibility(View.GONE);
                observePageChanges();
            }
        });
        viewModel.getColorScheme().observe(this, new Observer<AppColorScheme>() {
            @Override
            public void onChanged(AppColorScheme theme) {
                // The scheme is passed to the adapter, while the indicator colors are fixed and do
                // not follow it.
                pageAdapter.setTheme(theme);
                bindingHost.pageIndicator.setFillColor(-1);
                bindingHost.pageIndicator.setStrokeColor(-587202561);
                bindingHost.pageIndicator.setPageColor(-589505316);
            }
        });
        errorEvent.observe(this, new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                Snackbar.make(bindingHost.pager, R.string.R_string_error_loading_apps, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called by the category sheet with the user's choice. On grant, the minutes are taken from
     * the category pool by adding their negative, the redemption is recorded with the session id
     * captured when the sheet opened, and LaunchActivity is started. On refusal the block toast
     * runs.
     */
    private void rewardCategoryLaunch(String categoryId, int rewardMinutes,
                                 int sessionId, Runnable fallback, boolean granted) {
        if (granted) {
            Utility.addCategoryRewardTimeMinutes(appContext, categoryId, -rewardMinutes);
            RewardLog.record(java.util.UUID.randomUUID().toString(), sessionId,
                    2, categoryId, rewardMinutes);
            Utility.setPendingSync(false);
            android.content.Intent launchIntent = new android.content.Intent(this.activity,
                    LaunchActivity.class);
            this.activity.startActivity(launchIntent);
        } else {
            fallback.run();
        }
    }

    /**
     * Same flow as rewardCategoryLaunch, but the minutes come from this package's own pool.
     */
    private void rewardAppLaunch(String packageName, int rewardMinutes,
                                 int sessionId, Runnable fallback, boolean granted) {
        if (granted) {
            Utility.addAppRewardTimeMinutes(appContext, packageName, -rewardMinutes);
            // This record differs from the category one only in its type code and in being keyed
            // by package name.
            RewardLog.record(java.util.UUID.randomUUID().toString(), sessionId,
                    1, packageName, rewardMinutes);
            Utility.setPendingSync(false);
            android.content.Intent launchIntent = new android.content.Intent(this.activity,
                    LaunchActivity.class);
            this.activity.startActivity(launchIntent);
        } else {
            fallback.run();
        }
    }

    /**
     * Spends minutes from the universal pool and passes scheduleTimerLock a span in milliseconds.
     * For example, 15 minutes gives 15 × 60000 = 900000. The long literal makes the multiplication
     * happen in long arithmetic.
     */
    private void grantTimeReward(int rewardMinutes, DialogInterface dialog, int which) {
        Utility.addRewardTimeMinutes(appContext, -rewardMinutes);
        long end = rewardMinutes * 60000L;
        TimeLockActivity.scheduleTimerLock(appContext, end);
        Utility.setPendingSync(false);
        Intent launchIntent = new Intent(activity, LaunchActivity.class);
        activity.startActivity(launchIntent);
    }

    /**
     * The "self" flags apply only when pkg is this app's own package. allowTimeLimitSelf stays
     * true when the device limit is spent; otherwise it is true only for a spent app limit on the own package.
     * Errors are swallowed so logging never stops the block flow.
     */
    private void applyPolicy(String pkg, TimeUsageStore.AppStatus decision) {
        try {
            boolean allowSessionTracking = false;
            boolean allowSessionBlocking = false;
            boolean allowFullBlockSelf;
            boolean allowTimeLimitSelf = true;
            if (pkg != null) {
                allowFullBlockSelf = pkg.equals(appContext.getPackageName());
            } else {
                allowFullBlockSelf = false;
            }
            if (!decision.zentaZaTotalTimeExpired) {
                if (decision.appTotalTimeExpired && allowFullBlockSelf) {
                    allowTimeLimitSelf = true;
                } else {
                    allowTimeLimitSelf = false;
                }
            }
            // The slot rule matches the limit rule: tracking is true when the device slot is
            // denied, or when the app slot is denied for this app's own package.
            if (decision.zentaZaTimePeriodDenied) {
                allowSessionTracking = true;
            } else if (decision.appTimePeriodDenied && allowFullBlockSelf) {
                allowSessionTracking = true;
            }
            allowSessionBlocking = allowSessionTracking;
            String ownPackage = appContext.getPackageName();
            // Only the first branch that matches reports, so each call sends at most one event.
            // For example, an app slot denial for another package reports an app time slot block.
            // A device slot denial with no app or category flag reports a device time slot block
            // for the own package.
            if (decision.appTimePeriodDenied && !allowSessionBlocking) {
                eventsManager.reportAppTimeSlotBlocked(pkg);
            } else if (decision.catTimePeriodDenied) {
                eventsManager.reportCategoryTimeSlotBlocked(pkg);
            } else if (decision.appTotalTimeExpired && !allowTimeLimitSelf) {
                eventsManager.reportAppTimeExpired(pkg, decision.appUsedTime);
            } else if (decision.catTotalTimeExpired) {
                eventsManager.reportCategoryLimitExpired(pkg, getCategoryId(pkg), decision.appUsedTime);
            } else if (allowSessionBlocking) {
                eventsManager.reportDeviceTimeSlotBlocked(ownPackage);
            } else if (allowTimeLimitSelf) {
                eventsManager.reportDeviceLimitExpired(ownPackage, decision.appUsedTime);
            }
            // Runs after any report, with the two flags computed above.
            eventsManager.resetFlags(allowSessionBlocking, allowTimeLimitSelf);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 for a null package or context, for a missing, empty or "-3" value, or for a value
     * that does not parse as a long.
     */
    private long getCategoryId(String pkg) {
        try {
            if (pkg != null && appContext != null) {
                String value = AppUtils.fetchAppCategory(pkg, appContext);
                if (value != null && !value.isEmpty() && !"-3".equals(value)) {
                    return Long.parseLong(value);
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /** The name of the category with this id, or the id itself when no such category is stored. */
    private String getCategoryName(String categoryId) {
        Category category = Category.getByCategoryById(Long.parseLong(categoryId), database);
        return category != null ? category.getName() : categoryId;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

    public LiveData<Category> getCategories() {
        return categoryLiveData;
    }

    /**
     * Only when the market check passes and the selected app is one fixed package is a second
     * fixed package added to the service whitelist or removed from it. Exceptions are ignored.
     */
    private void setKindleOtterBlocked(boolean block) {
        try {
            if (Utility.isAmazonMarket() && zentaZaHelper.getSelectedApp() != null
                    && zentaZaHelper.getSelectedApp().getPackageName().equals("com.amazon.tahoe")) {
                if (block)
                    ZentaZaService.addToWhiteList("com.amazon.kindle.otter");
                else
                    ZentaZaService.removeFromWhiteList("com.amazon.kindle.otter");
            }
        } catch (Exception e) {
        }

    }

    private void updatePages(List<Page> pages) {
        // One page or none hides the indicator; for example, 3 pages show it with a count of 3.
        bindingHost.pageIndicator.setVisibility(pages.size() <= 1 ? View.GONE : View.VISIBLE);
        bindingHost.pageIndicator.setNumberOfPages(pages.size());
        pageAdapter.setPages(pages);
        bindingHost.pager.setAdapter(pageAdapter);
    }

    @Override
    public void onAppClick(KidsApplication app) {
        launchApp(app);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {
        // Dropping the scheduler turns off the time checks in launchApp until the next ON_START.
        rewardManager = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        int layoutMode = Utility.getAppIconLayoutType(activity);
        if (layoutMode != iconLayoutType) {
            iconLayoutType = layoutMode;
            observePageChanges();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onStart() {
        rewardManager = SchedulerService.getInstance(appContext);
    }

}
