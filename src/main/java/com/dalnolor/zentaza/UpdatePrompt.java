/*
 * Decides when to offer an app update and shows the update dialog, keeping the user's choice in
 * the default shared preferences under three keys: a never-again flag, a remind-later flag, and
 * the time that flag was set. shouldShowUpdatePrompt reads those keys and, once the relevant wait
 * has run out, calls showUpdateDialog when the UpdateChecker asks for a prompt. The dialog's
 * buttons write the keys back through the package-level save and clear helpers, and each helper
 * commits at once. When the checker marks the update as required, the dialog is left through the
 * update button, which opens the update link and then finishes the activity.
 */
package com.dalnolor.zentaza;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UpdatePrompt {

    /**
     * These package-level entry points are used by the dialog's click handlers, and each one
     * forwards to a private writer that commits synchronously.
     */
    static void saveDontShowAgain(SharedPreferences.Editor editor) {
        writeDontShowAgain(editor);
    }

    static void saveRemindLater(SharedPreferences.Editor editor) {
        writeRemindLater(editor);
    }

    static void clearRemindState(SharedPreferences.Editor editor) {
        removeRemindState(editor);
    }

    /**
     * Sets the permanent opt-out flag, which makes shouldShowUpdatePrompt return false before it
     * runs any other check.
     */
    private static void writeDontShowAgain(SharedPreferences.Editor editor) {
        editor.putBoolean("update_dontshowagain", true);
        editor.commit();
    }

    /**
     * Stores the remind-later flag together with the current time in milliseconds, which marks the
     * start of the one-week wait that shouldShowUpdatePrompt measures.
     */
    private static void writeRemindLater(SharedPreferences.Editor editor) {
        editor.putBoolean("update_remindlater", true);
        editor.putLong("update_remind_start_date", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Deletes both remind-later keys, so the next check falls back to comparing the current time
     * with the installed date.
     */
    private static void removeRemindState(SharedPreferences.Editor editor) {
        editor.remove("update_remindlater");
        editor.remove("update_remind_start_date");
        editor.commit();
    }

    /**
     * Returns true once the relevant wait has passed, whether or not a dialog was shown, because
     * the dialog appears only when uc is non-null and asks for a prompt. An exception is logged
     * and yields false, or true if it was thrown after the wait was found to have passed.
     */
    public static boolean shouldShowUpdatePrompt(final AppCompatActivity activity
            , final UpdateChecker uc) {
        boolean status = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Don't show dialog again if it was selected earlier.
            if (prefs.getBoolean("update_dontshowagain", false)) {
                Utility.logVerbose("showExitDialog:dontShow", "UpdatePrompt");
                return false;
            } else {
                Utility.getInstance();
                // This value is compared directly with the current time below, so it acts as the
                // earliest time a prompt may appear when remind-later is not set.
                long launch_date = Utility.getInstalledDate(activity);

                // Date on which the user chose to be reminded later
                long start_date = prefs.getLong("update_remind_start_date", 0);

                // Don't show dialog if remind later was selected and one week
                // has not passed.
                if (prefs.getBoolean("update_remindlater", false)) {
                    Utility.logVerbose("showExitDialog:remindLater", "UpdatePrompt");
                    // A remind-later flag without a stored time is treated as starting now, so
                    // this call returns false. The substituted time is not saved here.
                    if (start_date == 0) {
                        start_date = System.currentTimeMillis();
                    }

                    // Increase this value to add a longer delay to when the
                    // remind later dialog is shown.
                    final int REMIND_TIME = 1000 * 60 * 60 * 24 * 7; // 1 WEEK
                    // Example: a flag set at 1,000,000 ms blocks the prompt until 605,800,000 ms,
                    // because the week is 604,800,000 ms, a value that still fits in an int.
                    if (System.currentTimeMillis() < (start_date + REMIND_TIME)) {
                        // Less than a week has passed do not show anything
                        return status;
                    } else {
                        // Sufficient time has elapsed.
                        try {
                            Utility.logVerbose("showShareDialog:RemindLaunchExitDialog", "UpdatePrompt");
                            // When remind-later is set, this branch returns on its own and the
                            // installed-date check below is skipped.
                            status = true;
                            if (uc != null) {
                                if (uc.isPrompteForUpdate()) {
                                    showUpdateDialog(activity, uc);
                                }
                            }
                            return status;
                        } catch (Exception exception) {
                            status = true;
                            Utility.logError("launchShareDialog", "UpdatePrompt", exception);
                            return status;
                        }
                    }
                }

                // This check is reached only when the remind-later flag is not set.
                if (System.currentTimeMillis() < launch_date) {
                    // Prompt date not reached yet, do not show the dialog.
                    return status;
                } else {
                    // Sufficient time has elapsed.
                    try {

                        Utility.logVerbose("showShareDialog:FirstTimeLaunchExitDialog", "UpdatePrompt");
                        status = true;
                        if (uc != null) {
                            if (uc.isPrompteForUpdate()) {
                                showUpdateDialog(activity, uc);
                            }
                        }
                        return status;
                    } catch (Exception exception) {
                        status = true;
                        Utility.logError("launchShareDialog", "UpdatePrompt", exception);
                    }
                }

            }
        } catch (Exception exception) {
            Utility.logError("launchShareDialog", "UpdatePrompt", exception);
        }
        return status;
    }

    /**
     * Builds the dialog from the update_dialog layout and fills the description from the checker's
     * content when both the view and the content exist. All button handlers share one editor from
     * the default preferences. An exception while building the dialog is logged, not thrown.
     */
    public static void showUpdateDialog(final AppCompatActivity activity, final UpdateChecker uc) {
        if (uc == null) return;
        try {
            Utility.logVerbose("launchShareDialog", "UpdatePrompt");
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            final SharedPreferences.Editor editor = prefs.edit();
            final Dialog dialog = new Dialog(activity);
            // Cancelling by back press or an outside touch finishes the host activity. This can
            // happen only for an optional update, because a required update turns cancelling off
            // below.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
            dialog.setTitle(R.string.updateAppTitle);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.update_dialog, null, false);
            TextView desc = layout.findViewById(R.id.update_description);
            if (desc != null && uc.getContent() != null) {
                desc.setText(uc.getContent());
            }
            // Handle Update click
            final Button btnUpdate = layout.findViewById(R.id.updateBtn);
            btnUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        if (editor != null) {
                            // Clear update prompt parameters.
                            UpdatePrompt.clearRemindState(editor);
                            // Stops the background service before handing off to the update link.
                            UpdatePrompt.stopZentaZaService(activity);
                            // Opens the checker's update URL with the standard VIEW action, so
                            // whichever app handles that link receives it.
                            Intent i = new Intent("android.intent.action.VIEW",
                                    Uri.parse(uc.getUpdateURL()));
                            activity.startActivity(i);
                            // A non-empty response code is stored only after the link has been
                            // opened without error.
                            if (uc.getResponseCode() != null && !"".equals(uc.getResponseCode()))
                                Utility.saveUpdateResponseCode(activity, uc.getResponseCode());
                            if (uc.isUpdateRequired()) {
                                //Activity Closes
                                activity.finish();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the handler, such as no activity being able to open the
                        // link, sets the permanent opt-out, so the prompt never appears again.
                        if (editor != null) {
                            // Turn off on error
                            UpdatePrompt.saveDontShowAgain(editor);
                        }
                    } finally {
                        // Runs on success and on failure alike, so a click always closes the
                        // dialog.
                        dialog.dismiss();
                    }
                }
            });

            // Handle remind me later click
            final Button btnRemindMe = (Button) layout
                    .findViewById(R.id.remindbtn);
            // For an optional update, remind-later clears and then rewrites both keys, which
            // restarts the one-week wait from the moment of the click.
            if (uc.isUpdateRequired() == false) {
                btnRemindMe.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            if (editor != null) {

                                // Clear update prompt parameters.
                                UpdatePrompt.clearRemindState(editor);
                                // Record the update prompt parameters.
                                UpdatePrompt.saveRemindLater(editor);
                            }

                        } catch (Exception e) {
                            if (editor != null) {
                                // Turn off on error
                                UpdatePrompt.saveDontShowAgain(editor);
                            }
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // For a required update the remind button is hidden with no listener, and the
                // dialog ignores back presses and outside taps, which leaves the update button as
                // the only way out.
                btnRemindMe.setVisibility(View.INVISIBLE);
                dialog.setCancelable(false);
            }
            dialog.setContentView(layout);
            dialog.show();
            Utility.logVerbose("launchExitDialog:Shown", "UpdatePrompt");

        } catch (Exception exception) {
            Utility.logError("launchExitDialog", "UpdatePrompt", exception);
        }
    }

    /**
     * Stops ZentaZaService through the application context. Any failure is swallowed so the update
     * flow can continue.
     */
    protected static void stopZentaZaService(AppCompatActivity activity) {
        try {
            Intent kpService = new Intent(activity.getApplicationContext(),
                    ZentaZaService.class);
            activity.stopService(kpService);
        } catch (Exception e) {
            // Do nothing.
        }
    }

}
