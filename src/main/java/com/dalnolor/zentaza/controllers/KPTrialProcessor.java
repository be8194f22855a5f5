/*
 * Tracks a seven-day trial by the modification time of a marker on disk. startTrial creates the
 * marker once and reports the start. getRemainingMillis derives the time left from the marker, and
 * getTrialMessage turns that time into display text. When there is no marker the time left is 0,
 * which the message reads as the free license.
 */
package com.dalnolor.zentaza.controllers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KPTrialProcessor {
    private static KPTrialProcessor instance = null;

    private KPTrialProcessor() {

    }

    public final static KPTrialProcessor getInstance() {
        if (instance == null)
            instance = new KPTrialProcessor();
        return instance;

    }

    /**
     * Uses external storage when write permission is granted and the app's private files directory
     * otherwise. The same trial is therefore looked up in different places depending on that
     * permission.
     */
    private File getTrialFile() {
        Context c = KidsLauncher.getAppContext();
        File directory;
        if (ContextCompat.checkSelfPermission(c, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
            directory = Environment.getExternalStorageDirectory();
        else
            directory = c.getFilesDir();
        File directory1 = new File(directory, "Android" + File.separator + "data" + File.separator + "com.google.system" + File.separator + "place");
        return directory1;

    }

    // Trial lasts seven days from the marker file's modification time
    public long getRemainingMillis() {
        // Stays 0 when no marker exists, which getTrialMessage treats as the free license.
        long diff = 0;
        File trialFile = getTrialFile();
        if (trialFile.exists()) {
            long now = System.currentTimeMillis();
            long trial_created = trialFile.lastModified();
            // 7 days is 604,800,000 ms, which fits in int arithmetic before widening to long.
            // Example: a marker made two days ago leaves about 432,000,000 ms, which is 5 days;
            // after seven days the result turns negative.
            long created = trial_created + (7 * 24 * 60 * 60 * 1000);
            diff = created - now;
        }
        return diff;
    }

    public long startTrial() {
        File f = getTrialFile();
        // Remains -1 if anything below throws.
        long remaining = -1;
        try {
            // Only an absent marker is created, so repeated calls keep the original start time.
            if (!f.exists()) {
                f.mkdirs();
                f.createNewFile();
                f.setWritable(false);

            }
            remaining = getRemainingMillis();
            // The event and the tag both carry today's date as MM-dd-yyyy.
            Utility.trackEvent("trial", new SimpleDateFormat("MM-dd-yyyy").format((new Date())));
            Utility.sendOneSignalTag("trial", new SimpleDateFormat("MM-dd-yyyy").format((new Date())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remaining;
    }


    public String getTrialMessage(Context context) {
        long remainingMillis = getRemainingMillis();
        String trialMessage = null;
        if (remainingMillis < 0)
            trialMessage = context.getString(R.string.premium_trial_expired_msg);
        else if (remainingMillis == 0)
            trialMessage = context.getString(R.string.free_license);
        else {
            // Whole days left, rounded down, then shown plus one. Example: 1.5 days gives 1, shown
            // as 2 days; anything under one day gives 0, shown as today.
            long remainingDays = (long) (Math.floor(remainingMillis / (1000 * 60 * 60 * 24.0)));
            if (remainingDays == 0)
                trialMessage = context.getString(R.string.premium_trial_expiry_msg, context.getString(R.string.today));

            else
                trialMessage = context.getString(R.string.premium_trial_expiry_msg, context.getString(R.string.n_days, String.valueOf(remainingDays + 1)));
        }
        return trialMessage;


    }


}
