/*
 * Warns while web content filtering still needs setup, and on resolve walks the user through it.
 * Before any VPN work, resolve requires two things: a FragmentActivity to host the bottom sheets,
 * and a premium user, otherwise an upgrade sheet is shown instead. Premium users see a consent
 * rationale whose callback either launches the system VPN prompt or, when no prompt is needed,
 * moves on to the default-browser warning.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;

import vpn.EventLogger;
import vpn.VpnFilterManager;

public class WebContentFilteringCheck extends WarningCheckBase {

    private final Activity activity;

    public WebContentFilteringCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSatisfied() {
        return !VpnFilterManager.isFilteringSetupNeeded(activity);
    }

    @Override
    public void resolve(Activity activity) {
        // Any other activity type leaves resolve doing nothing.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        final FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (!Utility.isPremium(activity.getApplicationContext())) {
            PremiumBottomSheetDialog
                    .Companion.create(R.drawable.remote_control_pitch,
                            activity.getString(R.string.kprc),
                            activity.getString(R.string.kprcs_desc),
                            "WebContentFilteringCheck",
                            Utility.isUpgrade(activity),
                            false)
                    .show(fragmentActivity.getSupportFragmentManager(),
                            "WebContentFilteringCheck");
            // Returning here keeps non-premium users from reaching the consent flow.
            return;
        }
        VpnFilterManager.showConsentRationale(
                fragmentActivity.getSupportFragmentManager(),
                "settings",
                (vpnAllowed) -> {
                    // The callback runs later, so the activity may be finishing by then; in that
                    // case no intent is started on it.
                    if (vpnAllowed && !activity.isFinishing()) {
                        final Intent intent = VpnFilterManager.getVpnPrepareIntent(activity);
                        if (intent != null) {
                            EventLogger.logEventKeyValues("VpnConsentSystemPromptShown",
                                    new String[]{"source", "settings"});
                            // Uses request code 504; the grant or refusal arrives in the
                            // activity's onActivityResult.
                            activity.startActivityForResult(intent, 504);
                        } else {
                            // A null prepare intent is treated and logged as consent already
                            // granted.
                            EventLogger.logEventKeyValues("VpnConsentAlreadyGranted",
                                    new String[]{"source", "settings"});
                            VpnFilterManager.warnIfBrowserNotDefault(activity);
                        }
                    }
                });
    }

    @Override
    public WarningCheck.CheckTypes getType() {
        return WarningCheck.CheckTypes.WEB_CONTENT_FILTERING;
    }
}
