/*
 * Provides a full-screen PIN pad that holds the device while the remote-lock flag is set. Key
 * presses build a hidden PIN alongside a row of asterisks, and Go checks it with
 * Utility.validatePin. unlock clears the flag and either returns to LaunchActivity or just closes.
 * Besides a correct PIN, a non-exported UNLOCK_ACTION broadcast can also trigger unlock. onPause
 * relaunches the screen as long as the flag stays set.
 */
package com.dalnolor.zentaza.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.insets.EdgeToEdgeHelper;

import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import app.base.KidsLauncherActionBarActivity;

public class RemoteLockActivity extends KidsLauncherActionBarActivity implements View.OnClickListener {

    /**
     * Holds the typed PIN and stays in step with pinIndicator, which shows one asterisk per
     * character.
     */
    private String pinInput = "";
    private TextView pinIndicator;
    private BroadcastReceiver unlockReceiver;

    /**
     * Left empty so Back cannot leave the lock screen.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Walks the view tree depth-first, so keys nested in row layouts are found too. Only Button
     * and ImageButton children get this activity as their listener.
     */
    private void bindDialpadClicks(ViewGroup parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof Button || child instanceof ImageButton) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                bindDialpadClicks((ViewGroup) child);
            }
        }
    }

    private void unlock() {
        // The flag is cleared before finishing. Otherwise the onPause that follows would see it
        // still set and reopen the lock screen.
        Utility.setRemoteLocked(this, false);
        if (ZentaZaService.isServiceRunning()) {
            Intent startLW = new Intent(this, LaunchActivity.class);
            startActivity(startLW);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pin_fragment_delete) {
            // Delete does nothing on empty input. Otherwise it trims one character from each
            // field, so "12" with "**" becomes "1" with "*".
            if (pinInput.length() > 0) {
                pinInput = pinInput.substring(0, pinInput.length() - 1);
                pinIndicator
                        .setText(pinIndicator.getText().toString().substring(0, pinIndicator.getText().length() - 1));
            }
        } else if (view.getId() == R.id.pin_fragment_go) {
            // A failed check leaves pinInput and the asterisks as they are, so the user can delete
            // characters or keep typing.
            if (Utility.validatePin(pinInput, this, true, true,
                    false)) {
                unlock();
            }
        } else {
            // Every other bound key counts as a digit. This assumes the key is a Button, which is
            // a TextView, and that its label is the character to add.
            pinIndicator.append("*");
            pinInput += ((TextView) view).getText().toString();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_lock);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);
        pinIndicator = findViewById(R.id.pin_fragment_txt_input_indicaotr);

        ImageButton btnDelete = findViewById(R.id.pin_fragment_delete);
        ImageButton btnGo = findViewById(R.id.pin_fragment_go);
        btnDelete.setColorFilter(ContextCompat.getColor(this, android.R.color.black));
        btnGo.setColorFilter(ContextCompat.getColor(this, android.R.color.black));

        ViewGroup view = findViewById(R.id.dialpad);
        bindDialpadClicks(view);
        // The anonymous receiver reaches the private unlock through the static helper below.
        unlockReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                RemoteLockActivity.unlockFromReceiver(RemoteLockActivity.this);
            }
        };
        // Both branches register with RECEIVER_NOT_EXPORTED, so other apps cannot send the unlock
        // action to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(unlockReceiver, new IntentFilter("com.dalnolor.zentaza.admin.UNLOCK_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, unlockReceiver, new IntentFilter("com.dalnolor.zentaza.admin.UNLOCK_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is guarded and its exceptions are ignored, so onDestroy cannot crash if
        // the receiver is not registered.
        if (unlockReceiver != null) {
            try {
                unregisterReceiver(unlockReceiver);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    static void unlockFromReceiver(RemoteLockActivity a) {
        a.unlock();
    }

    // Brings the lock screen back while the device is still remotely locked
    @Override
    protected void onPause() {
        super.onPause();
        // Once unlock has cleared the flag, pausing no longer relaunches the screen, which avoids
        // a loop when finish runs.
        if (Utility.getRemoteLocked(this)) {
            Intent intent = new Intent(this, RemoteLockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            startActivity(intent);
        }
    }
}
