/*
 * Bridges an incoming push message to the android-job scheduler and then to command handling.
 * schedule copies the messageID, action and actionData entries into a persistable bundle and
 * enqueues a "back_job" request that starts now and updates a pending request with the same tag.
 * When the job runs, onRunJob sets the message id as the session tag, sends a QUEUED receipt,
 * wraps the extras in a JobData, and handleMessage hands action, data and id to a
 * CommandDispatcher. The job reports FAILURE only when handleMessage catches an exception outside
 * its inner parse block.
 */
package app.common;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import app.mdm.remote.CommandDispatcher;

public class BackJob extends Job {
    JobData jobData;

    /**
     * Only the three keys read in buildParams reach the job; any other entries in extraMessageData
     * are dropped.
     */
    public static void schedule(Intent intent, Map<String, String> extraMessageData, Context context) {
        new JobRequest.Builder("back_job")
                .startNow()
                .setUpdateCurrent(true)
                .setExtras(buildParams(intent, extraMessageData, context))
                .build()
                .schedule();
    }

    /**
     * messageType is always stored as an empty string, and a key absent from the map is stored as
     * a null value.
     */
    private static PersistableBundleCompat buildParams(Intent intent, Map<String, String> extraMessageData, Context context) {
        intent.getExtras();
        String messageId = extraMessageData.get("messageID");
        String action = extraMessageData.get("action");
        String actionData = extraMessageData.get("actionData");
        PersistableBundleCompat params = new PersistableBundleCompat();
        params.putString("messageType", "");
        params.putString("messageID", messageId);
        params.putString("action", action);
        params.putString("actionData", actionData);
        return params;
    }

    private boolean handleMessage() {
        AppLog.logDebug("back_job", "GcmIntentService::onHandleIntent");
        try {
            DeviceConfigJson settings = new DeviceConfigJson(jobData.context);
            String action = jobData.action;
            String dataParam = jobData.actionData;
            String updateTime = null;
            String messageID = jobData.messageId;
            try {
                // actionData is parsed only to pick an updateTime; malformed text, or JSON that is
                // not an object (ClassCastException on the cast), throws into the catch below,
                // which logs it without stopping the dispatch.
                JSONParser parser = new JSONParser();
                // If parsing throws, messageID still keeps jobData.messageId.
                JSONObject actionDataJson = (JSONObject) parser.parse(jobData.actionData);
                if (actionDataJson != null && actionDataJson.get("updateTime") != null) {
                    updateTime = actionDataJson.get("updateTime").toString();
                }
                if (updateTime == null) {
                    // With no updateTime in the payload, the current local time is formatted
                    // instead.
                    updateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                }
                if (jobData.messageId != null) {
                    messageID = jobData.messageId;
                }
            } catch (Exception e) {
                AppLog.logErrorToServer("error parsing message time", "back_job", e, AppSession.getCurrentTag(), jobData.context);
            }
            // The dispatcher gets the application context together with the raw actionData string,
            // and no reference to it is kept here.
            Context context = jobData.context.getApplicationContext();
            new CommandDispatcher(context, action, dataParam, messageID);
            AppLog.logAndReport("Received: " + jobData.toString(), "back_job", jobData.context, false);
            return true;
        } catch (Exception e) {
            // Errors such as a failing DeviceConfigJson or dispatcher constructor land here and
            // make onRunJob return FAILURE.
            AppLog.logErrorToServer("onHandleIntent", "back_job", e, AppSession.getCurrentTag(), jobData.context);
            return false;
        }
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        PersistableBundleCompat extras = params.getExtras();
        // A missing messageID falls back to an empty string, and so does each field read below.
        String messageID = extras.getString("messageID", "");
        try {
            // The tag is set before the receipt so any error logged during this run is reported
            // under this message id; a failed receipt is only logged and the job continues.
            AppSession.setCurrentTag(messageID);
            AppLog.sendReceiptToServer(getContext(), messageID, "QUEUED", null);
        } catch (Exception e) {
            AppLog.logErrorToServer("GcmBroadcastReceiver::onRecive", "back_job", e, AppSession.getCurrentTag(), getContext());
        }
        jobData = new JobData(getContext(), extras.getString("messageType", ""), extras.getString("action", ""), extras.getString("actionData", ""), messageID);
        boolean success = handleMessage();
        if (jobData != null) {
            // Dropping the Context after each run keeps the job object from holding it between
            // runs.
            jobData.clear();
            jobData = null;
        }
        return success ? Result.SUCCESS : Result.FAILURE;
    }

    /**
     * Per-run holder of the bundle fields and the job's context; handleMessage reads the public
     * fields directly, and toString feeds the "Received" log line without the context.
     */
    private static class JobData {
        public Context context;
        public String messageType;
        public String action;
        public String actionData;
        public String messageId;

        public JobData(Context context, String messageType, String action, String actionData, String messageId) {
            this.context = context;
            this.messageType = messageType;
            this.action = action;
            this.actionData = actionData;
            this.messageId = messageId;
        }

        public void clear() {
            this.context = null;
        }

        @Override
        public String toString() {
            return "messageType: " + messageType
                    + ", action: " + action
                    + ", actionData: " + actionData
                    + ", messageId: " + messageId;
        }
    }
}
