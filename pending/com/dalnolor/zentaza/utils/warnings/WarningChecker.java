/*
 * Builds the list of unmet warnings for an activity and then hands it to a listener. Each
 * synchronous check is created, tested with isSatisfied and kept only when it fails, in the fixed
 * order shown, so the list order is the order the listener sees. The email verification check runs
 * last and asynchronously, and only when a user email is stored; in that case the listener is
 * called from its result callback after checkWarnings has already returned.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.controllers.devicecritical.DeviceCriticalSettingsController;
import com.dalnolor.zentaza.controllers.devicecritical.Permission;

import java.util.ArrayList;
import java.util.List;

public final class WarningChecker {

    public static void checkWarnings(@NonNull final Activity activity, @NonNull final WarningsListener listener) {
        // The list is shared with the email callback below, which may append to it before
        // delivering it.
        final List<WarningCheck> checks = new ArrayList<>();

        //do the "instant" checks first
        addUsageStatsWarning(checks, activity);
        addAccountWarning(checks, activity);
        addLockHomeButtonWarning(checks, activity);
        addRebootWarning(checks, activity);
        addOverlayWarning(checks, activity);
        addHighReliabilityWarning(checks, activity);
        // Only critical permissions whose check is not satisfied are listed.
        addCriticalPermissionWarnings(checks, activity);

        //We check the email only if the account status is fine. Otherwise no need

        if (!Utility.getUserEmail(activity).equals("")) {
            addEmailVerificationWarning(checks, activity, new WarningProcessor() {
                @Override
                public void onResult(WarningCheck check, boolean value) {
                    // value is the verification result; an unverified email adds the check as the
                    // final entry.
                    if (!value)
                        checks.add(check);

                    // Exceptions thrown by the listener are swallowed so they do not escape the
                    // callback.
                    try {
                        listener.onWarningsChecked(checks);
                    } catch (Exception e) {
                        //something happened in the listener. There is nothing we can do, it is not our issue
                    }
                }
            });
        } else {
            try {
                listener.onWarningsChecked(checks);
            } catch (Exception e) {
                //something happened in the listener. There is nothing we can do, it is not our issue
            }
        }
    }

    private static void addAccountWarning(List<WarningCheck> checks, Activity activity) {
        WarningCheck accountCheck = new AccountWarningCheck(activity);
        if (!accountCheck.isSatisfied())
            checks.add(accountCheck);
    }

    private static void addUsageStatsWarning(List<WarningCheck> checks, Activity activity) {
        WarningCheck usageAccessCheck = new AppUsageStatsCheck(activity);
        if (!usageAccessCheck.isSatisfied())
            checks.add(usageAccessCheck);
    }

    private static void addRebootWarning(List<WarningCheck> checks, Activity activity) {
        WarningCheck rebootCheck = new RebootCheck(activity);
        if (!rebootCheck.isSatisfied())
            checks.add(rebootCheck);
    }

    private static void addCriticalPermissionWarnings(List<WarningCheck> checks, Activity activity) {
        // Adds one entry per critical permission not yet resolved; an empty permission list adds
        // nothing.
        List<Permission> permissions = DeviceCriticalSettingsController.getCriticalPermissions(activity);
        for (Permission permission : permissions) {
            WarningCheck permissionCheck = new CriticalPermissionCheck(activity, permission);
            if (!permissionCheck.isSatisfied())
                checks.add(permissionCheck);
        }
    }

    private static void addLockHomeButtonWarning(List<WarningCheck> checks, Activity activity) {
        WarningCheck lockHomeCheck = new LockHomeButtonCheck(activity);
        if (!lockHomeCheck.isSatisfied())
            checks.add(lockHomeCheck);
    }

    private static void addHighReliabilityWarning(List<WarningCheck> checks, Activity activity) {
        // Below API 23 (M) this check is never created, so it can never appear in the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WarningCheck highReliabilityCheck = new HighReliabilityCheck(activity);
            if (!highReliabilityCheck.isSatisfied())
                checks.add(highReliabilityCheck);
        }
    }

    private static void addEmailVerificationWarning(List<WarningCheck> checks, Activity activity, WarningProcessor callback) {
        // The check is appended by the callback in checkWarnings, not here; reportResult only
        // starts the background query.
        SimpleWarningCheck emailCheck = new EmailVerificationCheck(activity);
        emailCheck.reportResult(callback);
    }

    private static void addOverlayWarning(List<WarningCheck> checks, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WarningCheck overlayCheck = new DisplayOverlaysWarningCheck(activity);
            if (!overlayCheck.isSatisfied())
                checks.add(overlayCheck);
        }
    }
}
