/*
 * Reads recent app-usage data from the system UsageStatsManager. The look-back window ends now and
 * starts offsetSeconds plus 60 seconds earlier. getUsageEvents keeps only move-to-foreground and
 * move-to-background events from that window. getUsageStatsList returns aggregated stats and
 * widens to the last 24 hours when the short window gives an empty list. The static offset is
 * shared by both queries: addOffsetSeconds grows it and resetOffsetSeconds clears it, so callers
 * control how far back the next query reaches.
 */
package com.dalnolor.zentaza.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.dalnolor.zentaza.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppUsageStats {

     /**
      * Used only to format the window bounds for debug logging.
      */
     private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy HH:mm:ss");
     public static final String tag = AppUsageStats.class.getSimpleName();

     public static List<UsageEvents.Event> getUsageEvents(Context context) {
         List<UsageEvents.Event> allEvents = new ArrayList<>();
         final Calendar c = Calendar.getInstance();
         final long end = c.getTimeInMillis();
         // With offsetSeconds at 30, start is 90 seconds before end.
         c.add(Calendar.SECOND, -(getOffsetSeconds()+60));
         final long start = c.getTimeInMillis();
         UsageStatsManager mUsm = getUsageStatsManager(context);
         UsageEvents events = mUsm.queryEvents(start, end);
         while (events.hasNextEvent()) {
             // A new Event is needed on each pass because getNextEvent fills the object it is
             // given in place; reusing one would make every list entry the same event.
             UsageEvents.Event ev = new UsageEvents.Event();
             events.getNextEvent(ev);
             // All other event types are dropped, so the list holds only app transitions, in the
             // order the system returns them.
             if(ev.getEventType()==UsageEvents.Event.MOVE_TO_BACKGROUND || ev.getEventType()==UsageEvents.Event.MOVE_TO_FOREGROUND){
                 allEvents.add(ev);
             }
         }
         return allEvents;
     }

     public static List<UsageStats> getUsageStatsList(Context context) {
         List<UsageStats> usageStatsList = null;
         try {
             UsageStatsManager usageStatsManager = getUsageStatsManager(context);
             final Calendar c = Calendar.getInstance();
             final long end = c.getTimeInMillis();
             c.add(Calendar.SECOND, -(getOffsetSeconds() + 60));
             final long start = c.getTimeInMillis();
             Utility.debugLog("start time:" + dateFormat.format(start), tag);
             Utility.debugLog("end time:" + dateFormat.format(end), tag);
             usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, start, end);
             // A null result is returned as is; only an empty list triggers the retry, with start
             // set to end minus 86,400,000 ms.
             if (usageStatsList != null && usageStatsList.isEmpty()) {
                 // If querying for the latest minute does not return anything, do a one day query
                 final long startone = end - (1000 * 60 * 60 * 24);
                 usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startone, end);
                 Utility.debugLog("reseting start time 24 hours back:" + dateFormat.format(startone), tag);
              }
         }catch (Exception e){
             // On failure the method returns null, or the first query's list if the exception came
             // later.
             Utility.logError("getUsageStatsList", tag, e, true);
         }
         return usageStatsList;
     }


     private static UsageStatsManager getUsageStatsManager(Context context) {
         return  (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
     }


    /**
     * Shared static state with no synchronization, read by both query methods.
     */
    private static int offsetSeconds =0;

     public static int getOffsetSeconds(){
        return offsetSeconds;
     }


     public static void addOffsetSeconds(long eventLatencySeconds){
          // The long is narrowed to int before adding; for example, an offset of 30 plus a latency
          // of 15 gives 45, so the next window spans 105 seconds.
          offsetSeconds = offsetSeconds+ (int)eventLatencySeconds;
     }

     public static void resetOffsetSeconds(){
         offsetSeconds=0;
     }



}
