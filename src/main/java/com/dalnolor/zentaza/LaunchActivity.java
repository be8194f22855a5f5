/*
 * Decides what a kids-launcher session shows when the app starts or returns to the front:
 * first-run onboarding, the permission screen, lock enabling, a blocked-app or locked-resume
 * screen, the main launcher, or grown-up mode. onCreate reads the starting intent into mode,
 * pendingPackageName and startingFromLock. onResume then shows a PIN prompt, an auto-start
 * confirmation, or runs StartKidsHomeTask, whose initialize step leads into showKidsHome for the
 * screen choice. Child activities report back through onActivityResult by request code, with 998
 * carrying a hard exit. The static instanceRunning and grownUpModeActive values, together with
 * GlobalDataHolder's exiting flag, are shared across instances and steer the exit and grown-up
 * paths.
 */
package com.dalnolor.zentaza;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.dalnolor.zentaza.activities.AdsAction;
import com.dalnolor.zentaza.activities.AdsActionHandler;
import com.dalnolor.zentaza.activities.ZentaZaNowActivity;
import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.activities.RemoteLockActivity;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;
import com.dalnolor.zentaza.activities.onboarding.OnboardingActivity;
import com.dalnolor.zentaza.activities.onboarding.PermissionAssets;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;
import com.dalnolor.zentaza.scheduler.usage_details.UsageDetailsActivity;
import com.dalnolor.zentaza.view.RateThumbsView;

