/*
 * Decides when a one-off tip dialog is due, shows it, and keeps the user's answer in default
 * SharedPreferences under tip1_ keys. shouldShowExitDialog reads those keys and, when the tip is
 * due, calls launchExitDialog, which posts the dialog to the main thread. Its buttons either start
 * a five-day remind-later period or set a permanent don't-show flag. Every way out of the dialog
 * finishes the activity. The package-private save and clear methods wrap private helpers that
 * commit each change at once.
 */
package com.dalnolor.zentaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class TipDialogHelper {

    static void saveDontShowAgain(SharedPreferences.Editor editor) {
        putDontShowAgain(editor);
    }

    static void saveRemindLater(SharedPreferences.Editor editor) {
        putRemindLater(editor);
    }

    static void clearRemindLater(SharedPreferences.Editor editor) {
        removeRemindLater(editor);
    }


    private static void putDontShowAgain(SharedPreferences.Editor editor) {
        // commit writes synchronously, so the flag is stored before the listener finishes the
        // activity.
        editor.putBoolean("tip1_dontshowagain", true);
        editor.commit();
    }

    private static void putRemindLater(SharedPreferences.Editor editor) {
        editor.putBoolean("tip1_remindlater", true);
        // The stored time starts the five-day wait that shouldShowExitDialog checks.
        editor.putLong("tip1_remind_start_date", System.currentTimeMillis());
        editor.commit();
    }

    private static void removeRemindLater(SharedPreferences.Editor editor) {
        editor.remove("tip1_remindlater");
        editor.remove("tip1_remind_start_date");
        editor.commit();
    }


    private static void launchExitDialog(final AppCompatActivity activity) {
        try {
            // Posting to the main looper lets this be called from any thread; the dialog is built
            // and shown on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.logVerbose("launchExitDialog", "ExitHelper");
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

                    final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int btnID) {
                            switch (btnID) {
                                // The positive button is remind me later and the neutral one is
                                // don't show; no negative button is set, so the switch needs no
                                // other case.
                                case DialogInterface.BUTTON_POSITIVE:
                                    try {
                                        Utility.logVerbose("launchExitDialog::remindMeLaterBtn", "ExitHelper");
                                        if (editor != null) {
                                            // Clearing first and then saving restarts the remind
                                            // period from now, even when a period was already
                                            // stored.
                                            clearRemindLater(editor);
                                            saveRemindLater(editor);
                                        }
                                    } catch (Exception ex) {
                                        // If saving the reminder throws, the tip is turned off for
                                        // good instead.
                                        if (editor != null) {
                                            saveDontShowAgain(editor);
                                        }
                                    } finally {
                                        // finally dismisses the dialog and finishes the activity
                                        // whatever happened to the preferences.
                                        di.dismiss();
                                        activity.finish();
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    try {
                                        Utility.logVerbose("launchExitDialog::noThanksBtn", "ExitHelper");
                                        if (editor != null) {
                                            saveDontShowAgain(editor);
                                        }
                                    } catch (Exception ex) {
                                    } finally {
                                        di.dismiss();
                                        activity.finish();
                                    }
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Cancelling the dialog also finishes the activity, without touching the
                    // preferences.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    });

                    builder.setPositiveButton(R.string.remindMeLaterBtn, dialogListener);
                    builder.setNeutralButton(R.string.dontShowMeBtn, dialogListener);
                    builder.setMessage(R.string.tip1);

                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    TextView body = (TextView) inflater
                            .inflate(R.layout.exit_dialog, null, false);
                    body.setText(R.string.tipDialogTitle);
                    // Index 0 is the left compound drawable of the title view, tinted here with
                    // the accent colour.
                    body.getCompoundDrawables()[0].setColorFilter(
                            new PorterDuffColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)
                    );
                    builder.setCustomTitle(body);

                    final Dialog dialog = builder.create();

                    // The dialog is not shown while the activity is finishing or restricted; the
                    // log line below runs either way.
                    if (!activity.isFinishing() && !activity.isRestricted()) {
                        dialog.show();
                    }
                    Utility.logVerbose("launchExitDialog:Shown", "ExitHelper");
                }
            });
        } catch (Exception ex) {
            Utility.logError("launchExitDialog", "ExitHelper", ex);
        }
    }


    public static boolean shouldShowExitDialog(final AppCompatActivity activity) {
        // Errors raised while showing the dialog still count as shown
        boolean launching = false;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean doNotShowExitDialog = prefs.getBoolean("tip1_dontshowagain", false);
            // Once this flag is set the dialog never shows again, and the method returns false.
            if (doNotShowExitDialog) {
                Utility.logVerbose("showExitDialog:dontShow", "ExitHelper");
            } else {
                // This value is compared directly with the current time, so the first showing
                // waits until that moment has passed.
                long exitDialogDate = Utility.getInstalledDate(activity);
                long remindLaterDate = prefs.getLong("tip1_remind_start_date", 0);
                boolean remindLater = prefs.getBoolean("tip1_remindlater", false);
                if (remindLater) {
                    Utility.logVerbose("showExitDialog:remindLater", "ExitHelper");
                    // A reminder flag with no stored time counts as set now. With remindLaterDate
                    // equal to now, the test below (now >= now + 432,000,000) fails and nothing
                    // shows this time.
                    if (remindLaterDate == 0) {
                        remindLaterDate = System.currentTimeMillis();
                    }
                    // Five days is 1000 × 60 × 60 × 24 × 5 = 432,000,000 ms. For example, a
                    // reminder stored at time T shows from T + 432,000,000 onward.
                    if (System.currentTimeMillis() >= remindLaterDate + (1000l * 60l * 60l * 24l * 5l)) {
                        launching = true;
                        Utility.logVerbose("showExitDialog:RemindLaunchExitDialog", "ExitHelper");
                        launchExitDialog(activity);
                        // true means launchExitDialog was called; the dialog itself appears later
                        // on the main thread, or not at all if the activity is finishing.
                        return true;
                    }
                } else if (System.currentTimeMillis() >= exitDialogDate) {
                    launching = true;
                    Utility.logVerbose("showExitDialog:FirstTimeLaunchExitDialog", "ExitHelper");
                    launchExitDialog(activity);
                    return true;
                }
            }
        } catch (Exception ex) {
            Utility.logError("launchExitDialog", "ExitHelper", ex);
            return launching;
        }
        // Reached when the tip is switched off or not yet due.
        return false;
    }
}
