/*
 * Warning check for the accessibility service. It must be enabled only above Android 11 (API 30)
 * and only while Utility reports the notification bar lock on; in every other case the check
 * passes. resolve explains the need in a dialog and, on consent, opens the system accessibility
 * settings.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import com.dalnolor.zentaza.ZentaZaAccessibilityService;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

public class AccessibilityWarningCheck extends WarningCheckBase {
    private static final String TAG = "a";
    Activity activity;

    public AccessibilityWarningCheck(Activity activity) {
        this.activity = activity;
    }

    private boolean isAccessibilityEnabled() {
        // On API 30 and below, or with the lock off, this returns true without asking the service.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (Utility.isLockNotificationBar(activity)) {
                return ZentaZaAccessibilityService.isAccessibilityServiceEnabled(activity);
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean isSatisfied() {
        return isAccessibilityEnabled();
    }

    @Override
    public void resolve(Activity activity) {
        AlertDialog.Builder accessibilityDialog = new AlertDialog.Builder(activity);
        accessibilityDialog.setTitle(R.string.acessibiility_dialog);

        accessibilityDialog.setMessage(Html.fromHtml(activity.getString(R.string.accessibility_desc)));
        accessibilityDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
            try {
                // ZentaZaService is flagged as not running before settings open. A failure to
                // start settings is only logged, so the dialog simply closes.
                ZentaZaService.setServiceRunning(false);
                Utility.logEvent("/AccessibilityPermissionAccepted");
                activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 0);
            } catch (Exception e) {
                Utility.logError("Unable to start settings", TAG, e);
            }
        });
        accessibilityDialog.setNegativeButton(R.string.no, (dialog, which) -> {
            Utility.logEvent("/AccessibilityPermissionCancelled");
        });
        // Not cancelable, so the user must pick yes or no; both choices are logged as events.
        accessibilityDialog.setCancelable(false);
        AlertDialog dialog = accessibilityDialog.create();
        dialog.show();
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.ACCESSIBILITY;
    }
}
