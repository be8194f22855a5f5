/*
 * Shows a push notification as an alert dialog, built from the NotificationParams passed in the
 * "params" extra. The positive button cancels the posted notification by its id, passes the scheme
 * and data to ZentaZaNotifier.handleClick, and finishes. When the params require a PIN, that
 * action runs only after a PIN dialog validates the entered PIN. The negative button and a
 * cancelled dialog both finish the activity.
 */
package com.dalnolor.zentaza.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.NotificationParams;

import ui.BaseActivity;
import app.base.PinDialogFragment;

import app.notify.ZentaZaNotifier;

public class FirebaseDialogActivity extends BaseActivity {

    private void showNotificationDialog(NotificationParams params) {

        DialogButtonListener listener = new DialogButtonListener(params);
        // The custom title view is inflated without a parent, and its text1 view holds the
        // notification title.
        View layout = getLayoutInflater().inflate(R.layout.firebase_message_dialog, null, false);
        TextView titleView =  layout.findViewById(android.R.id.text1);
        titleView.setText(params.title);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(layout);
        builder.setMessage(params.message);
        builder.setPositiveButton(params.action, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);
        // Cancelling the dialog, for example with back, fires neither button, so the activity is
        // finished here.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FirebaseDialogActivity.this.finish();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params extra must be present, because showNotificationDialog reads its fields
        // directly.
        NotificationParams params = (NotificationParams) getIntent().getSerializableExtra("params");
        showNotificationDialog(params);
    }

    /**
     * Copies the fields it needs from the params so the click handling does not depend on the
     * params object afterward.
     */
    class DialogButtonListener implements DialogInterface.OnClickListener {
        String scheme, data, id;
        boolean pinRequired;

        DialogButtonListener(NotificationParams params){
            scheme = params.scheme;
            pinRequired = params.pinRequired;
            data = params.data;
            id = params.id;
        }


        /**
         * Clears any earlier error, then validates. setNewPin is inverted into validatePin's third
         * argument. The runnable runs only for a valid PIN, and exceptions are logged while the
         * PIN dialog stays up.
         */
        private void runIfPinValid(Runnable runnable, PinDialogFragment dialog, String pin, boolean setNewPin, boolean fromFingerPrint) {
            try {
                dialog.clearError();
                if (Utility.validatePin(pin, FirebaseDialogActivity.this, !setNewPin, true, fromFingerPrint)) {
                    runnable.run();
                }
            } catch (Exception e) {
                Utility.logError("FirebaseDialogActivity", "FirebaseDialogActivity", e);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button other than positive, here only cancel, closes the activity.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                finish();
                return;
            }

            Runnable action = new Runnable() {
                @Override
                public void run() {
                    try {
                        // An id of "42" cancels notification 42. A null or non-numeric id throws,
                        // and the error is swallowed, so the click is still handled.
                        int notificationId = Integer.parseInt(id);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(notificationId);
                    } catch (Exception e) {
                        // ignore
                    }
                    ZentaZaNotifier.getInstance().handleClick(scheme, data);
                    finish();
                }
            };

            if (pinRequired)
                try {
                    // Tapping the button only opens the PIN dialog. The action runs later, from
                    // the callback, once the PIN is valid.
                    PinDialogFragment.newInstance((pinDialog, pin, setNewPin, fromFingerPrint) -> runIfPinValid(action, pinDialog, pin, setNewPin, fromFingerPrint), false).show(getSupportFragmentManager(), null);
                } catch (Exception e) {
                    Utility.logError("FirebaseDialogActivity", "FirebaseDialogActivity", e);
                }
            else
                action.run();
        }
    }
}
