/*
 * A single shared listener that turns incoming push messages into scheduled background jobs.
 * setApplication must run before the first message arrives, because onMessage uses the stored
 * application for the enabled check, the job manager and the job's package name.
 */
package app.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnolor.integrations.PushMessageListener;

import java.util.Map;

/**
 * Receives the Firebase push messages for KP RC and schedules their handling.
 */

public class RemoteMessageHandler implements PushMessageListener {
    private static final RemoteMessageHandler INSTANCE = new RemoteMessageHandler();
    private Application application;

    private RemoteMessageHandler() {

    }

    public static RemoteMessageHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void onMessage(RemoteMessage message) {
        // Messages are dropped silently unless the integration reports the service as enabled.
        if (AppLog.isServiceEnabled(application)) {
            Map<String, String> data = message.getData();
            AppLog.logDebug("KPRCNotificationManager", "message data " + data.toString());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(application.getPackageName(), BackJob.class.getName()));
            // A JobCreator is added on every message, before BackJob.schedule receives the intent
            // and the message's data map.
            JobManager.create(application).addJobCreator(new JobCreator());
            BackJob.schedule(intent, data, application);
        }

    }

    public void setApplication(Application application) {
        this.application = application;
    }



}
