package com.dalnolor.zentaza.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalnolor.zentaza.Utility;
import app.notify.ZentaZaNotifier;
import com.dalnolor.zentaza.activities.FirebaseDialogActivity;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowDialog;
import com.dalnolor.zentaza.remotecontrol.DialogMessageActivity;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A remote-control push: KPFirebaseMessagingService hands it to RemoteMessageHandler, which
 * schedules BackJob; the job runs RemoteCommandHandler, which checks the PIN and device id.
 */
@RunWith(RobolectricTestRunner.class)
public class PushCommandTest {
    private Application app;

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        Utility.setFirebaseToken(app, "token-1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The watchdog is not running, as at the app's start (its flag outlives a former test's service).
        com.dalnolor.zentaza.ZentaZaService.setServiceRunning(false);
        // The receipts go to this machine, where nothing answers.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remote_server_url", "http://127.0.0.1:9/").apply();
    }

    private Intent push(String pin, String deviceId) {
        KPFirebaseMessagingService service = Robolectric.buildService(KPFirebaseMessagingService.class).create().get();
        String actionData = "{\"message\":\"Dinner is ready\",\"PIN\":\"" + pin + "\",\"deviceID\":\"" + deviceId + "\"}";
        service.onMessageReceived(new RemoteMessage.Builder("kprc@fcm.example")
                .addData("messageID", "m1").addData("action", "sendMessageRequest")
                .addData("actionData", actionData).build());

        JobRequest request = JobManager.instance().getAllJobRequestsForTag("back_job").iterator().next();
        Job.Result result = new JobProxy.Common(app, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        assertEquals(Job.Result.SUCCESS, result);
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (DialogMessageActivity.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    @Test
    public void messagePushOpensTheMessageScreen() {
        Intent screen = push(Utility.getPin(app), "device-1");
        assertEquals("Dinner is ready", screen.getStringExtra("message"));
    }

    @Test
    public void dialogPushOpensTheOfferScreen() throws Exception {
        // ZentaZaNotifier is one object per process: it follows this test's application.
        java.lang.reflect.Field tracker = ZentaZaNotifier.class.getDeclaredField("activityTracker");
        tracker.setAccessible(true);
        tracker.set(ZentaZaNotifier.getInstance(), null);
        ZentaZaNotifier.getInstance().init(app);

        KPFirebaseMessagingService service = Robolectric.buildService(KPFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("news@fcm.example").addData("type", "dialog")
                .addData("title", "New").addData("message", "Stories are here").addData("action", "Show me").addData("data", "pitch://stories").build());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(FirebaseDialogActivity.class.getName(), dialog.getComponent().getClassName());

        FirebaseDialogActivity screen = Robolectric.buildActivity(FirebaseDialogActivity.class, dialog).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(InAppStartUpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPinOrOtherDeviceIsRefused() {
        assertNull(push("0000", "device-1"));
        assertNull(push(Utility.getPin(app), "another-device"));
    }
}
