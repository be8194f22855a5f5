/*
 * Queries Android usage statistics over a window that ends now and reaches back a shared number of
 * seconds plus one minute. increaseInterval adds to that shared count and resetInterval sets it
 * back to zero, so the query window follows whatever callers have accumulated. If anything throws,
 * the exception is logged and an empty list is returned.
 */
package com.dalnolor.zentaza.scheduler;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppUsageStats
{

    public static final String tag = AppUsageStats.class.getSimpleName();
    /**
     * Used only to format the window bounds in verbose logs.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy HH:mm:ss");
    /**
     * Accumulated window length in seconds, which queryUsageStats subtracts from the current time.
     */
    private static int interval=0;

    public static List<UsageStats> queryUsageStats(Context context) {
        List<UsageStats> usageStatsList = new ArrayList<UsageStats>();
        try {

            UsageStatsManager usm = getUsageStatsManager(context);
            Calendar c=Calendar.getInstance();

            long end_time=c.getTimeInMillis();
            // look back over the accumulated interval plus one extra minute
            c.add(Calendar.SECOND,-1*(getInterval()+60));

            // Example: an interval of 240 moves the start back 300 seconds, giving a five-minute
            // window ending at end_time.
            long start_time=c.getTimeInMillis();

            Utility.logVerbose("start time:" + dateFormat.format(start_time),tag);
            Utility.logVerbose("end time:" + dateFormat.format(end_time),tag);


            // INTERVAL_BEST lets the system choose the bucket size that best fits the requested
            // range.
            usageStatsList =
                    usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, start_time,
                            end_time);



        } catch (Exception e) {
            Utility.logException("getUsageStatsList",tag,e);
        }
        return usageStatsList;
    }

    private static UsageStatsManager getUsageStatsManager(Context context) {
        return (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    public static void resetInterval()
    {
        // Lock the count, so only one thread can
        // access at the same time
        synchronized ("INCREMENT_INTERVAL_LOCK") {
            interval=0;
        }


    }
    public static int getInterval()
    {
        return interval;
    }
    public static void increaseInterval( long duration)
    {
        // Lock the count, so only one thread can
        // access at the same time
        synchronized ("INCREMENT_INTERVAL_LOCK") {
            // duration is narrowed to int before it is added, and queryUsageStats treats the total
            // as seconds.
            AppUsageStats.interval+= (int)duration;
        }
    }

}
