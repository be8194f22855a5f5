/*
 * Walks the user through making this app's lock activity the default home screen, then leaves for
 * the launcher or the setup flow. The enable button whitelists system packages and, after a short
 * background delay, enables the lock activity and then either requests the home role (API 29+) or
 * simulates a home press. Each onResume compares the current home launcher class with the lock
 * activity class. If another app still holds home, it shows either a clear-defaults screen or a
 * resolver hint. Opening app details settings pauses the service watchdog through a static flag
 * that the next onResume clears.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.KidsLauncherActionBarActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.insets.EdgeToEdgeHelper;
import com.dalnolor.zentaza.activities.SetupAppsActivity;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;

public class LockEnableActivity extends KidsLauncherActionBarActivity {
    /**
     * Class name of the current home launcher. It is read from the launch extra, cleared on every
     * pause and queried again in onResume.
     */
    private String homeLauncherClass = null;
    /**
     * Static so it outlives this instance. It is set when app details settings are opened with the
     * watchdog paused, and the next onResume clears it and unpauses the watchdog.
     */
    private static boolean lockRestorePending = false;
    /**
     * True only between onCreate and the first onPause. Nothing sets it back, so every resume
     * after a pause enables the lock activity again and reads the home launcher again.
     */
    private boolean active;
    /**
     * Set when enabling starts or when the role request returns RESULT_OK. The resolver branch of
     * onResume uses it once to simulate a home press and then resets it.
     */
    private boolean homeRoleSet = false;
    private Utility utility;
    private TextView resolverMessage = null;
    private ImageView demoImage;
    /**
     * Taken from the fromOnBoarding extra. It relabels the disable button as Skip and sends that
     * button to setup instead of the launcher.
     */
    private boolean fromOnboarding = false;


    // Opens the system app details screen of the current default home app.
    private void displayClearDefaultScreen() {
        try {
            // A null default-home result throws here and lands in the catch, which logs it and
            // shows the error toast instead of opening settings.
            String an = LockManager.getDefaultHomeResolveInfo(getApplicationContext()).activityInfo.packageName;
            openAppDetailsSettings(getApplicationContext(), an);
        } catch (Exception e) {
            Utility.logError("displayClearDefaultScreen", "LockEnableActivity", e);
            Toast.makeText(getApplicationContext(), R.string.clrDefaultError, Toast.LENGTH_LONG).show();
        }
    }

    private void showClearDefaultMessage(String appLabel) {
        try {
            // This replaces the whole layout, so a caller that goes back to the lock screen must
            // inflate enable_lock again and find its views again.
            setContentView(R.layout.enable_lock_clr_default);

            String message = String.format(getResources().getString(R.string.clrDefaultMessageParam), appLabel);

            final TextView clearDefaultMsg = (TextView) findViewById(R.id.textViewclrDefaultMessage);
            if (clearDefaultMsg != null) {
                // The formatted message is appended to the text already in the layout rather than
                // replacing it.
                String setText = clearDefaultMsg.getText() + message;
                clearDefaultMsg.setText(setText);
            }
        } catch (Exception e) {
            Utility.logError("displayClearDefaultScreenButton", "LockEnableActivity", e);
        }
    }

    private void enableLock() {
        try {
            Utility.logVerbose("enableLock", "LockEnableActivity");
            // Failures here are only logged; the home role request or simulated home press below
            // still runs.
            LockManager.enableLockActivity(this, getPackageManager());
            utility.lockHomeButton(getApplicationContext());

        } catch (Exception e) {
            Utility.logError("enableLock", "LockEnableActivity", e);
        }

        // On API 29 and up the app asks for the home role; older versions simulate a home button
        // press instead.
        if (GlobalDataHolder.sdkVersion >= 29) {
            LockManager.requestHomeRole(this);
        } else {
            LockManager.simulateHomeButtonPress(getApplicationContext());
        }

    }

    private void openHomeSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
    }

    private static void openAppDetailsSettings(Context context, String packageName) {
        // The watchdog stays paused while settings are open; lockRestorePending tells the next
        // onResume to unpause it.
        ZentaZaService.setWatchdogPaused(true);
        lockRestorePending = true;
        Intent in = new Intent();
        in.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        in.setData(Uri.fromParts("package", packageName, null));
        // This flag is needed because the intent is started from an application context, not from
        // an activity.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    public void btnClickHandler(View v) {
        Button b = (Button) v;
        if (b != null) {
            if (b.getId() == R.id.btnChildLockEnable) {
                // The system UI, framework and permission controller packages are whitelisted
                // before locking starts. homeRoleSet then lets the next resolver-branch onResume
                // simulate a home press.
                if (fromOnboarding)
                    Utility.markOnboardingLockEnabled(getApplicationContext());
                ZentaZaService.addToWhiteList("system:ui");
                ZentaZaService.addToWhiteList("android");
                ZentaZaService.addToWhiteList("com.google.android.permissioncontroller");
                homeRoleSet = true;
                Toast.makeText(getApplicationContext(), R.string.lockEnableMsg, Toast.LENGTH_SHORT).show();
                // The task sleeps 50 ms off the main thread and then calls enableLock from
                // onPostExecute on the main thread.
                new StartLockingTask().execute(null, null, null);
            } else if (b.getId() == R.id.btnClearDefaults) {
                // After the settings screen opens, enable_lock is inflated again, because
                // showClearDefaultMessage may have swapped it out. The two view fields are then
                // bound to the new views.
                utility.lockHomeButton(getApplicationContext());
                displayClearDefaultScreen();
                setContentView(R.layout.enable_lock);
                resolverMessage = (TextView) findViewById(R.id.textViewResolverMessage_api16);
                demoImage = (ImageView) findViewById(R.id.imgDemo);
            } else if (b.getId() == R.id.btnDisableLock) {
                Toast.makeText(getApplicationContext(), R.string.lockDisableMsg, Toast.LENGTH_SHORT).show();
                // Unlocks the home button and disables the lock activity before leaving.
                // CLEAR_TASK with NEW_TASK starts the target as the only activity in a fresh task.
                Utility.unlockHomeButton(getApplicationContext());
                LockManager.disableLockActivity(getApplicationContext(), getPackageManager());
                Intent i;
                if (fromOnboarding)
                    i = new Intent(getApplicationContext(), SetupAppsActivity.class);
                else
                    i = new Intent(getApplicationContext(), LauncherActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the RoleManager home role request
        if (requestCode == 1111) {
            Utility.logVerbose("ResultCode: " + resultCode, "LockEnableActivity");
            // On RESULT_OK a later resume may simulate a home press. Any other result shows a
            // non-cancelable dialog whose button opens the system home settings, so the user can
            // pick the home app by hand.
            if (resultCode == RESULT_OK) {
                Utility.logVerbose("RoleManager launcher set successfully", "LockEnableActivity");
                homeRoleSet = true;
            } else {
                Utility.logVerbose("RoleManager canceled or failed", "LockEnableActivity");
                try {
                    new AlertDialog.Builder(LockEnableActivity.this)
                            .setMessage(R.string.clrDefaultMessage2)
                            .setPositiveButton(R.string.clearDefaultsBtn, (dialoginterface, i) -> openHomeSettings(dialoginterface, i))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .create()
                            .show();
                } catch (Exception e4) {
                    Utility.logVerbose("RoleManager canceled or failed", "LockEnableActivity");
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        utility = Utility.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves homeLauncherClass null. The first onResume (active still
            // true) then has nothing to compare and does nothing.
            homeLauncherClass = extras.getString("HomeLauncherClass");
            if (extras.getBoolean("fromOnBoarding", false))
                fromOnboarding = true;
        } else {
            homeLauncherClass = null;
        }
        active = true;
        setContentView(R.layout.enable_lock);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);

        try {
            resolverMessage = (TextView) findViewById(R.id.textViewResolverMessage_api16);
            demoImage = (ImageView) findViewById(R.id.imgDemo);
        } catch (Exception e2) {
            //Swallow the exception.
        }
        // Loads the intro drawable into the demo image, showing introimage until it is ready.
        Glide.with(this).load(R.drawable.intro).apply(new RequestOptions().placeholder(R.drawable.introimage)).into(demoImage);
        if (fromOnboarding) {
            Button skip = (Button) findViewById(R.id.btnDisableLock);
            skip.setText(getResources().getString(R.string.skip));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.logVerbose("onDestory", "LockEnableActivity");
    }

    public void onPause() {
        super.onPause();
        Utility.logVerbose("onPause", "LockEnableActivity");
        // Cleared together with active so the next onResume enables the lock activity again and
        // asks which launcher is now home.
        homeLauncherClass = null;
        active = false;

        GlobalDataHolder.setResumed(false);

        // Detaching the drawable's callback stops it from invalidating the image view while the
        // activity is paused.
        if (demoImage != null && demoImage.getDrawable() != null)
            demoImage.getDrawable().setCallback(null);
    }

    public void onResume() {
        super.onResume();
        try {
            Utility.logVerbose("onResume", "LockEnableActivity");
            GlobalDataHolder.getInstance(getApplicationContext());
            // When the app is exiting, the activity closes at once and skips the home checks.
            // Errors from this lookup are ignored.
            if (GlobalDataHolder.isExiting()) {
                finish();
                return;
            }
        } catch (Exception e6) {
        }
        if (lockRestorePending) {
            Utility.logVerbose("onResume---", "LockEnableActivity");
            ZentaZaService.setWatchdogPaused(false);
            lockRestorePending = false;
        }
        try {
            // The resolver hint is hidden first and shown again below only when the resolver
            // branch applies.
            if (resolverMessage != null) {
                resolverMessage.setVisibility(View.GONE);
            }
        } catch (Exception e2) {
        }

        String zentaZaClass = LockManager.getLockActivityClass(this).getName();

        // This runs on every resume after a pause, since onPause nulls homeLauncherClass and
        // clears active.
        if (homeLauncherClass == null && !active) {
            Utility.logVerbose("Onresume::enableLockActivity", "LockEnableActivity");
            LockManager.enableLockActivity(this, getPackageManager());
            homeLauncherClass = LockManager.getHomeLauncherClassName(getApplicationContext());
        }

        // True only when some launcher class is known and it is not the lock activity's class.
        boolean isHomeLauncherClass = homeLauncherClass != null && !homeLauncherClass.equals(zentaZaClass);
        if (isHomeLauncherClass) {
            String valueOf;
            // Below API 29, a concrete launcher that is not the system ResolverActivity gets the
            // clear-defaults screen. The resolver, or any case on API 29 and up, gets the resolver
            // hint instead.
            if (!homeLauncherClass.contains("ResolverActivity") && GlobalDataHolder.sdkVersion < 29) {
                Utility.logVerbose("Onresume::displayClearDefaultScreen", "LockEnableActivity");
                // The label falls back in steps. It starts as the class name and becomes the app's
                // loaded label when one is found, or the text another app when no default home
                // info exists. For example, info labelled X gives X, and null info gives another
                // app.
                String label = homeLauncherClass;
                ResolveInfo info = LockManager.getDefaultHomeResolveInfo(getApplicationContext());
                if (info != null) {
                    CharSequence cs = info.loadLabel(getApplicationContext().getPackageManager());
                    if (cs != null) {
                        label = cs.toString();
                    }
                } else {
                    label = "another app";
                }

                String message = String.format(getResources().getString(R.string.clrDefaultMessageToast), label);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                valueOf = String.valueOf(label);
                showClearDefaultMessage(valueOf);
            } else {
                Utility.logVerbose("Onresume::displayResolverMessage", "LockEnableActivity");
                try {
                    if (resolverMessage != null) {
                        resolverMessage.setVisibility(View.VISIBLE);
                        // On API 29+ the hint asks to enable the home lock again and the disable
                        // button becomes Skip. homeRoleSet is also cleared, so no home press is
                        // simulated below.
                        if (GlobalDataHolder.sdkVersion >= 29) {
                            resolverMessage.setText(getResources().getString(R.string.re_enable_home_lock));
                            resolverMessage.setBackgroundResource(R.color.grey_4);
                            Button btn = (Button) findViewById(R.id.btnDisableLock);
                            btn.setText(getResources().getString(R.string.skip));
                            homeRoleSet = false;
                        } else {
                            resolverMessage.setText(R.string.homeLockResolverMessage);
                        }
                    }
                } catch (Exception e3) {
                    //Swallow the exception.
                }
                // API levels below 16, and 29 and up, share one toast; levels 16 to 28 get the
                // api16 checkbox wording.
                if (GlobalDataHolder.sdkVersion < 16 || GlobalDataHolder.sdkVersion >= 29) {
                    Toast.makeText(getApplicationContext(), R.string.defaultHomeBtnCheckBoxText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.defaultHomeBtnCheckBoxMsg_api16, Toast.LENGTH_LONG).show();
                }

                // A simulated press happens at most once per set flag, because the flag is reset
                // right after.
                if (homeRoleSet)
                    LockManager.simulateHomeButtonPress(getApplicationContext());

                homeRoleSet = false;
            }
        }
    }

    /**
     * Delays enableLock by 50 ms on a background thread. An interrupt is only logged and 1 is
     * still returned, so onPostExecute still calls enableLock.
     */
    private class StartLockingTask extends AsyncTask<Void, Integer, Long> {

        protected Long doInBackground(Void... v) {
            Utility.logVerbose("doInBackground", "LockEnableActivity");
            try {
                Thread.sleep(50);

            } catch (InterruptedException e) {
                Utility.logError("StartLockingTask:doInBackground:", "LockEnableActivity", e);
            }
            return 1L;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            Utility.logVerbose("onPostExecute", "LockEnableActivity");
            enableLock();
        }
    }


}
