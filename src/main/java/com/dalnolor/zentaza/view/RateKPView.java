/*
 * Presents a two-step rating prompt: a thumbs choice first, then either a star bar with a store
 * button (thumbs up) or an email button (thumbs down). Every click goes through onClick, which
 * swaps the visible panel, logs analytics, stores the numeric action through
 * Utility.saveRateEventMode and reports positive actions to the registered listener. initViews
 * sets defaults for this app; callers may overwrite packageName, appName and iconResId and then
 * call bindContent. showRateNotification is a static helper that either posts a rating
 * notification at once or schedules one through an alarm.
 */
package com.dalnolor.zentaza.view;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.dalnolor.zentaza.ContactActivity;
import com.dalnolor.zentaza.NotificationReceiver;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.RateAppDialog;
import com.dalnolor.zentaza.RateBroadcastReceiver;
import com.dalnolor.zentaza.RatingHelper;
import com.dalnolor.zentaza.Utility;

public class RateKPView extends FrameLayout implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private RateKPEventListener listener;
    /**
     * appName also builds the analytics keys once its spaces are removed: "My App" gives
     * "/thumbsUpMyApp".
     */
    public String packageName, appName;
    public int iconResId;
    private TextView descriptionText;
    /**
     * onClick hides thumbsView after either thumb choice and reveals ratingsView or emailView in
     * its place.
     */
    private View thumbsView, ratingsView, emailView;
    private ImageView iconView;
    private RatingBar ratingBar;
    private Button playStoreButton;

    public interface RateKPEventListener {
        public void onRateEvent(RateKPView view, int event);
    }

    public RateKPView(Context context) {
        super(context);
        initViews();
    }

    public RateKPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RateKPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor ends here, so click listeners and defaults are in place however the view
     * is created.
     */
    private void initViews() {
        inflate(getContext(), R.layout.rate_kp, this);

        thumbsView = findViewById(R.id.rate_kp_thumbs_view);
        iconView = findViewById(R.id.rate_kp_img_icon);
        ratingsView = findViewById(R.id.rate_kp_ratings_view);
        emailView = findViewById(R.id.rate_kp_email_view);
        descriptionText = findViewById(R.id.rate_kp_txt_description);
        ratingBar = findViewById(R.id.rating_bar);
        playStoreButton = findViewById(R.id.rate_kp_btn_play_store);

        findViewById(R.id.rate_kp_thumbs_down).setOnClickListener(this);
        findViewById(R.id.rate_kp_thumbs_up).setOnClickListener(this);
        playStoreButton.setOnClickListener(this);
        findViewById(R.id.rate_kp_btn_email).setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);

        // set defaults
        appName = getContext().getResources().getString(R.string.home_title);
        packageName = "com.dalnolor.zentaza";
        iconResId = R.drawable.ic_launcher_home;

        // This runs once with the defaults. Later changes to the public fields appear only after
        // another bindContent call.
        bindContent();
    }

    /**
     * Copies iconResId and appName into the icon, description and store button. It overwrites the
     * description even after a thumbs choice has replaced it, and it leaves panel visibility
     * alone.
     */
    public void bindContent(){
        iconView.setImageResource(iconResId);
        descriptionText.setText(getContext().getString(R.string.rate_kp_desc, appName));
        playStoreButton.setText(getContext().getString(R.string.rate_kp_btn_play_store, appName));
    }

    @Override
    public void onClick(View v) {
        // Spaces are removed so the name can be appended directly to analytics paths and event
        // names.
        String app = appName.replaceAll(" ", "");

        // 1 = thumbs up, 2 = thumbs down, 3 = rated in store, 4 = emailed, -1 = unknown view
        int action = -1;
        // A view with none of the four ids leaves action at -1.
        switch (v.getId()) {
            case R.id.rate_kp_thumbs_down:
                thumbsView.setVisibility(INVISIBLE);
                emailView.setVisibility(VISIBLE);
                descriptionText.setText(R.string.rate_kp_negative_heading);
                action = 2;
                Utility.trackPageView("/thumbsDown"+app,getContext());
                Utility.trackEvent("thumbsDown"+app,"1");
                // Only thumbs down stops the rating prompt (marked as rated), as in RateThumbsView.
                RatingHelper.resetRatingPrompt(getContext());
                break;

            case R.id.rate_kp_thumbs_up:
                thumbsView.setVisibility(INVISIBLE);
                ratingsView.setVisibility(VISIBLE);
                descriptionText.setText(R.string.rate_kp_positive_heading);
                action = 1;
                Utility.trackPageView("/thumbsUp"+app,getContext());
                Utility.trackEvent("thumbsUp"+app,"1");
                break;

            case R.id.rate_kp_btn_play_store:
                // This app's own package uses rateFromDashboard; any other packageName opens its
                // store page through rateWithUrl.
                if (getContext().getPackageName().equals(packageName))
                    RatingHelper.rateFromDashboard(getContext());
                else
                    RateAppDialog.rateWithUrl(getContext(), packageName);
                // This case is reached both by the store button and, through onRatingChanged, by a
                // star rating the user sets.
                action = 3;
                Utility.trackPageView("/RatedFromThumbsUp"+app,getContext());
                Utility.trackEvent("RatedFromThumbsUp"+app,"1");
                break;

            case R.id.rate_kp_btn_email:
                Intent contactActivityIntent = new Intent(getContext(), ContactActivity.class);
                // The view does not close anything itself; any dismissal is left to the listener
                // that receives action 4.
                getContext().startActivity(contactActivityIntent);
                action = 4;
                Utility.trackPageView("/EmailedFromThumbsDown"+app,getContext());
                Utility.trackEvent("EmailedFromThumbsDown"+app,"1");
                break;
        }
        // -1 is saved like any other value, but the listener hears only actions above zero.
        Utility.saveRateEventMode(getContext(), action);
        if (listener != null && action > 0)
            listener.onRateEvent(this, action);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Programmatic rating changes are ignored. Any star value the user picks counts as
        // pressing the store button, whatever the number of stars.
        if (fromUser) {
            onClick(findViewById(R.id.rate_kp_btn_play_store));
        }
    }

    public void setListener(RateKPEventListener listener) {
        this.listener = listener;
    }

    /**
     * Both branches share the builder configured first. bigNotification chooses between posting
     * now with two broadcast actions and scheduling a plain store-link notification to appear
     * later.
     */
    public static void showRateNotification(Context context, boolean bigNotification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "DEFAULT");
        mBuilder.setSmallIcon(R.drawable.kp_notification_1);
        mBuilder.setContentTitle(context.getString(R.string.rate_notification_title));
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        mBuilder.setStyle(style.bigText(context.getString(R.string.rate_kp_positive_heading)));
        // The shown timestamp is 300000 ms (five minutes) ahead of now, matching the alarm delay
        // in the else branch.
        mBuilder.setWhen(System.currentTimeMillis() + 300000);
        mBuilder.setAutoCancel(true);

        Notification notification;
        if (bigNotification) {
            Intent resultIntent = new Intent(context, RateBroadcastReceiver.class);
            // FLAG_CANCEL_CURRENT with request code 9 cancels any earlier matching broadcast
            // intent, so only the newest notification's taps stay live.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 9, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            // This copy differs only by its CLEAR_RATE action and uses request code 10.
            // RateBroadcastReceiver can therefore tell the never button apart from a tap or the
            // rate button, which share resultPendingIntent.
            Intent swipeIntent = new Intent(resultIntent).setAction("com.dalnolor.kidsafebrowser.CLEAR_RATE");
            PendingIntent swipePendingIntent = PendingIntent.getBroadcast(context, 10, swipeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action rateAction = new NotificationCompat.Action.Builder(0, context.getString(R.string.rateZentaZaBtn), resultPendingIntent).build();
            NotificationCompat.Action neverAction = new NotificationCompat.Action.Builder(0, context.getString(R.string.rate_never), swipePendingIntent).build();
            mBuilder.addAction(rateAction);
            mBuilder.addAction(neverAction);
            notification = mBuilder.build();
            // Posted at once under id 9999; another call replaces the notification with that id.
            notificationManager.notify(9999, notification);
        } else {
            String url = Utility.getStoreUrl(false);
            // Tapping the notification opens the URL from Utility.getStoreUrl(false) in whichever
            // app handles ACTION_VIEW.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 9, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            Intent notificationIntent = new Intent(context, NotificationReceiver.class);
            notificationIntent.putExtra("notification_id", 994);
            // The finished notification travels inside the intent extra, along with id 994, for
            // NotificationReceiver to post.
            notification = mBuilder.build();
            notificationIntent.putExtra("notification", notification);
            // Request code 994 with FLAG_CANCEL_CURRENT cancels an earlier scheduled intent, so
            // only one delayed notification stays queued.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 994,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // elapsedRealtime counts from boot including sleep, and the WAKEUP type wakes the
            // device, so the alarm fires about five minutes later. set may be deferred by the
            // system.
            long futureInMillis = SystemClock.elapsedRealtime() + 300000;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }

    }
}
