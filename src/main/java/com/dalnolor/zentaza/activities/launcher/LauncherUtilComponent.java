/*
 * Connects the launcher activity's lifecycle to its background work: service binding, the
 * remaining-time text, broadcast receivers, the user header and the relaunch prompt. Lifecycle
 * events call the annotated methods. ON_START binds the local service and ON_STOP and ON_DESTROY
 * unbind it. ON_RESUME either opens the time lock screen or starts the minute tick, registers
 * receivers and reapplies lock, network and screen settings, and ON_PAUSE undoes the tick and the
 * receivers. The service, binding flags, dialog and dialog timer are shared between these
 * callbacks, so each registration or bind in one callback has a matching release in the paired
 * callback.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.dalnolor.zentaza.CloudSyncTask;
import com.dalnolor.zentaza.AppWifiSettingTask;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.StartAppSchedulerTask;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.TimeLockActivity;
import com.dalnolor.zentaza.TimerAlertReceiver;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import app.base.DialogWrapperFragment;

import com.dalnolor.zentaza.databinding.LauncherBinding;

public class LauncherUtilComponent extends BaseLauncherPresenter {

    Context viewContext;
    Context appContext;
    private final LauncherActivity activity;
    private Handler handler;
    private ZentaZaService service;
    private SchedulerReceiver schedulerReceiver;
    private MediaScanReceiver mediaReceiver;
    private AppDataReceiver updateReceiver;
    /**
     * Guards against overlapping binds: onStart sets it with compareAndSet, and it is cleared on
     * every bind failure and in unbindKidsService so a later onStart can try again.
     */
    private AtomicBoolean isBinding = new AtomicBoolean(false);
    /**
     * True only after bindService has accepted the connection; unbindKidsService calls
     * unbindService only when this is set.
     */
    private volatile boolean bound = false;

    /**
     * Set once in onDestroy and never reset; bindKidsService checks it before and after binding.
     */
    private volatile boolean destroyed = false;
    /**
     * Replaced for every relaunch prompt, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer dialogTimer;
    private DialogWrapperFragment relaunchDialog;


    LauncherUtilComponent(LauncherBinding db, LauncherViewModel model, Lifecycle lifecycle, LauncherActivity activity) {
        super(db, model, lifecycle);
        viewContext = db.toolbar.getContext();
        appContext = viewContext.getApplicationContext();
        // The no-argument Handler uses the looper of the thread that builds this component, so
        // timerTick runs on that thread.
        handler = new Handler();
        this.activity = activity;
    }

    /**
     * Runs on the UI thread, posted from onStart. If the component is already destroyed it only
     * clears isBinding. A refused bind or an exception also clears it, so the next onStart
     * retries.
     */
    private void bindKidsService() {
        try {
            // Bind to LocalService
            if (destroyed) {
                isBinding.set(false);
                return;
            }
            Intent intent = new Intent(appContext, ZentaZaService.class)
                    .setPackage(appContext.getPackageName());
            if (appContext.bindService(
                    intent,
                    serviceConnection, Context.BIND_AUTO_CREATE)) {
                bound=true;
                //Check if service Activity got destroyed during service connection
                if (destroyed) {
                    unbindKidsService();
                }
            } else {
                isBinding.set(false);
            }
        } catch (Exception e) {
            isBinding.set(false);
            Utility.logError("Error on start of launcher comp", "LauncherUtilComponent", e);
        }
    }

    /**
     * The only writer of service: it is set when the connection comes up and cleared when the
     * service process drops; setServiceMode reads it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // We've bound to LocalService, cast the IBinder and get LocalService
            // instance
            ZentaZaService.LocalBinder binder = (ZentaZaService.LocalBinder) serviceBinder;
            service = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
    /**
     * Shows the current user's name and a circle-cropped avatar only when there is more than one
     * user; with a single user it clears the avatar and shows the default name. Any exception
     * leaves the header as it was.
     */
    private void updateUserInfo() {
        try {
            KidsLauncher kidsLauncher = (KidsLauncher) appContext;
            fragmentHost.toolbar.setTitle("");

            if (kidsLauncher.getUsersCount() > 1) {
                User user = kidsLauncher.getCurrentUser();
                if (user != null && user.getName() != null) {
                    if (user.getName() != null)
                        fragmentHost.toolbartitle.setText(user.getName());
                    else
                        fragmentHost.toolbartitle.setText(getAppContext().getString(R.string.default_user_name));

                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.login_user_placeholder)
                            .error(R.drawable.login_user_placeholder);

                    Glide.with(viewContext)
                            .load(user.getImage())
                            .apply(RequestOptions.circleCropTransform())
                            .apply(options)
                            .into(fragmentHost.mainImgAvatar);

                }
            } else {
                fragmentHost.mainImgAvatar.setImageResource(0);
                fragmentHost.toolbartitle.setText(getAppContext().getString(R.string.default_user_name));

            }

        } catch (Exception ignored) {
        }
    }
    /**
     * Does nothing when no app is selected. Otherwise it replaces the dialog timer, dismisses any
     * earlier prompt and shows a new one. After 5000 ms it dismisses the prompt and relaunches the
     * app unless the user has cancelled first.
     */
    private void showRelaunchDialog() {
        try {
            KidsApplication kap = GlobalDataHolder.getInstance(getAppContext()).getSelectedApp();
            if (kap != null) {
                String message = String.format(getAppResources().getString(R.string.relaunchingLastAppMsg), kap.getTitle());           dialogTimer = replaceDialogTimer();
                if (relaunchDialog != null) {
                    relaunchDialog.dismiss();
                    relaunchDialog = null;
                }

                relaunchDialog = DialogWrapperFragment.withDialog(new AlertDialog.Builder(viewContext, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(R.string.relaunchingLastApp).setMessage(message).setPositiveButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            ;
                        }
                        // Clearing the selected app together with cancelling the timer means
                        // launchLastApp will not start the app, even if it is called later.
                        GlobalDataHolder.getInstance(getAppContext()).setSelectedApp(null);
                        if (dialogTimer != null) {
                            dialogTimer.cancel();
                        }
                    }
                }).create());
                relaunchDialog.show(activity.getSupportFragmentManager(), "");
                // The TimerTask runs on the Timer's own background thread, not the UI thread, so
                // the dismissal and launchLastApp are called from that thread.
                dialogTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (relaunchDialog != null) {
                                relaunchDialog.dismiss();
                            }
                        } catch (Exception e) {
                            ;
                        }
                        if (dialogTimer != null) {
                            dialogTimer.cancel();
                        }
                        launchLastApp();
                    }
                }, 5000l);


            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns early when no app is selected or the app gives no launch intent; otherwise it hands
     * the app to the apps fragment's presenter, and any failure is only logged.
     */
    private void launchLastApp() {
        try {
            KidsApplication kap = GlobalDataHolder.getInstance(getAppContext()).getSelectedApp();
            if (kap == null || kap.getIntent(getAppContext()) == null)
                return;
            activity.appsFragment.appsPresenter.launchApp(kap);
        } catch (Exception ex) {
            Utility.logError("showLastLaunchedApp", "LauncherUtilComponent", ex);
        }

    }

    /**
     * showPin travels to TimeLockActivity as an extra, and the logged screen name differs between
     * the false and true cases.
     */
    private void openTimeLock(Boolean showPin) {
        Intent intent = new Intent(appContext, TimeLockActivity.class);
        intent.putExtra("showPin", showPin);
        if (showPin == false) {
            Utility.logMessageWithContext("/TimerScreen", getAppContext());
        } else {
            Utility.logMessageWithContext("/TimerScreen_expired", getAppContext());
        }

        activity.startActivity(intent);
    }

    /**
     * Can be called more than once: it unbinds only while bound, and it always clears service and
     * isBinding so the next onStart binds again. An IllegalArgumentException from a connection
     * that is no longer registered is ignored.
     */
    private void unbindKidsService() {
        if (bound) {
            try {
                appContext.unbindService(serviceConnection);
            } catch (IllegalArgumentException argExp) {
                //ignore if not valid anymore
            }
            bound = false;
        }
        service = null;
        isBinding.set(false);
    }

    /**
     * Reposts itself every 60000 ms; onResume starts it and onPause removes it, so it runs only
     * while the activity is resumed.
     */
    final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Refresh the remaining time text
            updateTimerMessage();
            // Requeue the next timer monitor
            handler.postDelayed(this, 60000L);
        }
    };

    /**
     * Remaining time is the lock limit minus the time used, since the current time is added and
     * then subtracted. For example, a 3,600,000 ms limit with 600,000 ms used shows 3000 seconds.
     * With no limit, the text stays visible but unchanged when a cached license exists, and is
     * hidden otherwise.
     */
    private void updateTimerMessage() {
        try {
            Utility.logVerbose("UpdateTimerMessage", "LauncherUtilComponent");
            long lockingTime = com.dalnolor.zentaza.Utility.getLockMilliseconds(getAppContext());
            if (lockingTime > 0) {
                long lockedTimeFromRef = lockingTime - com.dalnolor.zentaza.Utility.getLockUsedTime(getAppContext());
                long lockTs = System.currentTimeMillis() + lockedTimeFromRef;
                long remainingSeconds = (lockTs - System.currentTimeMillis()) / 1000;
                fragmentHost.mainTxtTimer.setText(TimerAlertReceiver.formatTime(remainingSeconds));
                fragmentHost.mainTxtTimer.setVisibility(View.VISIBLE);
            } else if (com.dalnolor.zentaza.Utility.isLicensedCached(getAppContext())) {
                fragmentHost.mainTxtTimer.setVisibility(View.VISIBLE);
            } else {
                fragmentHost.mainTxtTimer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utility.logError("UpdateTimerMessage",
                    "LauncherUtilComponent", e);
        }
    }

    /**
     * Called off the main thread from onResume. A pending enforcement forces internet mode with
     * true and clears the flag, so it is used only once. Otherwise Wi-Fi is on while internet is
     * allowed and off while it is not.
     */
    private void applyLaunchMode(com.dalnolor.zentaza.Utility utility) {

        if (AppWifiSettingTask.getWifiRestorePending()) {
            utility.applyInternetMode(getAppContext(), true);
            AppWifiSettingTask.setWifiRestorePending(false);
        } else {
            utility.applyInternetMode(getAppContext(), !com.dalnolor.zentaza.Utility.isInternetBlocked(viewContext));
        }
    }

    /**
     * Copies the field into a local so that a disconnect clearing service between the check and
     * the call cannot cause a null dereference; when no service is connected it does nothing.
     */
    public void setServiceMode(boolean mode) {
        ZentaZaService current = service;
        if (current != null) {
            current.onUnlockStateChanged(mode);
        }
    }

    /**
     * Shows the smallest of the app, category and per-profile remaining times from the broadcast.
     * Integer.MAX_VALUE means unlimited, so the fixed text appears only when all three are
     * unlimited. Otherwise the minimum is multiplied by 60 before formatting; for example, min(30,
     * 45, MAX) = 30 gives formatTime(1800).
     */
    private class SchedulerReceiver extends TimerAlertReceiver {

        @Override
        public void onReceive(Context context, Intent input) {
            // Extract the three timings
            long appRemainingTime = getAppRemainingTime(input);
            long categoryRemainingTime = getCatRemainingTime(input);
            long kpRemainingTime = getKpRemainingTime(input);

            // Choose the minimum time, but unlimited is
            // indicated by Integer.MAX_VALUE
            long minTime = Math.min(
                    Math.min(appRemainingTime, categoryRemainingTime),
                    kpRemainingTime);
            if (minTime == Integer.MAX_VALUE) {
                // Set to unlimited for an unlimited time
                fragmentHost.mainTxtTimer.setText("A");

            } else {
                // Set the button to real number
                fragmentHost.mainTxtTimer.setText(formatTime(60 * minTime));
            }
        }
    }

    /**
     * Ignored in restricted mode. A finished media scan and an unmounted volume both reload the
     * apps list, and any error during the reload is swallowed.
     */
    private class MediaScanReceiver extends BroadcastReceiver {

        private void refreshApps() {
            try {
                activity.appsFragment.viewModel.refreshData();
            } catch (Exception ex) {
                ;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // intercept this only when app is not in restricted mode.
                if (GlobalDataHolder.isRestrictedMode())
                    return;

                String action = intent.getAction();
                if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                    refreshApps();
                } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                    refreshApps();
                }
            } catch (Exception e) {
                Utility.logError("SDCardIntentReceiver",
                        "LauncherUtilComponent", e);
            }
        }
    }


    /**
     * Refreshes the user name and avatar whenever the data-provider broadcast registered in
     * onResume arrives.
     */
    public class AppDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateUserInfo();
            } catch (Exception e) {
                Utility.logError("Error notifying update util",
                        "Provider", e);
            }
        }
    }

    /**
     * Cancelling the old timer discards its pending relaunch task, so only the newest prompt can
     * launch the app.
     */
    private Timer replaceDialogTimer() {
        if (dialogTimer != null) {
            dialogTimer.cancel();
            dialogTimer = null;
        }
        dialogTimer = new Timer();
        return dialogTimer;
    }
    /**
     * A package_name extra triggers a relaunch. The extra is removed first, so a later onCreate
     * with the same intent does not relaunch again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (GlobalDataHolder.sdkVersion >= 11) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        if (getActivityIntent().getExtras() != null && !TextUtils.isEmpty(getActivityIntent().getExtras().getString("package_name")))
        {
            getActivityIntent().removeExtra("package_name");
            launchLastApp();
        }
        fragmentHost.upgradeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.trackEvent("UpgradeBannerShowBuyClicked", "true");
                activity.appsFragment.components.showPinPrompt(R.id.menu_upgrade);
            }
        });
    }

    /**
     * destroyed is set before unbinding so that a bind still in progress sees it and releases its
     * connection.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        destroyed = true;
        unbindKidsService();
    }

    /**
     * Each receiver is unregistered and nulled so onResume registers a fresh one. If one
     * unregister throws, the rest in this block are skipped and the error is logged.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        try {
            handler.removeCallbacks(timerTick);
            if (schedulerReceiver != null) {
                activity.unregisterReceiver(schedulerReceiver);
                schedulerReceiver = null;
            }
            if (mediaReceiver != null) {
                activity.unregisterReceiver(mediaReceiver);
                mediaReceiver = null;
            }
            if (updateReceiver != null) {
                activity.unregisterReceiver(updateReceiver);
                updateReceiver = null;
            }
        } catch (Exception ex) {
            Utility.logError("Failed to unregister receiver", "LauncherUtilComponent", ex);
        }
    }

    /**
     * When the timer lock is active, only the time lock screen is opened with its PIN shown; the
     * tick, receivers and settings are not started on that resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

        if (Utility.isTimerLockActive()) {
            openTimeLock(true);

        } else {
            handler.post(timerTick);

            // The scheduler receiver is not registered while the activity is finishing.
            if (schedulerReceiver == null && activity != null && !activity.isFinishing()) {
                schedulerReceiver = new SchedulerReceiver();

                // On API 33 and above, runtime receivers are registered as not exported so that
                // other apps cannot send them these broadcasts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(schedulerReceiver, new IntentFilter(
                                    "com.dalnolor.zentaza.scheduler.service.SchedulerService"),
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(schedulerReceiver, new IntentFilter(
                            "com.dalnolor.zentaza.scheduler.service.SchedulerService"));
                }

            }
            if (mediaReceiver == null) {
                mediaReceiver = new MediaScanReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                // Media broadcasts carry a file data URI, and an intent with data does not match a
                // filter that declares no scheme, so the scheme is needed for these actions to
                // arrive.
                intentFilter.addDataScheme("file");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(mediaReceiver, intentFilter,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(mediaReceiver, intentFilter);
                }
            }
            updateUserInfo();

            try {
                // The extra is reset to false right away so the whitelist snackbar appears once
                // per arrival from the lock, and never for the system UI package.
                if (getActivityIntent().getBooleanExtra("extra_starting_from_lock",
                        false) && GlobalDataHolder.getLastPackageName() != null) {
                    getActivityIntent().putExtra("extra_starting_from_lock",
                            false);

                    if (!GlobalDataHolder.getLastPackageName().equals("com.android.systemui")) {

                        CharSequence whitelistAppName;
                        try {
                            ApplicationInfo info = viewContext.getPackageManager().getApplicationInfo(GlobalDataHolder.getLastPackageName(), PackageManager.GET_META_DATA);
                            whitelistAppName =
                                    viewContext.getPackageManager().getApplicationLabel(info);
                        } catch (final PackageManager.NameNotFoundException ignored) {
                            whitelistAppName = null;
                        }
                        // Falls back to the raw package name when the label cannot be looked up.
                        if (whitelistAppName == null)
                            whitelistAppName = GlobalDataHolder.getLastPackageName();
                        Snackbar.make(activity.appsFragment.binding.getRoot(), viewContext.getString(R.string.main_snackbar_whitelist_title, whitelistAppName), Snackbar.LENGTH_LONG)
                                .setAction(viewContext.getString(R.string.main_snackbar_action_whitelist), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The action button opens the PIN prompt only if the
                                        // activity is still resumed when the snackbar is tapped.
                                        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                            activity.appsFragment.components.showPinPrompt(101);
                                        }
                                    }
                                })
                                .show();

                    }
                }

                com.dalnolor.zentaza.Utility utility = com.dalnolor.zentaza.Utility.getInstance();
				/*
            		temporarily set override
	           	 */
                com.dalnolor.zentaza.Utility.setOverrideFlag(true);

                utility.applyLockSettings(getAppContext());
                // applyLaunchMode runs on AsyncTask's background executor rather than the UI
                // thread.
                AsyncTask.execute(() -> applyLaunchMode(utility));

                new CloudSyncTask(getAppContext()).execute(null, null, null);
                if (com.dalnolor.zentaza.Utility.getKeepScreenOnSetting(getAppContext())) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                new StartAppSchedulerTask(getAppContext()).execute(null, null, null);
                // The relaunch prompt is shown only while the toddler lock is enabled.
                if (utility.isToddlerLockEnabled(getAppContext())) {
                    showRelaunchDialog();
                }
                // This step is inside the same try block, so an exception in any earlier step
                // skips this registration until the next resume.
                if (updateReceiver == null) {
                    updateReceiver = new AppDataReceiver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.registerReceiver(updateReceiver, new IntentFilter(
                                        "com.dalnolor.zentaza.providers.AppDataProvider"),
                                Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        activity.registerReceiver(updateReceiver, new IntentFilter(
                                "com.dalnolor.zentaza.providers.AppDataProvider"));
                    }
                }

            } catch (Exception ex) {
                Utility.logError("Snack Bar Display", "LauncherUtilComponent", ex);
            }
        }
    }

    /**
     * compareAndSet lets only one bind start at a time, and no bind starts while a service is
     * already connected; runOnUiThread runs it immediately when called on the UI thread.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onStart() {
        if (service == null && isBinding.compareAndSet(false, true)) {
            activity.runOnUiThread(() -> bindKidsService());
        }
    }

    /**
     * The service is released on every stop, so it is only available between onStart and onStop.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {
        unbindKidsService();
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the activity's live intent each time, so the removeExtra and putExtra calls made in
     * onCreate and onResume persist across later reads.
     */
    public Intent getActivityIntent() {
        return activity.getIntent();
    }

    public Resources getAppResources() {
        return getAppContext().getResources();
    }
}
