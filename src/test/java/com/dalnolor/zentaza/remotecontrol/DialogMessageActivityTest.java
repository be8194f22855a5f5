package com.dalnolor.zentaza.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The "send message" command's screen: the parent's message stays until the child closes it. */
@RunWith(RobolectricTestRunner.class)
public class DialogMessageActivityTest {

    @Test
    public void showsTheMessageUntilClosed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogMessageActivity.class)
                .putExtra("title", "Message").putExtra("message", "Dinner is ready");
        ActivityController<DialogMessageActivity> controller = Robolectric.buildActivity(DialogMessageActivity.class, intent).setup();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Dinner is ready", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(controller.get().isFinishing());
    }
}