import app.base.KidsLauncherActionBarActivity;
import app.base.PinDialogFragment;
import app.insets.LicenseServerClient;
import navigation.NavigationResult;
import app.notify.ZentaZaNotifier;
import app.util2.AppUtils;
import app.util2.AutoStartScheduler;
import app.launcher.SelectedAppsLiveData;
import com.dalnolor.zentaza.wallpaper.KPWallpaperManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class LaunchActivity extends KidsLauncherActionBarActivity {
    /**
     * Intent action marking a start from the lock. onNewIntent, or onCreate of the first live
     * instance, turns it into startingFromLock, which makes showKidsHome show a blocked view
     * instead of the launcher.
     */
    public static final String ACTION_RESUME_BLOCKED = LaunchActivity.class.getName() + "_ACTION_RESUME_BLOCKED";
    /**
     * Set by the first onCreate and cleared in onDestroy. An instance created while it is still
     * true skips reading startingFromLock and the launch intent, so getLaunchIntent later falls
     * back to getIntent().
     */
    private static boolean instanceRunning = false;
    /**
     * Set to true by exitApp and on entering grown-up mode. While it is true, showKidsHome goes
     * straight to the launcher rather than opening the grown-up screen again.
     */
    public static ObservableVariable<Boolean> grownUpModeActive = new ObservableVariable<>(false);
    /**
     * Filled by serviceConnection once the bind from onResume connects. It is null before that,
     * after a disconnect and after onDestroy, so every use checks for null first.
     */
    private ZentaZaService zentaZaService;
    SelectedAppsLiveData appsViewModel;
    TextView loadingText;
    private PinDialogFragment pinDialog;
    private GlobalDataHolder appManager;
    private ActivityManager activityManager;
    private boolean startingFromLock;
    private View launcherLockedView;
    private View appBlockedView;
    private View launcherLockedResumeView;
    private TextView blockedAppMsgTextView;
    private Intent launchIntent;
    /**
     * loadingLayout, topLayout and cardView are looked up in every onResume, not in onCreate;
     * setLayoutState depends on that lookup having run.
     */
    private LinearLayout loadingLayout;
    private LinearLayout topLayout;
    private FrameLayout cardView;
    /**
     * True once the exit ad has been started. onDestroy then skips its exit cleanup, because
     * exitApp carries the exit on instead.
     */
    private boolean showingExitScreen;
    private Button displayUsageButton;
    private Button switchUserButton;
    /**
     * When the activity's intent has this action, showKidsHome shows the locked view naming the
     * package in the packageNameKey extra. addPackageToWhitelist reads the same extra.
     */
    private final String openAppAction = "com.dalnolor.kbot.open_app_action";
    private final String packageNameKey = "com.dalnolor.kbot.packagename";
    /**
     * Taken from the "mode" extra. Values checked in this class are LAUNCH_AUTO_START,
     * LAUNCH_ON_DEVICE_REBOOT, SETTINGS and EXIT (case-insensitive); it is null when extras exist
     * without that key.
     */
    private String mode = "LAUNCH";
    /**
     * onCreate adds the creation time in milliseconds, so log lines from separate instances can be
     * told apart.
     */
    private String logTag = "LaunchActivity";
    private Button turnOnOffButton;
    /**
     * Set by turnOffZentaZa and by the hard-exit result. It makes onResume finish at once and
     * onDestroy run the exit cleanup.
     */
    private boolean exitFromLauncher = false;
    /**
     * When false, showKidsHome attaches the current home launcher class name to the
     * LockEnableActivity intent; it is reset to false after every such start.
     */
    private boolean sendHomeLauncherClass = false;
    private boolean userIdEmpty = false;
    /**
     * Set by checkTrialWindow when the last PIN entry is more than 14 days old. onResume then asks
     * for the PIN before anything else, and only a correct PIN clears it.
     */
    private boolean pinValidationPending;
    /**
     * App named by the "package_name" extra. While autoStartHandled is false, onResume asks to
     * confirm it. launchLauncherActivity forwards it once, and that method and the settings
     * openers set it to null in their finally blocks.
     */
    private String pendingPackageName = "";
    /**
     * Becomes true once the auto-start dialog is accepted or fails. This stops onResume from
     * asking again and allows launchLauncherActivity and showPinDialog to act on
     * pendingPackageName.
     */
    private boolean autoStartHandled = false;
    private boolean isResumed = true;
    /**
     * Holds only the timer that times out the PIN dialog. resetTimer replaces it, and onPause
     * cancels it so a timeout never fires while the activity is paused.
     */
    private Timer timer;
    private Utility utility;
    /**
     * Result of bindService. It prevents a second bind on later resumes and lets onDestroy unbind
     * only when a bind was made.
     */
    private boolean serviceBound = false;

    /**
     * Label of the package GlobalDataHolder reports as current; getAppLabel turns a null or
     * uninstalled package into "".
     */
    private Object getCurrentAppLabel() {
        String currentApp = GlobalDataHolder.getCurrentPackage();
        return getAppLabel(currentApp);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a fresh one is built each time.
     * Cancelling the old one first leaves at most one pending PIN timeout.
     */
    private Timer resetTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.timer = new Timer();
        return this.timer;
    }

    private boolean isAutoStartMode() {
        // The null check means a missing "mode" extra counts as neither auto-start nor reboot
        // mode.
        return mode != null && mode.equals("LAUNCH_AUTO_START");
    }

    private boolean isDeviceRebootMode() {
        return mode != null && mode.equals("LAUNCH_ON_DEVICE_REBOOT");
    }

    /**
     * Runs on the UI thread after StartKidsHomeTask. On first run it shows the top layout and card
     * and starts onboarding. Otherwise it shows the loading layout and either enables the child
     * lock, or checks permissions before reaching showKidsHome. Exceptions are logged and not
     * rethrown, so a failure leaves whatever layout was last set.
     */
    private void initialize() {
        Utility.logVerbose("init", logTag);
        try {
            // Repeats the lock-settings and volume steps that StartKidsHomeTask.doInBackground has
            // just done.
            if (LockManager.isHomeButtonLocked(getApplicationContext())) {
                utility.applyLockSettings(getApplicationContext());
                Utility.setZentaZaRunning(getApplicationContext(), true);
            }
            GlobalDataHolder.setCurrentMediaVolume(getApplicationContext());
            View childLockLayout = findViewById(R.id.childLockLayout);
            boolean showOnboarding = Utility.getFirstTimeSetting(getApplicationContext());
            boolean isChildLockEnabled = utility.isLockEnabledSetting(getApplicationContext());
            if (showOnboarding) {
                childLockLayout.setVisibility(View.VISIBLE);
                setLayoutState(1);
                Intent intent = new Intent(LaunchActivity.this, OnboardingActivity.class);
                // The 8819 result is handled in onActivityResult: anything but RESULT_OK marks
                // onboarding as cancelled and finishes.
                startActivityForResult(intent, 8819);
                PermissionAssets.prefetchAnimations(this);
            } else {
                setLayoutState(0);
                childLockLayout.setVisibility(View.INVISIBLE);
                // The child lock setting is on but the home button is not yet locked, so the lock
                // is set up before any screen is chosen.
                if (isChildLockEnabled && !LockManager.isHomeButtonLocked(getApplicationContext())) {
                    enableChildLock();
                } else {
                    if (!LockManager.isHomeButtonLocked(getApplicationContext())) {
                        // The toast shows only while the home button is not locked.
                        String message = getResources().getString(R.string.starting_app, Utility.getAppTitle(LaunchActivity.this));
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    if (Utility.needsPermissions(LaunchActivity.this) || Utility.needsAdditionalPermissions(LaunchActivity.this)) {
                        Intent intent = new Intent(LaunchActivity.this, PermissionActivity.class);
                        // PermissionActivity must answer request 101 with result code 101 for
                        // showKidsHome to run; any other result leaves this screen as it is.
                        startActivityForResult(intent, 101);
                    } else {
                        showKidsHome();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logError("init::", logTag, e);
        }
    }

    /**
     * State 2 is what showKidsHome passes to hide everything before making one blocked or resume
     * view visible on its own.
     */
    private void setLayoutState(int state) {
        // 0 - loading
        // 1 - top layout and card
        // anything else - all hidden
        if (state == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
            cardView.setVisibility(View.INVISIBLE);
        } else if (state == 1) {
            loadingLayout.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
            cardView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The cast to LocalBinder holds only for the in-process binder that ZentaZaService returns;
     * the reference is dropped on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ZentaZaService.LocalBinder binder = (ZentaZaService.LocalBinder) service;
            zentaZaService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            zentaZaService = null;
        }
    };

    /**
     * Called back once the exit ad finishes. It finishes this activity, marks grown-up mode active
     * and the app as exiting, and opens ZentaZaNowActivity. The exiting flag makes onResume finish
     * any instance that resumes, until a new onCreate clears it.
     */
    private NavigationResult exitApp() {
        finish();
        grownUpModeActive.setValue(true);
        Intent intent = new Intent(getApplicationContext(), ZentaZaNowActivity.class);
        GlobalDataHolder.setExiting(true);
        startActivity(intent);
        Utility.logVerbose("onActivityResult::hardExit::finishDone :: " + showingExitScreen, logTag);
        return null;
    }

    private void checkFinishing() {
        if (isFinishing()) {
            return;
        }
    }

    /**
     * Builds the LiveData once per activity. The observer is tied to this activity's lifecycle.
     * Each emitted list is copied into a new ArrayList, so appManager keeps its own list rather
     * than the emitted one.
     */
    private void loadApps() {
        if (appsViewModel == null) {
            appsViewModel = new SelectedAppsLiveData((KidsLauncher) getApplication());
            appsViewModel.observe(this, new Observer<List<KidsApplication>>() {
                @Override
                public void onChanged(List<KidsApplication> kidsApplications) {
                    appManager.setApps(new ArrayList<>(kidsApplications));
                }
            });
        }
    }

    /**
     * Returns true only when the rating notification was shown; any exception from the check or
     * the notification yields false.
     */
    private boolean showRateIfNeeded() {
        try {
            if (RateAppDialog.shouldShowRating(this)) {
                RateThumbsView.showRateNotification(this, true);
                Utility.logEvent("AskForRateNotificationOnExit");
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Looks up pendingPackageName and stores the result as the selected app. confirmAutoAppStart
     * reads it and falls back to an empty title when the app or its title is null.
     */
    private void restoreSelectedApp() {
        KidsApplication app = Utility.getLaunchableApplication(this.pendingPackageName, getApplicationContext());
        appManager.setSelectedApp(app);
    }

    /**
     * Background half: applies the lock settings and media volume and waits 50 ms. onPostExecute
     * then runs initialize on the UI thread. Only InterruptedException is caught in
     * doInBackground.
     */
    private class StartKidsHomeTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... arg0) {
            Utility.logVerbose("StratKidsHomeActivityTask::doInBackground", logTag);
            try {
                if (LockManager.isHomeButtonLocked(getApplicationContext())) {
                    utility.applyLockSettings(getApplicationContext());
                    Utility.setZentaZaRunning(getApplicationContext(), true);
                }
                GlobalDataHolder.setCurrentMediaVolume(getApplicationContext());
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Utility.logError("StratKidsHomeTask:doInBackground:", logTag, e);
            }
            return Long.valueOf(1);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Utility.logError("StratKidsHomeTask:doInBackground:", logTag, e);
            }
            initialize();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Nothing happens in the background; the work is in onPreExecute, which runs on the thread
     * that calls execute (the UI thread here). That is where loadApps registers its LiveData
     * observer.
     */
    private class PreloadAppsTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... arg0) {
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadApps();
        }
    }

    /**
     * Chooses the screen. First it may start LockEnableActivity when the home button should be
     * locked but is not. Otherwise the checks go in this order: open-app action, start from the
     * lock, device reboot, launch from the icon or notification while locked, and finally remote
     * lock, launcher or grown-up mode. Every branch returns except the locked-resume one, which
     * falls through to label the turn-off button.
     */
    private void showKidsHome() {
        Utility.logVerbose("showKidsHome", logTag);
        // The lock-enable path runs only when Utility's home-button setting is on, LockManager
        // reports the button not yet locked, and this is not a reboot launch. Every other case
        // falls through to the screen choice below.
        if (!Utility.isHomeButtonLocked(getApplicationContext()) || LockManager.isHomeButtonLocked(getApplicationContext()) || isDeviceRebootMode()) {
            //do nothing
        } else {
            try {
                if (!LockManager.isHomeButtonLocked(this)) {
                    String homeLauncherClass = LockManager.getHomeLauncherClassName(getApplicationContext());
                    Utility.logVerbose("showKidsHome::homeLauncherClass::" + homeLauncherClass, logTag);
                    Utility.logVerbose("showKidsHome::StartingLockEnableActivity", logTag);
                    Intent intent = new Intent(getApplicationContext(), LockEnableActivity.class);
                    // The home launcher class is sent only when sendHomeLauncherClass is false;
                    // the flag is cleared after each start either way.
                    if (!sendHomeLauncherClass) {
                        Bundle b = new Bundle();
                        Utility.logVerbose("showKidsHome::HomeLauncherClass: " + homeLauncherClass, logTag);
                        b.putString("HomeLauncherClass", homeLauncherClass);
                        intent.putExtras(b);
                    }
                    startActivity(intent);
                    sendHomeLauncherClass = false;
                    return;
                }
            } catch (Exception e) {
                Utility.logError("onResume", logTag, e);
            }

        }
        try {
            if (openAppAction.equals(getIntent().getAction())) {
                String blockedPackage = getIntent().getStringExtra(packageNameKey);
                setLayoutState(1);
                launcherLockedView.setVisibility(View.VISIBLE);
                // The message names the package from the intent extra, while the guard checks the
                // current package. getAppLabel yields "" if the extra is missing.
                if (blockedAppMsgTextView != null && GlobalDataHolder.getCurrentPackage() != null) {
                    blockedAppMsgTextView.setText(getString(R.string.launcherLockedView_txt, getAppLabel(blockedPackage)));
                }
                return;
            }
            if (startingFromLock && LockManager.isHomeButtonLocked(this)) {
                setLayoutState(2);
                // With the launcher-lock view turned off, a plain blocked view is shown and no app
                // name is set.
                if (!Utility.isLauncherLockViewEnabled(this)) {
                    appBlockedView.setVisibility(View.VISIBLE);
                    return;
                }
                launcherLockedView.setVisibility(View.VISIBLE);
                if (blockedAppMsgTextView != null && GlobalDataHolder.getCurrentPackage() != null) {
                    blockedAppMsgTextView.setText(getString(R.string.launcherLockedView_txt, getCurrentAppLabel()));
                }
                return;
            } else {
                // After a reboot with the lock active, the service is started if needed and the
                // device home screen is brought up, which finishes this activity. The preload,
                // scheduler and whitelist tasks are still started after that.
                if (isDeviceRebootMode() && LockManager.isHomeButtonLocked(this)) {
                    Utility.logVerbose("continueWithDevice::", logTag);
                    if (!ZentaZaService.isServiceRunning()) {
                        Utility.logVerbose("starting kp service :: isLaunchedFromDeviceReboot", logTag);
                        startKidsService();
                    }
                    continueWithDevice(null);
                    new PreloadAppsTask().execute(null, null, null);
                    new StartAppSchedulerTask(getApplicationContext()).execute(null, null, null);
                    new LoadWhiteListTask(getApplicationContext()).execute(-1);
                    return;
                }
                // The resume screen is shown only while the lock is active and the activity was
                // opened from the launcher icon (MAIN plus LAUNCHER category) or from the
                // notification action. A failure while reading the intent lands in the catch below
                // and reports the exception.
                if (LockManager.isHomeButtonLocked(getApplicationContext())
                        && ((Intent.ACTION_MAIN.equals(getLaunchIntent().getAction()) && getLaunchIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER))
                        || ("ACTION_FROM_NOTIFICATION_BAR".equals(getLaunchIntent().getAction())))) {
                    setLayoutState(2);
                    launcherLockedResumeView.setVisibility(View.VISIBLE);
                    if (Utility.isUserChangeAllowed(getApplicationContext())) {
                        switchUserButton.setVisibility(View.VISIBLE);
                    } else {
                        switchUserButton.setVisibility(View.GONE);
                    }
                    if (Utility.isShowingTimerUsage(this)) {
                        displayUsageButton.setVisibility(View.VISIBLE);
                    } else {
                        displayUsageButton.setVisibility(View.GONE);
                    }
                    // The scheduler and whitelist tasks are restarted here only when the service
                    // was not running; app preloading runs either way.
                    if (!ZentaZaService.isServiceRunning()) {
                        Utility.logVerbose("starting kp service :: isLaunchedFromDeviceReboot", logTag);
                        startKidsService();
                        new StartAppSchedulerTask(getApplicationContext()).execute(null, null, null);
                        new LoadWhiteListTask(getApplicationContext()).execute(-1);
                    }
                    new PreloadAppsTask().execute(null, null, null);
                } else {
                    new PreloadAppsTask().execute(null, null, null);
                    // Precedence: remote lock first, then reboot, auto-start or a missing user id
                    // go to the launcher. Next, grown-up mode already active, grown-up mode
                    // disabled, or no launch intent also go to the launcher. Only in the remaining
                    // case is the grown-up screen opened, with a button back to kids mode.
                    if (Utility.getRemoteLocked(this)) {
                        Intent intent = new Intent(this, RemoteLockActivity.class);
                        startActivity(intent);
                    } else if (isDeviceRebootMode() || isAutoStartMode() || userIdEmpty) {
                        launchLauncherActivity();
                    } else if ((grownUpModeActive.getValue() != null && grownUpModeActive.getValue()) || !Utility.isGrownUpModeEnabled(this) || launchIntent == null) {
                        launchLauncherActivity();
                    } else {
                        Utility.logEvent("AppLaunchedInGrownUpMode");
                        grownUpModeActive.setValue(true);
                        Intent intent = new Intent(this, ZentaZaNowActivity.class);
                        intent.putExtra("extra_show_kids_mode_button", true);
                        startActivity(intent);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            Utility.reportException("ShowKidsHome::", logTag, e, true);
            return;
        }
        try {
            // Reached only after the locked-resume view was shown, the one branch above that does
            // not return; a failure while building the label is ignored.
            if (this.turnOnOffButton != null) {
                turnOnOffButton.setText(getResources().getString(R.string.launcherLockedResume_turn_off) + " - " + Utility.getAppTitle(getApplication()));
            }
        } catch (Exception e) {

        }
    }


    /**
     * Maps the three lock-screen button ids to their actions; any other view id does nothing.
     */
    private void runButtonAction(View view) {
        if (view.getId() == R.id.launch_btn_add_app) {
            addPackageToWhitelist();
        } else if (view.getId() == R.id.launch_btn_kp_settings) {
            openKpSettings();
        } else if (view.getId() == R.id.launch_btn_turn_on_off_kp) {
            turnOffZentaZa();
        }
    }

    /**
     * Runs the button's action at once when PIN checking is off. Otherwise the action runs only if
     * validatePin accepts the entered PIN. The dialog is shown only while the activity is not
     * finishing or restricted; if it is, the action is dropped.
     */
    private void checkPinThenRun(final View view) {
        if (!Utility.isPinCheckEnabled(this)) {
            runButtonAction(view);
            return;
        }
        pinDialog = PinDialogFragment.newInstance(
                (dialog, pin, isSuccess, remember) -> {
                    dialog.dismiss();
                    // The dialog's success flag is passed inverted to validatePin, and
                    // validatePin's result alone decides whether the action runs.
                    if (Utility.validatePin(pin, getApplicationContext(), !isSuccess, true, remember)) {
                        runButtonAction(view);
                    }
                }
                , false);

        if (!isFinishing() && !isRestricted()) {
            pinDialog.show(getSupportFragmentManager(), "");
            timer = resetTimer();
            // Close the PIN dialog if it is still open after 20 seconds
            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    try {
                                        if (pinDialog != null &&
                                                pinDialog.getDialog() != null &&
                                                pinDialog.getDialog().isShowing()) {
                                            pinDialog.dismiss();
                                        }
                                    } catch (Exception e) {

                                    }

                                    // Cancelling from inside the task stops the timer's thread
                                    // once this one-shot task has run.
                                    timer.cancel();
                                }
                            }
                    , 20000);
        }
    }

    /**
     * Opens launcher settings under request 998, so a hard exit from settings comes back to
     * onActivityResult. On failure the app is exited. The finally block clears the pending package
     * and the allowed flag whether or not the start succeeded.
     */
    private void openKpSettings() {
        try {
            Utility.setLauncherState(getApplicationContext(), 1);
            Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
            intent.setAction("ACTION_START_SETTINGS");
            startActivityForResult(intent, 998);
        } catch (Exception e) {
            Utility.logError("showKidsHome", logTag, e);
            LockManager.exitApp(getApplicationContext(), getPackageManager());
        } finally {
            // This is to reset the values here
            this.pendingPackageName = null;
            GlobalDataHolder.setAllowed(false);
        }
    }

    /**
     * Same as openKpSettings but with the action used when settings are reached from the exit
     * flow; launchLauncherActivity calls it in SETTINGS mode.
     */
    private void openSettingsFromExit() {
        try {
            Utility.setLauncherState(getApplicationContext(), 1);
            Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
            intent.setAction("ACTION_START_SETTINGS_FROM_EXIT_ACT");
            startActivityForResult(intent, 998);
        } catch (Exception e) {
            Utility.logError("showKidsHome", logTag, e);
            LockManager.exitApp(getApplicationContext(), getPackageManager());
        } finally {
            // This is to reset the values here
            this.pendingPackageName = null;
            GlobalDataHolder.setAllowed(false);
        }
    }

    /**
     * Opens the main launcher under request 998 and passes along whether the start came from the
     * lock. SETTINGS mode opens settings instead and clears mode, so it is honoured only once.
     * After the start, launch extras containing "type" are passed to the notifier as a string map.
     * Any failure exits the app; the finally block resets the pending package and allowed flag.
     */
    private void launchLauncherActivity() {

        try {
            Utility.setLauncherState(getApplicationContext(), 1);
            Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("extra_starting_from_lock", startingFromLock);
            // Example: with package_name "x" and autoStartHandled true, "x" is handed to the
            // launcher once and then cleared; with autoStartHandled false it is not forwarded
            // here.
            if (pendingPackageName != null && !pendingPackageName.equals("") && autoStartHandled) {
                //start the pending app from here
                Bundle bundle = new Bundle();
                bundle.putString("package_name", pendingPackageName);
                intent.putExtras(bundle);
                pendingPackageName = null;
            } else {
                Utility.logVerbose("evaluate_start_mode::" + GlobalDataHolder.isAllowed(), logTag);
                // When the allowed flag is set and the start-page option is "2", LoginActivity in
                // view mode replaces the launcher intent built above.
                if (GlobalDataHolder.isAllowed() && Utility.getStartPageOptions(getApplicationContext()).equals("2")) {
                    // View mode is on, start the User login page
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("VIEW_MODE", true);
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtras(bundle);
                }
            }
            if (mode != null && mode.equals("SETTINGS")) {
                openSettingsFromExit();
                mode = null;
            } else {
                startActivityForResult(intent, 998);
                if (getLaunchIntent().getExtras() != null
                        && getLaunchIntent().getExtras().keySet() != null
                        && getLaunchIntent().getExtras().keySet().contains("type")) {

                    getIntent().putExtras(new Bundle());
                    HashMap<String, String> map = new HashMap<>();
                    Bundle bundle = getLaunchIntent().getExtras();
                    Set<String> keys = bundle.keySet();
                    // Bundle.getString gives null for any extra that is not a String, so such keys
                    // reach the notifier mapped to null.
                    for (String key : keys) {
                        map.put(key, bundle.getString(key));
                    }
                    ZentaZaNotifier.getInstance().handleMessage(map);
                }
            }
        } catch (Exception e) {
            Utility.logError("showKidsHome", logTag, e);
            LockManager.exitApp(getApplicationContext(), getPackageManager());
        } finally {
            // This is to reset the values here
            this.pendingPackageName = null;
            GlobalDataHolder.setAllowed(false);
        }
    }

    /**
     * Marks the selected app as selected, inserts it, adds it to appManager and saves it for the
     * app. The database and app fields come from the base class. Any failure, including no
     * selected app, is only logged.
     */
    private class AddAppToKpTask extends AsyncTask<Void, Integer, Long> {
        @Override
        protected Long doInBackground(Void... arg0) {
            Utility.logVerbose("AddAppToKPTask::doInBackground", logTag);
            try {
                KidsApplication appSelected = appManager.getSelectedApp();
                appSelected.setSelected(true);
                appSelected.insert(database);
                appManager.addApp(appManager.getSelectedApp());
                app.saveApplication(appSelected, database);
            } catch (Exception e) {
                Utility.logError("StratKidsHomeTask:doInBackground:", logTag, e);
            }
            return Long.valueOf(1);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Long result) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    private void startKidsService() {
        // ContextCompat starts a foreground service on API 26 and later and falls back to
        // startService on older versions; a service started this way must promote itself to the
        // foreground soon after it starts.
        ContextCompat.startForegroundService(this, new Intent(LaunchActivity.this.getApplicationContext(), ZentaZaService.class).setPackage(LaunchActivity.this.getPackageName()));
    }

    /**
     * Reports the new install with the device id; any exception is logged and the task returns
     * false.
     */
    private class SendNewInstallTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            Utility.logVerbose("SendNewInstallTask::doInBackground", logTag);
            boolean status = false;
            try {
                status = CommunicationManager.sendNewInstall(getApplicationContext(), Utility.getDeviceId(getApplicationContext()));
            } catch (Exception e) {
                Utility.logError("SendNewInstallTask:doInBackground:", logTag, e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Asks for the PIN in an AlertDialog that is built fresh on each call. A correct PIN clears
     * pinValidationPending, whitelists the pending package if auto-start was confirmed, and
     * restarts the StartKidsHomeTask flow on the app's pool executor. A wrong PIN opens a new
     * dialog, so this repeats until the PIN is correct or Cancel finishes the activity.
     */
    private void showPinDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.pin_check, null);
        builder.setTitle(R.string.pin_message);

        final EditText pinInput = (EditText) layout.findViewById(R.id.pin);
        // The phone input class brings up a digit keypad, and the password transformation masks
        // what is typed.
        pinInput.setInputType(InputType.TYPE_CLASS_PHONE);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(layout);
        final TextView hintLabel = (TextView) layout.findViewById(R.id.pin_hintTextView);
        hintLabel.setText(Utility.getPinHint(getApplicationContext()));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean result = Utility.validatePin(pinInput.getText().toString(), getApplicationContext(), true, true, false);
                if (result) {
                    pinValidationPending = false;
                    if (autoStartHandled && pendingPackageName != null) {
                        ZentaZaService.addToWhiteList(pendingPackageName);
                    }
                    Utility.logVerbose("onResume::StratKidsHomeActivityTask ", logTag);
                    loadingText.setText(getResources().getString(R.string.starting_app, Utility.getAppTitle(getApplicationContext())));
                    new StartKidsHomeTask().executeOnExecutor(((KidsLauncher) getApplication()).getExecutors().getPoolExecutor());

                } else {
                    showPinDialog();
                }
            }

        }).setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        final AlertDialog alert = builder.create();
        // The dialog sits at the top of the window; the focus listener below forces the soft
        // keyboard open once the field has focus.
        alert.getWindow().setGravity(Gravity.TOP);
        pinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }

        });
        alert.show();
    }

    /**
     * Adds the package from the intent extra, or else the current package, to the kids apps. Each
     * launcher activity found becomes a KidsApplication and is also saved for the current user
     * when one exists. A package with no launcher activity is written to the whitelist table and
     * the service's whitelist instead. The method always ends by finishing and pressing home; a
     * failure in the outer block skips the toast.
     */
    private void addPackageToWhitelist() {
        try {
            PackageManager pm = getPackageManager();
            String currentPckg = getIntent().getStringExtra(packageNameKey);
            if (currentPckg == null) {
                currentPckg = GlobalDataHolder.getCurrentPackage();
            }
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.setPackage(currentPckg);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            User currentUser = app.getCurrentUser();
            if (list != null && !list.isEmpty()) {
                for (ResolveInfo info : list) {
                    KidsApplication ka = new KidsApplication(this, info, 0, -2);
                    ka.setSelected(true);
                    ka.insert(database);
                    appManager.addApp(ka);
                    if (currentUser != null) {
                        app.saveApplication(ka, database);
                        currentUser.addApplication(ka);
                    }
                }
            } else {
                try {
                    // A null or empty package is skipped, so nothing is whitelisted but the toast
                    // and home press still follow.
                    if (currentPckg != null && currentPckg.length() > 0) {
                        // Add to white list
                        ContentValues vals = new ContentValues();
                        vals.put("package_name", currentPckg);
                        database.insert("WhitelistPacakges", "package_name", vals);
                        ZentaZaService.addToWhiteList(currentPckg);
                    }
                } catch (Exception e) {
                    Utility.logError("addPackage", logTag, e);
                }
            }
        } catch (Exception e) {
            finish();
            LockManager.simulateHomeButtonPress(this);
            return;
        }
        try {
            Toast.makeText(getApplicationContext(), R.string.launch_n_app_added, Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
        finish();
        LockManager.simulateHomeButtonPress(this);
    }

    /**
     * Sends the user to the device's home screen in a new task and finishes. The View parameter
     * fits an android:onClick handler; the calls in this class pass null.
     */
    public void continueWithDevice(View v) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(i);
        finish();
    }


    /**
     * A missing or empty user id is treated as "1", so it counts as legacy. Example: "40" sets
     * legacy mode and "41" does not. A non-numeric id throws inside the try and leaves the flag
     * unchanged.
     */
    private void checkLegacyVersion() {
        try {
            String userId = Utility.getUserId(getApplicationContext());
            if (userId == null || userId.equals("")) {
                userId = "1";
            }
            int n = Integer.parseInt(userId);
            if (n < 41) {
                GlobalDataHolder.setLegacyVersion(true);
            }
        } catch (Exception e) {

        }
    }

    private void checkTrialWindow() {
        try {
            long trialDate = Utility.getLastPinTime(getApplicationContext());
            // 14 * 24 * 60 * 60 * 1000 is 1,209,600,000, which fits in an int before the long
            // subtraction. Example: a last PIN time 15 days ago is older than the cutoff, so the
            // PIN is asked for on resume.
            if (trialDate < System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000) {
                pinValidationPending = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs only when the kids-select wallpaper setting is on. A null or any other android.resource
     * URI resets to the default wallpaper in classic style, mode 1. The one fixed resource URI
     * maps to the default background with wallpaper disabled, mode -1. A file URI is kept with no
     * style, mode -1. Any other URI is left untouched. Errors are logged.
     */
    private void checkWallpaperIntegrity() {
        try {
            if (Utility.isKidsSelectWallpaper(this)) {
                String bgWallpaper = Utility.getWallpaperUri(getApplicationContext());
                Context ctx = getApplicationContext();
                if (bgWallpaper == null || (!bgWallpaper.equals("android.resource://" + getPackageName() + "/2131230863") && bgWallpaper.startsWith("android.resource"))) {
                    Utility.setWallpaperUri(ctx, KPWallpaperManager.DEFAULT_WALLPAPER_URI);
                    Utility.setWallpaperStyle(ctx, KPWallpaperManager.CLASSIC);
                    Utility.setWallpaperMode(ctx, 1);
                } else if (bgWallpaper.equals("android.resource://" + getPackageName() + "/2131230863")) {
                    Utility.setWallpaperUri(ctx, KPWallpaperManager.DEFAULT_BACKGROUND_URI);
                    Utility.setWallpaperStyle(ctx, KPWallpaperManager.DISABLED);
                    Utility.setWallpaperMode(ctx, -1);
                } else if (bgWallpaper.startsWith("file")) {
                    Utility.setWallpaperUri(ctx, bgWallpaper);
                    Utility.setWallpaperStyle(ctx, null);
                    Utility.setWallpaperMode(ctx, -1);
                }
            }
        } catch (Exception e) {
            Utility.logError("checkKPBgWallpaperIntegrity", logTag, e);
        }
    }

    /**
     * Asks whether the pending app may start, naming it when its title is known. OK marks
     * auto-start handled, optionally adds the app to the kids apps in the background, then asks
     * for the PIN. Cancel or back finishes the activity.
     */
    private void confirmAutoAppStart() {
        try {
            KidsApplication selectedApp = appManager.getSelectedApp();
            String msg = getResources().getString(R.string.allowAutoStart);
            if (selectedApp != null && selectedApp.title != null) {
                msg = String.format(msg, selectedApp.title);
            } else {
                msg = String.format(msg, "");
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.autoapp_start_confirm, null);
            builder.setMessage(msg);

            builder.setView(layout);
            final CheckBox addToKp = (CheckBox) layout.findViewById(R.id.checkBoxAddToKp);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    autoStartHandled = true;
                    if (addToKp != null && addToKp.isChecked()) {
                        new AddAppToKpTask().execute(null, null, null);
                    }
                    // The named app is let through the lock only once the PIN is given.
                    showPinDialog();
                }

            }).setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });

            final AlertDialog alert = builder.create();
            alert.getWindow().setGravity(Gravity.TOP);
            alert.show();
        } catch (Exception e) {
            Utility.logError("confirmAutoAppStart", logTag, e);
            // Marking it handled on failure stops the next onResume from opening this confirmation
            // again.
            autoStartHandled = true;
        }
    }

    /**
     * Rechecks the setting, so nothing happens when it is off. A failure while enabling the lock
     * activity is logged and the permission check still runs, ending in PermissionActivity
     * (request 101) or showKidsHome.
     */
    private void enableChildLock() {
        Utility.logVerbose("enableChildLock", logTag);

        boolean isChildLockEnabled = utility.isLockEnabledSetting(getApplicationContext());
        if (isChildLockEnabled) {
            try {
                LockManager.enableLockActivityStarting(this, getPackageManager(), false);
            } catch (Exception e) {
                Utility.logError("enableChildLock", logTag, e);
            }
            if (Utility.needsPermissions(LaunchActivity.this) || Utility.needsAdditionalPermissions(LaunchActivity.this)) {
                Intent intent = new Intent(LaunchActivity.this, PermissionActivity.class);
                startActivityForResult(intent, 101);
            } else {
                showKidsHome();
            }
        }
    }

    /**
     * Returns "" for a null package, an uninstalled package or any other failure, so callers can
     * format it into messages directly.
     */
    private String getAppLabel(String packageName) {
        if (packageName == null) {
            return "";
        }
        try {
            Context ctx = getApplicationContext();
            PackageManager pkgManager = ctx.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pkgManager.getApplicationInfo(packageName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            return (ai != null ? pkgManager.getApplicationLabel(ai) : "").toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Exits through LockManager and marks the launcher exit, so onDestroy runs its exit cleanup.
     * The running flag is cleared only if the home button is still locked after that exit call.
     */
    protected void turnOffZentaZa() {
        LockManager.exitApp(getApplicationContext(), getPackageManager());
        exitFromLauncher = true;
        if (LockManager.isHomeButtonLocked(getApplicationContext())) {
            Utility.setZentaZaRunning(getApplicationContext(), false);
        }
        finish();
    }

    public void setLaunchIntent(Intent intent) {
        this.launchIntent = intent;
    }

    /**
     * addAppToKp, startKpSettings and turnOffKP all go through checkPinThenRun, which picks the
     * action from the clicked view's id.
     */
    public void addAppToKp(View v) {
        checkPinThenRun(v);
    }

    /**
     * Dispatches on request code. 101 continues after permissions. 998 with result 999 is a hard
     * exit. 8819 ends onboarding. 1111 is only logged. 89123 closes the account prompt and extends
     * the license. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Utility.logVerbose("onActivityResult :: Request Code ::" + requestCode + " :: Result Code ::" + resultCode, logTag);
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            if (resultCode == 101) {
                showKidsHome();
            }
        } else if (requestCode == 998 && resultCode == 999) {
            Utility.logVerbose("onActivityResult::hardExit ::", logTag);
            exitFromLauncher = true;
            if (Utility.isGrownUpModeEnabled(getApplicationContext()) || LockManager.isLockEnabled(this)) {
                // Show the exit ad before leaving
                showingExitScreen = true;
                AdsActionHandler.performAction(this, AdsAction.EXIT, () -> { exitApp(); return kotlin.Unit.INSTANCE; });
            } else {
                showRateIfNeeded();
            }
            finish();
            Utility.logVerbose("onActivityResult::hardExit::finishDone :: " + showingExitScreen, logTag);
        } else if (requestCode == 8819) {
            // A cancelled onboarding is recorded and the activity closes; a completed one starts
            // the reporting service if reporting is on.
            if (resultCode != RESULT_OK) {
                Utility.setOnboardingCancelled(this, true);
                finish();
            } else {
                try {
                    if (Utility.isReportingEnabled(this)) {
                        Utility.startReportingService(this);
                    }
                } catch (Exception e) {
                    Utility.logError("Error starting reporting after onboarding", logTag, e);
                }
            }
        } else if (requestCode == 1111) {
            // Handle RoleManager launcher setting result
            Utility.logVerbose("ResultCode: " + resultCode, logTag);
            if (resultCode == RESULT_OK) {
                Utility.logVerbose("RoleManager launcher set successfully", logTag);
            } else {
                Utility.logVerbose("RoleManager canceled or failed", logTag);
            }
        } else if (requestCode == 89123) {
            try {
                // Acts only while the account prompt is still pending. The flag is cleared on
                // success and on failure, so the prompt is not retried.
                if (Utility.isAccountPromptPending(this)) {
                    DialogFragment frag = (DialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("CreateAccountDialog");
                    if (frag != null) {
                        frag.dismiss();
                    }
                    Utility.setAccountPromptPending(this, false);
                    LicenseServerClient.extendLicense(this,
                            "kw",
                            result -> Utility.logEvent("TrialForExistingProvided"));
                }
            } catch (Exception e) {
                Utility.logError("Failed to prompt for account creation", logTag, e);
                Utility.setAccountPromptPending(this, false);
            }
        }
    }

    /**
     * While a blocked, locked or resume view is showing, back goes to the device home screen
     * instead of leaving the activity the usual way.
     */
    @Override
    public void onBackPressed() {
        if (launcherLockedView.getVisibility() == View.VISIBLE ||
                launcherLockedResumeView.getVisibility() == View.VISIBLE ||
                appBlockedView.getVisibility() == View.VISIBLE) {
            continueWithDevice(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Includes the creation time, so two instances in the log can be told apart.
        logTag = "LaunchActivity" + System.currentTimeMillis();
        Utility.logVerbose("onCreate", logTag);
        appManager = GlobalDataHolder.getInstance(getApplicationContext());
        // Only the first live instance reads startingFromLock and the launch intent here; others
        // rely on onNewIntent or getLaunchIntent's fallback.
        if (instanceRunning) {
            Utility.logVerbose("onCreate:Instance already exist.", logTag);
        } else {
            Utility.logVerbose("onCreate:First instance.", logTag);
            instanceRunning = true;
            try {
                startingFromLock = ACTION_RESUME_BLOCKED.equals(getIntent().getAction());
                setLaunchIntent(getIntent());
                Utility.setLaunched(getApplicationContext(), true);
            } catch (Exception e) {
                //Do Nothing
            }
        }

        utility = Utility.getInstance();
        setContentView(R.layout.launch);

        // From API 35, apps targeting it are drawn edge to edge. The content root is padded by the
        // system bar insets, which are then consumed, and the status bar is asked for dark icons.
        if (Build.VERSION.SDK_INT >= 35) {
            try {
                View content = findViewById(R.id.contentRoot);
                ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

                    return WindowInsetsCompat.CONSUMED;
                });
                WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                insetsController.setAppearanceLightStatusBars(true);
            } catch (Exception e) {
                Utility.logError("Failed to apply insets", logTag, e);
            }
        }


        launcherLockedView = findViewById(R.id.launcherLocked);
        appBlockedView = findViewById(R.id.launcher_app_blocked);
        launcherLockedResumeView = findViewById(R.id.launcherLockedResume);
        switchUserButton = (Button) launcherLockedResumeView.findViewById(R.id.launch_btn_kp_switch_user);
        displayUsageButton = (Button) launcherLockedResumeView.findViewById(R.id.launch_btn_kp_display_usage);
        blockedAppMsgTextView = (TextView) findViewById(R.id.blockedAppMsgTxtView);
        try {
            if (Utility.isNewInstall() &&
                    !Utility.isInstallReported(getApplicationContext())
            ) {
                new SendNewInstallTask().execute(null, null, null);
            }
            turnOnOffButton = (Button) findViewById(R.id.launch_btn_turn_on_off_kp);
        } catch (Exception e) {
            Utility.logError("onCreate::Eula/shortcut:", logTag, e);
        }
        Bundle bundle = getIntent().getExtras();
        // If extras exist without a "mode" key, mode becomes null rather than "LAUNCH"; every mode
        // check in this class tolerates null.
        if (bundle != null) {
            mode = bundle.getString("mode");
            pendingPackageName = bundle.getString("package_name");
        } else {
            mode = "LAUNCH";
        }

        Utility.logVerbose("onCreate :: Mode :: " + mode, logTag);

        checkLegacyVersion();
        userIdEmpty = TextUtils.isEmpty(Utility.getUserId(getApplicationContext()));
        sendHomeLauncherClass = utility.isHomeLauncherClassSent(getApplicationContext());
        checkWallpaperIntegrity();
        // A new instance clears any exiting flag left by an earlier exit, so onResume does not
        // finish it straight away.
        GlobalDataHolder.setExiting(false);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Configuration config = getResources().getConfiguration();
        if (config != null) {
            appManager.setCurrentPage(config.screenLayout);
        }
        checkTrialWindow();
        loadingText = (TextView) findViewById(R.id.textViewLoading);
        // A saved value overrides what was read from the intent, keeping the blocked-start state
        // across recreation.
        if (savedInstanceState != null) {
            startingFromLock = savedInstanceState.getBoolean("startingFromLock", startingFromLock);
        }
        try {
            AutoStartScheduler.INSTANCE.cancelNotification(this);
            if (Utility.isAdsEnabled(this)) {
                getWindow().getDecorView().post(() -> LaunchActivity.this.checkFinishing());
            }
        } catch (Exception e) {
            Utility.logError("Failed initializing ads in launcher app", logTag, e);
        }
    }

    /**
     * Always clears the running flag and the service binding; unbinding a connection that is not
     * registered throws IllegalArgumentException, which is ignored. On a real exit that is not
     * going through the exit ad, it presses home when the lock activity is off, sends the task
     * back, then kills the processes or clears the variable registry.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instanceRunning = false;
        pinDialog = null;
        if (serviceBound) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException arg) {

            }
            serviceBound = false;
        }
        zentaZaService = null;
        if (showingExitScreen) {
            Utility.logVerbose("onDestory:Finishing :: showing Exit Sceen", logTag);
        } else if (exitFromLauncher || (appManager != null && GlobalDataHolder.isExiting())) {
            exitFromLauncher = false;
            try {
                Utility.logVerbose("onDestory::isLockActivityEnabled: " + LockManager.isLockActivityEnabled(getApplicationContext()), logTag);
                if (!LockManager.isLockActivityEnabled(getApplicationContext())) {
                    Utility.logVerbose("onDestory:simulatingHomePress", logTag);
                    LockManager.simulateHomeButtonPress(getApplicationContext());
                }
                moveTaskToBack(true);
            } catch (Exception e) {

            }
            if (!Utility.keepProcessOnExit(this)) {
                Utility.killAllProcesses(this);
            } else {
                VariableRegistry.INSTANCE.clearAll();
            }
        }
    }

    /**
     * Refreshes the launch intent and startingFromLock. A "SETTINGS" mode arriving here is dropped
     * to null, so settings mode is honoured only from the intent read in onCreate.
     * pendingPackageName is not updated here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setLaunchIntent(intent);
        if (ACTION_RESUME_BLOCKED.equals(intent.getAction())) {
            startingFromLock = true;
        } else {
            startingFromLock = false;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mode = bundle.getString("mode");
            if (mode != null && mode.equals("SETTINGS")) {
                mode = null;
            }
        } else {
            mode = "LAUNCH";
        }
        Utility.logVerbose("onNewIntent", logTag);
    }

    /**
     * Cancels the PIN timeout so it cannot fire while paused, and hides the blocked and resume
     * views so the next resume chooses a screen again.
     */
    @Override
    public void onPause() {
        Utility.logVerbose("onPause", logTag);
        super.onPause();
        isResumed = false;
        try {
            View exitTxtView = findViewById(R.id.textViewExit);
            if (exitTxtView != null) {
                exitTxtView.setVisibility(View.INVISIBLE);
            }
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

        } catch (Exception e) {

        }
        if (launcherLockedView.getVisibility() == View.VISIBLE) {
            this.launcherLockedView.setVisibility(View.GONE);
        }
        if (launcherLockedResumeView.getVisibility() == View.VISIBLE) {
            this.launcherLockedResumeView.setVisibility(View.GONE);
        }
        if (appBlockedView.getVisibility() == View.VISIBLE) {
            this.appBlockedView.setVisibility(View.GONE);
        }
    }

    /**
     * Either asks for the PIN, confirms a pending auto-start, finishes if an exit is under way, or
     * shows loading, binds the service and either performs an EXIT mode exit or starts
     * StartKidsHomeTask. The PIN branch comes first, so auto-start confirmation waits until the
     * PIN is accepted.
     */
    @Override
    public void onResume() {
        Utility.logVerbose("onResume", logTag);
        super.onResume();
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        topLayout = (LinearLayout) findViewById(R.id.linearTop);
        cardView = (FrameLayout) findViewById(R.id.cardView);
        loadingText.setText(getResources().getString(R.string.starting_app, Utility.getAppTitle(LaunchActivity.this)));
        if (pinValidationPending) {
            Utility.logVerbose("onResume::validatingPin", logTag);
            loadingText.setText(R.string.pinOnStartup);
            showPinDialog();
        } else if (pendingPackageName != null && !pendingPackageName.equals("") && !autoStartHandled) {
            restoreSelectedApp();
            setLayoutState(0);
            confirmAutoAppStart();
        } else {
            Utility.logVerbose("onResume::isExiting: " + GlobalDataHolder.isExiting(), logTag);
            if (isFinishing() || exitFromLauncher || GlobalDataHolder.isExiting()) {
                Utility.logVerbose("onResume::Exiting", logTag);
                finish();
            } else {
                ZentaZaService.setWatchdogPaused(false);
                // Loading and the service bind are skipped only for a start from the lock while
                // the home button is locked; showKidsHome then shows a blocked view instead.
                if (loadingLayout != null && (!startingFromLock || !LockManager.isHomeButtonLocked(this))) {
                    setLayoutState(0);
                    if (zentaZaService == null && !serviceBound) {
                        Intent intent = new Intent(this, ZentaZaService.class);
                        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                    }
                }
                if (mode != null && mode.equalsIgnoreCase("EXIT")) {
                    //Exit and disable lock
                    try {
                        Utility.logVerbose("onResume::Exiting via Exit Mode: ", logTag);
                        View childLockLayout = findViewById(R.id.childLockLayout);
                        mode = null;
                        ((TextView) findViewById(R.id.textViewExit)).setVisibility(View.VISIBLE);
                        childLockLayout.setVisibility(View.INVISIBLE);
                        setLayoutState(1);
                    } catch (Exception e) {
                        Utility.logError("onResume::Exit:", logTag, e);
                    } finally {
                        // The exit runs from finally, so it goes ahead even if the exit views
                        // cannot be shown.
                        LockManager.exitApp(this, getPackageManager());
                    }
                } else {
                    Utility.logVerbose("onResume::StratKidsHomeActivityTask ", logTag);
                    try {
                        new StartKidsHomeTask().executeOnExecutor(((KidsLauncher) getApplication()).getExecutors().getPoolExecutor());
                    } catch (Exception e) {
                        new StartKidsHomeTask().execute(null, null, null);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("startingFromLock", startingFromLock);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Passed on only once the service is connected; focus changes before that are not passed
        // on.
        super.onWindowFocusChanged(hasFocus);
        if (zentaZaService != null) {
            zentaZaService.setFocused(hasFocus);
        }
    }

    /**
     * Opens usage details for the current user's profile without the clear option; any failure,
     * including no current user, is logged and nothing opens.
     */
    public void showTimeUsage(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), UsageDetailsActivity.class);
            intent.putExtra("allow_clear", false);
            intent.putExtra("bundle_profile_id", AppUtils.getProfileIdForUser(app.getCurrentUser().getId()));
            startActivity(intent);
        } catch (Exception e) {
            Utility.logError("showTimerUsageActivity", logTag, e);
        }
    }

    public void startKpSettings(View v) {
        checkPinThenRun(v);
    }

    /**
     * Opens the login screen for switching users, not managing them, and asks it to finish
     * silently.
     */
    public void startSwitchUser(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("extra_manage_users", false);
        intent.putExtra("extra_finish_silently", true);
        startActivity(intent);
    }

    public void turnOffKP(View v) {
        checkPinThenRun(v);
    }

    /**
     * Falls back to the activity's own intent when none was recorded and keeps it from then on.
     */
    public Intent getLaunchIntent() {
        if (launchIntent == null) {
            launchIntent = getIntent();
        }
        return launchIntent;
    }

}
