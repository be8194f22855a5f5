/*
 * Singleton that subscribes the app to FCM topics, uploads the registration token, and turns push
 * data into notifications, dialogs or web views. init registers an ActivityTracker whose callbacks
 * keep the shared context field on the activity most recently created, started or resumed; the
 * instance display methods read that field, so before init they show nothing. onMessage tags each
 * data message with a random id and, depending on whether ZentaZaService reports running, hands it
 * to handleMessage or posts it as a notification. handleClick maps a tapped action word to opening
 * an app, the store, an in-app screen or a web view.
 */
package app.notify;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.insets.ExecutorProvider;
import app.insets.WebHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnolor.integrations.PushMessageListener;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.FirebaseDialogActivity;
import com.dalnolor.zentaza.activities.FirebaseWebViewActivity;
import com.dalnolor.zentaza.firebase.NotificationParams;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.reporting.ReportingTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A singleton manager for the client interface to Firebase Cloud Messaging (FCM). Handles setup, receives and manages
 * notifications, handles actions from notifications, and forwards the registration token.
 */
public class ZentaZaNotifier implements PushMessageListener {
    /**
     * Context used to build intents: the application after init, then whatever activity the
     * tracker last saw; null again once that activity is destroyed, until another activity
     * appears.
     */
    private Context context;
    /**
     * Set once by init; its being non-null marks the one-time setup as done.
     */
    private ActivityTracker activityTracker;
    private static final ZentaZaNotifier INSTANCE = new ZentaZaNotifier();
    /**
     * Handed to ReportingTracker in onMessage; only a non-null context overwrites it, so it keeps
     * its value when context is cleared.
     */
    private Application application;
    Random random = new Random();
    private ExecutorProvider executor = new ExecutorProvider();

    public static ZentaZaNotifier getInstance() {
        return INSTANCE;
    }

    private void onTokenReceived(String s) {
        sendTokenToServer(s);
    }

    /**
     * nextInt(1000) gives 0..999, so ids fall in 9000..9999; two messages can draw the same id,
     * and the later notification then replaces the earlier one.
     */
    private int nextNotificationId() {
        return random.nextInt(1000) + 9000;
    }

