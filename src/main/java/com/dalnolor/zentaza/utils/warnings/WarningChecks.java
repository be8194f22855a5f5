/*
 * Builds the list of failing warning checks for an activity and delivers it to a listener on the
 * main thread. runChecks runs every synchronous check in a fixed order on a background executor
 * and appends each unsatisfied one to a single ArrayList. The two asynchronous checks run only
 * when a user id is stored; they report through callbacks that add to that same list and forward
 * it. Every delivery goes through a wrapper that posts to the main-thread executor, so the
 * caller's listener is not invoked on the background thread.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;

import app.insets.ExecutorProvider;
import com.dalnolor.zentaza.controllers.devicecritical.DeviceCriticalSettingsController;
import app.model.Permission;

import com.dalnolor.zentaza.Utility;

import callbacks.CheckCallback;
import callbacks.ChecksListener;

import java.util.ArrayList;
import java.util.List;

public final class WarningChecks {

    /**
     * One static provider supplies both the background and the main-thread executors for every
     * call.
     */
    private static ExecutorProvider executor = new ExecutorProvider();

    /**
     * Runs the warning checks in the background and hands the failed ones
     * to the listener on the main thread.
     *
     * @param activity - running activity
     * @param listener - receives the list of failed warning checks
     */
    public static void runChecks(Activity activity, ChecksListener listener) {
        // All checks below run on the executor's thread; the caller's listener is only reached
        // through mainListener.
        executor.getSingleThreadExecutor().execute(() -> {
            // Wraps the caller's listener so that each delivery is posted to the main thread.
            // Every reporting path below goes through this wrapper.
            ChecksListener mainListener = (checksList) -> executor.getMainThreadExecutor()
                    .execute(() -> listener.onChecksComplete(checksList));

            // The order of the add calls below fixes the order of warnings in the delivered list.
            final ArrayList<WarningCheck> list = new ArrayList<>();

            addUsageAccessCheck(list, activity);
            addAccessibilityCheck(list, activity);
            addUserAccountCheck(list, activity);
            addLockHomeButtonCheck(list, activity);
            addKprcCheck(list, activity);
            addRebootCheck(list, activity);
            addDisplayOverlayCheck(list, activity);
            addHighReliabilityCheck(list, activity);
            addAppWarnings(list, activity);
            addLoginCheck(list, activity);
            addNotificationCheck(list, activity);
            addCreateTasksCheck(list, activity);
            addWebContentFilteringCheck(list, activity);

            // With a user id, the listener is called once per asynchronous callback, each time
            // with the same shared list, so a later delivery also holds any check added earlier.
            // With an empty id it is called exactly once.
            if (!Utility.getUserId(activity).equals("")) {
                addAsyncEmailVerificationCheck(list, activity, new FirstCheckCallback(list, mainListener));
                addAsyncAdminDeviceCheck(list, activity, new SecondCheckCallback(list, mainListener));
            } else {
                // Exceptions raised while posting the result are discarded, the same way the
                // callbacks handle them.
                try {
                    mainListener.onChecksComplete(list);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The result reaches the list only through the callback, which holds the list itself.
     */
    private static void addAsyncAdminDeviceCheck(List<WarningCheck> list, Activity activity, CheckCallback callback) {
        WarningCheck check = new AdminDeviceWarningCheck(activity);
        check.checkAsync(callback);
    }

    /**
     * Same pattern for email verification, started before the admin-device check.
     */
    private static void addAsyncEmailVerificationCheck(List<WarningCheck> list, Activity activity, CheckCallback callback) {
        WarningCheck check = new EmailVerificationWarningCheck(activity);
        check.checkAsync(callback);
    }

    /**
     * The synchronous helpers below all follow one pattern: build the check, call isSatisfied once
     * on the background thread, and append the check only when that returns false.
     */
    private static void addDisplayOverlayCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new DisplayOverlayWarningCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

    private static void addAccessibilityCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new AccessibilityWarningCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

    private static void addUserAccountCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new UserAccountWarningCheck(activity);
        if (!check.isSatisfied())
            list.add(check);

    }

    private static void addUsageAccessCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new UsageAccessWarningCheck(activity);
        if (!check.isSatisfied())
            list.add(check);

    }

    private static void addRebootCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new RebootCheck(activity);
        if (!check.isSatisfied())
            list.add(check);

    }

    private static void addKprcCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new KprcCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

    private static void addHighReliabilityCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new HighReliabilityWarningCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

    private static void addLockHomeButtonCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new LockHomeButtonCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

    private static void addLoginCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new LoginExpiredCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

    /**
     * Asks DeviceCriticalSettingsController for the critical permissions and adds one
     * CriticalSettingWarningCheck per permission without testing isSatisfied here. An empty result
     * adds nothing.
     */
    private static void addAppWarnings(List<WarningCheck> list, Activity activity) {
        List<Permission> permissions = DeviceCriticalSettingsController.getCriticalPermissions(activity);
        for (Permission permission : permissions) {
            list.add(new CriticalSettingWarningCheck(activity, permission));
        }
    }

    private static void addNotificationCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new PostNotificationCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

    private static void addCreateTasksCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new CreateTasksCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

    /**
     * This is the last synchronous check, run just before the asynchronous ones.
     */
    private static void addWebContentFilteringCheck(List<WarningCheck> list, Activity activity) {
        WarningCheck check = new WebContentFilteringCheck(activity);
        if (!check.isSatisfied())
            list.add(check);
    }

}
