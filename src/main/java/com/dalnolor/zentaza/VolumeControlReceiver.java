/*
 * Receives volume-change broadcasts and, while Utility reports volume control as locked, puts the
 * music stream back to the level saved in GlobalDataHolder.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

public class VolumeControlReceiver extends BroadcastReceiver {

    private AudioManager audioManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
            Bundle bundle = intent.getExtras();

            //Android system gives us an intent with an extra called EXTRA_VOLUME_STREAM_VALUE
            //this gives us the new volume that we can compare to a desired value
            int new_vol = (int) bundle.get("android.media.EXTRA_VOLUME_STREAM_VALUE");
            // A broadcast without a stream type is treated as a music-stream change.
            int stream_type = bundle.getInt("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC);
            // A saved volume of -1 means there is nothing to restore. The inequality skips the
            // call when the volume already equals the saved level.
            if(stream_type == AudioManager.STREAM_MUSIC && Utility.isVolumeControlLocked(context) && GlobalDataHolder.getSavedMediaVolume()!=-1 && new_vol != GlobalDataHolder.getSavedMediaVolume()) {
                // FLAG_SHOW_UI shows the system volume panel with the restored level.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, GlobalDataHolder.getSavedMediaVolume(),AudioManager.FLAG_SHOW_UI);
            }
        }
        catch(Exception e)
        {
            Utility.logError("onReceive", "VolumeControlReceiver", e);
        }
    }
}
