/*
 * Lists the warning checks reported by WarningChecks.runChecks and lets the user resolve each one,
 * optionally behind a PIN prompt. The list is rebuilt on resume, after each resolution and on any
 * shared-preference change. That preference listener is registered in onResume and removed in
 * onPause, so change-driven reloads happen only while the screen is in front. The activity closes
 * itself once a run reports no checks. Its result is RESULT_OK only if at least one resolution
 * completed without throwing. Permission results are passed to the check the user last acted on.
 */
package com.dalnolor.zentaza.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.utils.warnings.WarningCheck;
import com.dalnolor.zentaza.utils.warnings.WarningChecks;

import callbacks.ChecksListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ui.BaseActivity;
import app.base.PinDialogFragment;
import vpn.VpnConsentManager;

public class WarningResolverActivity extends BaseActivity implements WarningResolverAdapter.WarningActionListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "WarningResolverActivity";
    RecyclerView recyclerView;
    WarningResolverAdapter adapter;
    Dialog dialog = null;
    private PinDialogFragment pinDialog;
    private Timer timer;
    /**
     * Last check the user acted on. onRequestPermissionsResult uses its request code to route
     * permission results back to it.
     */
    private WarningCheck currentCheck;
    /**
     * Read from the PROMPT_PIN extra. It is cleared after one valid PIN, so later actions in the
     * same session resolve directly.
     */
    private boolean promptPin = false;
    private boolean backBlocked;

    /**
     * Read by finish() to choose the result code. Once set to true it is never reset.
     */
    private boolean resolved;

    /**
     * Cancels any pending auto-dismiss before creating a new Timer, so only one 20-second
     * countdown is ever live for the PIN dialog. The new timer is stored in the field as well as
     * returned.
     */
    private Timer resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return timer = new Timer();
    }

    private void loadWarnings() {
        // Each completed run builds a fresh adapter from the returned list, replacing the previous
        // one, so the rows always match the latest results.
        WarningChecks.runChecks(this, new ChecksListener() {
            @Override
            public void onChecksComplete(List<WarningCheck> checks) {
                // An empty list means nothing is left to fix. finish() then reports RESULT_OK or
                // RESULT_CANCELED depending on whether anything was resolved.
                if (checks.isEmpty()) {
                    WarningResolverActivity.this.finish();
                } else {
                    TextView okButton = findViewById(R.id.textView9);
                    Button skipButton = findViewById(R.id.eula);

                    backBlocked = false;
                    adapter = new WarningResolverAdapter(checks);
                    recyclerView.setAdapter(adapter);
                    // The listener is attached after the adapter is set, so row actions reach
                    // onWarningAction.
                    adapter.setListener(WarningResolverActivity.this);
                    okButton.setVisibility(View.GONE);
                    skipButton.setEnabled(true);
                }
            }
        });

    }

    /**
     * ZentaZaService.requestStop() runs before the check resolves. resolved is set only if
     * resolving and reloading throw nothing; an exception is logged and leaves resolved unchanged.
     */
    private void resolveWarning(WarningCheck warningCheck) {
        try {
            ZentaZaService.requestStop();
            warningCheck.resolve(this);
            loadWarnings();
            resolved = true;
        } catch (Exception e) {
            Utility.logError("resolveWarnings", TAG, e);
        }
    }

    private void promptPassword(WarningCheck check) {
        try {
            // When allowPinEntryWithToast returns false, no dialog is shown and the warning stays
            // unresolved.
            if (Utility.allowPinEntryWithToast(this)) {
                pinDialog = PinDialogFragment.newInstance(new PinDialogFragment.PinDialogCallback() {
                    @Override
                    public void onPinEntered(PinDialogFragment pinDialogFragment, String pin, boolean verifyOnly, boolean verifyPinValid) {
                        pinDialogFragment.dismiss();
                        // Only a PIN that passes validation clears promptPin and goes on to
                        // resolve the check. An invalid PIN just leaves the dialog dismissed.
                        if (Utility.validatePin(pin, getApplicationContext(), !verifyOnly, true, verifyPinValid)) {
                            promptPin = false;
                            resolveWarning(check);
                        }
                    }
                }, true);
                // The dialog and its timer are skipped while the activity is finishing or
                // restricted, so nothing is shown on a closing screen.
                if (!isFinishing() && !isRestricted()) {
                    pinDialog.show(getSupportFragmentManager(), "");
                    timer = resetTimer();
                    // Dismiss the PIN dialog automatically after 20 seconds
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (pinDialog != null && pinDialog.getDialog() != null && pinDialog.getDialog().isShowing()) {
                                    pinDialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Utility.logError("scheduler ", TAG, ex);
                            }
                            // The timer is cancelled from inside its own task, which ends the
                            // timer thread after this single run.
                            if (timer != null) {
                                timer.cancel();
                            }
                        }

                    }, 20000L);
                }
            }
        } catch (Exception ex) {
            Utility.logError("showPasswordFields", TAG, ex);
        }
    }

    @Override
    public void finish() {
        // Every exit goes through here: the skip button, back navigation and an empty check list.
        // That gives callers a consistent result code.
        setResult(resolved ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    @Override
    public void onWarningAction(WarningCheck check) {
        Utility.logMessageWithContext("resolveWarning." + check.getType(), this);
        currentCheck = check;
        // The PIN gate applies to each action until one valid PIN clears promptPin.
        if (promptPin) {
            promptPassword(check);
        } else {
            resolveWarning(check);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for request code 504 is forwarded to VpnConsentManager. Other
        // request codes are left to the superclass call above.
        if (requestCode == 504 && resultCode == RESULT_OK) {
            VpnConsentManager.onPermissionGranted(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (!backBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.logMessageWithContext("WarningResolverActivity", this);
        // promptPin stays false unless the intent explicitly carries the extra.
        if (getIntent() != null && (getIntent().hasExtra("PROMPT_PIN"))) {
            promptPin = getIntent().getBooleanExtra("PROMPT_PIN", false);
        }
        setContentView(R.layout.waning_resolver);
        recyclerView = findViewById(R.id.recycler);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Sizes the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A result goes to currentCheck only when its request code matches. Otherwise, or when no
        // check has been acted on yet, the default handling runs.
        if (currentCheck != null && currentCheck.getRequestCode() == requestCode) {
            currentCheck.handlePermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list with any state that changed while the activity was in
        // the background.
        loadWarnings();
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        loadWarnings();
    }

    /**
     * The view argument is unused. The result still depends on whether anything was resolved
     * before skipping.
     */
    public void skip(View view) {
        finish();
    }
}
