/*
 * Builds the launcher's options menu, handles taps on it, and puts most of its actions behind a
 * parent PIN prompt. handleMenuItem runs some items at once and sends most to requestAction, which
 * shows a PinDialogFragment. After Utility.validatePin accepts the PIN, requestAction dispatches
 * on the action id to open settings, exit, lock, toggle immersive mode and more. Immersive mode
 * depends on the immersive flag, the saved defaultUiVisibility and hideSystemUiTask. Lifecycle
 * callbacks wire the avatar clicks, reapply immersive mode on resume, and start a one-time update
 * check whose result returns as action 11. They also tear down dialogs, the shared dialogTimer and
 * pending callbacks on destroy.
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

import com.dalnolor.zentaza.Alarm;
import com.dalnolor.zentaza.ContactActivity;
import com.dalnolor.zentaza.ExitDialogs;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.PluginActivity;
import com.dalnolor.zentaza.PromoDialogs;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.RatingDialogFragment;
import com.dalnolor.zentaza.SdkVersions;
import com.dalnolor.zentaza.ShareDialogs;
import com.dalnolor.zentaza.TimeLockActivity;
import com.dalnolor.zentaza.UpdateChecker;
import com.dalnolor.zentaza.UpdateDialogs;
import com.dalnolor.zentaza.UpdateUrlProvider;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.WallPaperManagerActivity;
import com.dalnolor.zentaza.ComponentStateHelper;
import com.dalnolor.zentaza.activities.Ads;
import com.dalnolor.zentaza.activities.AdsAction;
import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.activities.SettingsActivity;
import com.dalnolor.zentaza.activities.WarningResolverActivity;
import com.dalnolor.zentaza.activities.WhiteListActivity;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;
import com.dalnolor.zentaza.model.AuthenticationMode;
import com.dalnolor.zentaza.reporting.ReportingTracker;
import com.dalnolor.zentaza.scheduler.usage_details.UsageDetailsActivity;
import com.dalnolor.zentaza.utils.warnings.WarningCheck;
import com.dalnolor.zentaza.utils.warnings.WarningChecks;

import dialogs.MessageDialogFragment;
import app.base.PinDialogFragment;

import host.UiComponentHost;

import result.SettingsResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import callbacks.WarningListener;

import jobs.AutoStartJobs;

import profiles.ProfileIds;

/**
 * Works directly on the host LauncherActivity: its window and decor view, its intent and result,
 * its fragment manager and its apps component.
 */
public class LauncherMenuComponent extends LauncherBaseUIComponent {

    /**
     * Assigned by UpdateCheckTask on a background thread and read by onCreate and by action 11; it
     * stays null until that task has run.
     */
    UpdateChecker updateChecker = null;
    private LauncherActivity activity;
    private Context context;
    private PinDialogFragment pinDialog;
    private DialogFragment helpDialog;
    /**
     * One timer shared by the help dialog and the PIN dialog; since resetDialogTimer cancels the
     * previous timer, opening one dialog also stops the auto-dismiss armed for the other.
     */
    private Timer dialogTimer;
    /**
     * Records whether setImmersiveMode last turned immersive mode on; it picks the immersive menu
     * title and gates the toolbar settings item.
     */
    private boolean immersive;
    /**
     * Captured in onCreate before any immersive flags are applied, and restored whenever the
     * system bars come back or immersive mode is turned off.
     */
    private int defaultUiVisibility;
    /**
     * Starts true so the first onResume runs the update check; it is then cleared, so later
     * resumes of this instance skip the check.
     */
    private boolean updateCheckPending = true;
    private Handler handler;
    /**
     * Set only when opening settings throws; from then on a validated PIN finishes the activity
     * instead of running the requested action.
     */
    private boolean finishOnUnlock;
    private boolean exitRequested;
    /**
     * Holds the menu passed to inflateMenu.
     */
    protected Menu optionsMenu;

