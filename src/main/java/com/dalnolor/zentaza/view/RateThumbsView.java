/*
 * Shows a rating prompt that asks for thumbs up or down and then sends the user to a store rating
 * or to a contact screen, and posts a notification asking for a rating. `initViews` inflates the
 * layout, wires every button and the rating bar back to `onClick`, sets default title, package and
 * icon, and fills the texts. `onClick` turns each choice into a result code, saves it through
 * `Utility`, and reports positive codes to the optional `RateListener`. The static
 * `showRateNotification` either posts its notification right away or schedules it through an
 * alarm.
 */
package com.dalnolor.zentaza.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.dalnolor.zentaza.ContactActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.RateAppDialog;
import com.dalnolor.zentaza.RateBroadcastReceiver;
import com.dalnolor.zentaza.NotificationReceiver;
import com.dalnolor.zentaza.Utility;

public class RateThumbsView extends FrameLayout implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private View thumbsView;
    private ImageView iconView;
    private View ratingsView;
    private View emailView;
    private TextView descriptionView;
    private RatingBar ratingBar;
    private Button playStoreButton;

    /**
     * Public so callers can replace the defaults set in `initViews`; `updateViews` must be called
     * afterwards for the icon and texts to show the new values.
     */
    public String appTitle;
    public String packageName;
    public int iconResId;

    /**
     * Optional; when null, results are still saved but nobody is told.
     */
    private RateListener listener;

    public RateThumbsView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflates into this layout itself, so every `findViewById` below searches the inflated
        // children.
        inflate(getContext(), R.layout.rate_kp, this);

        thumbsView = findViewById(R.id.rate_kp_thumbs_view);
        iconView = findViewById(R.id.rate_kp_img_icon);
        ratingsView = findViewById(R.id.rate_kp_ratings_view);
        emailView = findViewById(R.id.rate_kp_email_view);
        descriptionView = findViewById(R.id.rate_kp_txt_description);
        ratingBar = findViewById(R.id.rating_bar);
        playStoreButton = findViewById(R.id.rate_kp_btn_play_store);

        View thumbsDown = findViewById(R.id.rate_kp_thumbs_down);
        View thumbsUp = findViewById(R.id.rate_kp_thumbs_up);

        thumbsDown.setOnClickListener(this);
        thumbsUp.setOnClickListener(this);
        playStoreButton.setOnClickListener(this);
        findViewById(R.id.rate_kp_btn_email).setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);

        appTitle = getContext().getResources().getString(R.string.home_title);
        packageName = "com.dalnolor.zentaza";
        iconResId = R.drawable.ic_launcher_home;

        // Runs last because it reads the three defaults just assigned.
        updateViews();
    }

    public static void showRateNotification(Context context, boolean inAppRatePlugin) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "DEFAULT");
        mBuilder.setSmallIcon(R.drawable.kp_notification_1);
        mBuilder.setContentTitle(context.getString(R.string.rate_notification_title));
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.rate_kp_positive_heading));
        mBuilder.setStyle(textStyle);
        // The displayed time is set 300000 ms (five minutes) ahead, matching the delay of the
        // alarm used in the other branch.
        mBuilder.setWhen(System.currentTimeMillis() + 300000);
        mBuilder.setAutoCancel(true);
        // With the plugin, the notification is posted at once and both taps go to
        // `RateBroadcastReceiver`; without it, a browser link is posted later by an alarm.
        if (inAppRatePlugin) {
            Intent rateBroadcastIntent = new Intent(context, RateBroadcastReceiver.class);
            PendingIntent rateClickIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 on, a pending intent must state its mutability, so each branch
                // adds `FLAG_MUTABLE` only there.
                rateClickIntent = PendingIntent.getBroadcast(context, 9, rateBroadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                rateClickIntent = PendingIntent.getBroadcast(context, 9, rateBroadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            mBuilder.setContentIntent(rateClickIntent);

            // Copies the rate intent but gives it its own action and request code 10, so the
            // system treats it as a separate pending intent from the content intent and the two
            // buttons can be told apart.
            Intent neverBroadcast = new Intent(rateBroadcastIntent);
            neverBroadcast.setAction("com.dalnolor.kidsafebrowser.CLEAR_RATE");
            PendingIntent neverClickIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                neverClickIntent = PendingIntent.getBroadcast(context,
                        10,
                        neverBroadcast,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            else
                neverClickIntent = PendingIntent.getBroadcast(context,
                        10,
                        neverBroadcast,
                        PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.addAction(new NotificationCompat.Action.Builder(0, context.getString(R.string.rateZentaZaBtn), rateClickIntent).build());
            mBuilder.addAction(new NotificationCompat.Action.Builder(0, context.getString(R.string.rate_never), neverClickIntent).build());
            // Both actions have icon 0, so they appear as text-only buttons.
            mNotificationManager.notify(9999, mBuilder.build());
        } else {
            // `false` is passed through to `Utility.getStoreUrl`; the content intent opens
            // whatever URL it returns.
            String url = Utility.getStoreUrl(false);
            Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(context, 9, launchBrowserIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(context, 9, launchBrowserIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingIntent);

            // Post the notification later through an alarm
            int notificationId = 994;
            // The fully built notification and its id travel as extras to `NotificationReceiver`,
            // which receives them when the alarm fires.
            Intent notificationIntent = new Intent(context, NotificationReceiver.class);
            notificationIntent.putExtra("notification_id", notificationId);
            notificationIntent.putExtra("notification", mBuilder.build());
            PendingIntent alarmIntent = null;
            // `FLAG_CANCEL_CURRENT` cancels an earlier pending intent with request code 994, so a
            // previously scheduled alarm for this notification no longer delivers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                alarmIntent = PendingIntent.getBroadcast(context,
                        notificationId,
                        notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            else
                alarmIntent = PendingIntent.getBroadcast(context,
                        notificationId,
                        notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);


            // Elapsed realtime keeps counting in deep sleep, and the `WAKEUP` type wakes the
            // device, so the notification arrives about five minutes after this call.
            long futureInMillis = SystemClock.elapsedRealtime() + 300000;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, alarmIntent);
        }
    }

    /**
     * Called at the end of `initViews` and again by callers after they change the public fields.
     */
    public void updateViews() {
        iconView.setImageResource(iconResId);
        descriptionView.setText(getContext().getString(R.string.rate_kp_desc, appTitle));
        playStoreButton.setText(getContext().getString(R.string.rate_kp_btn_play_store, appTitle));
    }

    @Override
    public void onClick(View v) {
        // Spaces are removed from the title for tracking names, so a title "My App" produces
        // "/RatedFromThumbsUpMyApp".
        String appName = appTitle.replaceAll(" ", "");
        // Stays -1 when the in-app review launches or the id matches no case; -1 is still saved,
        // but the listener is not called.
        int result = -1;
        switch (v.getId()) {
            case R.id.rate_kp_thumbs_up:
            case R.id.rate_kp_btn_play_store:
                boolean launched = false;

                // The in-app review needs an `Activity`; with any other context `launched` stays
                // false and the store fallback runs.
                if (getContext() instanceof Activity) {
                    RateAppDialog rateAppDialog = RateAppDialog.createForActivity((Activity)getContext());
                    launched = rateAppDialog.requestInAppReview();
                }

                // On a launched review, the method skips the store fallback and tracking and saves
                // -1.
                if (launched) {
                    result = -1;
                    break;
                }

                // For this app's own package it goes through `rateFromDashboard`; for any other
                // package it rates by the store URL built from `packageName`.
                if (getContext().getPackageName().equals
                        (packageName)) {
                    RateAppDialog.rateFromDashboard(getContext());
                } else {
                    RateAppDialog.rateWithUrl(getContext(), packageName);
                }
                Utility.trackPageView("/RatedFromThumbsUp" + appName, getContext());
                Utility.trackEvent("RatedFromThumbsUp" + appName, "1");
                // Result codes are 2 for thumbs down, 3 for the store fallback and 4 for the
                // contact screen.
                result = 3;
                break;
            case R.id.rate_kp_thumbs_down:
                // `INVISIBLE` keeps the thumbs area's space in the layout while the email view
                // takes its place.
                thumbsView.setVisibility(View.INVISIBLE);
                emailView.setVisibility(View.VISIBLE);
                descriptionView.setText(R.string.rate_kp_negative_heading);
                result = 2;

                Utility.trackPageView("/thumbsDown" + appName, getContext());
                Utility.trackEvent("thumbsDown" + appName, "1");
                // Marks the app as rated on thumbs down too, not only on a store rating.
                RateAppDialog.markRated(getContext());
                break;
            case R.id.rate_kp_btn_email:
                Intent contactIntent = new Intent(getContext(), ContactActivity.class);
                getContext().startActivity(contactIntent);
                result = 4;

                Utility.trackPageView("/EmailedFromThumbsDown" + appName, getContext());
                Utility.trackEvent("EmailedFromThumbsDown" + appName, "1");
                break;
        }

        Utility.saveRateEventMode(getContext(), result);

        // Only positive codes reach the listener, so a launched in-app review is not reported.
        if(listener != null && result > 0){
            listener.onRated(this, result);
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Any rating set by the user, whatever its value, is handled as a tap on the store button;
        // changes made in code are ignored.
        if(fromUser){
            onClick(findViewById(R.id.rate_kp_btn_play_store));
        }
    }

    public void setListener(RateListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the view and a result code of 2, 3 or 4 from `onClick`.
     */
    public interface RateListener{
        void onRated(RateThumbsView _ref, int result);
    }
}
