/*
 * Decides whether to show a promotional WebView dialog and keeps its reminder state in the default
 * SharedPreferences. shouldShowPromo returns early unless restricted mode is on and the user has
 * not opted out. Otherwise it shows the dialog once 15 days have passed since install, and after
 * every showing it stores a remind-later flag with the current time, so the next showing waits one
 * more day. launchPromoDialog builds the dialog from GlobalDataHolder content. Cancelling, a load
 * error or content that is too short finishes the host activity. Link taps are sent out as view
 * intents.
 */
package com.dalnolor.zentaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class PromoDialogHelper
{
    private static final String TAG = "PromoHelper";
    private static final String PREF_PROMO_DONTSHOWAGAIN = "promo_dontshowagain";
    private static final String PREF_PROMO_REMIND = "promo_remindlater";
    private static final String PREF_PROMO_REMIND_COUNT = "promo_remind_count";
    private static final String PREF_PROMO_REMIND_START_DATE = "promo_remind_start_date";
    private static final String PREF_PROMO_LAUNCH_COUNT = "promo_launch_count";

    /**
     * Package-visible way to opt out: reminder keys are cleared first, then the flag is set, and
     * each helper commits on its own.
     */
    static void applyDontShowAgain(SharedPreferences.Editor prefsEditor) {
        setDontShowAgain(prefsEditor);
    }

    private static void setDontShowAgain(SharedPreferences.Editor prefsEditor) {
        clearRemindState(prefsEditor);
        prefsEditor.putBoolean(PREF_PROMO_DONTSHOWAGAIN, true);
        prefsEditor.commit();
    }

    private static void setRemindLater(SharedPreferences.Editor prefsEditor) {
        prefsEditor.putBoolean(PREF_PROMO_REMIND,true);
        // This time is what shouldShowPromo adds remindLaunchInterval to.
        prefsEditor.putLong(PREF_PROMO_REMIND_START_DATE, System.currentTimeMillis());
        prefsEditor.commit();
    }

    private static void clearRemindState(SharedPreferences.Editor prefsEditor) {
        prefsEditor.remove(PREF_PROMO_REMIND);
        prefsEditor.remove(PREF_PROMO_REMIND_COUNT);
        prefsEditor.remove(PREF_PROMO_REMIND_START_DATE);
        prefsEditor.commit();
    }

    private static void launchPromoDialog(AppCompatActivity activity) {
        try {
            Utility.logVerbose("launchPromoDialog", TAG);
            // Created before the dialog so the close button's failure path can record the opt-out.
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            Dialog dialog = new Dialog(activity);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling ends the whole activity, not just the dialog.
                    activity.finish();
                }
            });
            dialog.setTitle(R.string.promoDialogTitle);
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout linearHelp = (LinearLayout) inflater.inflate(R.layout.promo_view, null, false);

            Button closeButton = linearHelp.findViewById(R.id.exit_button);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.finish();
                    } catch (Exception e) {
                        // If finishing the activity throws, the user is opted out so the promo is
                        // not offered again; the finally block dismisses the dialog either way.
                        if (prefsEditor != null) {
                            applyDontShowAgain(prefsEditor);
                        }
                    } finally {
                        dialog.dismiss();
                    }
                }
            });

            WebView html = linearHelp.findViewById(R.id.promoWebView);
            html.setWebChromeClient(new WebChromeClient() {
            });
            html.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    activity.finish();
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        Uri uri = Uri.parse(url);
                        String id = uri.getQueryParameter("id");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        Utility.logError("shouldOverrideUrlLoading", TAG, ex);
                        return false;
                    }
                    return true;
                }
            });
            html.getSettings().setDomStorageEnabled(true);
            String dir = activity.getApplicationContext().getCacheDir().getAbsolutePath();
            html.getSettings().setAllowFileAccess(true);
            html.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // Content is loaded only when it is longer than 100 characters. Otherwise the activity
            // is finished and no dialog is shown.
            if (GlobalDataHolder.getLastPackageName() != null && GlobalDataHolder.getLastPackageName().length() > 100)
                html.loadData(GlobalDataHolder.getLastPackageName(), "text/html", "utf-8");
            else {
                activity.finish();
                return;
            }
            // The content view is set and the dialog shown only after the HTML was accepted above.
            dialog.setContentView(linearHelp);
            dialog.show();
            Utility.logVerbose("launchPromoDialog:Shown", TAG);
        } catch (Exception e) {
            Utility.logError("launchPromoDialog", TAG, e);
        }
    }

    public static boolean shouldShowPromo(AppCompatActivity activity) {
        //Promo dialog thresholds
        long startLaunchInternval = 1000 * 60 * 60 * 24 * 15;
        // One day, 86,400,000 ms.
        long remindLaunchInterval = 1000 * 60 * 60 * 24 * 1;

        boolean promoShown = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

            // Load saved preferences from storage
            if (!GlobalDataHolder.isRestrictedMode() || prefs.getBoolean(PREF_PROMO_DONTSHOWAGAIN, false)) {
                // This exit writes nothing, so the reminder state stays as it was.
                Utility.logVerbose("showPromoDialog:dontShow", TAG);
                return false;
            }
            long launchCount = prefs.getLong(PREF_PROMO_LAUNCH_COUNT, 0);
            long launchRemindCount_ = prefs.getLong(PREF_PROMO_REMIND_COUNT, 0);
            Utility.getInstance();
            long initialInstallDate = Utility.getInstalledDate(activity);

            long remindStartDate = prefs.getLong(PREF_PROMO_REMIND_START_DATE, 0);
            boolean remindLater = prefs.getBoolean(PREF_PROMO_REMIND, false);
            if (remindLater) {
                Utility.logVerbose("showPromoDialog:remindLater", TAG);
                // A missing start time is taken as now and not stored, so this call cannot reach
                // the one-day threshold.
                if (remindStartDate == 0) {
                    remindStartDate = System.currentTimeMillis();
                }
                // Example: a reminder stored at noon on day 20 shows the promo from noon on day
                // 21, and showing it stores a new start time, so there is at most one showing per
                // day.
                if (remindLater && System.currentTimeMillis() >= (remindStartDate + remindLaunchInterval)) {
                    promoShown = true;
                    Utility.logVerbose("showPromoDialog:RemindLaunchExitDialog", TAG);
                    launchPromoDialog(activity);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    setRemindLater(prefsEditor);
                } else {
                    promoShown = false;
                }
            } else {
                // Example: installed at time T, the first promo comes from T plus 15 days;
                // afterwards the remind-later branch takes over.
                if (System.currentTimeMillis() >= (initialInstallDate + startLaunchInternval)) {
                    promoShown = true;
                    Utility.logVerbose("showPromoDialog:FirstTimeLaunchPromoDialog", TAG);
                    launchPromoDialog(activity);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    setRemindLater(prefsEditor);
                } else {
                    promoShown = false;
                }
            }
        } catch (Exception ex) {
            Utility.logError("showPromoDialog", TAG, ex);
        }
        // True whenever launchPromoDialog was called, even if that call finished the activity for
        // short content or logged a failure.
        return promoShown;
    }

}
