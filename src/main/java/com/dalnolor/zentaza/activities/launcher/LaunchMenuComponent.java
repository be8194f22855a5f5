/*
 * Runs the launcher screen's options menu, the PIN gate in front of most menu actions, immersive
 * full-screen mode, the help dialog and the exit sequence. handleMenuItem either acts on a tapped
 * item at once or passes its id to showPinPrompt, whose callback checks the PIN and then switches
 * on that same id to open settings, exit, toggle immersive mode and so on. prepareMenu updates
 * item titles and visibility from the view model's category flag, the immersive state and Utility
 * settings. Methods annotated with @OnLifecycleEvent save the starting system UI flags on create,
 * reapply immersive mode on resume and clear dialogs, the timer and the handler callback on
 * destroy. One timer field is shared by the help and PIN timeouts, so starting one cancels the
 * other.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.work.WorkManager;

import com.dalnolor.zentaza.Alarm;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.ContactActivity;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.PluginActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.TimeLockActivity;
import com.dalnolor.zentaza.UpdateChecker;
import com.dalnolor.zentaza.UpdatePrompt;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.WallPaperManagerActivity;
import com.dalnolor.zentaza.ExitHelper;
import com.dalnolor.zentaza.PromoHelper;
import com.dalnolor.zentaza.RatingDialog;
import com.dalnolor.zentaza.SocialShareBottomSheet;
import com.dalnolor.zentaza.activities.AdsAction;
import com.dalnolor.zentaza.activities.AdsActionHandler;
import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.activities.SettingsActivity;
import com.dalnolor.zentaza.activities.WarningResolverActivity;
import com.dalnolor.zentaza.activities.WhiteListActivity;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;
import com.dalnolor.zentaza.model.AuthenticationMode;
import com.dalnolor.zentaza.reporting.ReportingTracker;
import com.dalnolor.zentaza.scheduler.usage_details.UsageDetailsActivity;
import com.dalnolor.zentaza.utils.warnings.WarningChecks;
import com.dalnolor.zentaza.utils.warnings.WarningCheck;

import callbacks.ChecksListener;

import app.util2.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.base.DialogWrapperFragment;
import app.base.PinDialogFragment;

import com.dalnolor.zentaza.databinding.LauncherBinding;

/**
 * context and activity both hold the LauncherActivity passed to the constructor, which is why
 * context can be cast to Activity further down.
 */
public class LaunchMenuComponent extends BaseLauncherPresenter {
    private Context context;
    /**
     * Read in onCreate and in the PIN action 11; it is package-private and nothing in this class
     * assigns it, so it keeps its null default unless set from elsewhere.
     */
    UpdateChecker updateChecker = null;
    private LauncherActivity activity;
    /**
     * The PIN dialog now shown; set to null when the callback, the timeout task or onDestroy
     * dismisses it.
     */
    private PinDialogFragment pinDialog;
    /**
     * Shared by the help-dialog and PIN-dialog timeouts; resetTimer cancels whatever is pending
     * before handing out a new one.
     */
    private Timer timer;
    private Handler handler;
    /**
     * Lets onResume start the update check only once for each presenter.
     */
    private boolean firstResume = true;
    private DialogFragment helpDialog;
    /**
     * Current immersive state; it picks the immersive menu title and the settings item's
     * visibility, and setImmersive also stores it through Utility.setImmersiveMode.
     */
    private boolean immersiveActive;
    /**
     * System UI flags read in onCreate, before any immersive flags are set; they are restored when
     * immersive mode ends or when the bars come back.
     */
    private int savedUiVisibility;
    protected Menu optionsMenu;
    /**
     * Set when opening settings throws; from then on every accepted PIN finishes the activity
     * instead of running its action, and nothing here sets it back to false.
     */
    private boolean settingsLoadFailed = false;
    private boolean exitRequested = false;
    /**
     * Posted 30 s after the system bars are revealed during immersive mode, to hide them again. It
     * is removed before the user toggles immersive mode from the menu and in onDestroy, so a
     * pending post cannot switch the mode back on afterwards.
     */
    final Runnable restoreImmersiveRunnable = new Runnable() {
        @Override
        public void run() {
            setImmersive(true);
        }
    };

