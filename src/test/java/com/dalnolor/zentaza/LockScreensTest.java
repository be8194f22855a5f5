package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalnolor.zentaza.activities.RemoteLockActivity;
import com.dalnolor.zentaza.activities.TimerIntimationActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screens: time's up (PIN to leave), the countdown before the lock, the remote lock's PIN pad. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Presses the keypad keys labelled with the PIN's digits, then the view with id go. */
    static void typePin(View root, String pin, int go) {
        for (char digit : pin.toCharArray()) {
            findKey(root, String.valueOf(digit)).performClick();
        }
        root.findViewById(go).performClick();
    }

    private static View findKey(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findKey(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void timeLockLeavesOnlyWithTheParentPin() {
        Utility.setTimerLockActive(true, app);
        Intent intent = new Intent(app, TimeLockActivity.class).putExtra("showPin", true);
        TimeLockActivity activity = Robolectric.buildActivity(TimeLockActivity.class, intent).setup().get();
        activity.onNewIntent(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerLockedViewMessageLayout).getVisibility());

        activity.findViewById(R.id.buttonExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment pinDialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                pinDialog = (DialogFragment) f;
            }
        }
        View pad = pinDialog.getDialog().getWindow().getDecorView();
        typePin(pad, "1111", R.id.pin_fragment_go);
        assertTrue(Utility.isTimerLockActive());
        assertFalse(activity.isFinishing());

        pad.findViewById(R.id.pin_fragment_delete).performClick();
        for (int i = 0; i < 3; i++) {
            pad.findViewById(R.id.pin_fragment_delete).performClick();
        }
        typePin(pad, Utility.getPin(app), R.id.pin_fragment_go);
        assertFalse(Utility.isTimerLockActive());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countdownShowsTheSecondsLeftAndCloses() {
        Intent intent = new Intent(app, TimerIntimationActivity.class).putExtra("extra_time_left_in_seconds", 3L);
        TimerIntimationActivity activity = Robolectric.buildActivity(TimerIntimationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView seconds = activity.findViewById(R.id.timer_intimation_txt_seconds);
        assertEquals(activity.getString(R.string.timer_intimation_txt_seconds, 2L), seconds.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remoteLockOpensWithThePinAndComesBackWhilePaused() {
        Utility.setRemoteLocked(app, true);
        RemoteLockActivity activity = Robolectric.buildActivity(RemoteLockActivity.class,
                new Intent(app, RemoteLockActivity.class)).setup().get();
        View pad = activity.findViewById(R.id.dialpad).getRootView();
        typePin(pad, "9999", R.id.pin_fragment_go);
        assertTrue(Utility.getRemoteLocked(app));
        assertFalse(activity.isFinishing());
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(RemoteLockActivity.class, new Intent(app, RemoteLockActivity.class)).setup().pause();
        assertEquals(RemoteLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.pin_fragment_delete).performClick();
        }
        typePin(pad, Utility.getPin(app), R.id.pin_fragment_go);
        assertFalse(Utility.getRemoteLocked(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void schedulerTimesThatCannotBeReadAreOfferedAgain() throws Exception {
        android.content.pm.PackageInfo scheduler = new android.content.pm.PackageInfo();
        scheduler.packageName = "com.dalnolor.scheduler";
        scheduler.versionCode = 11;
        scheduler.applicationInfo = new android.content.pm.ApplicationInfo();
        scheduler.applicationInfo.packageName = scheduler.packageName;
        shadowOf(app.getPackageManager()).installPackage(scheduler);
        Utility.setTimerLockActive(true, app);
        TimeLockActivity activity = Robolectric.buildActivity(TimeLockActivity.class,
                new Intent(app, TimeLockActivity.class)).setup().get();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field task = TimeLockActivity.class.getDeclaredField("migrationTask");
        task.setAccessible(true);
        ((android.os.AsyncTask<?, ?, ?>) task.get(activity)).get();
        assertFalse("nothing was copied, so the copy stays to do", Utility.isSchedulerMigrated(app));
    }
}
