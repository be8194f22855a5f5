package com.dalnolor.zentaza.remotecontrol;

import com.dalnolor.zentaza.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AlarmActivity extends AppCompatActivity {
    MediaPlayer mediaPlayer = null;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looping keeps the sound repeating until the dialog is cancelled or dismissed.
        this.mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
        this.mediaPlayer.setLooping(true);
        dialog = new AlertDialog.Builder(this).create();
        String cancelLabel = getResources().getString(android.R.string.cancel);
        dialog.setTitle(R.string.stop_sound_title);
        // Playback begins only once the dialog is actually on screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                mediaPlayer.start();
            }
        });
        // Both cancel paths stop the sound before leaving the activity.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mediaPlayer.stop();
                AlarmActivity.this.onBackPressed();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mediaPlayer.stop();
                AlarmActivity.this.onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resume playback that was paused part-way through
        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying() && this.mediaPlayer.getCurrentPosition() > 1) {
            this.mediaPlayer.start();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Release happens here only while playing; a player already stopped by the dialog is
        // released in onDestroy.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }
}