    LaunchMenuComponent(LauncherBinding launcherBinding, LauncherViewModel launcherViewModel, Lifecycle lifecycle, LauncherActivity launcherActivity) {
        super(launcherBinding, launcherViewModel, lifecycle);
        context = launcherActivity;
        activity = launcherActivity;
        // Handler() binds to the Looper of the thread that builds the presenter, and
        // restoreImmersiveRunnable runs on that thread.
        handler = new Handler();
    }

    /**
     * Shows or hides the action bar and the launcher's toolbar views.
     *
     * @param visible If true, show the views. If false, hide them.
     */
    private void setLauncherViewsVisible(boolean visible) {
        final int newVisibility = visible ? View.VISIBLE : View.GONE;
        if (visible) {
            activity.getSupportActionBar().show();
        } else {
            activity.getSupportActionBar().hide();
        }

        // Every id here must exist in the activity's layout, because findViewById's result is used
        // without a null check.
        int[] controls = new int[]{
                R.id.launcher_toolbar,
                R.id.toolbartitle,
                R.id.main_img_avatar,
                R.id.launcher_timer
        };
        for (int controlId : controls) {
            activity.findViewById(controlId)
                    .setVisibility(newVisibility);
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN in the window attributes: true clears it so the status bar can show,
     * false sets it. Any exception is logged and then ignored.
     */
    private void displayStatusBar(boolean display) {
        try {
            Window w = activity.getWindow();
            if (display) {
                WindowManager.LayoutParams lp = w.getAttributes();
                // Clearing with &= ~ and setting with |= leaves every other window flag as it was.
                lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                w.setAttributes(lp);
            } else {
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                w.setAttributes(lp);
            }
        } catch (Exception e) {
            Utility.logError("displayStatusBar", "LaunchMenuCompo", e);
        }
    }

    /**
     * Cancels the current timer, if there is one, which drops its pending task, then stores and
     * returns a new Timer; a cancelled Timer cannot take new tasks, so each timeout needs a new
     * one.
     */
    private Timer resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return timer = new Timer();
    }


    /**
     * true hides the toolbar views and action bar, sets immersive system UI flags and listens for
     * the bars coming back; false reverses this and restores the flags saved in onCreate. Either
     * way the final state is stored so onResume can reapply it.
     */
    private void setImmersive(boolean immersive) {
        final Window window = activity.getWindow();

        if (immersive) {
            immersiveActive = true;

            setLauncherViewsVisible(false);
            // This clears the window's FLAG_FULLSCREEN; hiding the status bar is left to the
            // SYSTEM_UI_FLAG_FULLSCREEN decor flag set next.
            displayStatusBar(true);
            // With plain SYSTEM_UI_FLAG_IMMERSIVE, not the sticky variant, a swipe from the edge
            // reveals the bars and the system clears these hide flags, which is what the listener
            // below reacts to.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Only a value equal to SYSTEM_UI_FLAG_VISIBLE, which is 0, counts, and only
                    // while the lifecycle is at least STARTED, so changes that arrive while the
                    // screen is stopped leave the views alone.
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        setLauncherViewsVisible(true);
                        // Putting back the saved flags keeps the bars visible until the delayed
                        // runnable hides them again.
                        window.getDecorView().setSystemUiVisibility(savedUiVisibility);
                        // re-enter immersive mode after the system bars were revealed
                        handler.postDelayed(restoreImmersiveRunnable, 30 * 1000);
                    }
                }
            });
        } else {
            setLauncherViewsVisible(true);
            immersiveActive = false;
            window.getDecorView().setSystemUiVisibility(savedUiVisibility);
            // Once immersive mode ends, the status bar follows the user's choice from
            // Utility.isStatusBarDisplayed.
            displayStatusBar(Utility.isStatusBarDisplayed(getAppContext()));
            // Without the listener, a later reveal of the bars can no longer schedule
            // restoreImmersiveRunnable.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }

        // Stored so that the next onResume applies the same state.
        Utility.setImmersiveMode(getAppContext(), immersiveActive);
    }

    private void trackDashboard() {
        Utility.trackPageView("/DashboardScreen", getAppContext());
    }

    /**
     * Starts settings with request code 9977 and passes the target section in
     * EXTRA_NAVIGATE_TO_SETTINGS; the callers in this class pass -1.
     */
    private void openSettings(int section) {
        final Intent settingsIntent = new Intent(context, SettingsActivity.class);
        settingsIntent.putExtra("EXTRA_NAVIGATE_TO_SETTINGS", section);

        // When the activity was started with this action, settings also gets EXTRA_EXIT_APP;
        // clearing the action means a later settings open does not pass the flag again.
        if ("ACTION_START_SETTINGS_FROM_EXIT_ACT".equals(activity.getIntent().getAction())) {
            settingsIntent.putExtra("EXTRA_EXIT_APP", true);
            activity.getIntent().setAction(null);
        }


        activity.startActivityForResult(settingsIntent, 9977);
        // Page tracking is queued to the UI thread after the activity start.
        activity.runOnUiThread(this::trackDashboard);

        // After settings is started, the alarm is rescheduled with the activity context whenever
        // alarms are enabled.
        if (Utility.isAlarmEnabled(getAppContext())) {
            Alarm alarm = new Alarm();
            alarm.scheduleAlarm(context);
        }
    }

    /**
     * Dismisses any help dialog still showing, wraps a new AlertDialog in DialogWrapperFragment so
     * it is shown through the fragment manager, and dismisses it automatically after 60 000 ms
     * using the shared timer.
     */
    private void showHelpDialog() {
        Utility.trackPageView("/HelpScreen", getAppContext());
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }

        final AlertDialog.Builder helpDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_message)
                .setPositiveButton(R.string.help_ok, null);

        helpDialog = DialogWrapperFragment.withDialog(helpDialogBuilder.create());
        helpDialog.show(activity.getSupportFragmentManager(), "");

        // Replacing the shared timer also cancels any PIN-dialog timeout still pending.
        timer = resetTimer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; any exception from the dismiss is logged instead
                // of thrown, and the timer is cancelled afterwards in both cases.
                try {
                    if (helpDialog != null)
                        helpDialog.dismiss();

                } catch (Exception e) {
                    Utility.logError("showNoAppsMessage", "LaunchMenuCompo", e);
                }
                timer.cancel();
            }
        }, 60000);
    }

    /**
     * Reached from MENU_REFRESH without a PIN.
     */
    private void refreshContent() {
        viewModel.refreshData();
    }


    /**
     * Reached only from the PIN callback for MENU_APP_PICKER.
     */
    private void openManageApps() {
        final Intent manageAppsIntent = new Intent(context, ManageAppsActivity.class);
        context.startActivity(manageAppsIntent);
        Utility.trackPageView("/manage_apps_new", activity.getApplicationContext());
    }


    /**
     * Exceptions from starting the activity are swallowed, so the tap does nothing if
     * ContactActivity cannot be started.
     */
    private void openContactUs() {
        try {
            final Intent intent = new Intent(getAppContext(), ContactActivity.class);
            activity.startActivity(intent);
            Utility.trackPageView("/ContactUsScreen", getAppContext());
        } catch (Exception ignore) {
        }
    }

    /**
     * Opens LoginActivity with extra_manage_users set to true, while showSelectUser passes false.
     */
    private void openLoginManageUsers() {
        Intent intent = new Intent(getAppContext(), LoginActivity.class);
        intent.putExtra("extra_manage_users", true);
        activity.startActivity(intent);
        Utility.trackPageView("/showSelectUserActivity", getAppContext());
    }

    /**
     * Hands the checker, which may be null, to UpdatePrompt.showUpdateDialog in both branches.
     */
    private void showUpdatePrompt(UpdateChecker checker) {
        if (checker != null && checker.isUpdateRequired()) {
            UpdatePrompt.showUpdateDialog(activity, checker);
        } else {
            UpdatePrompt.showUpdateDialog(activity, checker);
        }
    }

    /**
     * Reached only from the PIN callback once the PIN has been accepted; TimeLockActivity is
     * started with showPin set to false.
     */
    private void openTimeLockActivity() {
        final Intent intent = new Intent(activity, TimeLockActivity.class);
        intent.putExtra("showPin", false);
        activity.startActivity(intent);
    }

    /**
     * The toolbar's settings item is visible only while immersiveActive is true and
     * Utility.hideSettingInFullScreen returns false.
     */
    private void updateSettingsMenuVisibility() {
        fragmentHost.toolbar.getMenu()
                .findItem(R.id.launcher_settings)
                .setVisible(immersiveActive && !Utility.hideSettingInFullScreen(context));
    }

    /**
     * Cancels the unique auto_start_job work, sets result 999, then shows at most one of
     * first-experience feedback, rating, exit tip, promo or share, in that order. Each of these
     * returns without finishing; the activity is finished only when none applies.
     */
    void exitApp() {
        WorkManager.getInstance(getAppContext()).cancelUniqueWork("auto_start_job");
        exitRequested = true;
        activity.setResult(999);
        // The pending flag is cleared before the dialog is shown, so it appears on one exit only;
        // this branch also returns before the lock activity is disabled.
        if (Utility.isFirstExperienceFeedbackPending(getAppContext())) {
            Utility.setFirstExperienceFeedbackPending(getAppContext(), false);
            Utility.trackPageView("FirstExpFeedbackShown", getAppContext());
            new FirstExperienceFeedbackDialog()
                    .show(activity.getSupportFragmentManager(), "first_exp_feedback");
            return;
        }
        // Runs before the remaining checks, so the lock activity is disabled even when a rating,
        // tip, promo or share screen stops the finish.
        LockManager.disableLockActivity(context.getApplicationContext(),
                context.getPackageManager());
        if (RatingDialog.shouldShowRating(activity)) {
            // RatingDialog.create is given the activity; isAdded guards against showing the same
            // fragment twice.
            RatingDialog ratingDialog = RatingDialog.create(activity);
            // create may return null, in which case nothing is shown but the method still
            // returns without finishing.
            if (ratingDialog != null && !ratingDialog.isAdded()) {
                ratingDialog.show(activity.getSupportFragmentManager(), null);
            }
            Utility.logVerbose("exitApp:showRatingDialog", "LaunchMenuCompo");
            Utility.trackPageView("/Rating_Screen", getAppContext());
            return;
        }

        // A true result from this or from the promo and share checks below only logs, tracks and
        // returns; any dialog is left to those helpers.
        if (ExitHelper.shouldShowExitDialog(activity)) {
            Utility.logVerbose("exitApp:showExitDialog", "LaunchMenuCompo");
            Utility.trackPageView("/tip_Screen", getAppContext());
            return;
        }

        if (PromoHelper.shouldShowPromo(activity)) {
            Utility.logVerbose("exitApp:showPromoDialog", "LaunchMenuCompo");
            Utility.trackPageView("/Promo_Screen", getAppContext());
            return;
        }

        if (SocialShareBottomSheet.launchShareDialog(activity)) {
            Utility.logVerbose("exitApp:showShareDialog", "LaunchMenuCompo");
            Utility.trackPageView("/SocialShare_Screen", getAppContext());
            return;
        }

        // Reached only when none of the checks above returned.
        activity.finish();

        Utility.logVerbose("exitApp:finish", "LaunchMenuCompo");
    }

    /**
     * The launcher activity's application context, used for tracking, settings lookups and toasts.
     */
    public Context getAppContext() {
        return context.getApplicationContext();
    }

    /** Shows a title in the launcher's toolbar; -1 restores the app name. */
    public void setTitleRes(int titleRes) {
        // For example, -1 shows R.string.app_name and any other value is used as the string
        // resource id.
        fragmentHost.toolbartitle.setText(titleRes == -1 ? R.string.app_name : titleRes);
    }

    public void inflateMenu(MenuInflater menuInflater, Menu menu) {
        menuInflater.inflate(R.menu.menu, menu);
        // Keeps a reference in optionsMenu; prepareMenu works on the menu it is passed instead.
        optionsMenu = menu;
    }

    /**
     * Returns true for items it fully handles; branches that break end in false even after they
     * acted, which tells the framework the item was not consumed. Any exception is logged and also
     * gives false.
     */
    public boolean handleMenuItem(MenuItem item) {
        try {
            // menu_done goes to the activity's back handling before the switch is looked at.
            if (item.getItemId() == R.id.menu_done) {
                activity.onBackPressed();
                return true;
            }
            switch (item.getItemId()) {
                case R.id.MENU_SETTINGS:
                case R.id.MENU_WALLPAPER:
                case R.id.MENU_LOCK_NOW:
                case R.id.MENU_EXIT:
                case R.id.MENU_PLUGINS:
                case R.id.MENU_CONTACT_US:
                case R.id.MENU_APP_PICKER:
                    // Both branches show the PIN prompt; MENU_EXIT logs a LauncherExit event
                    // first.
                    if (item.getItemId() != R.id.MENU_EXIT) {
                        showPinPrompt(item.getItemId());
                        return true;
                    } else {
                        Utility.logEvent("LauncherExit");
                        showPinPrompt(item.getItemId());
                        return true;
                    }
                // These also need the PIN but break afterwards, so the method returns false for
                // them.
                case R.id.menu_upgrade:
                case R.id.main_menu_manage_user:
                    showPinPrompt(item.getItemId());
                    break;
                case R.id.main_menu_immersive:
                    // Removes a pending re-entry so it cannot turn immersive mode back on right
                    // after the user turns it off.
                    if (immersiveActive) {
                        handler.removeCallbacks(restoreImmersiveRunnable);
                    }
                    showPinPrompt(item.getItemId());
                    break;
                // Opens the warning screen without a PIN prompt here and passes PROMPT_PIN=true in
                // its extras.
                case R.id.MENU_WARNING:
                    Intent warningIntent = new Intent(activity, WarningResolverActivity.class);
                    warningIntent.putExtra("PROMPT_PIN", true);
                    activity.startActivity(warningIntent);
                    break;
                case R.id.main_menu_timer_usage_details:
                    showTimerUsage();
                    Utility.trackPageView("/MainActivityShowTimerUsageClicked", getAppContext());
                    break;
                case R.id.main_menu_category:
                    viewModel.saveCategoryState();
                    Utility.trackPageView("/MainActivityCategoryClicked", getAppContext());
                    break;
                // setPackage limits the broadcast to this app's own package.
                case R.id.MENU_SYNC:
                    Intent intent = new Intent("dalnolor.kpsbcontrolpanel.PUSHDEVICECONFIG")
                            .setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                    break;
                case R.id.main_menu_select_user:
                    showSelectUser();
                    Utility.trackPageView("/MainActivitySelectUserClicked", getAppContext());
                    break;
                case R.id.MENU_REFRESH:
                    refreshContent();
                    Utility.trackPageView("/MainActivityRefreshClicked", getAppContext());
                    return true;

                case R.id.main_menu_wallpaper:
                    Intent intentWallpaper = new Intent(context, WallPaperManagerActivity.class);
                    activity.startActivityForResult(intentWallpaper, 9978);
                    break;
                // Id 102 stops the service and opens a store link from
                // Utility.getMarketLinkWithReferrer without a PIN; the PIN callback handles the
                // same id with a URL built another way.
                case 102:
                    ZentaZaService.requestStop();
                    final Intent kidswebbrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketLinkWithReferrer("com.dalnolor.kidsafebrowser", "kp_launcher_tab")));
                    activity.startActivity(kidswebbrowser);
                    break;
                // Same as 102 for a second package.
                case 103:
                    ZentaZaService.requestStop();
                    final Intent ytplayer = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketLinkWithReferrer("com.dalnolor.kidsvideoplayer", "kp_launcher_tab")));
                    activity.startActivity(ytplayer);
                    break;
                case R.id.MENU_HELP:
                    // The cast holds because an activity's application context is its Application
                    // instance.
                    new ReportingTracker((Application) getAppContext()).report(true);
                    showHelpDialog();
                    Utility.trackPageView("/MainActivityHelpClicked", getAppContext());
                    return true;
            }
        } catch (Exception ex) {
            Utility.logError("onOptionsItemSelected", "LaunchMenuCompo", ex);
        }

        return false;
    }

    /**
     * Called before the menu is shown. Sets the category item's icon and title from the view model
     * flag and other items' visibility from settings, then starts warning checks whose listener
     * shows the warning item and moves settings to the overflow when there are warnings. Always
     * returns true, even when a step throws and the rest is skipped.
     */
    public boolean prepareMenu(Menu menu) {
        try {
            MenuItem showCats = menu.findItem(R.id.main_menu_category);
            // A null flag counts as false: before the view model holds a value, the item shows
            // ic_category_view and show_cats.
            if (null != viewModel.getFlag().getValue()
                    && viewModel.getFlag().getValue()) {
                showCats.setIcon(R.drawable.ic_category_list);
                showCats.setTitle(R.string.show_all_apps);
            } else {
                showCats.setIcon(R.drawable.ic_category_view);
                showCats.setTitle(R.string.show_cats);
            }

            menu.findItem(R.id.main_menu_select_user)
                    .setVisible(Utility.isUserChangeAllowed(getAppContext()));
            menu.findItem(R.id.main_menu_timer_usage_details)
                    .setVisible(Utility.isTimerLockEnabled(context));
            MenuItem menuImmersive = menu.findItem(R.id.main_menu_immersive);
            menuImmersive.setVisible(true);
            menuImmersive.setTitle(immersiveActive ?
                    R.string.immersive_mode_exit : R.string.immersive_mode);

            menu.findItem(R.id.menu_upgrade)
                    .setVisible(!Utility.isPremiumVersion(context, false));
            menu.findItem(R.id.main_menu_wallpaper)
                    .setVisible(Utility.isKidsSelectWallpaper(context));

            // Reads the settings item from the toolbar in the binding, not from the menu passed
            // in.
            updateSettingsMenuVisibility();
            final MenuItem warningItem = menu.findItem(R.id.MENU_WARNING);
            final MenuItem settingsItem = menu.findItem(R.id.MENU_SETTINGS);

            // The listener keeps the two items found above and updates them whenever the checks
            // report.
            WarningChecks.runChecks(activity, new ChecksListener() {
                @Override
                public void onChecksComplete(List<WarningCheck> warnings) {
                    // For example, one warning shows the warning icon and sends settings to the
                    // overflow; an empty list hides the icon and lets settings sit in the bar when
                    // there is room.
                    if (warnings.size() > 0) {
                        warningItem.setVisible(true);
                        settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    } else {
                        warningItem.setVisible(false);
                        settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows the PIN dialog for a menu action id; its callback checks the entry and then runs that
     * action. Nothing is shown when the activity is finishing, restricted or destroyed, or when
     * Utility.allowPinEntry refuses. The open dialog is dismissed automatically after a timeout
     * that depends on the authentication mode.
     */
    public void showPinPrompt(final int action) {
        // The cast of context to Activity holds because the constructor sets context to the
        // launcher activity.
        if (context == null
                || ((Activity) context).isFinishing()
                || !Utility.allowPinEntry(context, true)
                || activity.isFinishing()
                || activity.isRestricted()
                || activity.isDestroyed()) {
            return;
        }

        pinDialog = PinDialogFragment.newInstance(new PinDialogFragment.PinDialogCallback() {
            @Override
            public void onPinEntered(PinDialogFragment dialog, String pin, boolean invalid, boolean forgot) {
                try {
                    // The invalid and forgot flags from the dialog go into Utility.validatePin; a
                    // rejected PIN only dismisses the dialog and clears the field.
                    if (!Utility.validatePin(pin, context,
                            !invalid, true, forgot)) {
                        dialog.dismiss();
                        pinDialog = null;
                        return;
                    }
                    dialog.dismiss();
                    pinDialog = null;

                    // This check runs before the switch, so it overrides whatever action was asked
                    // for.
                    if (settingsLoadFailed) {
                        // the PIN was accepted but settings could not be loaded,
                        // so exit the launcher
                        LockManager.disableLockActivity(context,
                                context.getPackageManager());
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        return;
                    }
                    // Actions that return are done; the ones that break (immersive on older SDK
                    // values, 102, 103 and 11) leave the switch and the callback ends.
                    switch (action) {

                        case R.id.main_menu_immersive:
                            // The toggle runs only when GlobalDataHolder.sdkVersion >= 11; otherwise the
                            // switch breaks and nothing happens.
                            if (GlobalDataHolder.sdkVersion >= 11) {
                                // The help toast is queued to the UI thread before the toggle
                                // runs.
                                activity.runOnUiThread(this::showImmersiveHelp);
                                setImmersive(!immersiveActive);
                                updateSettingsMenuVisibility();
                                Utility.trackPageView("/MainActivityImmersiveClicked", context.getApplicationContext());
                                return;
                            }
                            break;
                        case R.id.MENU_LOCK_NOW: {
                            openTimeLockActivity();
                            return;
                        }
                        case R.id.main_menu_manage_user: {
                            Utility.trackPageView("/MainActivitySelectUser", context.getApplicationContext());
                            openLoginManageUsers();
                            return;
                        }
                        case R.id.menu_upgrade: {
                            final Intent settingsIntent = new Intent(context,
                                    SettingsActivity.class);
                            settingsIntent.setAction("ACTION_UPGRADE");
                            context.startActivity(settingsIntent);
                            return;
                        }

                        case R.id.MENU_PLUGINS:
                            showPlugins();
                            return;
                        // Same store launch as the 102 item in handleMenuItem, but the URL is
                        // built from getMarketUrl plus a referrer made of UTM parameters.
                        case 102:
                            ZentaZaService.requestStop();
                            final Intent kidswebbrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsafebrowser", true) + "&referrer=" + Utility.buildUtmParams("kp_launcher_tab_kpsb")));

                            activity.startActivity(kidswebbrowser);
                            break;
                        case 103:
                            ZentaZaService.requestStop();
                            final Intent ytplayer = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsvideoplayer", true) + "&referrer=" + Utility.buildUtmParams("kp_launcher_tab_kvp")));
                            activity.startActivity(ytplayer);
                            break;
                        case R.id.MENU_SETTINGS:
                            openSettingsWithPin(-1);
                            Utility.trackPageView("/MainActivitySettingsClicked", context.getApplicationContext());
                            return;
                        case R.id.MENU_APP_PICKER:
                            openManageApps();
                            return;
                        case R.id.MENU_CONTACT_US:
                            openContactUs();
                            return;
                        case R.id.MENU_EXIT:
                            exitApp();
                            Utility.trackPageView("/MainActivityExitClicked", context.getApplicationContext());
                            return;
                        // Id 11 is the update action that onCreate and UpdateCheckTask request.
                        case 11:
                            showUpdatePrompt(updateChecker);
                            break;
                        case 101:
                            Intent intent = new Intent(context, WhiteListActivity.class);
                            activity.startActivity(intent);
                            return;
                        // Any id not listed above opens settings.
                        default:
                            openSettingsWithPin(-1);
                            return;
                    }
                } catch (Exception ex) {
                    Utility.logError("LaunchMenuCompo", "validateInput", ex);
                }
            }

            private void showImmersiveHelp() {
                Toast.makeText(getAppContext(),
                        R.string.immersive_mode_help, Toast.LENGTH_LONG).show();
            }
        }, true);
        // The guard from the start of the method is checked again before the dialog is shown.
        if (!activity.isFinishing() && !activity.isRestricted()) {
            pinDialog.show(activity.getSupportFragmentManager(), "");
            // Replacing the shared timer also cancels a pending help-dialog timeout.
            timer = resetTimer();
            // 60 × 1000 = 60 000 ms in the DALNOLOR_ACCOUNT mode, otherwise 20 × 1000 = 20 000 ms.
            long timeoutMsec = (Utility.getAuthenticationMode(activity) == AuthenticationMode.DALNOLOR_ACCOUNT ? 60 : 20) * 1000;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Dismisses only a dialog that is still showing; once a PIN has been
                        // entered the callback has already cleared the field, and this step does
                        // nothing.
                        if (pinDialog != null
                                && pinDialog.getDialog() != null
                                && pinDialog.getDialog().isShowing()) {
                            pinDialog.dismiss();
                            pinDialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (timer != null)
                        timer.cancel();
                }
            }, timeoutMsec);
        }

    }


    /**
     * Opens LoginActivity with extra_manage_users set to false and no PIN; called by the
     * select-user item and by taps on the toolbar title and avatar. Failures are logged.
     */
    void showSelectUser() {

        try {
            final Intent loginIntent = new Intent(getAppContext(), LoginActivity.class);
            loginIntent.putExtra("extra_manage_users", false);
            context.startActivity(loginIntent);
            Utility.trackPageView("/showSelectUserActivity", getAppContext());
        } catch (Exception ex) {
            Utility.logError("showSelectUserActivity", "LaunchMenuCompo", ex);
        }
    }


    /**
     * AdsActionHandler.performAction receives openSettings as a callback. If it throws, the flag makes the
     * next accepted PIN finish the activity, and the exit prompt is shown right away to collect
     * that PIN.
     */
    void openSettingsWithPin(final int position) {
        try {
            // AdsActionHandler decides when the lambda runs; returning Unit.INSTANCE matches its
            // Kotlin function type.
            AdsActionHandler.performAction(activity, AdsAction.SETTINGS, () -> {
                openSettings(position);
                return kotlin.Unit.INSTANCE;
            });
        } catch (Exception ex) {
            settingsLoadFailed = true;
            Toast.makeText(getAppContext(), R.string.loading_settings_error, Toast.LENGTH_LONG)
                    .show();
            // MENU_EXIT only gets the prompt shown; because settingsLoadFailed is now true, an
            // accepted PIN finishes the activity before the exit branch is reached.
            showPinPrompt(R.id.MENU_EXIT);
            Utility.logError("StratRattleSettingsTask:onPostExecute:", "LaunchMenuCompo", ex);
        }
    }

    /**
     * Opens usage details for the profile of the last user, with clearing turned off. longValue
     * unboxes the id from Utility.getLastUserId, so a null id throws, and the catch logs it.
     */
    protected void showTimerUsage() {
        try {
            Intent showTimerDetails = new Intent(getAppContext(), UsageDetailsActivity.class);
            showTimerDetails.putExtra("allow_clear", false);
            showTimerDetails.putExtra("bundle_profile_id",
                    AppUtils.getProfileIdForUser(Utility.getLastUserId(getAppContext()).longValue()));
            context.startActivity(showTimerDetails);
            Utility.trackPageView("/showTimerUsageActivity", getAppContext());
        } catch (Exception ex) {
            Utility.logError("showTimerUsageActivity", "LaunchMenuCompo", ex);
        }
    }

    /**
     * Has no PIN check of its own; the plugins item reaches it only through the PIN callback.
     */
    protected void showPlugins() {
        Intent intent = new Intent(getAppContext(), PluginActivity.class);
        activity.startActivity(intent);
        Utility.trackPageView("/PluginsActivityFromMenu", getAppContext());
    }

    /**
     * Saves the starting system UI flags before any immersive flags are set, then links taps on
     * the toolbar title and avatar to user selection. When an update is required, the PIN prompt
     * for action 11 is shown and the method returns before those click listeners are set.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (Utility.isUpdateCheckEnabled()) {
            try {
                if (updateChecker != null && updateChecker.isUpdateRequired()) {
                    showPinPrompt(11);
                    return;
                }
            } catch (Exception ignore) {

            }
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, so a change to this setting applies without replacing the
                // listener.
                if (Utility.isUserChangeAllowed(v.getContext())) {
                    showSelectUser();
                }
            }
        };
        fragmentHost.toolbartitle.setOnClickListener(onClickListener);
        fragmentHost.mainImgAvatar.setOnClickListener(onClickListener);
    }

    /**
     * Removes the pending immersive re-entry, dismisses dialogs that are not already being removed
     * and cancels the timer, so no timeout task fires later. pinDialog is set to null even when it
     * was already being removed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        handler.removeCallbacks(restoreImmersiveRunnable);
        try {
            if (helpDialog != null && !helpDialog.isRemoving()) {
                helpDialog.dismiss();
                helpDialog = null;
            }
            if (pinDialog != null && !pinDialog.isRemoving()) {
                pinDialog.dismiss();
            }
            pinDialog = null;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            Utility.logError("error while Dismissing dialogs", "LaunchMenuCompo", ex);
        }
    }

    /**
     * Immersive state is reapplied from the saved setting on every resume, only when
     * GlobalDataHolder.sdkVersion >= 19. Errors are swallowed so the update check below still runs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        try {
            if (GlobalDataHolder.sdkVersion >= 19) {
                setImmersive(Utility.isImmersiveMode(context));
            }
        } catch (Exception ignore) {
        }

        // firstResume limits the update check to the first resume of this presenter.
        if (Utility.isUpdateCheckEnabled() && firstResume) {
            new UpdateCheckTask().execute(null, null, null);
            firstResume = false;
        }
    }

    /**
     * onPostExecute shows the PIN prompt for update action 11 when the result is true;
     * doInBackground as written returns false.
     */
    class UpdateCheckTask extends AsyncTask<Void, Integer, Boolean> {

        protected Boolean doInBackground(Void... params) {
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        protected void onCancelled() {

        }

        protected void onPostExecute(Boolean result) {

            // The Boolean from doInBackground is unboxed here; the shown doInBackground never
            // returns null.
            if (result) {
                showPinPrompt(11);
            }

        }

    }
}
