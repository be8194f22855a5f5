/*
 * Handles rating broadcasts: the clear action records that the user declined and marks the app as
 * rated. Any other action, null included, opens the rating screen.
 */
package com.dalnolor.zentaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalnolor.kidsafebrowser.CLEAR_RATE".equals(action)) {
            Utility.trackPageView("/UserDeniedRatingRequest", context);
            RateAppDialog.markRated(context);
        } else {
            Intent i = new Intent(context, RateKPActivity.class);
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK makes
            // the rating screen the only activity in that task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }
}
