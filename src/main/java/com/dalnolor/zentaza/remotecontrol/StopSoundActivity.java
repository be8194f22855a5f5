/*
 * Shows only a titled dialog with a Cancel button, and either cancelling it or pressing the button
 * finishes the activity. Each time the activity pauses, it sends a local broadcast with action
 * "SoundService.ACTION_STOP_SOUND" so that a listener can stop the sound.
 */
package com.dalnolor.zentaza.remotecontrol;

import com.dalnolor.zentaza.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StopSoundActivity extends AppCompatActivity {

    /**
     * Kept in a field so that onDestroy can dismiss a dialog that is still showing and avoid
     * leaking its window.
     */
    private AlertDialog dlgAlert;


    private void onCancelButton(DialogInterface dialog, int which) {
        finish();
    }


    private void onDismissCancelled(DialogInterface dialogInterface) {
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back is ignored; the dialog closes the screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dlgAlert = builder.create();
        String cancelLabel = getResources().getString(android.R.string.cancel);
        dlgAlert.setTitle(R.string.stop_sound_title);
        dlgAlert.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,
                (dialog, which) -> onCancelButton(dialog, which));
        // Handles cancelling without the button, for example back pressed while the dialog has
        // focus.
        dlgAlert.setOnCancelListener(dialog -> onDismissCancelled(dialog));
        dlgAlert.show();
    }

    @Override
    protected void onDestroy() {
        if (dlgAlert != null && dlgAlert.isShowing()) {
            dlgAlert.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause also happens when another screen covers this one, so the sound stops then too. A
        // failure to send the broadcast is ignored.
        try {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SoundService.ACTION_STOP_SOUND"));
        } catch (Exception ignored) {
        }
    }
}
