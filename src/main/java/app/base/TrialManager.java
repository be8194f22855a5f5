/*
 * Tracks a time-limited trial, using the modification time of a marker path under the app's files
 * directory as the start time. startTrial() creates that path when absent and reports the start to
 * analytics. getRemainingTrialMillis() turns the path's age into remaining milliseconds, and
 * getTrialMessage() turns that value and the license state into display text. A remaining value of
 * 0 stands for a trial that was never started.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrialManager  {
    private String tag = "KPTrialProcessor";
    private static TrialManager instance;

    private TrialManager() {
    }

    public final static TrialManager getInstance() {
        if(instance == null) instance = new TrialManager();
        return instance;
    }

    // Marker file whose modification time records when the trial started
    private File trialFile() {
        KidsLauncher app = KidsLauncher.getInstance();
        File f = new File(app.getFilesDir(), "Android" + File.separator + "data" + File.separator
                + "com.google.system"  + File.separator + "place");
        return f;
    }

    public String getTrialMessage(Context context) {
        try {
            if (!Utility.isFreeVersion(context) && Utility.getLicenseExpiryDate(context) != null) {
                return context.getString(R.string.premium_trial_expiry_msg, Utility.getLicenseExpiryDate(context));
            }
            // Order matters: a paid license with an expiry date is handled above; then, for the
            // free version only, a negative value means the trial ran out and zero means it never
            // started.
            long millis = getRemainingTrialMillis();
            if (millis < 0 && Utility.isFreeVersion(context)) {
                return context.getString(R.string.premium_trial_expired_msg);
            } else if (millis == 0L && Utility.isFreeVersion(context)) {
                return context.getString(R.string.free_license);
            }

            // Integer division truncates to whole days: 3.5 days left gives 3, shown below as 4
            // days, and anything under one day gives 0, which reads as today.
            long days = (long) Math.floor(millis / (1000 * 60 * 60 * 24));

            if (days == 0) {
                return context.getString(R.string.premium_trial_expiry_msg, context.getString(R.string.today));
            } else if (Utility.getLicenseExpiryDate(context) != null) {
                return context.getString(R.string.premium_trial_expiry_msg, Utility.getLicenseExpiryDate(context));
            } else {
                return context.getString(R.string.premium_trial_expiry_msg, context.getString(R.string.n_days, String.valueOf(days+1)));
            }
        }
        catch(Exception ex) {
            return context.getString(R.string.free_license);
        }

    }

    public long getRemainingTrialMillis() {
        File f = trialFile();
        // Default trial length of 15 days in milliseconds, replaced by the configured day count
        // when GlobalDataHolder is available; any exception keeps the value already set.
        long remainingDays = 15 * 86400000L;
        try {
            if (GlobalDataHolder.getInstance(null) != null) {
                long days = Utility.getDefaultTrialDays(GlobalDataHolder.getInstance(null).getLauncher());
                remainingDays = days * 86400000L;
            }
        }
        catch (Exception e) {
            //swallow the exception
        }
        if(f.exists()) {
            // Example: with 15 days configured and the marker set 10 days ago, about 5 days of
            // milliseconds remain; after 20 days the result is negative.
            remainingDays = f.lastModified() + remainingDays - System.currentTimeMillis();
        }
        else {
            remainingDays = 0;
        }
        return remainingDays;
    }

    public long startTrial() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        File f = trialFile();
        // Stays -1 if anything before the remaining-time calculation throws.
        long remainingDays = -1;

        try {
            if(!f.exists()) {
                //start the trial
                f.mkdirs();
                f.createNewFile();
                // Made read-only, and left untouched while it exists, so calling startTrial()
                // again does not move the start time.
                f.setWritable(false);

            }
            remainingDays = getRemainingTrialMillis();
            Utility.sendOneSignalTag("kpTrialStartDate", format.format(new Date()));

            Bundle params = new Bundle();
            params.putInt("kpTrialDurationDays", 7);
            params.putLong("kpTrialStartTime", System.currentTimeMillis());
            params.putString("kpTrialStartDate", format.format(new Date()));
            Utility.logEventBundle("kpTrialActivated", params);

        }
        catch ( Exception e) {
            e.printStackTrace();
        }
        return remainingDays;
    }
}
