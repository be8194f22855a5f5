/*
 * Provides the screen where a parent starts, clears or schedules a timed lock of the launcher and
 * manages the advanced scheduler options, and the same screen acts as the locked view when it is
 * opened with the "showPin" extra. A spinner choice flows through applyTimerSelection into
 * scheduleTimerLock or clearTimer, and each path that applies a change ends in applyAndRelaunch,
 * which stops the scheduler task, clears the running flag and reopens LaunchActivity. The showPin
 * flag routes guarded actions through runAfterPinCheck, blocks the back key and shows the locked
 * message with its exit button. Remote lock requests arrive as intent extras: onCreate or
 * onNewIntent stores the intent and onResume consumes the request once. Settings are kept through
 * Utility, and onResume reads them back into the switches.
 */
package com.dalnolor.zentaza;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.base.KidsLauncherActionBarActivity;
import app.base.PinDialogFragment;
import app.insets.EdgeToEdgeHelper;
import app.insets.ExecutorProvider;
import app.migrate.MigrationTask;

import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The `database` queried in onResume is not declared here, so it comes from this base activity.
 */
public class TimeLockActivity extends KidsLauncherActionBarActivity {
    /**
     * Holds the current "not required" dialog so that a repeated tap dismisses the old one before
     * a new one is built.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    private Button advancedTimerButton;
    private Button appSchedulerButton;
    private Button selectUserButton;
    private Button claimRewardButton;
    EditText timeEditText;
    LinearLayout enterTimeLayout;
    SwitchCompat clearOnExitCheckBox;
    SwitchCompat enableTimerCheckBox;
    Spinner spinner;
    TimePicker timePicker;
    /**
     * Kept so that onPause can dismiss the migration prompt.
     */
    private androidx.appcompat.app.AlertDialog migrateDialog;
    private ViewGroup usageLayout;
    private ViewGroup popupLayout;
    private SwitchCompat usageCheckBox;
    private SwitchCompat popupCheckBox;
    LinearLayout permanentControlsLayout;
    /**
     * Kept so that onDestroy can cancel a migration that is still running.
     */
    private MigrationTask migrationTask;
    /**
     * The intent whose extras handleRemoteRequest reads; onCreate sets it and onNewIntent replaces
     * it.
     */
    private Intent launchIntent;
    /**
     * True when this screen is acting as the lock: guarded actions then need a PIN, back is
     * ignored and the locked message is shown.
     */
    private Boolean showPin = false;
    /**
     * Optional "blockMsg" extra that showLockedMessage places in small text under the header.
     */
    private String blockMessage = null;
    private Boolean remoteDefault = false;
    /**
     * Starts from remoteDefault (false) and is overwritten from the "lockRemotely" extra whenever
     * a remote request is handled.
     */
    private Boolean lockRemotely = remoteDefault;

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns the spinner position into a lock duration in milliseconds, stores it or clears the
     * lock, then saves clear-on-exit and relaunches; invalid custom input returns before anything
     * is saved.
     */
    private void applyTimerSelection() {
        String statusText;
        long durationMillis = 0;

        // Looks the spinner up again if the field is null, since the rest of the method reads its
        // position.
        if (spinner == null) {
            spinner = findViewById(R.id.spinner1);
        }

        // Positions map as follows: 0 clears the lock, 1 to 4 are fixed durations, 5 reads minutes
        // from the text field and 6 reads a clock time from the picker.
        long id = spinner.getSelectedItemPosition();
        if (id == 0) {
            clearTimer();
            statusText = getString(R.string.lock_timelock_disabled);
        } else if (id == 1) {
            // For example, position 1 gives 5 * 60 * 1000 = 300,000 ms.
            durationMillis = 5 * 60 * 1000;
            statusText = getString(R.string.lock_timelock_enabled);
            setTimerDuration(durationMillis);
        } else if (id == 2) {
            durationMillis = 15 * 60 * 1000;
            statusText = getString(R.string.lock_timelock_enabled);
            setTimerDuration(durationMillis);
        } else if (id == 3) {
            durationMillis = 30 * 60 * 1000;
            statusText = getString(R.string.lock_timelock_enabled);
            setTimerDuration(durationMillis);
        } else if (id == 4) {
            durationMillis = 1 * 60 * 60 * 1000;
            statusText = getString(R.string.lock_timelock_enabled);
            setTimerDuration(durationMillis);
        } else if (id == 5) {
            // Custom minutes: an empty or non-numeric entry shows the "enter time" hint and
            // returns, so no timer is set and no relaunch happens.
            try {
                EditText timeInput = findViewById(R.id.editTextTime);
                String minutesText = timeInput.getText().toString();
                if (minutesText.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.enter_time_in_min, Toast.LENGTH_LONG).show();
                    return;
                }

                int minutes = Integer.parseInt(minutesText);
                // For example, "20" becomes 20 * 60 * 1000 = 1,200,000 ms.
                durationMillis = minutes * 60 * 1000;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.enter_time_in_min, Toast.LENGTH_LONG).show();
                Utility.logError("onOkClicked", "TimeLockActivity", e);
                return;
            }
            statusText = getString(R.string.lock_timelock_enabled);
            setTimerDuration(durationMillis);
        } else if (id == 6) {
            // Clock mode builds "H:M:00" from the picker, so the parsed Date carries only a time
            // of day.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String time = (timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute() + ":00");
            boolean is24Hour = timePicker.is24HourView();
            Date d = null;
            try {
                d = sdf.parse(time);
                long confimationOffset = 30 * 1000;

                // The current time is formatted and parsed with the same pattern, so both Dates
                // sit on the same base day and only their times of day are compared.
                Date now = sdf.parse(sdf.format(Calendar.getInstance().getTime()));

                Date selectedTime = d;
                Date currentTime = now;

                // A 30-second margin is added to the chosen time before it is compared with now.
                long difference = selectedTime.getTime() + confimationOffset;

                //there when selected time is smaller than current time, which means next day it should be charged
                if (difference < currentTime.getTime()) {
                    // Worked example: picker at 08:00 and now 20:00 gives 08:00:30 < 20:00, so the
                    // difference is 08:00 + 24 h + 30 s - 20:00 = 12 h 0 min 30 s.
                    long oneDay = 24 * 60 * 60 * 1000;
                    long dayOffset = 30 * 1000;
                    difference = (selectedTime.getTime() + oneDay + dayOffset) - currentTime.getTime();
                } else {
                    // Worked example: picker at 21:00 and now 20:00 gives 21:00:30 - 20:00 = 1 h 0
                    // min 30 s.
                    difference = difference - currentTime.getTime();
                }
                durationMillis = difference;
            } catch (ParseException e) {
                // If parsing throws, durationMillis stays 0, and the zero is still passed to
                // setTimerDuration below.
                e.printStackTrace();
            }
            statusText = getString(R.string.lock_timelock_enabled);
            setTimerDuration(durationMillis);
        } else {
            // Any position above 6 schedules with the initial duration of 0.
            statusText = getString(R.string.lock_timelock_enabled);
            setTimerDuration(durationMillis);
        }

        String finalStatusText = statusText;
        // The toast is posted through the main-thread executor, so it is always shown from the UI
        // thread.
        new ExecutorProvider().getMainThreadExecutor().execute(() -> showToast(finalStatusText));

        // Clear-on-exit is saved from the switch before the relaunch, so the new lock starts with
        // the current choice.
        Utility.setTimerLockClearOnExit(getApplicationContext(), clearOnExitCheckBox.isChecked());
        applyAndRelaunch();
    }

    /**
     * Common end of every applied change: stops the scheduler task and resets its flag, clears the
     * running flag that scheduleTimerLock set, and then returns the user to LaunchActivity.
     */
    private void applyAndRelaunch() {
        resetTimer();
        Utility.setTimerRunning(false);
        openLaunchActivity();
    }

    /**
     * Informs the user that the enable switch has no effect while the scheduler package is
     * installed; it only shows a message and changes no setting.
     */
    private void showNotRequiredDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new androidx.appcompat.app.AlertDialog.Builder(asContext()).setMessage(R.string.kpst_not_required)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }
                }).create();

        // Not shown while the activity is finishing or restricted, which avoids attaching a window
        // to a dying activity.
        if (!isFinishing() && !isRestricted()) {
            dialog.show();
        }
    }

    private Context asContext() {
        return this;
    }

    /**
     * Clears the lock by storing -1 as the lock time and marking the timer lock inactive.
     */
    private void clearTimer() {
        Utility.setLockTime(getApplicationContext(), -1);
        Utility.setTimerLockActive(false, getApplicationContext());
    }

    private void setTimerDuration(long durationMillis) {
        scheduleTimerLock(getApplicationContext(), durationMillis);
    }

    /**
     * Static so that callers outside this activity can schedule the lock; the order is to prepare
     * first, then store the duration, then mark the timer as running.
     */
    public static void scheduleTimerLock(Context context, long durationMillis) {
        Utility.prepareTimerLock(context);

        Utility.setLockTime(context, durationMillis);
        Utility.setTimerRunning(true);
    }

    /**
     * Checks only whether the separate scheduler package is installed; setupEnableToggle uses this
     * to decide whether to show the "not required" dialog.
     */
    private boolean isSchedulerInstalled() {
        return Utility.isPackageInstalled("com.dalnolor.scheduler", getApplicationContext());
    }

    private void openLaunchActivity() {
        Intent intent = new Intent(TimeLockActivity.this, LaunchActivity.class);
        startActivity(intent);
    }

    private void resetTimer() {
        startResetTask(getApplicationContext());
    }

    /**
     * Static reset used by applyAndRelaunch: clears the flag in Utility and starts
     * StopAppSchedulerTask without parameters.
     */
    public static void startResetTask(Context context) {
        Utility.setFlagSet(false);
        new StopAppSchedulerTask(context).execute(null, null, null);
    }

    private void togglePopupSetting() {
        // The popup needs the overlay permission; ask for it first
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            // Request code 9956 is matched in onActivityResult, which repeats this toggle once
            // permission has been granted.
            startActivityForResult(intent, 9956);
            return;
        }
        // Flips the stored setting rather than the checkbox state, then moves the checkbox to
        // match what was saved.
        boolean isEnabled = Utility.isShowingTimerPopup(this);
        boolean showPopup = !isEnabled;
        Utility.setSchedulerShowPopup(this, showPopup);
        popupCheckBox.setChecked(showPopup);
    }

    /**
     * Runs the action straight away when no PIN is required; otherwise it runs only from the
     * dialog callback after validatePin succeeds, so a wrong PIN does nothing.
     */
    private void runAfterPinCheck(Runnable action) {
        if (showPin) {
            PinDialogFragment pinDialog = PinDialogFragment.newInstance(new PinDialogFragment.PinDialogCallback() {
                @Override
                public void onPinEntered(PinDialogFragment pinDialog, String pin, boolean enterFingerprint, boolean allowScreenTimePin) {
                    if (Utility.validatePin(pin, pinDialog.getContext(), !enterFingerprint, true, allowScreenTimePin)) {
                        action.run();
                    }
                }
            }, true);
            // When the activity is finishing the dialog is not shown, so the action never runs.
            if (!isFinishing() && !isRestricted()) {
                pinDialog.show(getSupportFragmentManager(), "");
            }
        } else {
            action.run();
        }
    }

    /**
     * The click arrives after the switch has already toggled, so isChecked gives the requested
     * state; three cases are handled: scheduler package installed, non-premium user, or apply.
     */
    private void setupEnableToggle() {
        enableTimerCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // With the scheduler package present only the dialog is shown; the stored
                    // status is left unchanged.
                    if (isSchedulerInstalled()) {
                        showNotRequiredDialog(); //uninstall dialog
                        Utility.logEvent("/scheduler_uninstall_prompted");

                    } else if (!Utility.isPremiumUser(getApplicationContext())) {
                        Utility.logEvent("/scheduler_premium_purchase_prompted");
                        int iconResId = R.drawable.timer_pitch;
                        String headline = getResources().getString(R.string.restrict_usage);
                        String description = getResources().getString(R.string.restrict_usage_detail);
                        PremiumBottomSheetDialog premiumDialog = PremiumBottomSheetDialog.Companion.create(iconResId, headline, description, "TimeLockActivity", Utility.isPaidUser(getApplicationContext()), false);
                        // The premium sheet reports back through this listener, which sets the
                        // switch to the sheet's result so the switch does not stay toggled without
                        // a purchase.
                        premiumDialog.setDismissListener(checked -> enableTimerCheckBox.setChecked(checked));
                        premiumDialog.show(getSupportFragmentManager(), "TimeLockActivity");
                        return;
                    }

                    // Persists the new status, starts or stops the scheduler task, and shows or
                    // hides the four scheduler controls to match.
                    boolean enabled = enableTimerCheckBox.isChecked();
                    Utility.setTimerLockStatus(getApplicationContext(), enabled);
                    TimeLockActivity.applyAdvancedTimer(getApplicationContext(), enabled);
                    if (enabled) {
                        appSchedulerButton.setVisibility(View.VISIBLE);
                        advancedTimerButton.setVisibility(View.VISIBLE);
                        usageLayout.setVisibility(View.VISIBLE);
                        popupLayout.setVisibility(View.VISIBLE);

                        Toast.makeText(getApplicationContext(), R.string.startTimerMsg, Toast.LENGTH_LONG).show();
                        Utility.logEvent("/AdvanceTimerEnabled");
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.advancedTimerDisabledMsg, Toast.LENGTH_LONG).show();
                        appSchedulerButton.setVisibility(View.GONE);
                        advancedTimerButton.setVisibility(View.GONE);
                        usageLayout.setVisibility(View.GONE);
                        popupLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Utility.logError("addListenerTimerLockCBox::onClick",
                            "TimeLockActivity", e);
                }
            }
        });
    }


    /**
     * Runs only until the scheduler is marked as migrated, and only when the scheduler package is
     * installed; otherwise the NameNotFoundException is ignored.
     */
    private void checkMigration() {
        if (!Utility.isSchedulerMigrated(this)) {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo;
            try {
                String pkg = "com.dalnolor.scheduler";
                packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                int code = packageInfo.versionCode;
                // Versions below 11 get a prompt to open the scheduler's store page; OK does not
                // mark migration done, so the prompt returns on the next onCreate.
                if (code < 11) {
                    androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(this);
                    ad.setTitle(android.R.string.dialog_alert_title);
                    ad.setMessage(R.string.time_lock_migrate_old_version);
                    ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalnolor.scheduler"));
                            startActivity(in);
                            Utility.logEvent("/scheduler_update_prompted");
                        }
                    });
                    ad.setNegativeButton(android.R.string.cancel, null);
                    // Stored in migrateDialog so onPause can dismiss it.
                    migrateDialog = ad.create();
                    migrateDialog.show();
                } else if (code >= 11) {
                    androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(this);
                    ad.setTitle(android.R.string.dialog_alert_title);
                    ad.setMessage(getResources().getString(R.string.time_lock_n_migrate) + " " + getResources().getString(R.string.time_lock_n_migrate));
                    ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            // The running task is kept in migrationTask so that onDestroy can
                            // cancel it.
                            migrationTask = (MigrationTask) new MigrationTask(getApplicationContext()).execute();
                            Utility.logEvent("/scheduler_manual_migrate");
                        }
                    });
                    ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Cancelling marks the migration as done, so this prompt does not
                            // appear again.
                            Utility.setSchedulerMigrated(getApplicationContext(), true);
                            Utility.logEvent("/scheduler_migrate_cancelled");
                        }
                    });

                    migrateDialog = ad.create();
                    migrateDialog.show();
                }

            } catch (PackageManager.NameNotFoundException e) {
            }

        }
    }

    /**
     * Consumes a one-time remote command from the stored launch intent: a lock starts a 30-second
     * timer, an unlock clears the timer, and both end with a relaunch.
     */
    private void handleRemoteRequest() {
        if (getLaunchIntent() != null) {
            Bundle extras = getLaunchIntent().getExtras();
            if (extras != null) {
                boolean remoteRequest = extras.getBoolean("remoteRequest", false);
                if (remoteRequest) {
                    // The flag is removed from the stored intent so that a later onResume with the
                    // same intent does not repeat the command; the values below are still read
                    // from the extras copy already taken.
                    getLaunchIntent().removeExtra("remoteRequest");
                    lockRemotely = extras.getBoolean("lockRemotely", false);
                    if (lockRemotely) {
                        // The remote lock always uses 30,000 ms, that is 30 seconds.
                        setTimerDuration(30000L);
                        applyAndRelaunch();
                    } else {
                        clearTimer();
                        applyAndRelaunch();
                    }
                }
            }
        }
    }

    private void onClaimRewardConfirmed(DialogInterface dialog, int arg1) {
        claimReward();
    }

    /**
     * Spends the whole reward balance at once: hides the button, subtracts the balance, starts a
     * timer of that many minutes, then relaunches.
     */
    private void claimReward() {
        claimRewardButton.setVisibility(View.GONE);
        int timeLimitInMins = Utility.getRewardTimeMinutes(this);
        // Passing the negative of the current balance brings it to zero; for example a balance of
        // 20 gives -20.
        int usedUpMinutes = -timeLimitInMins;
        Utility.addRewardTimeMinutes(this, usedUpMinutes);
        Toast.makeText(this, getString(R.string.reward_time_redeem, timeLimitInMins), Toast.LENGTH_LONG).show();

        // The long literal keeps the multiplication in long arithmetic; 20 minutes gives 1,200,000
        // ms.
        setTimerDuration(timeLimitInMins * 60 * 1000L);
        Utility.setTimerLockClearOnExit(getApplicationContext(), clearOnExitCheckBox.isChecked());

        applyAndRelaunch();
    }

    private void hideExitButton() {
        View exitBtn = findViewById(R.id.buttonExit);
        exitBtn.setVisibility(View.GONE);
    }

    /**
     * Switches the screen into its locked view: shows the exit button, hides the timer controls
     * and fills in the locked description.
     */
    private void showLockedMessage() {
        View exitBtn = findViewById(R.id.buttonExit);
        exitBtn.setVisibility(View.VISIBLE);

        permanentControlsLayout.setVisibility(View.GONE);
        ViewGroup messageLayout = findViewById(R.id.timerLockedViewMessageLayout);
        messageLayout.setVisibility(View.VISIBLE);
        TextView textViewLockedDescription = findViewById(R.id.textViewLockedDescription);
        String messageFormatString = "%s %s";
        String messagePart1 = "";
        String messagePart2 = getString(R.string.lock_kids_place_timed_out);
        // messagePart1 is empty, so the header is a single space followed by the timed-out text.
        String headerMessage = String.format(messageFormatString, messagePart1, messagePart2);
        if (blockMessage != null) {
            // With a block message, the header is wrapped in bold and followed by a line break and
            // the message in small text, which Html.fromHtml then renders.
            headerMessage = (new StringBuilder()).append("<strong>").append(headerMessage).append("</strong><br>").append("<small>").append(blockMessage).append("</small>").toString();
        }
        textViewLockedDescription.setText(Html.fromHtml(headerMessage));
    }

    public void onExitClicked(View view) {
        runAfterPinCheck(new Runnable() {
            @Override
            public void run() {
                exitApp();
            }
        });

    }

    /**
     * Order matters: the timer lock is marked inactive and the lock is activated before the task
     * stack is finished; finish() is the fallback, and LockManager.exitApp runs last in either
     * case.
     */
    private void exitApp() {
        Context context = getApplicationContext();
        Utility.setTimerLockActive(false, context);
        LockManager.activateLock(context);
        try {
            finishAffinity();
        } catch (Exception ex) {
            Utility.logError("onExitClicked: finishAffinity failed", "TimeLockActivity", ex);
            finish();
        }
        LockManager.exitApp(context, getPackageManager());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utility.logVerbose("onDestroy", "TimeLockActivity");
        // Cancels a migration that is still running so that it does not continue after the
        // activity is destroyed.
        if (migrationTask != null) {
            migrationTask.cancel(true);
            migrationTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utility.logVerbose("onPause", "TimeLockActivity");
        // Dismisses the migration prompt on pause so its window is not left attached;
        // checkMigration builds it again on the next onCreate.
        if (migrateDialog != null) {
            migrateDialog.dismiss();
            migrateDialog = null;
        }
    }

    /**
     * Wires up the views and listeners; the whole body is in one try, so a failure part way
     * through leaves the later fields null, which onResume's own try absorbs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Utility.logVerbose("TimeLockActivity::onCreate", "TimeLockActivity");
            setContentView(R.layout.timer_layout);
            EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);
            setTitle(getString(R.string.timer_title));
            Bundle extrasBundle;
            // Missing extras are replaced by an empty Bundle, so showPin defaults to false and
            // blockMsg to null.
            if (getIntent().getExtras() != null) {
                extrasBundle = getIntent().getExtras();
            } else {
                extrasBundle = new Bundle();
            }
            enableTimerCheckBox = findViewById(R.id.cBoxEnableTimerLock);
            // The listener is attached before any saved state is read; onResume sets the switch's
            // checked state later.
            setupEnableToggle();
            showPin = extrasBundle.getBoolean("showPin");
            blockMessage = extrasBundle.getString("blockMsg");

            timeEditText = findViewById(R.id.editTextTime);
            enterTimeLayout = findViewById(R.id.enterTimeLayout);

            clearOnExitCheckBox = findViewById(R.id.cBoxClearOnExit);
            timePicker = findViewById(R.id.timePicker1);
            selectUserButton = findViewById(R.id.buttonSelectUser);
            claimRewardButton = findViewById(R.id.buttonClaimReward);

            // Saving picker state from the parent is turned off only when the stored SDK level is
            // above 10.
            if (GlobalDataHolder.sdkVersion > 10) {
                timePicker.setSaveFromParentEnabled(false);
            }

            usageLayout = findViewById(R.id.timer_layout_usage_vg);
            usageCheckBox = findViewById(R.id.timer_layout_cb_usage);

            popupLayout = findViewById(R.id.timer_layout_popup_vg);
            popupCheckBox = findViewById(R.id.timer_layout_cb_popup);

            // The usage row flips the stored setting directly and mirrors it in its checkbox; the
            // popup row goes through togglePopupSetting because it needs the overlay permission.
            usageCheckBox.setChecked(Utility.isShowingTimerUsage(this));
            usageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isEnabled = Utility.isShowingTimerUsage(TimeLockActivity.this);
                    boolean enabled = !isEnabled;
                    Utility.setSchedulerShowUsage(TimeLockActivity.this, enabled);
                    usageCheckBox.setChecked(enabled);
                }
            });

            popupCheckBox.setChecked(Utility.isShowingTimerPopup(this));
            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePopupSetting();
                }
            });

            timePicker.setSaveEnabled(true);
            timePicker.setIs24HourView(false);
            spinner = findViewById(R.id.spinner1);
            advancedTimerButton = findViewById(R.id.buttonAdvancedTimer);
            appSchedulerButton = findViewById(R.id.btnAppScheduler);

            // The scheduler controls appear here only when the scheduler is enabled;
            // setupEnableToggle changes them afterwards.
            if (Utility.isSchedulerEnabled(getApplicationContext())) {
                advancedTimerButton.setVisibility(View.VISIBLE);
                appSchedulerButton.setVisibility(View.VISIBLE);
                usageLayout.setVisibility(View.VISIBLE);
                popupLayout.setVisibility(View.VISIBLE);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Shows the minutes field only for position 5 and the time picker only for
                    // position 6, matching what applyTimerSelection reads.
                    if (position == 5) {
                        timeEditText.setVisibility(View.VISIBLE);
                        timePicker.setVisibility(View.GONE);
                    } else if (position == 6) {
                        timeEditText.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);

                    } else {
                        timeEditText.setVisibility(View.GONE);
                        timePicker.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            permanentControlsLayout = findViewById(R.id.permanentTimerLockControlsLayout);

            // In locked mode, users with tasks enabled and a positive reward balance get a claim
            // button and a dialog that cannot be dismissed by tapping outside; Yes spends the
            // balance via claimReward.
            if (showPin) {
                if (Utility.isTasksEnabled(this)) {
                    int timeLimitInMins = Utility.getRewardTimeMinutes(this);
                    if (timeLimitInMins > 0) {
                        claimRewardButton.setVisibility(View.VISIBLE);

                        AlertDialog.Builder alertBldr = new AlertDialog.Builder(this);
                        alertBldr.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tasks));
                        alertBldr.setTitle(R.string.claim_your_reward);
                        String message = getString(R.string.redeem_time_launcher, String.valueOf(timeLimitInMins));
                        alertBldr.setCancelable(false);
                        alertBldr.setMessage(message)
                                .setPositiveButton(R.string.yes, (dialog, arg1) -> onClaimRewardConfirmed(dialog, arg1))
                                .setNegativeButton(android.R.string.cancel, null)
                                .create()
                                .show();
                    }
                }
                showLockedMessage();
            } else {
                hideExitButton();
            }

            // Stores the launch intent before onResume runs handleRemoteRequest on it.
            setLaunchIntent(getIntent());
            checkMigration();
        } catch (Exception e) {
            Utility.logError("onCreate", "TimeLockActivity", e);
        }

    }

    /**
     * Reloads both switches from storage, decides whether to show the user switcher, restarts the
     * scheduler on a locked screen, and then handles any remote request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Utility.logVerbose("TimeLockActivity::onResume", "TimeLockActivity");
            clearOnExitCheckBox.setChecked(Utility.isTimerLockClearOnExit(getApplicationContext()));
            enableTimerCheckBox.setChecked(Utility.isSchedulerEnabled(getApplicationContext()));
            // The user switcher needs user change allowed, the scheduler enabled and the locked
            // mode, and it is shown only when the Users table has more than one row.
            if (Utility.isUserChangeAllowed(getApplicationContext()) && Utility.isSchedulerEnabled(getApplicationContext()) && showPin)

            {
                try {
                    Cursor cursor = database.query("Users", null, null, null, null, null, null);
                    if (cursor.getCount() > 1) {
                        selectUserButton.setVisibility(View.VISIBLE);
                    } else {
                        selectUserButton.setVisibility(View.GONE);
                    }
                    cursor.close();
                } catch (Exception e) {

                }

            } else {
                selectUserButton.setVisibility(View.GONE);

            }
            // On a locked screen with the scheduler enabled but no active timer lock, the
            // scheduler is started and the screen is marked as locked.
            if (showPin && Utility.isSchedulerEnabled(getApplicationContext())
                    && !Utility.isTimerLockActive()) {
                applyAdvancedTimer(getApplicationContext(), true);
                GlobalDataHolder.setScreenLocked(true);
            }
            handleRemoteRequest();
        } catch (Exception e) {
        }
        // Outside the try, so an activity that is exiting still finishes while the lock activity
        // is disabled, even if the steps above threw.
        if (GlobalDataHolder.isExiting() && !LockManager.isLockActivityEnabled(getApplicationContext())) {
            finish();
        }
    }

    /**
     * Stores the new intent so the next onResume can handle a remote request carried in it, and
     * resets the locked or unlocked view.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setLaunchIntent(intent);
            Utility.logVerbose("TimeLockActivity::onNewIntent", "TimeLockActivity");
            Bundle bundle = intent.getExtras();
            // When extras are present but lack "showPin", locked mode is assumed; without any
            // extras the previous value is kept.
            if (bundle != null)
                showPin = bundle.getBoolean("showPin", true);
            if (!showPin) {
                hideExitButton();
            } else
                showLockedMessage();
        } catch (Exception e) {
        }

    }

    /**
     * While locked, the back key is ignored so the user cannot leave the lock screen.
     */
    @Override
    public void onBackPressed() {
        if (showPin) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies the spinner choice, behind the PIN when the screen is locked.
     */
    public void onOkClicked(View view) {
        runAfterPinCheck(this::applyTimerSelection);
    }

    /**
     * No PIN is asked here; the scheduler is restarted only if the switch is on, and the launcher
     * is opened in either case.
     */
    public void onAdvancedTimerClicked(View view) {
        try {
            if (enableTimerCheckBox.isChecked()) {
                applyAdvancedTimer(view.getContext(), true);
            }
            openLaunchActivity();
        } catch (Exception e) {
            Utility.logError("onAdvancedTimerClicked", "TimeLockActivity", e);

        }
    }

    public void onSelectUserClicked(View view) {
        if (Utility.isUserChangeAllowed(getApplicationContext())) {
            GlobalDataHolder.setCurrentActivityName(LoginActivity.class.getName());
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            loginIntent.putExtra("extra_manage_users", false);
            // The login screen is opened with CLEAR_TASK, so the current task is replaced and the
            // user returns through login.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    public void onAppSchedulerClicked(View view) {
        runAfterPinCheck(new Runnable() {
            @Override
            public void run() {
                try {
                    // Above the stored SDK level 20 the app's own package is whitelisted in the
                    // service before the calendar screen is started.
                    if (GlobalDataHolder.sdkVersion > 20) {
                        ZentaZaService.addToWhiteList("com.dalnolor.zentaza");
                    }
                    ComponentName cn = new ComponentName("com.dalnolor.zentaza", "com.dalnolor.zentaza.scheduler.calendar.CalendarActivity");
                    Intent schdulerIntent = new Intent();
                    Bundle b = new Bundle();
                    b.putString("com.dalnolor.zentaza.scheduler.Source", "com.dalnolor.zentaza.Timer");
                    schdulerIntent.putExtras(b);
                    schdulerIntent.setComponent(cn);
                    startActivity(schdulerIntent);

                } catch (Exception e) {
                    Utility.logError("onAppSchedulerClicked",
                            "TimeLockActivity", e);
                }
            }
        });
    }

    /**
     * Static so it can be shared with onResume and the enable switch; it stores the status first
     * and then starts or stops the scheduler task to match.
     */
    public static void applyAdvancedTimer(Context context, boolean apply) {
        Utility.setTimerLockStatus(context, apply);
        if (apply) {
            new StartAppSchedulerTask(context).execute(null, null, null);
        } else {
            new StopAppSchedulerTask(context).execute(null, null, null);
        }
    }

    public void onClaimRewardClicked(View view) {
        claimReward();
    }

    /**
     * Returns whichever intent was stored last by onCreate or onNewIntent, or null before onCreate
     * sets it.
     */
    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9956) {
            // Runs the toggle again only if the permission is now granted; if the user refused,
            // the setting stays unchanged.
            if (Settings.canDrawOverlays(this)) {
                togglePopupSetting();
            }
        }
    }
}