    /**
     * Both context and activity point at the same LauncherActivity; the Handler binds to the
     * constructing thread's looper and is used only to post and remove hideSystemUiTask.
     */
    LauncherMenuComponent(UiComponentHost ui, LauncherStateHolder state, Lifecycle lifecycle, LauncherActivity activity) {
        super(ui, state, lifecycle);
        this.context = activity;
        this.activity = activity;
        this.handler = new Handler();
    }

    /**
     * Shows or hides the toolbar, title, avatar and timer views as one group so the launcher
     * header never ends up partly visible.
     */
    private void setChromeVisible(boolean visible) {
        int visibility;
        if (visible) {
            activity.d0().B();
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
            activity.d0().k();
        }
        // Each of these ids must exist in the activity's layout, because the findViewById result
        // is used directly.
        for (int id : new int[]{R.id.launcher_toolbar, R.id.toolbartitle, R.id.main_img_avatar, R.id.launcher_timer}) {
            activity.findViewById(id).setVisibility(visibility);
        }
    }

    /**
     * Clears or sets FLAG_FULLSCREEN on a copy of the window attributes; the change only applies
     * once the attributes are written back with setAttributes. Any failure is logged and the
     * status bar is left as it was.
     */
    private void setStatusBarVisible(boolean visible) {
        try {
            Window window = activity.getWindow();
            if (visible) {

                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setAttributes(attrs);

            } else {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
            }
        } catch (Exception e) {
            Utility.logError("displayStatusBar", "LaunchMenuCompo", e);
        }

    }

    /**
     * Cancels the old timer so its pending dismiss task never fires, then stores and returns a new
     * one; a cancelled java.util.Timer cannot schedule again, which is why a fresh instance is
     * needed.
     */
    private Timer resetDialogTimer() {
        if (dialogTimer != null) {
            dialogTimer.cancel();
            dialogTimer = null;
        }
        dialogTimer = new Timer();
        return dialogTimer;
    }

