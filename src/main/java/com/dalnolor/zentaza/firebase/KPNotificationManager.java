/*
 * A single shared instance takes push payloads from Firebase Cloud Messaging and OneSignal, turns
 * them into string maps and acts on them. If ZentaZaService reports running (or, on the map path,
 * the kids-mode state is not -1), it posts a system notification and opens in-app UI only when
 * "prompt" is "true". Otherwise it goes straight to handleNotificationData, which opens a dialog
 * or web activity. Every activity launch uses the shared context field. init sets that field to
 * the Application and registers AppLifecycle, which then keeps it pointing at the latest activity.
 * handleClick turns action strings into an app launch, a store page, the purchase screen or a web
 * view.
 */
package com.dalnolor.zentaza.firebase;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.FirebaseDialogActivity;
import com.dalnolor.zentaza.activities.FirebaseWebViewActivity;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.sdk.KPUtility;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class KPNotificationManager implements  OneSignal.NotificationOpenedHandler
{

    /**
     * Created eagerly, so every caller shares the same context, lifecycle registration and random
     * generator.
     */
    private static final KPNotificationManager instance = new KPNotificationManager();
    /**
     * Null until init has run to completion once; init checks it so that callbacks and topic
     * subscriptions happen only once.
     */
    private AppLifecycle lifecycleCallbacks;

   private interface Meta
   {
       interface Types
       {
       }

       interface DataSchemes
       {
       }
   }



    /**
     * This is either the Application set by init or the latest activity reported by AppLifecycle.
     * It is null before init and after that activity is destroyed, and every method that starts an
     * activity reads it.
     */
    @Nullable
    private Context context;

    Random random =  new Random();

    /**
     * Gives ids from 9000 to 9999: nextInt(1000) yields 0..999, so a draw of 437 gives 9437. Two
     * notifications can draw the same id.
     */
    private int nextNotificationId()
    {
        return random.nextInt(1000) + 9000;
    }

    @NonNull
    public static KPNotificationManager getInstance()
    {
        return instance;
    }

    /**
     * Any exception is logged and turned into null, which init reads as "not ready yet".
     */
    @Nullable
    public static String getToken()
    {
        try
        {
            return FirebaseInstanceId.getInstance().getToken();
        }
        catch (Exception e)
        {
            Utility.logError("getTOken","KPNotificationManager",e);
        }
        return null;
    }

    /**
     * When the context is the Application rather than an activity, FLAG_ACTIVITY_NEW_TASK is
     * added, as Android requires for starting an activity from a non-activity context. The params
     * travel under the extra key "params".
     */
    private void showWebPage(NotificationParams params) {
        try
        {
            Intent intent = new Intent(context, FirebaseWebViewActivity.class);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("params", params);
            context.startActivity(intent);
        }catch (Exception e)
        {
            Utility.logError("showDialogMessage","KPNotificationManager",e);
        }


    }
    private void setContext(@Nullable Context context)
    {
        this.context = context;
    }


    /**
     * The token check comes before the guard, so a call made while no token exists changes nothing
     * and a later call can still finish setup.
     */
    public void init(Application application)
    {
        try
        {
            if(getToken()==null)
            {
                return;
            }

            if(lifecycleCallbacks!=null)
            {
                return;
            }
            setContext(application);
            lifecycleCallbacks = new AppLifecycle();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

            // Subscribes to one fixed topic and three "kp_messagesMeta" topics suffixed with the
            // lowercase language, the lowercase country and the market name; a locale of en_US
            // gives kp_messagesMetaen and kp_messagesMetaus.
            FirebaseMessaging.getInstance().subscribeToTopic("kp_messages");
            FirebaseMessaging.getInstance().subscribeToTopic("kp_messagesMeta" + Locale.getDefault().getLanguage().toLowerCase());
            FirebaseMessaging.getInstance().subscribeToTopic("kp_messagesMeta" + Locale.getDefault().getCountry().toLowerCase());
            FirebaseMessaging.getInstance().subscribeToTopic("kp_messagesMeta" + Utility.marketName);


           clearNotification(getToken());

        }
        catch (Exception e)
        {
            Utility.logError("init","KPNotificationManager",e);
        }
    }

    private void clearNotification(final String token)
    {
    }

    /**
     * Only messages with a non-empty data payload are handled; messages with only a notification
     * part are ignored.
     */
    void handleNotification(@NonNull RemoteMessage remoteMessage) {
        try
        {

            if(remoteMessage.getData().size()>0)
            {
                int id =  nextNotificationId();
                Utility.logEvent("firebaseNotification");
                Map<String, String> data = remoteMessage.getData();
                // The id is written into the map so that the system notification and
                // handleNotificationData use the same value.
                data.put("notification_id",String.valueOf(id));
                if (ZentaZaService.isServiceRunning()) {
                    boolean prompt = false;
                    try {
                        // parseBoolean gives true only for "true" in any letter case; a missing
                        // key or any other text leaves prompt false.
                        prompt = Boolean.parseBoolean(data.get("prompt"));
                    } catch (Exception e) {
                    }
                    // The text comes from the notification body when the message has a
                    // notification part, and from the "message" data field otherwise.
                    showSystemNotification(data, remoteMessage.getNotification() != null
                            ? remoteMessage.getNotification().getBody() : data.get("message"));
                    if (prompt) {
                        handleNotificationData(data);
                    }
                } else {
                    handleNotificationData(data);
                }

            }
        }
        catch (Exception e)
        {
            Utility.logError("handleNotification","KPNotificationManager",e);
        }

    }

    /**
     * Does nothing while context is null. Every data entry is copied into the launch intent as an
     * extra, so LaunchActivity receives the whole payload.
     */
    private void showSystemNotification(Map<String, String> data, String subTitle)
    {
        try
        {
            if (context != null)
            {
                Intent actionIntent = new Intent(context, LaunchActivity.class);


                for (final String key : data.keySet())
                {
                    actionIntent.putExtra(key, data.get(key));

                }

                // The request code is random because extras do not count when Android matches
                // PendingIntents; with a fixed code, a second notification could reuse the first
                // one's intent. FLAG_ONE_SHOT lets the intent fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), actionIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, "DEFAULT")
                                .setSmallIcon(R.drawable.kp_notification_1)
                                .setContentTitle(context.getString(R.string.home_title))
                                .setContentText(subTitle)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Used when notification_id is missing or not a number; notifying with an id
                // already on screen replaces that notification.
                int id = 9981;
                try {
                    id = Integer.parseInt(data.get("notification_id"));
                }catch (Exception e)
                {

                }

                notificationManager.notify(id, notificationBuilder.build());

            }
        } catch (Exception e) {
            Utility.logError("sendNotification","KPNotificationManager",e);
        }
    }


    public void handleNotificationData(Map<String, String> data) {
        try
        {
            // Takes a snapshot of the field for the null checks in the switch below.
            Context context = this.context;

            String type = data.get("type");
            if(type == null) return;

            NotificationParams params = new NotificationParams();
            params.title = data.get("title");
            params.message = data.get("message");
            params.action = data.get("action");
            params.id = (data.get("notification_id") != null) ? data.get("notification_id"): String.valueOf(nextNotificationId());
            params.pinRequired = ZentaZaService.isServiceRunning();
            try {
                if(data.get("pin_required")!=null)
                    params.pinRequired = Boolean.parseBoolean(data.get("pin_required"));
            }catch (ParseException e){}

            String deeplink = data.get("data");
            Pattern pattern = Pattern.compile("(.*):\\/\\/(.*)");
            Matcher matcher = pattern.matcher(deeplink);
            if(matcher.find())
            {
                params.scheme = matcher.group(1);
                params.value = matcher.group(2);

                switch (type) {
                    case "dialog":
                        if (context != null) showDialog(params);
                        break;
                    case "web":
                        if (context != null) showWebPage(params);
                        break;
                }

            }
       } catch (Exception e) {
            Utility.logError("sendNotification","KPNotificationManager",e);
        }
    }

    /**
     * Handles maps coming from KPOneSignalService. It follows the same steps as
     * handleNotification, but the branch depends on the kids-mode state, and the caller supplies
     * the notification text.
     */
    public void handleNotificationMap(HashMap<String, String> data, String message)
    {
        try
        {
            int id = nextNotificationId();
           Utility.logEvent("firebaseNotification");
            data.put("notification_id",String.valueOf(id));
           if(KPUtility.getKidsModeState(context)!=-1)
           {
               boolean prompt = false;
               try
               {
                   prompt = Boolean.parseBoolean(data.get("prompt"));
               }catch (Exception e){}
               showSystemNotification(data, message);
               if(prompt)
               {
                   handleNotificationData(data);
               }
           }else
           {
               handleNotificationData(data);
           }

        }catch (Exception e)
        {
            Utility.logError("handleNotifictaion","KPNotificationManager",e);
        }
    }

    /**
     * Works like showWebPage but opens FirebaseDialogActivity.
     */
    private void showDialog(NotificationParams params) {
        try
        {
            Intent intent = new Intent(context, FirebaseDialogActivity.class);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("params", params);
            context.startActivity(intent);
        }catch (Exception e)
        {
            Utility.logError("showDialogMessage","KPNotificationManager",e);
        }

    }



    /**
     * Does nothing while context is null. Before acting it sets the service to not running. The
     * action string is mapped to a number first, and unknown actions map to -1, which matches no
     * case, so nothing is launched.
     */
    public void handleClick(String action, String actionValue)
    {
        if(context!=null)
        {
            try
            {
                ZentaZaService.setServiceRunning(false);
                int actionNumber = -1;
                switch (action) {
                    case "open":
                        actionNumber = 0;
                        break;
                    case "store":
                        actionNumber = 1;
                        break;
                    case "pitch":
                        actionNumber = 2;
                        break;
                    case "web":
                        actionNumber = 3;
                        break;
                    default:
                        actionNumber = -1;
                }

               switch (actionNumber)
               {
                   // Launches the given package's main activity; if no activity resolves, it falls
                   // back to the store page for that package with a referrer parameter appended.
                   case 0: // the value is package name
                       Intent launchIntent  = new Intent(Intent.ACTION_MAIN);
                       launchIntent.setPackage(actionValue);
                       try {
                           context.startActivity(launchIntent);
                       }catch (ActivityNotFoundException anfe)
                       {
                           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                   Utility.buildStoreUrl(true, actionValue) + "&" + "referrer=" + Utility.buildUtmParams("frirebaseNotification")));
                           context.startActivity(intent);
                       }
                       break;
                   case 1: // store
                       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                               Utility.buildStoreUrl(true, actionValue) + "&" + "referrer=" + Utility.buildUtmParams("frirebaseNotification")));
                       context.startActivity(intent);
                       break;
                   case 2: // in-app purchase screen
                       Intent iInApp = new Intent(context, InAppStartUpActivity.class);
                       context.startActivity(iInApp);
                       break;
                   case 3: // web view

                       // The web action has only one value, so actionValue fills value, message
                       // and scheme alike.
                       NotificationParams web = new NotificationParams();
                       web.title = context.getResources().getString(R.string.home_title);
                       web.value = actionValue;
                       web.message = actionValue;
                       web.scheme = actionValue;
                       showWebPage(web);
                       break;
               }
            }catch (Exception e)
            {
                Utility.logError("handleClickFor","KPNotificationManager",e);
            }
        }
    }


    /**
     * OneSignal calls this when the user opens a notification. additionalData is flattened to a
     * string map; if a JSONException occurs, the keys read before it stay in the map. The map then
     * goes down the same service-running branch as handleNotification, using the payload body as
     * the text.
     */
    @Override
    public void notificationOpened(OSNotificationOpenResult osNotificationOpenResult) {
        OSNotification notification = osNotificationOpenResult.notification;
        OSNotificationPayload payload = notification.payload;

        if(payload == null || payload.additionalData == null) return;

        Iterator<String> keys = payload.additionalData.keys();
        HashMap<String, String> map = new HashMap<>();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, notification.payload.additionalData.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(ZentaZaService.isServiceRunning())
        {
            boolean prompt = false;
            try
            {
                prompt = Boolean.parseBoolean(map.get("prompt"));
            }catch (Exception e){}

            showSystemNotification(map, notification.payload.body);
            if(prompt)
            {
                handleNotificationData(map);
            }
        } else
        {
            handleNotificationData(map);
        }

    }

    /**
     * Keeps context pointing at the most recently created, started or resumed activity. Pausing or
     * stopping an activity leaves the field unchanged.
     */
    class AppLifecycle implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setContext(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setContext(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setContext(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                // Clears the field only when the destroyed activity is the one being held, so a
                // newer activity stays set when an older one finishes. After clearing, the field
                // is null rather than the Application.
                if(activity.equals(context)) setContext(null);
            } catch (Exception e) {

            }
        }
    }

}
