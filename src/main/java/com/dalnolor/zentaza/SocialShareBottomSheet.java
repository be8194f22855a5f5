/*
 * Decides when to show a bottom sheet that asks the user to share the app, and stores the answer
 * in the default shared preferences. launchShareDialog reads the "share_dontshowagain",
 * "share_remindlater" and "share_remind_start_date" keys and checks a two-week wait from install
 * or from the last remind-later choice. When that wait is over it shows the sheet through show and
 * newInstance. onCreateView wires the option layouts to onClick and fills the static prefsEditor
 * and host. onClick uses these to start a share, write the flags, dismiss the sheet and finish the
 * host activity.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SocialShareBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by every sheet; it stays null until some sheet has run onCreateView,
     * which is why onClick checks it before each write.
     */
    static SharedPreferences.Editor prefsEditor;
    LinearLayout shareNoFbLayout, shareFbLayout, remindLaterLayout, neverLayout;
    /**
     * Activity used as the Context for share intents and finished after every option except
     * cancel.
     */
    AppCompatActivity host;


    /**
     * Once this is committed, launchShareDialog returns false before it checks any date, so the
     * sheet is never offered again.
     */
    private static void markDontShowAgain(SharedPreferences.Editor editor) {
        editor.putBoolean("share_dontshowagain", true);
        editor.commit();
    }

    /**
     * Stores the moment of the choice, and launchShareDialog waits 14 days from it.
     */
    private static void markRemindLater(SharedPreferences.Editor editor) {
        editor.putBoolean("share_remindlater", true);
        editor.putLong("share_remind_start_date", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Removes both remind keys, so a stale start date cannot survive the new answer; each helper
     * commits on its own, so the keys are written in separate batches.
     */
    private static void clearShareFlags(SharedPreferences.Editor editor) {
        editor.remove("share_remindlater");
        editor.remove("share_remind_start_date");
        editor.commit();
    }

    /**
     * The host is set on the field rather than passed in fragment arguments, so only an instance
     * built here starts out with one.
     */
    public static SocialShareBottomSheet newInstance(AppCompatActivity host) {
        SocialShareBottomSheet societySharingBottomSheetDialogue = new SocialShareBottomSheet();
        societySharingBottomSheetDialogue.host = host;
        return societySharingBottomSheetDialogue;
    }

    /**
     * Shows the sheet with a null fragment tag.
     */
    public static void show(AppCompatActivity hostActivity) {
        newInstance(hostActivity).show(hostActivity.getSupportFragmentManager(), (String) null);
    }

    /**
     * If the Facebook app is installed, this sends the share chooser limited to that package
     * instead of opening a page; otherwise it opens Utility.facebookUrl in a viewer. Errors are
     * logged here and never reach onClick's catch.
     */
    private static void showFacebookPage(Context context) {
        try {
            if (Utility.isPackageInstalled("com.facebook.katana", context)) {
                shareApp(context, "com.facebook.katana");
            } else {
                Uri uri = Uri.parse(Utility.facebookUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Utility.logError("showFacebookPage:", "SocialSharingHelper", e);
        }
    }

    /**
     * Returns true only when a show was requested on this call. Small screens in landscape, a
     * don't-show flag, an unfinished wait or any exception all give false, unless the exception
     * comes after shown was set.
     */
    public static boolean launchShareDialog(AppCompatActivity hostActivity) {

        if (!Utility.isLargeScreen(hostActivity) && hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }

        boolean shown = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);
            if (prefs.getBoolean("share_dontshowagain", false)) {
                Utility.logVerbose("showExitDialog:dontShow", "SocialSharingHelper");
                return false;
            } else {
                Utility.getInstance();
                long appStartTime = Utility.getInstalledDate(hostActivity);
                // Defaults to 0 when no remind date was ever stored.
                long shareStartDate = prefs.getLong("share_remind_start_date", 0);
                if (prefs.getBoolean("share_remindlater", false)) {
                    Utility.logVerbose("showExitDialog:remindLater", "SocialSharingHelper");
                    // A remind flag without a date is treated as starting now, so the sheet is not
                    // shown on this call.
                    if (shareStartDate == 0) {
                        shareStartDate = System.currentTimeMillis();
                    }
                    // The wait is 2 × 1000 × 60 × 60 × 24 × 7 = 1,209,600,000 ms, which is 14
                    // days; this still fits in an int before it is added to the long date.
                    if (System.currentTimeMillis() >= shareStartDate + (2 * 1000 * 60 * 60 * 24 * 7)) {
                        // counts as shown even if showing the sheet fails
                        shown = true;
                        Utility.logVerbose("showShareDialog:RemindLaunchExitDialog", "SocialSharingHelper");
                        show(hostActivity);
                    }
                } else if (System.currentTimeMillis() >= appStartTime + (2 * 1000 * 60 * 60 * 24 * 7)) {
                    // counts as shown even if showing the sheet fails
                    shown = true;
                    // Without a remind-later choice, the 14 days are counted from
                    // Utility.getInstalledDate.
                    Utility.logVerbose("showShareDialog:FirstTimeLaunchExitDialog", "SocialSharingHelper");
                    show(hostActivity);
                }
            }

        } catch (Exception e) {
            // Only logged: shown keeps whatever value it had when the exception was thrown.
            Utility.logError("launchShareDialog", "SocialSharingHelper", e);
        }
        return shown;
    }

    /**
     * Builds a plain-text message from app_share_message, a newline and the store URL. A non-null
     * packageName limits the chooser to that app, and null lets any app that accepts text handle
     * it.
     */
    private static void shareApp(Context context, String packageName) {
        try {
            Resources resources = context.getResources();
            String url = Utility.getStoreUrl(true);
            String message = resources.getString(R.string.app_share_message) + "\n"
                    + url;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_share_subject));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null != packageName)
                sharingIntent.setPackage(packageName);
            context.startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.app_share_title)));
        } catch (Exception e) {
            Utility.logError("showShareOptions:", "SocialSharingHelper", e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_share_bottom_sheet_dialog, container, false);

        shareFbLayout = view.findViewById(R.id.layout_share_fb);
        shareNoFbLayout = view.findViewById(R.id.layout_share_no_fb);
        remindLaterLayout = view.findViewById(R.id.layout_bug_me_later);
        neverLayout = view.findViewById(R.id.layout_never);

        shareFbLayout.setOnClickListener(this);
        shareNoFbLayout.setOnClickListener(this);
        remindLaterLayout.setOnClickListener(this);
        neverLayout.setOnClickListener(this);

        // Fetched once per created view, so every sheet built through onCreateView leaves onClick
        // a non-null editor.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
        // A sheet the framework recreates (e.g. on rotation) gets no host from newInstance.
        host = (AppCompatActivity) requireActivity();
        Utility.logVerbose("launchExitDialog:Shown", "SocialSharingHelper");

        return view;
    }


    @Override
    public void onClick(View view1) {
        switch (view1.getId()) {
            case R.id.layout_share_fb:
                // Facebook option: after opening, the remind keys are cleared and don't-show-again
                // is set. If anything throws, the flag is still set, and finally always dismisses
                // the sheet and finishes the host.
                try {
                    Utility.logVerbose("launchShareDialog::remindMeLaterBtn", "SocialSharingHelper");
                    showFacebookPage(host);
                    if (null != prefsEditor) {
                        clearShareFlags(prefsEditor);
                        markDontShowAgain(prefsEditor);
                    }

                    Utility.trackPageView("/facebook_sceen", host);
                } catch (Exception e) {
                    if (null != prefsEditor)
                        markDontShowAgain(prefsEditor);
                } finally {
                    dismiss();
                    host.finish();
                }
                break;

            case R.id.layout_share_no_fb:
                try {
                    Utility.logVerbose("launchShareDialog::shareBtn", "SocialSharingHelper");
                    // A null package gives the general share chooser rather than one app.
                    shareApp(host, null);
                    if (null != prefsEditor) {
                        clearShareFlags(prefsEditor);
                        markDontShowAgain(prefsEditor);
                    }
                    Utility.trackPageView("/share_screen", host);
                } catch (Exception e) {
                    if (null != prefsEditor)
                        markDontShowAgain(prefsEditor);
                } finally {
                    dismiss();
                    host.finish();
                }
                break;

            // Remind later: clears the old keys and stores a fresh start date, so the sheet comes
            // back no sooner than 14 days later. A failure falls back to never showing it again.
            case R.id.layout_bug_me_later:
                try {
                    Utility.logVerbose("launchShareDialog::remindMeLaterBtn", "SocialSharingHelper");
                    if (null != prefsEditor) {
                        clearShareFlags(prefsEditor);
                        markRemindLater(prefsEditor);
                    }

                    Utility.trackPageView("/SocialShareRemindMeLater", host);
                } catch (Exception e) {
                    if (null != prefsEditor)
                        markDontShowAgain(prefsEditor);
                } finally {
                    dismiss();
                    // Here an exception from finish is swallowed, so the remaining steps in this
                    // case still complete.
                    try {
                        host.finish();
                    } catch (Exception ignored) {
                    }
                }
                break;
            // Never: the same flag writes as the share options but without starting any intent.
            // Exceptions are ignored, and the sheet is still dismissed.
            case R.id.layout_never:
                try {
                    Utility.logVerbose("launchShareDialog::neverBtn", "SocialSharingHelper");
                    if (null != prefsEditor) {
                        clearShareFlags(prefsEditor);
                        markDontShowAgain(prefsEditor);
                    }

                    Utility.trackPageView("/SocialShareRemindMeNever", host);
                } catch (Exception e) {
                } finally {
                    dismiss();
                    try {
                        host.finish();
                    } catch (Exception ignored) {
                    }
                }
                break;
            // Cancel only dismisses: preferences and host are left as they were, so the next
            // launchShareDialog applies the same date rules again.
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