    /**
     * When enabling, the method hides the launcher chrome and the system bars and installs a
     * listener that reacts when the bars reappear. When disabling, it restores the chrome, the
     * saved UI flags and the user's status bar choice, and removes the listener. Both paths
     * persist the result through Utility.setImmersiveMode so onResume can reapply it.
     */
    private void setImmersiveMode(final boolean enable) {
        Window window = activity.getWindow();
        if (enable) {
            immersive = true;
            setChromeVisible(false);
            setStatusBarVisible(true);
            // HIDE_NAVIGATION and FULLSCREEN hide both system bars, IMMERSIVE keeps them hidden
            // until the user swipes them in, and the two LAYOUT flags keep the content from
            // resizing when the bars come and go.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // The listener is replaced on every enable, so repeated calls never stack several
            // listeners on the decor view.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int newVis) {
                    // System bars came back: show the launcher chrome and hide it again later
                    if (newVis == 0 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        setChromeVisible(true);
                        window.getDecorView().setSystemUiVisibility(defaultUiVisibility);
                        // For example, if the bars reappear at t = 0, hideSystemUiTask calls
                        // setImmersiveMode(true) at t = 30 s, which hides them again and
                        // reinstalls this listener.
                        handler.postDelayed(hideSystemUiTask, 30000);
                    }
                }
            });

        } else {
            setChromeVisible(true);
            immersive = false;
            window.getDecorView().setSystemUiVisibility(defaultUiVisibility);
            // The status bar comes back only if the user setting asks for it, instead of always
            // showing it.
            setStatusBarVisible(Utility.isStatusBarDisplayed(appContext()));
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        Utility.setImmersiveMode(appContext(), immersive);
    }

    private void trackDashboardScreen() {
        Utility.trackPageView("/DashboardScreen", appContext());
    }

    /**
     * Opens SettingsActivity with the item as EXTRA_NAVIGATE_TO_SETTINGS (both callers here pass
     * -1) and request code 9977, so the result reaches the activity's onActivityResult. It also
     * arms the alarm when Utility.shouldSetAlarm allows it. The null return only satisfies the
     * lambda passed to Ads.showThen.
     */
    private SettingsResult openSettings(int item) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("EXTRA_NAVIGATE_TO_SETTINGS", item);
        // When the launcher was started from the exit flow, settings get EXTRA_EXIT_APP, and the
        // intent's action is cleared so later settings openings do not carry the flag again.
        if ("ACTION_START_SETTINGS_FROM_EXIT_ACT".equals(activity.getIntent().getAction())) {
            intent.putExtra("EXTRA_EXIT_APP", true);
            activity.getIntent().setAction(null);
        }
        activity.startActivityForResult(intent, 9977);
        activity.runOnUiThread(this::trackDashboardScreen);
        if (Utility.shouldSetAlarm(appContext())) {
            new Alarm().setAlarm(context);
        }
        return null;
    }

    /**
     * Dismisses any earlier help dialog so only one is shown, builds a MessageDialogFragment from
     * an AlertDialog builder, then arms the shared timer to dismiss it after 60000 ms (60 s).
     */
    private void showHelpDialog() {
        Utility.trackPageView("/HelpScreen", appContext());
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }
        helpDialog = MessageDialogFragment.newInstance(new AlertDialog.Builder(context)
                .setTitle(R.string.help_title)
                .h(R.string.help_message)
                .setPositiveButton(R.string.help_ok, null)
                .x());
        helpDialog.Q2(activity.T(), "");
        dialogTimer = resetDialogTimer();
        dialogTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, not the UI thread, so errors from
                // dismissing are caught and logged rather than allowed to end the timer thread.
                try {
                    if (helpDialog != null) {
                        helpDialog.dismiss();
                    }
                } catch (Exception e) {
                    Utility.logError("showNoAppsMessage", "LaunchMenuCompo", e);
                }
                // Cancelling after the one-shot task ends the timer's background thread.
                dialogTimer.cancel();
            }
        }, 60000);
    }

    private void refresh() {
        // Reloads the app grid through the activity's apps component; no PIN is needed.
        activity.appsComponent.appsLoader.reload();
    }

    private void openAppPicker() {
        Intent intent = new Intent(context, ManageAppsActivity.class);
        context.startActivity(intent);
        Utility.trackPageView("/manage_apps_new", activity.getApplicationContext());
    }

    /**
     * Any exception from starting ContactActivity is swallowed, so a failed start leaves the user
     * on the launcher with no message.
     */
    private void openContactUs() {

        try {
            Intent intent = new Intent(appContext(), ContactActivity.class);
            activity.startActivity(intent);
            Utility.trackPageView("/ContactUsScreen", appContext());
        } catch (Exception ignored) {
        }

    }

    private void openUserLogin() {
        Intent intent = new Intent(appContext(), LoginActivity.class);
        // Passes true for extra_manage_users, unlike openSelectUser, which passes false to the
        // same LoginActivity.
        intent.putExtra("extra_manage_users", true);
        activity.startActivity(intent);
        Utility.trackPageView("/showSelectUserActivity", appContext());
    }

    /**
     * Shows the required-update dialog only when a checker exists and reports isUpdateRequired; in
     * every other case, a null checker included, the optional-update dialog is shown.
     */
    private void showUpdatePrompt(UpdateChecker updateChecker) {
        if (updateChecker == null || !updateChecker.isUpdateRequired()) {
            UpdateDialogs.showOptionalUpdate(activity, updateChecker);
        } else {
            UpdateDialogs.showRequiredUpdate(activity, updateChecker);
        }
    }

    private void lockNow() {
        Intent intent = new Intent(activity, TimeLockActivity.class);
        // Starts the time-lock screen with showPin set to false.
        intent.putExtra("showPin", false);
        activity.startActivity(intent);
    }

    private void updateSettingsItemVisibility() {
        // Reads the toolbar's own menu rather than the options menu; the item shows only in
        // immersive mode and only when the user has not hidden the settings button.
        views.toolbar.getMenu().findItem(R.id.launcher_settings).setVisible(immersive && !Utility.isSettingsButtonHidden(context));
    }

    /**
     * Cancels the auto-start job, sets result 999 and resets components through
     * ComponentStateHelper, then offers at most one of the rating, exit, promo or share dialogs,
     * in that order. If any of them is shown, the method returns without finishing, so the
     * launcher stays open. Only when none applies does the activity finish.
     */
    void exitApp() {
        AutoStartJobs.getInstance(appContext())
                .cancelByTag("auto_start_job");
        exitRequested = true;
        activity.setResult(999);
        ComponentStateHelper.resetComponents(context.getApplicationContext(), context.getPackageManager());

        if (RatingDialogFragment.shouldShow(activity)) {
            RatingDialogFragment ratingDialogFragment = RatingDialogFragment.newInstance(activity);
            if (ratingDialogFragment != null && !ratingDialogFragment.H0()) {
                ratingDialogFragment.Q2(activity.T(), null);
            }
            Utility.logVerbose("exitApp:showRatingDialog", "LaunchMenuCompo");
            Utility.trackPageView("/Rating_Screen", appContext());
            return;
        }

        if (ExitDialogs.showIfNeeded(activity)) {
            Utility.logVerbose("exitApp:showExitDialog", "LaunchMenuCompo");
            Utility.trackPageView("/tip_Screen", appContext());
            return;
        }

        if (PromoDialogs.showIfNeeded(activity)) {
            Utility.logVerbose("exitApp:showPromoDialog", "LaunchMenuCompo");
            Utility.trackPageView("/Promo_Screen", appContext());
            return;
        }

        if (ShareDialogs.showIfNeeded(activity)) {
            Utility.logVerbose("exitApp:showShareDialog", "LaunchMenuCompo");
            Utility.trackPageView("/SocialShare_Screen", appContext());
            return;
        }

        activity.finish();
        Utility.logVerbose("exitApp:finish", "LaunchMenuCompo");
    }

    /**
     * All tracking and settings calls go through the application context so that they do not keep
     * a reference to the activity.
     */
    public Context appContext() {
        return context.getApplicationContext();
    }


    /**
     * Updates the options menu each time it opens. The category item toggles between the show-all
     * and show-categories states from categoryState's LiveData, where a null value counts as
     * false. Other items show or hide according to user settings. Any exception is printed and
     * true is still returned, so the menu always appears.
     */
    public boolean prepareMenu(Menu menu) {
        try {
            MenuItem categoriesMenu = menu.findItem(R.id.main_menu_category);

            if (categoryState.getShowCategories().getValue() != null && (Boolean) categoryState.getShowCategories().getValue()) {
                categoriesMenu.setIcon(R.drawable.ic_category_list);
                categoriesMenu.setTitle(R.string.show_all_apps);
            } else {
                categoriesMenu.setIcon(R.drawable.ic_category_view);
                categoriesMenu.setTitle(R.string.show_cats);
            }

            menu.findItem(R.id.main_menu_select_user).setVisible(Utility.isMultiUserEnabled(appContext()));
            menu.findItem(R.id.main_menu_timer_usage_details).setVisible(Utility.isTimerLockEnabled(context));

            MenuItem immersiveMode = menu.findItem(R.id.main_menu_immersive);
            immersiveMode.setVisible(true);
            immersiveMode.setTitle(immersive ? R.string.immersive_mode_exit : R.string.immersive_mode);
            menu.findItem(R.id.menu_upgrade).setVisible(!Utility.isPremium(context, false));
            menu.findItem(R.id.main_menu_wallpaper).setVisible(Utility.isWallpaperEnabled(context));
            updateSettingsItemVisibility();
            // Both items are captured before the warning check because its callback may run after
            // this method has returned.
            MenuItem warningItem = menu.findItem(R.id.MENU_WARNING);
            MenuItem settingsItem = menu.findItem(R.id.MENU_SETTINGS);

            WarningChecks.check(activity, new WarningListener() {
                @Override
                public void onResult(List<WarningCheck> warningChecks) {
                    // When at least one warning exists, the warning item is shown and settings
                    // moves to the overflow to make room; with no warnings, settings goes back to
                    // the action bar when there is space.
                    if (warningChecks.size() > 0) {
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

    public void inflateMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.menu, menu);
        // Keeps the inflated menu in optionsMenu.
        optionsMenu = menu;
    }

    /**
     * Items that change the device or leave the launcher go through requestAction and its PIN
     * prompt. Help, refresh, category, select-user, wallpaper manager, timer usage, warnings and
     * sync act immediately. Cases that end in break, like any caught exception, reach the final
     * return false, while the others return true.
     */
    public boolean handleMenuItem(MenuItem item) {
        try {
            if (item.getItemId() == R.id.menu_done) {
                // The done item behaves exactly like the back key.
                activity.onBackPressed();
                return true;
            }
            switch (item.getItemId()) {
                case R.id.MENU_APP_PICKER:
                    requestAction(R.id.MENU_APP_PICKER);
                    return true;
                case R.id.menu_upgrade:
                    requestAction(R.id.menu_upgrade);
                    break;
                case R.id.MENU_CONTACT_US:
                    requestAction(R.id.MENU_CONTACT_US);
                    return true;

                case R.id.MENU_LOCK_NOW:
                    requestAction(R.id.MENU_LOCK_NOW);
                    return true;
                case R.id.MENU_HELP:
                    // Records that help was asked for before the dialog is shown.
                    new ReportingTracker((Application) appContext()).setHelpRequested(true);
                    showHelpDialog();
                    Utility.trackPageView("/MainActivityHelpClicked", appContext());
                    return true;

                case R.id.MENU_SETTINGS:
                    requestAction(R.id.MENU_SETTINGS);
                    return true;
                case R.id.MENU_EXIT:
                    Utility.logEvent("LauncherExit");
                    requestAction(R.id.MENU_EXIT);
                    return true;

                case R.id.main_menu_select_user:
                    openSelectUser();
                    Utility.trackPageView("/MainActivitySelectUserClicked", appContext());
                    break;
                case R.id.main_menu_manage_user:
                    requestAction(R.id.main_menu_manage_user);
                    break;

                case R.id.main_menu_immersive:
                    // Removing the pending re-hide first keeps hideSystemUiTask from switching
                    // immersive mode back on after the user asks to leave it.
                    if (immersive) {
                        handler.removeCallbacks(hideSystemUiTask);
                    }
                    requestAction(R.id.main_menu_immersive);
                    break;
                case R.id.MENU_REFRESH:
                    refresh();
                    Utility.trackPageView("/MainActivityRefreshClicked", appContext());
                    return true;

                case R.id.MENU_WALLPAPER:
                    requestAction(R.id.MENU_WALLPAPER);
                    return true;
                case R.id.main_menu_wallpaper:
                    Intent intent = new Intent(context, WallPaperManagerActivity.class);
                    // Request code 9978 sends the wallpaper manager's result back to the
                    // activity's onActivityResult.
                    activity.startActivityForResult(intent, 9978);
                    break;
                case R.id.main_menu_category:
                    categoryState.toggle();
                    Utility.trackPageView("/MainActivityCategoryClicked", appContext());
                    break;
                case R.id.main_menu_timer_usage_details:
                    openTimerUsage();
                    Utility.trackPageView("/MainActivityShowTimerUsageClicked", appContext());
                    break;
                case R.id.MENU_PLUGINS:
                    requestAction(R.id.MENU_PLUGINS);
                    return true;
                case R.id.MENU_WARNING:
                    Intent warningIntent = new Intent(activity, WarningResolverActivity.class);
                    warningIntent.putExtra("PROMPT_PIN", true);
                    activity.startActivity(warningIntent);
                    break;
                case R.id.MENU_SYNC:
                    // Broadcasts a fixed action string with no extras and no PIN check.
                    activity.sendBroadcast(new Intent("dalnolor.kpsbcontrolpanel.PUSHDEVICECONFIG"));
                    break;
                // Ids 103 and 102 open a store link built by Utility.getMarketUrl plus a referrer
                // parameter, after ZentaZaService.prepareExternalLaunch. requestAction handles the
                // same ids with different referrer tags.
                case 103:
                    ZentaZaService.prepareExternalLaunch();
                    Uri uri2 = Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsvideoplayer", true) + "&" + Utility.getReferrerParam("kp_launcher_tab"));
                    Intent prefIntent2 = new Intent(Intent.ACTION_VIEW, uri2);
                    activity.startActivity(prefIntent2);
                    break;
                case 102:
                    ZentaZaService.prepareExternalLaunch();
                    Uri uri = Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsafebrowser", true) + "&" + Utility.getReferrerParam("kp_launcher_tab"));
                    Intent prefIntent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(prefIntent);
                    break;
            }
        } catch (Exception e) {
            Utility.logError("onOptionsItemSelected", "LaunchMenuCompo", e);
        }

        return false;
    }

    // Asks for the parent PIN and runs the given action once it is validated
    public void requestAction(final int action) {
        // The cast assumes context is an Activity, which the constructor guarantees. Nothing
        // happens when Utility.allowPinEntry refuses entry or the activity is finishing,
        // restricted or destroyed, so no dialog is attached to a dead window.
        if (context != null && !((Activity) context).isFinishing()) {
            if (!Utility.allowPinEntry(context, true)) return;
            if (activity.isFinishing() || activity.isRestricted() || activity.isDestroyed()) {
                return;
            }
            // The listener runs once the user submits or cancels the PIN; the action id it
            // dispatches on is captured from this call.
            pinDialog = PinDialogFragment.newInstance(new PinDialogFragment.PinDialogListener() {
                @Override
                public void onPinEntered(PinDialogFragment dialog, String value, boolean canceled, boolean remember_pin) {
                    try {
                        // Cancelling or entering a wrong PIN only dismisses the dialog; the
                        // requested action runs only after validation succeeds.
                        if (Utility.validatePin(value, context, !canceled, true, remember_pin)) {
                            dialog.dismiss();

                            if (finishOnUnlock) {
                                // This path, set by openSettingsWithAds on failure, resets
                                // components and finishes the activity whatever action was
                                // requested.
                                ComponentStateHelper.resetComponents(context, context.getPackageManager());
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }

                            } else {
                                // Any id without a case of its own, including unknown ones, falls
                                // to default and opens settings.
                                switch (action) {
                                    case R.id.MENU_APP_PICKER:
                                        openAppPicker();
                                        break;
                                    case R.id.MENU_CONTACT_US:
                                        openContactUs();
                                        break;

                                    case R.id.MENU_EXIT:
                                        exitApp();
                                        Utility.trackPageView("/MainActivityExitClicked", context.getApplicationContext());
                                        break;

                                    case R.id.MENU_LOCK_NOW:
                                        lockNow();
                                        break;
                                    case R.id.MENU_SETTINGS:
                                        openSettingsWithAds(-1);
                                        Utility.trackPageView("/MainActivitySettingsClicked", context.getApplicationContext());
                                        break;
                                    case R.id.main_menu_immersive:
                                        // The immersive toggle does nothing below API 11;
                                        // otherwise it shows a help toast, flips the mode and
                                        // updates the toolbar settings item to match.
                                        if (SdkVersions.sdkInt >= 11) {
                                            activity.runOnUiThread(() -> showImmersiveHelp());
                                            setImmersiveMode(!immersive);
                                            updateSettingsItemVisibility();
                                            Utility.trackPageView("/MainActivityImmersiveClicked", context.getApplicationContext());
                                        }
                                        break;
                                    case R.id.main_menu_manage_user:
                                        Utility.trackPageView("/MainActivitySelectUser", context.getApplicationContext());
                                        openUserLogin();
                                        break;
                                    case R.id.MENU_PLUGINS:
                                        openPlugins();
                                        break;
                                    // Id 101 opens WhiteListActivity behind the PIN.
                                    case 101:
                                        Intent prefWhitelistIntent = new Intent(context, WhiteListActivity.class);
                                        activity.startActivity(prefWhitelistIntent);
                                        break;
                                    case R.id.menu_upgrade:
                                        Intent upgradeIntent = new Intent(context, SettingsActivity.class);
                                        upgradeIntent.setAction("ACTION_UPGRADE");
                                        context.startActivity(upgradeIntent);
                                        break;
                                    case 103:
                                        ZentaZaService.prepareExternalLaunch();
                                        Uri uri2 = Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsvideoplayer", true) + "&" + Utility.getReferrerParam("kp_launcher_tab_kvp"));
                                        Intent prefIntent2 = new Intent(Intent.ACTION_VIEW, uri2);
                                        activity.startActivity(prefIntent2);
                                        break;
                                    case 102:
                                        ZentaZaService.prepareExternalLaunch();
                                        Uri uri = Uri.parse(Utility.getMarketUrl("com.dalnolor.kidsafebrowser", true) + "&" + Utility.getReferrerParam("kp_launcher_tab_kpsb"));
                                        Intent prefIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        activity.startActivity(prefIntent);
                                        break;
                                    // Id 11 is posted by onCreate and by UpdateCheckTask, so the
                                    // update prompt appears only after a valid PIN.
                                    case 11:
                                        showUpdatePrompt(updateChecker);
                                        break;
                                    default:
                                        openSettingsWithAds(-1);
                                }
                            }
                        } else {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Utility.logError("LaunchMenuCompo", "validateInput", e);
                    }
                }

                private void showImmersiveHelp() {
                    Toast.makeText(appContext(), R.string.immersive_mode_help, Toast.LENGTH_LONG).show();
                }

            }, activity, true);
            // The activity may have started finishing while the dialog was being built, so its
            // state is checked again before showing the dialog and arming the shared timer.
            if (!activity.isFinishing() && !activity.isRestricted()) {
                pinDialog.Q2(activity.T(), "");
                dialogTimer = resetDialogTimer();
                long delay = 20000;
                // The PIN prompt closes itself after 20000 ms (20 s), or after 60000 ms (60 s)
                // when signing in with a Dalnolor account.
                if (Utility.getAuthenticationMode(activity) == AuthenticationMode.DALNOLOR_ACCOUNT) {
                    delay = 60000;
                }
                // Runs on the timer thread: it dismisses the PIN dialog only if it is still
                // showing, clears the reference so later checks see no dialog, and then stops the
                // timer.
                dialogTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (pinDialog != null && pinDialog.getDialog() != null && pinDialog.getDialog().isShowing()) {
                                pinDialog.dismiss();
                                pinDialog = null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (dialogTimer != null) {
                            dialogTimer.cancel();
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * Opens the user picker with no PIN; failures are logged and leave the launcher as it was.
     */
    void openSelectUser() {
        try {
            Intent intent = new Intent(appContext(), LoginActivity.class);
            intent.putExtra("extra_manage_users", false);
            context.startActivity(intent);
            Utility.trackPageView("/showSelectUserActivity", appContext());
        } catch (Exception e) {
            Utility.logError("showSelectUserActivity", "LaunchMenuCompo", e);
        }
    }

    /**
     * Ads.showThen runs openSettings(item) as its continuation. If that throws, finishOnUnlock is
     * set, an error toast is shown, and a PIN is requested for exit; once that PIN is validated,
     * the activity finishes instead of calling exitApp.
     */
    void openSettingsWithAds(final int item) {
        try {
            Ads.showThen(activity, AdsAction.SETTINGS, () -> openSettings(item));

        } catch (Exception e) {
            finishOnUnlock = true;
            Toast.makeText(appContext(), R.string.loading_settings_error, Toast.LENGTH_LONG).show();
            requestAction(R.id.MENU_EXIT);
            Utility.logError("StratRattleSettingsTask:onPostExecute:", "LaunchMenuCompo", e);
        }
    }

    /**
     * Opens usage details for the last user's profile with clearing turned off; a failure
     * anywhere, such as getLastUserId returning null, is logged and nothing opens.
     */
    protected void openTimerUsage() {
        try {
            Intent intent = new Intent(appContext(), UsageDetailsActivity.class);
            intent.putExtra("allow_clear", false);
            intent.putExtra("bundle_profile_id", ProfileIds.toProfileId(Utility.getLastUserId(appContext()).longValue()));
            context.startActivity(intent);
            Utility.trackPageView("/showTimerUsageActivity", appContext());
        } catch (Exception e) {
            Utility.logError("showTimerUsageActivity", "LaunchMenuCompo", e);
        }
    }

    protected void openPlugins() {
        Intent intent = new Intent(appContext(), PluginActivity.class);
        activity.startActivity(intent);
        Utility.trackPageView("/PluginsActivityFromMenu", appContext());
    }

    /**
     * Saves the default UI flags before anything changes them. If update checks are on and a
     * checker already reports a required update, it asks for the PIN with action 11 and returns
     * early without wiring the avatar listeners. On a fresh instance updateChecker is still null,
     * so that branch is skipped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        defaultUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

        // <editor-fold defaultstate="collapsed" desc="init for updates">
        if (Utility.isUpdateCheckEnabled()) {
            try {
                if (updateChecker != null && updateChecker.isUpdateRequired()) {
                    requestAction(11);
                    return;
                }
            } catch (Exception ignored) {

            }
        }
        // </editor-fold>

        View.OnClickListener userIconListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isMultiUserEnabled(v.getContext())) {
                    openSelectUser();
                }
            }
        };

        views.userAvatar.setOnClickListener(userIconListener);
        views.userLabel.setOnClickListener(userIconListener);

    }

    /**
     * Removes the pending re-hide, dismisses both dialogs and cancels the shared timer, so no
     * callback or timer task touches this activity after it is destroyed. Errors are logged and
     * teardown goes on.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        handler.removeCallbacks(hideSystemUiTask);
        try {
            if (helpDialog != null && !helpDialog.isRemoving()) {
                helpDialog.dismiss();
                helpDialog = null;
            }

            if (pinDialog != null && !pinDialog.isRemoving()) {
                pinDialog.dismiss();
            }
            pinDialog = null;
            if (dialogTimer != null) {
                dialogTimer.cancel();
                dialogTimer = null;
            }
        } catch (Exception e) {
            Utility.logError("error while Dismissing dialogs", "LaunchMenuCompo", e);
        }
    }

    /**
     * On API 19 and above, reapplies the immersive state saved by setImmersiveMode, with errors
     * ignored. It then starts the update check, which runs only on the first resume of this
     * instance.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        try {
            if (SdkVersions.sdkInt >= 19) {
                setImmersiveMode(Utility.isImmersiveMode(context));
            }
        } catch (Exception ignored) {

        }
        if (Utility.isUpdateCheckEnabled() && updateCheckPending) {
            new UpdateCheckTask().execute(null, null, null);
            updateCheckPending = false;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="UpdateCheckTask">
    class UpdateCheckTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Builds the checker from Utility's update URL on a background thread and returns whether
         * it asks for an update prompt; any exception gives false.
         */
        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                updateChecker = new UpdateChecker(UpdateUrlProvider.getUpdateUrl(appContext()));
                if (updateChecker != null) {
                    return updateChecker.isPrompteForUpdate();
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the UI thread; a true result asks for the PIN with action 11 and shows the
         * update prompt after validation.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                requestAction(11);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }
    // </editor-fold>


    final Runnable hideSystemUiTask = new Runnable() {
        // Posted 30 s after the system bars reappear; it calls setImmersiveMode(true), which hides
        // the bars and reinstalls the visibility listener.
        @Override
        public void run() {
            setImmersiveMode(true);
        }
    };
}