    /**
     * Static and independent of init, so it works with any caller context. Every call re-submits
     * the Updates channel with high importance and the default sound, then posts under the
     * caller's id; any exception is logged.
     */
    public static void showUpdateNotification(Context context, String title, String message, int notificationId) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent pAction = new Intent(context, LaunchActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    pAction, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Updates")
                    .setSmallIcon(R.drawable.kp_notification_1)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message)
                    )
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);
            NotificationChannel channel = new NotificationChannel("Updates", "Examplesoft Updates", NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            Utility.logError("sendNotification", "KPNotificationManager", e);
        }
    }

    /**
     * Skips everything when context is null. Posts on channel DEFAULT with the app title, and the
     * tap reopens LaunchActivity in a cleared task with every data entry copied over as a string
     * extra.
     */
    private void showNotificationWithExtras(Map<String, String> data, String message) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, LaunchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                for (String keys : data.keySet()) {
                    intent.putExtra(keys, data.get(keys));
                }

                int flag;
                // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is
                // added only there; FLAG_ONE_SHOT lets the tap fire it once.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE;
                } else {
                    flag = PendingIntent.FLAG_ONE_SHOT;
                }
                // A random request code keeps each notification's PendingIntent distinct, so a
                // later notification does not overwrite an earlier one's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, flag);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, "DEFAULT")
                                .setSmallIcon(R.drawable.kp_notification_1)
                                .setContentTitle(context.getString(R.string.home_title))
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Default used when notification_id is missing or not numeric; parseInt(null)
                // throws NumberFormatException, caught here. onMessage always sets the id, but
                // handleMessage's info case passes an empty map, so all such notifications share
                // 9981 and replace each other.
                int id = 9981;
                try {
                    id = Integer.parseInt(data.get("notification_id"));
                } catch (Exception eclp) {
                    //e.g. number format exception
                }
                notificationManager.notify(id, notificationBuilder.build());
            }
        } catch (Exception e) {
            Utility.logError("sendNotification", "KPNotificationManager", e);
        }
    }

    /**
     * Skipped when no context is set. Each call starts its own single-thread executor and passes
     * the application context, not the activity, to WebHelper for the upload.
     */
    private void sendTokenToServer(String token) {
        if (context != null) {
            Context ct = context.getApplicationContext();
            if (ct != null) {
                Executors.newSingleThreadExecutor().execute(() -> {
                    WebHelper webHelper = new WebHelper(ct);
                    webHelper.sendRegistrationIdToBackend(token, ct);
                });
            }
        }
    }

    /**
     * Null clears context but leaves application untouched; application is cast from
     * getApplicationContext and replaced only for a non-null context.
     */
    private void updateContext(Context ct) {
        context = ct;
        if (ct != null) {
            if (ct.getApplicationContext() != null) {
                application = (Application) ct.getApplicationContext();
            }
        }

    }

    /**
     * Opens FirebaseDialogActivity with the params under the extra name params; a null context
     * fails inside the try and is only logged.
     */
    private void showDialog(NotificationParams params) {
        try {
            Intent intent = new Intent(context, FirebaseDialogActivity.class);
            intent.putExtra("params", params);
            // context may be the application (a push while no screen is open)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Utility.logError("showDialogMessage", "KPNotificationManager", e);
        }
    }

    private void showWebView(NotificationParams params) {
        try {
            Intent intent = new Intent(context, FirebaseWebViewActivity.class);
            intent.putExtra("params", params);
            // context may be the application (a push while no screen is open)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Utility.logError("showDialogMessage", "KPNotificationManager", e);
        }
    }

    /**
     * Reports every incoming message first, even one without data, and stops there when data is
     * empty. Otherwise a fresh id is written into the data map so the notification and params
     * share it. With ZentaZaService not running, handleMessage gets the data and any notification
     * body is ignored; with it running, the body is posted as a notification and handleMessage
     * runs as well only when prompt is true.
     */
    @Override
    public void onMessage(RemoteMessage message) {
        try {
            try {
                new ReportingTracker(application).report(true);
            } catch (Exception e) {
                Utility.logError("Error while reporting: ", "KPNotificationManager", e);
            }
            if (message.getData().size() <= 0) {
                return;
            }
            Map<String, String> data;
            int id = nextNotificationId();
            data = message.getData();
            data.put("notification_id", String.valueOf(id));
            if (!ZentaZaService.isServiceRunning()) {
                handleMessage(data);
                return;
            }

            boolean prompt = false;
            try {
                // parseBoolean does not throw; null or anything other than case-insensitive true
                // gives false, so a missing prompt means no dialog or web view.
                prompt = Boolean.parseBoolean(data.get("prompt"));
            } catch (Exception ignored) {
            }

            if (message.getNotification() != null && message.getNotification().getBody() != null) {
                showNotificationWithExtras(data, message.getNotification().getBody());
            }
            if (prompt) {
                handleMessage(data);
            }
        } catch (Exception e) {
            Utility.logError("handleNotification", "KPNotificationManager", e);
        }
    }

    /**
     * Does nothing without a context. Otherwise it first marks ZentaZaService as not running, so
     * that flag is cleared even for unknown actions, which then do nothing else.
     */
    public void handleClick(String action, String data) {

        if (context != null) {
            try {
                ZentaZaService.setServiceRunning(false);
                int actionCode;
                switch (action) {
                    case "open":
                        actionCode = 0;
                        break;
                    case "store":
                        actionCode = 1;
                        break;
                    case "pitch":
                        actionCode = 2;
                        break;
                    case "web":
                        actionCode = 3;
                        break;
                    default:
                        actionCode = -1;
                        break;
                }
                // open treats data as a package name and starts its main entry; when no activity
                // matches, it opens the store page for that package with a UTM referrer instead.
                if (actionCode == 0) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage(data);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException eclp) {
                        String storeUrl = Utility.buildStoreUrl(true, data);
                        Intent sl =
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                storeUrl + "&" +
                                                        "referrer=" + Utility.buildUtmParams("frirebaseNotification")));
                        context.startActivity(sl);
                    }

                } else if (actionCode == 1) {
                    // store skips the launch attempt and goes straight to the store page with the
                    // same referrer.
                    String storeUrl = Utility.buildStoreUrl(true, data);
                    Intent sl =
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(storeUrl + "&" +
                                            "referrer=" + Utility.buildUtmParams("frirebaseNotification")));
                    context.startActivity(sl);

                } else if (actionCode == 2) {
                    Intent newIntent = new Intent(context, InAppStartUpActivity.class);
                    context.startActivity(newIntent);
                } else if (actionCode == 3) {
                    // web uses the data string as data, message and scheme alike, titled with the
                    // app name, and shows it in the web view activity.
                    NotificationParams params = new NotificationParams();
                    params.title = context.getResources().getString(R.string.home_title);
                    params.data = data;
                    params.message = data;
                    params.scheme = data;
                    showWebView(params);
                }

            } catch (Exception e) {
                Utility.logError("handleClickFor", "KPNotificationManager", e);
            }
        }
    }


    public void handleMessage(Map<String, String> data) {
        try {
            Context ct = context;
            String type = data.get("type");
            if (type != null) {
                NotificationParams params = new NotificationParams();
                params.title = data.get("title");
                params.message = data.get("message");
                params.action = data.get("action");
                params.id = data.get("notification_id") != null ? data.get("notification_id") : String.valueOf(nextNotificationId());
                // pinRequired defaults to whether the service is running and is replaced only by
                // an explicit pin_required value.
                params.pinRequired = ZentaZaService.isServiceRunning();

                try {
                    if (data.get("pin_required") != null) {
                        params.pinRequired = Boolean.parseBoolean(data.get("pin_required"));
                    }
                } catch (ParseException eclp) {
                }

                String actionUri = data.get("data");
                Pattern pattern = Pattern.compile("(.*):\\/\\/(.*)");
                Matcher matcher = pattern.matcher(actionUri);
                if (matcher.find()) {
                    params.scheme = matcher.group(1);
                    params.data = matcher.group(2);
                    int code;
                    switch (type) {
                        case "info":
                            code = 0;
                            break;
                        case "dialog":
                            code = 1;
                            break;
                        case "web":
                            code = 2;
                            break;
                        default:
                            code = -1;
                            break;
                    }
                    switch (code) {
                        case 0:
                            showNotificationWithExtras(new HashMap<>(), params.message);
                            break;
                        case 1:
                            if (ct != null) {
                                showDialog(params);
                            }
                            break;
                        case 2:
                            if (ct != null) {
                                showWebView(params);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Utility.logError("sendNotification", "KPNotificationManager", e);
        }

    }

    /**
     * The first call stores the application as context, installs the tracker and subscribes to the
     * shared topic plus language, country and market topics; for an en-US device these are
     * kp_messages, kp_messagesMetaen, kp_messagesMetaus and kp_messagesMeta followed by the market
     * name. Every call queues a token fetch on the pool executor, so calling init again refreshes
     * the token without registering callbacks twice.
     */
    public void init(Application app) {
        try {
            if (activityTracker == null) {
                updateContext(app);
                activityTracker = new ActivityTracker();
                app.registerActivityLifecycleCallbacks(activityTracker);
                FirebaseMessaging.getInstance().subscribeToTopic("kp_messages");
                FirebaseMessaging.getInstance().subscribeToTopic("kp_messagesMeta" + Locale.getDefault().getLanguage().toLowerCase());
                FirebaseMessaging.getInstance().subscribeToTopic("kp_messagesMeta" + Locale.getDefault().getCountry().toLowerCase());
                FirebaseMessaging.getInstance().subscribeToTopic("kp_messagesMeta" + Utility.marketName);

                executor.getPoolExecutor().execute(this::fetchFirebaseToken);
            } else {
                executor.getPoolExecutor().execute(this::fetchFirebaseToken);
            }
        } catch (Exception e) {
            Utility.logError("init", "KPNotificationManager", e);
        }

    }

    /**
     * Returns at once; the token arrives later through the Task's success listener and goes to
     * onTokenReceived for upload, and only success is handled.
     */
    public void fetchFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this::onTokenReceived);
    }

    /**
     * Pause, stop and save-state are ignored, so a stopped activity stays in context until it is
     * destroyed or another activity is created, started or resumed.
     */
    class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            updateContext(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                // Clears context only if the destroyed activity is the one held, so destroying a
                // background activity leaves the current one in place.
                if (activity.equals(context)) {
                    updateContext(null);
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            updateContext(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            updateContext(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

}
