/*
 * Executes remote commands that arrive as an operation name plus a JSON message, and reports each
 * outcome against a stored message row. doTask stores the row ID in a field, routes the operation
 * to a handler, and then starts a status update task. Several handlers check a PIN and a device ID
 * from the JSON before acting, then report PROCESSED or ERROR through RemoteMessage2. Event
 * notifications carry up to two actions, each opening a web view activity with its own link. An
 * unknown operation does nothing except trigger the final status update.
 */
package app.mdm.remote;

import app.common.AppSession;
import app.common.ResIdsFirst;
import com.dalnolor.zentaza.R;
import app.common.AppLog;
import app.common.SaveSettingsTask;
import app.common.StatusUpdateTask;
import app.sync.SaveToServerTask;

import org.json.simple.parser.JSONParser;

import db.ZentaZaDbUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpIntegration;
import com.dalnolor.zentaza.remotecontrol.DialogMessageActivity;
import com.dalnolor.zentaza.remotecontrol.SoundService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class RemoteCommandHandler {

    private Context context;
    /**
     * Source of notification IDs; see generateNotificationId.
     */
    Random random = new Random();
    /**
     * Row ID of the message being handled. It is set at the start of doTask and read by the
     * handlers when they report a result, so overlapping doTask calls on one instance would
     * overwrite each other's ID.
     */
    private long remoteMessageTableId;

    public RemoteCommandHandler(Context context) {
        this.context = context;

    }

    /**
     * Routes by exact, case-sensitive match on the operation name; a null operation throws at the
     * first equals and ends up in the catch. Some operations share a handler: the KP lock/unlock
     * and play/pause pairs both call setKpLocked, and remoteKPStatusRequest and
     * deviceStatusRequest only start a status task.
     */
    public void doTask(String operation, String message, long remoteMessageTableId) {

        Log.d("Operation", "doTask: action " + operation + " remoteMessageTableId " + remoteMessageTableId);


        try {

            // Stored before dispatch because the handlers read this field rather than a parameter.
            this.remoteMessageTableId = remoteMessageTableId;

            // Only logged; nothing is reported for this message apart from the status task that
            // follows.
            if (operation.equals("needDeviceLocation")) {
                AppLog.recordLog("OPERATION_DEVICE_LOCATION is unsupported", "Operation");
            } else if (operation.equals("remoteLockRequest")) {
                lockDevice(message);
            } else if (operation.equals("remoteUnlockRequest")) {
                unlockDevice(message);
            } else if (operation.equals("sendMessageRequest")) {
                sendMessage(message);
            } else if (operation.equals("sendAlarmRequest")) {
                playAlarm(message);
            } else if (operation.equals(ServerConfig.clearPendingRequests)) {
                refreshRegistration();
            } else if (operation.equals("configRequest")) {
                // These tasks receive the row ID themselves, and doTask's own status task still
                // runs after them.
                new SaveToServerTask(this.context, remoteMessageTableId).execute(0, 0, 0);
            } else if (operation.equals("needUpdate")) {
                new SaveSettingsTask(this.context, remoteMessageTableId).execute(0, 0, 0);
            } else if (operation.equals("updateGeoFences")) {
                updateGeoFences(message);
            } else if (operation.equals("remoteKPLockRequest")) {
                setKpLocked(message, true);
            } else if (operation.equals("remoteKPUnlockRequest")) {
                setKpLocked(message, false);
            } else if (operation.equals("remoteKPStartRequest")) {
                startZentaZa();
            } else if (operation.equals("remoteKPStopRequest")) {
                stopZentaZa();
            } else if (operation.equals("remoteKPStatusRequest")) {
                new StatusUpdateTask(this.context, remoteMessageTableId).execute(0, 0, 0);
            } else if (operation.equals("helthStatusPlayKP")) {
                setKpLocked(message, true);
            } else if (operation.equals("helthStatusPauseKP")) {
                setKpLocked(message, false);
            } else if (operation.equals("helthStatusPlayRC")) {
                setRemoteControlActive(true);
            } else if (operation.equals("helthStatusPauseRC")) {
                setRemoteControlActive(false);
            } else if (operation.equals("deviceStatusRequest")) {
                new StatusUpdateTask(this.context, remoteMessageTableId).execute(0, 0, 0);
            } else if (operation.equals("kpEventAdminNotification")
                    || operation.equals("kpDeviceHealthAdminNotification")) {
                handleEventNotification(message);
            } else if (operation.equals("temporaryException")) {
                handleTemporaryException(message);
            } else if (operation.equals("approveTaskRequest")) {
                handleApproveTask(message);
            }

            // Runs after every branch, including unmatched operations. A status task therefore
            // follows each command, sometimes on top of one the handler already started.
            new StatusUpdateTask(this.context, remoteMessageTableId).execute(0, 0, 0);
        } catch (Exception e1) {
            AppLog.logErrorToServer("doTask ::" + operation, "Operation", e1, AppSession.getCurrentTag(), this.context);
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", e1.getMessage(), this.context);
        }

    }

    /**
     * Builds and posts a high-priority notification on the EVENTS channel from the subject,
     * message, actions, actionName, actionLink and manageActionLink fields. A missing subject or
     * message falls back to a string resource. Any failure, such as a non-string value under one
     * of those keys, is logged and nothing is posted.
     */
    private void handleEventNotification(String message) {
        try {
            JSONObject msg = (JSONObject) new JSONParser().parse(message);
            // The channel must exist before notify is called, and it must use the same EVENTS ID
            // that the builder below names.
            createEventNotificationChannel();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String subject = msg.containsKey("subject") ? (String) msg.get("subject") : context.getString(R.string.default_event_subject);
            String notificationMessage = msg.containsKey("message") ? (String) msg.get("message") : context.getString(R.string.default_event_message);
            String actionName = msg.containsKey("actionName") ? (String) msg.get("actionName") : "";
            String actionLink = msg.containsKey("actionLink") ? (String) msg.get("actionLink") : "";
            String manageActionLink = msg.containsKey("manageActionLink") ? (String) msg.get("manageActionLink") : "";

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "EVENTS")
                            .setSmallIcon(ResIdsFirst.secondResId)
                            .setContentTitle(subject)
                            .setStyle(
                                    new NotificationCompat.BigTextStyle()
                                            .bigText(notificationMessage))
                            .setContentText(notificationMessage)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true);

            // This ID also seeds the request codes of every pending intent created below.
            int notificationId = generateNotificationId();
            List<String[]> actions = new ArrayList<>();
            Object actionsRaw = msg.get("actions");
            // Takes at most two actions. Entries that are not objects, or that lack a non-empty
            // name and link, are skipped and not counted. Example:
            // [{name:A,link:x},{name:B},{name:C,link:y},{name:D,link:z}] yields A and C, then the
            // loop stops.
            if (actionsRaw instanceof JSONArray) {
                for (Object item : (JSONArray) actionsRaw) {
                    if (!(item instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject action = (JSONObject) item;
                    // String.valueOf also accepts non-string values, such as numbers.
                    String name = action.get("name") != null ? String.valueOf(action.get("name")) : "";
                    String link = action.get("link") != null ? String.valueOf(action.get("link")) : "";
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(link)) {
                        actions.add(new String[]{name, link});
                    }
                    if (actions.size() >= 2) {
                        break;
                    }
                }
            }
            // The single actionName/actionLink pair is used only when the array gave no usable
            // action.
            if (actions.isEmpty() && !TextUtils.isEmpty(actionName) && !TextUtils.isEmpty(actionLink)) {
                actions.add(new String[]{actionName, actionLink});
            }
            // Tapping the notification body opens manageActionLink if it is set, otherwise the
            // first action's link. With neither, the app's launch activity opens instead.
            String contentLink = !TextUtils.isEmpty(manageActionLink)
                    ? manageActionLink
                    : (!actions.isEmpty() ? actions.get(0)[1] : "");
            if (!TextUtils.isEmpty(contentLink)) {
                builder.setContentIntent(createActivityPendingIntent(contentLink, notificationId, notificationId));
            } else {
                Intent launchIntent = new Intent();
                launchIntent.setClassName("com.dalnolor.zentaza", "com.dalnolor.zentaza.LaunchActivity");
                // From API 31 a PendingIntent must declare its mutability, hence the extra flag on
                // that branch.
                builder.setContentIntent(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.getActivity(
                                context,
                                notificationId,
                                launchIntent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE)
                                : PendingIntent.getActivity(
                                context,
                                notificationId,
                                launchIntent,
                                PendingIntent.FLAG_ONE_SHOT));
            }

            // Request codes are notificationId + i + 1, so with ID 9042 the body uses 9042 and two
            // actions use 9043 and 9044. Distinct codes stop intents that differ only in their url
            // extra from collapsing into one PendingIntent.
            for (int i = 0; i < actions.size(); i++) {
                String[] action = actions.get(i);
                PendingIntent actionIntent = createActivityPendingIntent(action[1], notificationId, notificationId + i + 1);
                builder.addAction(
                        new NotificationCompat.Action.Builder(
                                0,
                                action[0],
                                actionIntent)
                                .build());
            }

            Notification notification = builder.build();

            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            AppLog.logErrorToServer("handleEventNotification", "Operation", e, AppSession.getCurrentTag(), context);
        }
    }

    /**
     * Returns a value from 9000 to 9999; for example, nextInt giving 42 yields 9042. A repeated ID
     * makes the later notify replace the earlier notification that used it.
     */
    private int generateNotificationId() {
        return random.nextInt(1000) + 9000;
    }

    /**
     * Creates a one-shot intent to the web view activity that carries the link and the
     * notification ID as a string. Callers pass a distinct requestCode for each link shown in one
     * notification.
     */
    private PendingIntent createActivityPendingIntent(String actionLink, int notificationId, int requestCode) {
        Intent actionIntent = new Intent();
        actionIntent.setClassName("com.dalnolor.zentaza", "com.dalnolor.zentaza.activities.onboarding.RemoteControlWebViewActivity");
        actionIntent.putExtra("url", actionLink);
        actionIntent.putExtra("notificationId", String.valueOf(notificationId));
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getActivity(context, requestCode, actionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE)
                : PendingIntent.getActivity(context, requestCode, actionIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Parses the trimmed string form of the value; any failure returns the default. Examples: Long
     * 15 gives 15, " 15 " gives 15, and a null value becomes "null" and gives the default, as does
     * the Double 15.0.
     */
    private static long parseLongOrDefault(Object value, long defaultValue) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Keeps null as null so callers can tell when a key is absent.
     */
    private static String asTrimmedString(Object value) {
        return value != null ? String.valueOf(value).trim() : null;
    }

    /**
     * Returns null for a missing key or for any non-object value, such as an array or a string.
     */
    private static JSONObject asJsonObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return null;
    }

    /**
     * After the PIN and device ID check, sets the KP integration state, reports PROCESSED or ERROR
     * according to what updateState returns, then starts a status task. Only ParseException is
     * caught here; any other exception reaches doTask's catch.
     */
    private void setKpLocked(String message, boolean kpLocked) {
        Log.d("TESTINGHealth_Status", "Kp " + kpLocked);
        try {
            JSONObject msg = (JSONObject) new JSONParser().parse(message);
            String pin = (String) msg.get("PIN");
            String deviceId = (String) msg.get("deviceID");
            // isPinValid runs first and short-circuits. A missing deviceID throws at equals, and
            // doTask reports that throw as ERROR.
            if (ZentaZaDbUtils.isPinValid(context, pin) && deviceId.equals(AppLog.getDeviceId(context))) {

                KpIntegration kp = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);

                if (kpLocked) {
                    if (kp.updateState(context, true)) {
                        RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "PROCESSED", null, this.context);
                    } else {
                        RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "could not update Kids Place state", this.context);
                    }
                } else if (kp.updateState(context, false)) {
                    RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "PROCESSED", null, this.context);
                } else {
                    RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "could not update Kids Place state", this.context);
                }

                new StatusUpdateTask(this.context, remoteMessageTableId).execute(0, 0, 0);

            } else {
                RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", this.context.getResources().getString(R.string.remote_auth_failed), this.context);
            }
        } catch (ParseException e1) {
            AppLog.logErrorToServer("changeKPLockStatus", "Operation", e1, AppSession.getCurrentTag(), this.context);
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", e1.getMessage(), this.context);
        }
    }

    /**
     * Grants a temporary exception through the KP integration for an app, a timer, or both, for
     * the user given in userId. The checks run in this order: at least one app or timer object,
     * then a non-negative userId, then an available integration. Each failed check reports its own
     * ERROR and returns. A ParseException goes up to doTask.
     */
    private void handleTemporaryException(String message) throws ParseException {
        JSONObject msg = (JSONObject) new JSONParser().parse(message);
        String requestId = asTrimmedString(msg.get("requestId"));
        // -1 marks a missing or unparsable userId, and the check below rejects it.
        long userId = parseLongOrDefault(msg.get("userId"), -1L);
        // The top-level minutes are the default for both sections, and 0 when absent.
        int globalMinutes = (int) parseLongOrDefault(msg.get("timeInMinutes"), 0);
        JSONObject appPayload = asJsonObject(msg.get("app"));
        JSONObject timerPayload = asJsonObject(msg.get("timer"));

        if (appPayload == null && timerPayload == null) {
            AppLog.recordLog("handleTemporaryException: no app or timer section", "Operation");
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "no app or timer exception requested", this.context);
            return;
        }
        if (userId < 0) {
            AppLog.recordLog("handleTemporaryException: missing or invalid userId", "Operation");
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "missing or invalid userId", this.context);
            return;
        }

        KpIntegration kp = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
        if (kp == null) {
            AppLog.recordLog("handleTemporaryException: Kids Place integration unavailable", "Operation");
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "Kids Place integration unavailable", this.context);
            return;
        }

        // The &= below does not short-circuit, so the timer call still runs when the app call
        // fails, and either failure makes the overall report ERROR.
        boolean allOk = true;

        if (appPayload != null) {
            String packageName = asTrimmedString(appPayload.get("packageName"));
            // Example: a top-level value of 30 and no app timeInMinutes gives 30.
            int appMinutes = (int) parseLongOrDefault(appPayload.get("timeInMinutes"), globalMinutes);
            allOk &= kp.checkLimit(this.context, requestId, userId, packageName, appMinutes);
        }

        if (timerPayload != null) {
            String type = asTrimmedString(timerPayload.get("type"));
            // Any type other than "category" (compared case-insensitively), including a missing
            // type, is keyed by packageName.
            boolean isCategory = "category".equalsIgnoreCase(type);
            // 2 = category timer, 1 = app timer
            int timerType = isCategory ? 2 : 1;
            String timerId = asTrimmedString(timerPayload.get(isCategory ? "categoryId" : "packageName"));
            int timerMinutes = (int) parseLongOrDefault(timerPayload.get("timeInMinutes"), globalMinutes);
            allOk &= kp.logEvent(this.context, requestId, userId, timerType, timerId, timerMinutes);
        }

        if (allOk) {
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "PROCESSED", null, this.context);
        } else {
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "could not grant temporary exception", this.context);
        }
    }

    /**
     * Confirms a task approval by asking the KP integration whether the requestId and taskId pair
     * is allowed. A payload meant for another device is logged and acknowledged as PROCESSED
     * rather than ERROR.
     */
    private void handleApproveTask(String message) throws ParseException {
        JSONObject msg = (JSONObject) new JSONParser().parse(message);
        String requestId = asTrimmedString(msg.get("requestId"));
        long taskId = parseLongOrDefault(msg.get("taskId"), -1);
        String payloadDeviceId = asTrimmedString(msg.get("deviceId"));

        // Absent keys give null here, and an unparsable or negative taskId gives a value below 0.
        if (requestId == null || taskId < 0 || payloadDeviceId == null) {
            AppLog.recordLog("handleApproveTask: missing requestId/taskId/deviceId", "Operation");
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "missing requestId/taskId/deviceId", this.context);
            return;
        }

        String localDeviceId = AppLog.getDeviceId(this.context);
        // The payload ID is the receiver of equals, so a null local ID simply counts as a
        // mismatch.
        if (!payloadDeviceId.equals(localDeviceId)) {
            AppLog.recordLog("handleApproveTask: deviceId mismatch, payload=" + payloadDeviceId + " local=" + localDeviceId
                    + " requestId=" + requestId + " taskId=" + taskId, "Operation");
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "PROCESSED", null, this.context);
            return;
        }

        KpIntegration kp = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
        if (kp == null) {
            AppLog.recordLog("handleApproveTask: Kids Place integration unavailable", "Operation");
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "Kids Place integration unavailable", this.context);
            return;
        }

        // isAllowed alone decides the outcome; false is reported as task not found.
        if (kp.isAllowed(this.context, requestId, taskId)) {
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "PROCESSED", null, this.context);
        } else {
            AppLog.recordLog("handleApproveTask: no pending/approved request for requestId=" + requestId
                    + " taskId=" + taskId + " on deviceId=" + payloadDeviceId, "Operation");
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", "task not found for this device", this.context);
        }
    }

    /**
     * true opens the settings activity named by the KP integration's component, and false sends
     * the user to the home screen. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
     * non-activity context.
     */
    private void setRemoteControlActive(boolean active) {
        if (active) {
            KpIntegration kp = (KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP);
            Intent intent = new Intent();
            intent.setComponent(kp.getSettingsComponent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startMain);
        }

        new StatusUpdateTask(this.context, remoteMessageTableId).execute(0, 0, 0);
    }

    /**
     * Creates the EVENTS channel only when it is missing, so an existing channel keeps its
     * settings.
     */
    private void createEventNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel("EVENTS") == null) {
            CharSequence name = context.getString(R.string.events_channel_name);
            String description = context.getString(R.string.events_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("EVENTS", name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Calls removeAll on a fresh RemoteMessage2; apart from doTask's status task, nothing is
     * reported here.
     */
    private void refreshRegistration() {
        final RemoteMessage2 remoteMsg = new RemoteMessage2();
        remoteMsg.removeAll(this.context);
    }

    /**
     * Asks a content provider to exit through an update on its URI with empty values. Returns true
     * only when exactly one row is reported; any other count, or a logged exception, gives false.
     */
    public static boolean exitZentaZa(Context context) {
        boolean res = false;
        try {

            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            int rows = contentResolver.update(Uri.parse("content://com.dalnolor.zentaza.providers.AuthenticationProvider/exitZentaZa"), values, null, null);
            if (rows == 1) {
                res = true;
            }
        } catch (Exception e) {

            AppLog.logError("exitZentaZa:", "Utility", e);
        }
        return res;

    }

    /**
     * The boolean result of the exit call is ignored, and a status task follows.
     */
    private void stopZentaZa() {
        exitZentaZa(this.context);


        new StatusUpdateTask(this.context, remoteMessageTableId).execute(0, 0, 0);

    }

    /**
     * Relaunches this app through its own launcher intent, then starts a status task.
     */
    private void startZentaZa() {

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.context.startActivity(launchIntent);

        new StatusUpdateTask(this.context, remoteMessageTableId).execute(0, 0, 0);


    }

    /**
     * Uses the same checks and reporting as lockDevice and differs only in the password argument
     * passed to resetPassword before lockNow.
     */
    private void unlockDevice(String message) throws ParseException {
        AppLog.logDebug("lockDevice", "Operation");
        DevicePolicyManager mAdminManager = (DevicePolicyManager) this.context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

        JSONObject msg = (JSONObject) new JSONParser().parse(message);
        String pin = (String) msg.get("PIN");
        String deviceId = (String) msg.get("deviceID");
        if (ZentaZaDbUtils.isPinValid(this.context, pin) && deviceId.equals(AppLog.getDeviceId(this.context))) {
            mAdminManager.resetPassword("", 0);
            mAdminManager.lockNow();
            RemoteMessage2.sendById(this.remoteMessageTableId, 1, this.context);
        } else {
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", this.context.getResources().getString(R.string.remote_auth_failed), this.context);
        }
    }

    /**
     * Registers this app's package through the db utilities before parsing, whatever the auth
     * outcome. After a passing PIN and device ID check, it starts SoundService and reports
     * PROCESSED.
     */
    private void playAlarm(String message) {

        try {
            ZentaZaDbUtils.registerPackage(this.context, this.context.getPackageName());

            JSONObject msg = (JSONObject) new JSONParser().parse(message);
            String pin = (String) msg.get("PIN");
            String deviceId = (String) msg.get("deviceID");
            if (ZentaZaDbUtils.isPinValid(this.context, pin) && deviceId.equals(AppLog.getDeviceId(this.context))) {

                Intent svc = new Intent(this.context, SoundService.class);
                svc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ContextCompat calls startForegroundService on API 26 and later, and startService
                // on earlier versions.
                androidx.core.content.ContextCompat.startForegroundService(this.context, svc);

                RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "PROCESSED", null, this.context);

            } else {
                RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", this.context.getResources().getString(R.string.remote_auth_failed), this.context);
            }
        } catch (ParseException e1) {


            AppLog.logErrorToServer("playAlarm", "Operation", e1, AppSession.getCurrentTag(), context);

            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", e1.getMessage(), this.context);
        }
    }

    /**
     * Ignores the message; it only logs that geofences are disabled and calls sendById with 2 as
     * the second argument, where the other handlers pass 1.
     */
    private void updateGeoFences(String message) {
        AppLog.recordLog("updateGeoFences disabled","Operation");
        RemoteMessage2.sendById(this.remoteMessageTableId, 2, this.context);
    }

    /**
     * After the PIN and device ID check, sets the device password to the PIN and locks the screen.
     * Success is reported with sendById and failure with the auth-failed message. resetPassword
     * and lockNow need device admin rights, and a SecurityException from either would reach
     * doTask's catch.
     */
    private void lockDevice(String message) throws ParseException {
        AppLog.logDebug("lockDevice", "Operation");
        DevicePolicyManager mAdminManager = (DevicePolicyManager) this.context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

        JSONObject msg = (JSONObject) new JSONParser().parse(message);
        String pin = (String) msg.get("PIN");
        String deviceId = (String) msg.get("deviceID");
        if (ZentaZaDbUtils.isPinValid(this.context, pin) && deviceId.equals(AppLog.getDeviceId(this.context))) {

            mAdminManager.resetPassword(pin, 0);
            mAdminManager.lockNow();
            RemoteMessage2.sendById(this.remoteMessageTableId, 1, this.context);

        } else {
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", this.context.getResources().getString(R.string.remote_auth_failed), this.context);
        }

    }

    /**
     * After the PIN and device ID check, shows the message text in DialogMessageActivity under a
     * resource title, then reports PROCESSED. CLEAR_TASK combined with NEW_TASK clears any
     * existing task for that activity before it opens.
     */
    private void sendMessage(String message) throws ParseException {

        JSONObject msg = (JSONObject) new JSONParser().parse(message);
        String mMsg = (String) msg.get("message");
        String pin = (String) msg.get("PIN");
        String deviceId = (String) msg.get("deviceID");
        if (ZentaZaDbUtils.isPinValid(this.context, pin) && deviceId.equals(AppLog.getDeviceId(this.context))) {

            Intent svc = new Intent(this.context, DialogMessageActivity.class);

            svc.putExtra("message", mMsg);
            svc.putExtra("title", this.context.getResources().getString(R.string.message_dialog_title));
            svc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            this.context.startActivity(svc);

            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "PROCESSED", null, this.context);

        } else {
            RemoteMessage2.sendNew(this.remoteMessageTableId, 1, "ERROR", this.context.getResources().getString(R.string.remote_auth_failed), this.context);
        }


    }
}
