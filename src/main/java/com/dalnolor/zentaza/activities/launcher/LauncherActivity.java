/*
 * Runs a kid-mode launcher screen that swaps an apps tab and a websites tab inside one container,
 * under a bottom navigation bar that also opens settings, tasks and stories. Selecting a
 * navigation item calls showTabFragment, which gets the fragment from fragmentForTab and shows it
 * through switchTab by hiding every other fragment. Each resume re-reads plugin availability and
 * preferences, reschedules background work, refreshes the tasks badge and banner on a worker
 * thread, registers the download receiver that onPause removes, and runs the daily license and
 * startup-dialog check. Fragments publish color schemes that are stored in currentTheme and
 * painted by applyTheme. dispatchKeyEvent swallows the home, call and back keys and feeds other
 * key presses into the key-sequence check.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.AutoStartAppWorker;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.ObservableVariable;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.TasksEngagementWorker;
import com.dalnolor.zentaza.TrialExpiryBottomSheet;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.KPStoriesActivity;
import com.dalnolor.zentaza.activities.ZentaZaKidsTaskActivity;
import com.dalnolor.zentaza.inapp.LicenseRefresher;
import com.dalnolor.zentaza.inapp.SkuMatcher;
import com.dalnolor.zentaza.tasks.data.TaskRepository;
import com.dalnolor.zentaza.utils.warnings.WarningCheck;
import com.dalnolor.zentaza.utils.warnings.WarningChecks;
import com.dalnolor.zentaza.view.PluginInstallDialog;
import callbacks.ChecksListener;
import kotlin.Unit;
import tabs.TabFragment;
import com.dalnolor.zentaza.databinding.LauncherBinding;
import downloads.DownloadTracker;
import ui.BaseActivity;
import app.base.PinDialogFragment;
import androidx.core.content.ContextCompat;
import settings.StartupDialog;
import app.tasks2.LauncherTasksSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LauncherActivity extends BaseActivity {
    public LauncherBinding binding;
    LauncherActivity2 appsFragment;
    LauncherWebsiteFragment websitesFragment;
    LauncherVideoFragment videosFragment;
    /**
     * Static, so the last tab index outlives a single instance within the process, though onCreate
     * resets it to 0. Here 0 means apps and 1 means websites, as selectNavigationItem and the
     * navigation listener read it.
     */
    protected static int currentTab = 0;
    /**
     * Last color scheme a fragment published. onResume clears it, so the navigation listener
     * repaints only after some fragment has published a scheme again.
     */
    AppColorScheme currentTheme = null;
    boolean initialized = false;
    boolean browserEnabled;
    boolean videoPlayerEnabled;
    /**
     * setupPlugins sets these to true when the plugin package is installed at or above its minimum
     * versionCode. An absent package leaves the flag as it was.
     */
    boolean browserAvailable;
    boolean videoPlayerAvailable;
    private ViewGroup launcherContainer;
    /**
     * Holds up to four key codes. checkSecretCode clears it after every complete set of four,
     * whether or not the set matched.
     */
    private ArrayList<Integer> keyPressHistory = new ArrayList<>();
    private long startTime;
    /**
     * Registered in onResume and unregistered in onPause, so completion toasts appear only while
     * the launcher is in the foreground.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 is used when the broadcast carries no id. The toast appears only when
                // DownloadTracker has info for the id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadTracker tracker = DownloadTracker.getInstance(LauncherActivity.this);
                if (tracker.getDownloadInfo(id) != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private com.takusemba.spotlight.Spotlight spotlight = null;
    Fragment currentFragment;

    /**
     * Static, so the time of the last license refresh is shared by every instance of this activity
     * in the process and is lost only with the process.
     */
    private static ObservableVariable<Long> entryTimestamps = new ObservableVariable<>();
    /**
     * Starts true, so checkStartupDialogs shows the startup dialog only after the flag has been
     * set to false. It is set back to true before the dialog shows, so each reset yields one
     * dialog.
     */
    public static boolean startupDialogShown = true;


    /**
     * Each of the three theme observers stores the scheme before painting it, so the navigation
     * listener can repaint that scheme after a tab change.
     */
    private void applyWebsitesTheme(AppColorScheme colorTheme) {
        currentTheme = colorTheme;
        applyTheme(colorTheme);
    }

    private void applyVideosTheme(AppColorScheme colorTheme) {
        currentTheme = colorTheme;
        applyTheme(colorTheme);
    }

    private void updateTasksUi(LauncherTasksSummary summary, boolean indicatorVisible) {
        // This runs after a post from the tasks worker thread, so the activity may be finishing or
        // destroyed by then; in that case the binding is left alone.
        if (isFinishing() || isDestroyed()) return;
        setTasksBadgeVisible(summary.getPending() > 0);
        showTasksIndicator(indicatorVisible, summary);
    }

    /**
     * Runs on the TasksIndicators thread started by refreshTasksIndicators, so repository work
     * stays off the main thread and only the result is posted back. The badge needs only pending
     * tasks. The banner also needs a local hour of 16 or later and the banner setting. For
     * example, 3 pending at 17:30 with the setting on shows both, while the same at 10:00 shows
     * only the badge.
     */
    private void computeTasksIndicators(Context context) {
        try {
            TaskRepository repo = TaskRepository.create(context);
            LauncherTasksSummary summary = repo.getSummary();
            boolean show = summary.getPending() > 0
                    && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 16
                    && repo.isLauncherBannerEnabled(context);
            runOnUiThread(() -> updateTasksUi(summary, show));
        } catch (Exception ex) {
            Utility.logError("updateTasksIndicators", "LauncherActivity", ex);
        }
    }

    private void openTasks(String analyticsEventName) {
        Utility.logMessage(analyticsEventName);
        startActivity(new Intent(this, ZentaZaKidsTaskActivity.class));
    }

    private void setAutoStartWorker() {

        try {
            // Requests an hourly run of AutoStartAppWorker with no constraints, under one unique
            // name so repeated calls do not stack copies.
            PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(AutoStartAppWorker.class, 1, TimeUnit.HOURS)
                    .setConstraints(new androidx.work.Constraints.Builder().build())
                    .build();
            // With REPLACE, each call from onResume cancels the existing periodic request and
            // enqueues a new one, so the hourly period restarts at every resume.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork("auto_start_job", ExistingPeriodicWorkPolicy.REPLACE, work);
        } catch (Exception ex) {
            Utility.logError("SetAutoStartWorkManager", "LauncherActivity", ex);
        }
    }

    private void scheduleTasksEngagementWorker() {
        try {
            TasksEngagementWorker.scheduleWork(this);
        } catch (Exception ex) {
            Utility.logError("Set tasks engagement worker", "LauncherActivity", ex);
        }
    }

    /**
     * Shows the banner when its setting is on and either the upgrade prompt is due or the license
     * has expired. With a supported voucher, the button reads upgrade now unless the voucher is a
     * suite, in which case the banner is hidden again. Without a voucher, the button reads
     * purchase. Each visible outcome logs an analytics event.
     */
    private void updateUpgradeBanner() {
        try {
            if (Utility.getShowUpgradeBanner(this)
                    && (Utility.shouldShowUpgradeBanner(this) || Utility.isLicenseExpired(this))) {
                binding.upgradeBanner.setVisibility(View.VISIBLE);
                if (Utility.isSupported(this) && Utility.getActiveVoucherName(this) != null) {
                    if (!SkuMatcher.isSuite(Utility.getActiveVoucherName(this))) {
                        Utility.trackEvent("UpgradeBannerShowUpgrade", "true");
                        binding.upgradeButton.setText(getString(R.string.upgrade_now));
                    } else {
                        binding.upgradeBanner.setVisibility(View.GONE);

                    }

                } else {

                    binding.upgradeButton.setText(getString(R.string.purchase_btn));
                    Utility.trackEvent("UpgradeBannerShowBuy", "true");
                }
            } else {
                binding.upgradeBanner.setVisibility(View.GONE);
            }


        } catch (Exception ex) {
            Utility.logError("setUpgradeOptionBanner", "LauncherActivity", ex);
        }
    }

    private void setupPlugins() {
        try {
            try {
                PackageInfo pInfo = null;
                // getPackageInfo throws NameNotFoundException when the package is missing, and the
                // empty catch then leaves browserAvailable unchanged.
                pInfo = getPackageManager().getPackageInfo("com.dalnolor.kidsafebrowser", 0);
                long version = pInfo.versionCode;
                // An installed package whose versionCode is below the minimum still counts as
                // unavailable.
                if (Utility.isPackageInstalled("com.dalnolor.kidsafebrowser", this) && version >= 82) {
                    browserAvailable = true;
                }
            } catch (PackageManager.NameNotFoundException ex) {
            }
            try {
                PackageInfo pInfo = null;
                pInfo = getPackageManager().getPackageInfo("com.dalnolor.kidsvideoplayer", 0);
                long version = pInfo.versionCode;
                if (Utility.isPackageInstalled("com.dalnolor.kidsvideoplayer", this) && version >= 85) {
                    videoPlayerAvailable = true;
                }
            } catch (PackageManager.NameNotFoundException ex) {
            }
            // Both preferences default to true, so a plugin counts as enabled until the user turns
            // it off.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            browserEnabled = prefs.getBoolean("com.dalnolor.kidsafebrowser", true);
            // The video player counts as enabled only when it is also available. browserEnabled
            // ignores availability, so the sites tab can show without the browser, and selecting
            // it then opens a PluginInstallDialog.
            videoPlayerEnabled = prefs.getBoolean("com.dalnolor.kidsvideoplayer", true) && videoPlayerAvailable;
            binding.navigation.setVisibility(View.VISIBLE);
            // Changing the selection fires the navigation listener, which shows the matching tab
            // fragment.
            selectNavigationItem(currentTab);
            if (browserEnabled && Utility.isWebsitesTabShown(this)) {
                binding.navigation.getMenu().findItem(R.id.launcher_sites).setVisible(true);
                // Whenever the sites tab is shown, the browser plugin package is added to the
                // service's whitelist.
                ZentaZaService.addToWhiteList("com.dalnolor.kidsafebrowser");
            } else {
                binding.navigation.getMenu().findItem(R.id.launcher_sites).setVisible(false);
                // Called again after the sites item is hidden. When browserEnabled is false, a
                // saved tab of 1 falls back to apps in selectNavigationItem.
                selectNavigationItem(currentTab);
            }
            // The stories tab needs a valid subscription and its plugin setting. The tasks tab
            // needs tasks enabled and its own plugin setting.
            boolean showStoriesTab = Utility.isValidSubscription(this) && Utility.isKpStoriesPluginEnabled(this);
            binding.navigation.getMenu().findItem(R.id.launcher_stories).setVisible(showStoriesTab);
            Utility.logMessage("KPStoryMenuShown");
            boolean showTasksTab = Utility.isTasksEnabled(this) && Utility.isKpTasksPluginEnabled(this);
            binding.navigation.getMenu().findItem(R.id.launcher_tasks).setVisible(showTasksTab);
        } catch (Exception ex) {
            Utility.logError("Error in setupPlugins", "LauncherActivity", ex);
        }
    }

    private void showTrialExpiryDialog() {
        try {
            // The sheet is shown when the user is not premium or no forced upgrade applies, and
            // the ad-supported version is also off.
            if ((!Utility.isPremium(this) || !Utility.isForceUpgrade(this)) && !Utility.getAdSupportedVersion(this)) {
                FragmentManager fm = getSupportFragmentManager();
                String tag = "TrialExpiredBottomSheet";
                // The tag lookup stops a second sheet from stacking on one already showing, for
                // example when onResume runs twice.
                if (fm.findFragmentByTag(tag) == null) {
                    TrialExpiryBottomSheet trialExpiryBS = new TrialExpiryBottomSheet();
                    trialExpiryBS.show(fm, tag);
                    Utility.logMessage("showTrialExpiryDialog");
                }
            }
        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Does nothing when fragmentForTab returns null, as for websites while the browser plugin is
     * unavailable.
     */
    private void switchTab(LauncherTab tag) {
        try {
            Fragment currentFragment = fragmentForTab(tag);
            if (currentFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Every other fragment in the manager is hidden in the same transaction, so at
                // most the target is visible after the commit. TabFragment instances get
                // onTabHidden immediately, before the transaction runs.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f == currentFragment) continue;

                    ft.hide(f);
                    if (f instanceof TabFragment) {
                        ((TabFragment) f).onTabHidden();
                    }
                }

                // A fragment that is already added is only shown. A new one is added with the enum
                // name as its tag, which is the tag fragmentForTab searches for after recreation.
                // onTabShown is called only on the show path.
                if (getSupportFragmentManager().getFragments().contains(currentFragment)) {
                    ft.show(currentFragment);
                    if (currentFragment instanceof TabFragment) {
                        ((TabFragment) currentFragment).onTabShown();
                    }
                } else {
                    ft.add(R.id.launcher_container, currentFragment, tag.name());
                }

                // commit is asynchronous, so getFragments reflects this change only after the main
                // thread runs the transaction.
                ft.commit();
            }
        } catch (Exception ex) {
            Utility.logError("Error switching tabs", "LauncherActivity", ex);
        }
    }

    private void refreshTasksIndicators() {
        // With tasks off, the badge and banner are cleared on the spot and no thread is started.
        if (!Utility.isTasksEnabled(this) || !Utility.isKpTasksPluginEnabled(this)) {
            binding.navigation.removeBadge(R.id.launcher_tasks);
            binding.tasksBanner.setVisibility(View.GONE);
            return;
        }
        // The worker thread receives the application context instead of the activity.
        final Context appContext = getApplicationContext();
        new Thread(() -> computeTasksIndicators(appContext), "TasksIndicators").start();
    }

    private void setTasksBadgeVisible(boolean visible) {
        if (visible) {
            BadgeDrawable badge = binding.navigation.getOrCreateBadge(R.id.launcher_tasks);
            // clearNumber makes the badge a plain dot rather than a count.
            badge.clearNumber();
            badge.setVisible(true);
        } else {
            binding.navigation.removeBadge(R.id.launcher_tasks);
        }
    }

    private void showTasksIndicator(boolean visible, LauncherTasksSummary summary) {
        if (!visible) {
            binding.tasksBanner.setVisibility(View.GONE);
            return;
        }
        int pending = summary.getPending();
        // With a streak of 5, the header formats the streak text with 5. With no streak, it shows
        // the today's tasks text.
        binding.tasksStreakText.setText(summary.getStreak() > 0
                ? getString(R.string.tasks_streak_days, summary.getStreak())
                : getString(R.string.tasks_todays_tasks));
        // The keep plural is used when a streak exists and the start plural otherwise. The pending
        // count picks the plural form and is also the format argument, so 1 pending selects the
        // singular form with 1.
        String keepText = getResources().getQuantityString(
                summary.getStreak() > 0 ? R.plurals.tasks_streak_keep : R.plurals.tasks_streak_start,
                pending, pending);
        binding.tasksDaysText.setText(keepText);
        binding.tasksBanner.setOnClickListener(this::onTasksBannerClick);
        binding.tasksBanner.setVisibility(View.VISIBLE);
    }

    private void runDailyCheck() {
        Runnable runnable = this::checkStartupDialogs;
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. If the last refresh was within that
        // window, the startup checks run right away. Otherwise the checks run on the UI thread
        // once LicenseRefresher calls back. For example, a refresh at 09:00 and a resume at 20:00
        // run directly, but a resume at 09:01 the next day refreshes again.
        if ((entryTimestamps.getValue() != null) && (entryTimestamps.getValue() + 24 * 60 * 60 * 1000 >= System.currentTimeMillis())) {
            //less than a day since last check
            runnable.run();
        } else {
            // The time is stored before the refresh starts, so another resume within the day skips
            // refreshing even while this refresh is still running.
            entryTimestamps.setValue(System.currentTimeMillis());
            LicenseRefresher.refreshLicense(this, () -> runOnUiThread(runnable));
        }


    }

    // Collects the first four key codes and opens the secret menu when they match the expected sequence
    private void checkSecretCode(int event, KeyEvent keyEvent) {
        try {
            if (keyPressHistory != null) {
                if (keyPressHistory.size() < 4) {
                    keyPressHistory.add(event);
                    if (keyPressHistory.size() == 4) {
                        Object[] currentHistory = keyPressHistory.toArray();

                        for (int i = 0; i < 4; i++) {
                            // The four codes are compared in order with Utility.secretCodeKeys.
                            // The first mismatch discards the whole set, so the next key press
                            // starts a fresh attempt.
                            if (currentHistory[i] != Utility.secretCodeKeys[i]) {
                                //clear the history
                                if (keyPressHistory != null) {
                                    keyPressHistory.clear();
                                }
                                return;
                            }
                        }

                        Utility.logVerbose("called_from_key_matched", "LauncherActivity");
                        keyPressHistory.clear();
                        // On a match, the apps fragment shows its PIN prompt for the settings
                        // menu.
                        appsFragment.components.showPinPrompt(R.id.MENU_SETTINGS);
                    }
                }
            }
        } catch (Exception ex) {
            Utility.logError("showNoAppsMessage", "LauncherActivity", ex);
        }

    }

    private void onTasksBannerClick(View v) {
        openTasks("KPTaskLauncherBanner");
    }

    private void onDialogResult(PinDialogFragment dialog, String result, boolean success, boolean isMaster) {
        // Ignores the dialog, result and flags. The manage-account title is set on a later
        // main-thread turn through the container's queue.
        launcherContainer.post(this::showManageAccount);
    }

    private Unit onStartupChoice(StartupDialog dlg, Integer index) {
        // Choice index 1 asks for a PIN before the manage-account title appears. Every choice
        // completes the dialog.
        if (index == 1) {
            PinDialogFragment f = PinDialogFragment.newInstance(this::onDialogResult, false);
            f.show(getSupportFragmentManager(), "");
        }

        dlg.complete();

        // The callback expects a unit value, so Unit.INSTANCE is returned.
        return Unit.INSTANCE;
    }


    private void checkStartupDialogs() {
        // For users who pass this check, only the upgrade banner and trial sheet are handled, and
        // the startup dialog is skipped.
        boolean isFireUser = Utility.isFirebaseUser(getApplicationContext());
        if (isFireUser) {
            updateUpgradeBanner();
            showTrialExpiryDialog();
            return;
        }
        if (!startupDialogShown) {
            startupDialogShown = true;
            StartupDialog dlg = new StartupDialog();
            dlg.setCallback(index -> onStartupChoice(dlg, index));
            dlg.show(getSupportFragmentManager(), "");
        }
    }

    private void showManageAccount() {
        appsFragment.components.setTitleRes(R.string.manage_account);
    }

    private void showSettingsFromIntent() {
        // -1 is the title resource passed here and in resetActionBarTitle. Clearing the action
        // means later reads of getIntent no longer see ACTION_START_SETTINGS.
        appsFragment.components.setTitleRes(-1);
        getIntent().setAction(null);
    }

    private void resetActionBarTitle() {
        appsFragment.components.setTitleRes(-1);
    }

    /**
     * Pads the toolbar and the content by the left, top and right system insets,
     * shifts the header image by the left inset and passes on only the bottom inset.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Reads the system-bar insets that the toolbar listener receives; the toolbar and content
        // get the left, top and right sides as padding.
        Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        binding.toolbar.setPadding(barInsets.left, barInsets.top, barInsets.right, 0);
        binding.contentContainer.setPadding(barInsets.left, barInsets.top, barInsets.right, 0);

        ViewGroup.MarginLayoutParams iconDL = (ViewGroup.MarginLayoutParams) binding.headerImage.getLayoutParams();
        // 8 dp in pixels plus the left inset. At density 2.0 that is 16 px with no inset, and 64
        // px with a 48 px left inset. Layout params are set again only when the margin actually
        // changes.
        int newLeft = Math.round(8 * getResources().getDisplayMetrics().density) + barInsets.left;
        if (iconDL.getMarginStart() != newLeft) {
            iconDL.setMarginStart(newLeft);
            binding.headerImage.setLayoutParams(iconDL);
        }

        // The returned value is what the toolbar's children receive. It holds only the bottom
        // inset, since the other sides were already applied as padding.
        return new WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 0, 0, barInsets.bottom)).build();
    }

    private void applyAppsTheme(AppColorScheme colorTheme) {
        currentTheme = colorTheme;
        applyTheme(colorTheme);
    }

    public void selectNavigationItem(int tab) {
        // Each branch checks the current selection first, because setSelectedItemId fires the
        // navigation listener and would switch tabs again.
        if (tab == 0 && binding.navigation.getSelectedItemId() != R.id.launcher_apps) {
            binding.navigation.setSelectedItemId(R.id.launcher_apps);
        } else if (tab == 1 && browserEnabled && binding.navigation.getSelectedItemId() != R.id.launcher_sites) {
            binding.navigation.setSelectedItemId(R.id.launcher_sites);
        } else if ((tab != 1 || !browserEnabled) && (!browserEnabled || !videoPlayerEnabled)) {
            if (binding.navigation.getSelectedItemId() != R.id.launcher_apps) {
                binding.navigation.setSelectedItemId(R.id.launcher_apps);
            }
        }
    }

    /**
     * Shows the selected fragment
     */
    protected void showTabFragment(int tabId) {

        switch (tabId) {
            case R.id.launcher_apps:
                try {
                    // currentTab still holds the previous tab here, because the navigation
                    // listener updates it only after this call.
                    GlobalDataHolder.setPageIndex(currentTab);
                    switchTab(LauncherTab.Apps);

                } catch (Exception ex) {
                    Utility.reportException("Error setting the launcher fragment", "LauncherActivity", ex, true);
                }
                break;

            case R.id.launcher_sites:
                try {
                    GlobalDataHolder.setPageIndex(currentTab);
                    if (browserAvailable) {
                        switchTab(LauncherTab.Websites);
                    } else {
                        // Without a usable browser plugin, a non-cancelable install dialog appears
                        // instead. The sites item stays selected because the listener still
                        // returns true.
                        PluginInstallDialog ld = new PluginInstallDialog(this, true, appsFragment);
                        ld.setCancelable(false);
                        ld.show();
                    }
                } catch (Exception ex) {
                    Utility.logError("selectWebsiteFragment", "LauncherActivity", ex);
                }
            default:
                break;
        }
    }


    public void applyTheme(AppColorScheme theme) {
        // The navigation background must be a GradientDrawable, or this cast throws. It is filled
        // with the text color, which is why title and icons use the inverted text color.
        GradientDrawable navigationShape = (GradientDrawable) binding.navigation.getBackground();
        navigationShape.setColor(theme.getTextColor());

        binding.appTitle.setTextColor(theme.invertColor(theme.getTextColor()));

        // The upgrade button gets the rounded shape tinted with the scheme's base color.
        Drawable shape = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.rounded_rect_upgrade));
        DrawableCompat.setTint(shape, theme.getBaseColor());
        binding.upgradeButton.setBackground(shape);

        // ColorStateList takes the first matching state set. Checked items therefore get the
        // inverted text color, and the empty set last catches all other items, which get that
        // color darkened with 0.75.
        ColorStateList list = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        theme.invertColor(theme.getTextColor()),
                        AppColorScheme.darken(theme.invertColor(theme.getTextColor()), 0.75f)

                }
        );
        binding.navigation.setItemIconTintList(list);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Home and call presses return true here, so super never receives them.
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // Back is handled on key-down, and its key-up is consumed below, so super sees
                    // neither half of a back press.
                    onBackPressed();
                    return true;
                case KeyEvent.KEYCODE_CALL:
                    return true;
                default:
                    // Only key-down events reach the sequence check, including repeats of a held
                    // key, and they still go on to super afterwards.
                    checkSecretCode(event.getKeyCode(), event);
                    break;
            }

        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;

            }
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onBackPressed() {
        // With the run-in-background setting on, back behaves normally. Otherwise it returns to
        // the apps tab, or shows a toast if already there, so this method alone never leaves the
        // launcher.
        if (Utility.isRunInBackground(this.getApplicationContext())) {
            super.onBackPressed();
        } else {
            if (binding.navigation.getSelectedItemId() != R.id.launcher_apps) {
                binding.navigation.setSelectedItemId(R.id.launcher_apps);
            } else {
                Toast.makeText(getApplicationContext(), R.string.back_button_when_locked, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        currentTab = 0;
        // Inflated without a parent and bound through the generated binding implementation, so the
        // binding fields point at views inside root.
        View root = getLayoutInflater().inflate(R.layout.launcher, null);
        setContentView(root);
        binding = new com.dalnolor.zentaza.databinding.LauncherBindingImpl(null, root);
        launcherContainer = findViewById(R.id.launcher_container);
        // A fresh start creates and adds the apps fragment. After recreation, the fragment
        // restored in the container decides which item is highlighted. The listener is attached
        // further down, so these selections do not switch tabs.
        if (savedInstanceState == null) {
            switchTab(LauncherTab.Apps);
        } else {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.launcher_container);

            if (currentFragment instanceof LauncherActivity2) {
                binding.navigation.setSelectedItemId(R.id.launcher_apps);
            } else if (currentFragment instanceof LauncherWebsiteFragment) {
                binding.navigation.setSelectedItemId(R.id.launcher_sites);
            } else if (currentFragment instanceof LauncherVideoFragment) {
                // nothing to select for the videos tab
            }

            if (appsFragment == null) {
                // Found by its tag, so code that uses appsFragment.components has it even when
                // another tab was restored.
                appsFragment = (LauncherActivity2) fragmentForTab(LauncherTab.Apps);
            }

            if (currentFragment == null) {
                switchTab(LauncherTab.Apps);
            }

            initialized = true;
        }

        Utility.logVerbose("LauncherActivity::onCreate ::" + startTime, "LauncherActivity");
        Utility.logMessageWithContext("/LauncherActivity", this.getApplicationContext());
        GlobalDataHolder.setCurrentActivityName(this.getClass().getName());
        if ("ACTION_START_SETTINGS".equals(getIntent().getAction())) {
            // Deferred through the container's message queue instead of running during onCreate.
            launcherContainer.post(this::showSettingsFromIntent);
        } else if ("ACTION_START_SETTINGS_FROM_EXIT_ACT".equals(getIntent().getAction())) {
            launcherContainer.post(this::resetActionBarTitle);
        }
        setSupportActionBar(binding.toolbar);
        // VANILLA_ICE_CREAM is API 35, where edge-to-edge layout is enforced. Only there are the
        // insets applied by hand, with light status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, this::applyWindowInsets);
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            } catch (Exception ex) {
                Utility.logError("Failed to apply insets", "LauncherActivity", ex);
            }
        }

        // Returning true marks the tapped item selected for every id, including settings, tasks
        // and stories, which open something instead of switching tabs.
        binding.navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.launcher_apps:
                        showTabFragment(R.id.launcher_apps);
                        if (currentTheme != null) {
                            applyTheme(currentTheme);
                        }

                        Utility.logMessageWithContext("/LauncherApps", LauncherActivity.this);
                        currentTab = 0;
                        break;
                    case R.id.launcher_sites:
                        Utility.logMessageWithContext("/LauncherWebsites", LauncherActivity.this);
                        showTabFragment(R.id.launcher_sites);
                        if (currentTheme != null) {
                            applyTheme(currentTheme);
                        }
                        currentTab = 1;
                        break;
                    case R.id.launcher_settings:
                        appsFragment.components.showPinPrompt(R.id.MENU_SETTINGS);
                        break;
                    case R.id.launcher_tasks:
                        Drawable badge = binding.navigation.getBadge(R.id.launcher_tasks);
                        // Analytics tell a tap while the badge dot shows apart from a plain tap.
                        boolean viaBadge = badge != null && badge.isVisible();
                        openTasks(viaBadge ? "KPTaskLauncherTabBadge"
                                : "KPTaskLauncherTab");
                        break;
                    case R.id.launcher_stories:
                        Intent i = new Intent(LauncherActivity.this, KPStoriesActivity.class);
                        startActivity(i);
                        Utility.logMessage("KPStory");
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        // Fragments that exist at this point get a theme observer here. On a fresh start that is
        // just the apps fragment; the others get one in fragmentForTab when first assigned.
        if (appsFragment != null)
            appsFragment.getMappedLiveData().observe(this, this::applyAppsTheme);

        if (websitesFragment != null)
            websitesFragment.getMappedLiveData().observe(this, this::applyWebsitesTheme);

        if (videosFragment != null)
            videosFragment.getMappedLiveData().observe(this, this::applyVideosTheme);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Utility.logVerbose("LauncherActivity::onDestroy :: " + startTime, "LauncherActivity");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utility.logVerbose("LauncherActivity::onNewIntent :: " + startTime, "LauncherActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws when the receiver is not registered, for example after
            // registration in onResume failed; that case is only logged.
            unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utility.logError("unregisterReceiver", "LauncherActivity", ex);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        try {
            setAutoStartWorker();
            scheduleTasksEngagementWorker();
            currentTheme = null;
            try {
                WarningChecks.runChecks(this, new ChecksListener() {
                    @Override
                    public void onChecksComplete(List<WarningCheck> warnings) {
                        // When no warnings remain, the menu is invalidated if the warning item is
                        // still visible or the menu is not built yet. When warnings exist, nothing
                        // happens here.
                        if (warnings.size() == 0) {
                            if (appsFragment.components.optionsMenu != null) {
                                MenuItem warningItem = appsFragment.components.optionsMenu
                                        .findItem(R.id.MENU_WARNING);
                                if (warningItem != null && warningItem.isVisible()) {
                                    LauncherActivity.this.invalidateOptionsMenu();
                                }
                            } else {
                                LauncherActivity.this.invalidateOptionsMenu();
                            }
                        }
                    }
                });
            } catch (Exception exp) {
                Utility.logError("onResume WarningChecker", "LauncherActivity", exp);
            }

            setupPlugins();
            refreshTasksIndicators();
            // The settings item appears in the bar only in immersive mode, and only when it is not
            // hidden for full screen.
            binding.navigation.getMenu().findItem(R.id.launcher_settings).setVisible(Utility.isImmersiveMode(this) && !Utility.hideSettingInFullScreen(this));

            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

                // RECEIVER_EXPORTED lets the DownloadManager broadcast from the system reach this
                // receiver registered at runtime.
                registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);

            } catch (Exception ex) {
                ex.printStackTrace();
                Utility.logError("registerReceiver", "LauncherActivity", ex);
            }


            runDailyCheck();

        } catch (Exception ex) {
            Utility.logError("Launcher on Resume", "LauncherActivity", ex);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Expects onCreate to have set appsFragment. The header's service mode follows window
        // focus.
        if (appsFragment.headerHelper != null) {
            appsFragment.headerHelper.setServiceMode(hasFocus);
        }
    }

    /**
     * Resolves each tab's fragment once and caches it. It looks first for a fragment tagged with
     * the enum name, which is what a recreated manager restores, and otherwise creates one. Only
     * websites and videos get their theme observer here; onCreate registers the apps one.
     */
    public Fragment fragmentForTab(LauncherTab tab) {
        switch (tab) {
            case Apps:
                if (appsFragment == null) {
                    Fragment frag = getSupportFragmentManager().findFragmentByTag(LauncherTab.Apps.name());
                    if (frag != null) {
                        appsFragment = (LauncherActivity2) frag;
                    } else {
                        appsFragment = new LauncherActivity2();
                    }
                }

                return appsFragment;
            case Websites:
                if (websitesFragment == null) {
                    Fragment frag = getSupportFragmentManager().findFragmentByTag(LauncherTab.Websites.name());
                    if (frag != null) {
                        if (frag instanceof LauncherWebsiteFragment) {
                            websitesFragment = (LauncherWebsiteFragment) frag;
                        }
                    } else if (browserAvailable) {
                        websitesFragment = new LauncherWebsiteFragment();
                    }
                    if (websitesFragment != null)
                        websitesFragment.getMappedLiveData().observe(this, this::applyWebsitesTheme);
                }
                return websitesFragment;
            case Videos:
                if (videosFragment == null) {
                    Fragment frag = getSupportFragmentManager().findFragmentByTag(LauncherTab.Videos.name());
                    if (frag != null) {
                        videosFragment = (LauncherVideoFragment) frag;
                    } else {
                        videosFragment = new LauncherVideoFragment();
                    }
                    // Unlike websites, a videos fragment is always produced, and it gets its
                    // observer on first assignment.
                    videosFragment.getMappedLiveData().observe(this, this::applyVideosTheme);
                }
                return videosFragment;
        }

        return null;
    }
}
