/*
 * Contract for the warning checks. A check reports whether its condition holds, fixes it from an
 * Activity through resolve, and can report asynchronously through a CheckCallback. CheckTypes
 * names each kind of check and maps it to title and description string resources and to a
 * criticality flag. The two default methods give a request code of -1 and ignore permission
 * results, so a check reacts to runtime permission answers only if it overrides them.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import callbacks.CheckCallback;

import com.dalnolor.zentaza.R;

public interface WarningCheck {

    /**
     * Each value names one kind of check; implementations return theirs from getType.
     */
    public enum CheckTypes {
        USAGE_ACCESS,
        ACCESSIBILITY,
        USER_ACCOUNT,
        LOCK_HOME_BUTTON,
        REBOOT_CHECK,
        EMAIL_VERIFICATION,
        ADMIN_DEVICE_CHECK,
        DISPLAY_OVERLAY,
        CRITICAL_SETTING,
        KPRC,
        HIGH_RELIABILITY,
        POST_NOTIFICATION,
        LOGIN_EXPIRED,
        DEVICE_ADMIN,
        DEVICE_TIME_CHECK,
        LOCATION_PERMISSION_CHECK,
        APP_TIME_CHECK,
        CREATE_TASKS,
        WEB_CONTENT_FILTERING;

        /**
         * Only USAGE_ACCESS is critical; every other type returns false. Like the resource lookups
         * below, a null type throws NullPointerException at the switch.
         */
        public static boolean isCritical(CheckTypes type) {
            switch (type) {
                case USAGE_ACCESS:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Maps a type to its title string resource. CRITICAL_SETTING has no case and yields 0,
         * which is never a valid resource id; CriticalSettingWarningCheck overrides getTitle and
         * getSummary and shows the permission's own text instead.
         */
        public static int titleResource(CheckTypes type) {
            switch (type) {
                case USAGE_ACCESS:
                    return R.string.usage_access_title;
                case ACCESSIBILITY:
                    return R.string.lock_notificationbar_prefernece_title;
                case KPRC:
                    return R.string.remote_control_title;
                case USER_ACCOUNT:
                    return R.string.warning_account;
                case LOCK_HOME_BUTTON:
                    return R.string.lockBtn;
                case REBOOT_CHECK:
                    return R.string.warning_reboot;
                case EMAIL_VERIFICATION:
                    return R.string.email_verification;
                case ADMIN_DEVICE_CHECK:
                    return R.string.admin_device_verification;
                case DISPLAY_OVERLAY:
                    return R.string.system_window_permission_title;
                case HIGH_RELIABILITY:
                    return R.string.ignore_battery_optimization;
                case DEVICE_TIME_CHECK:
                    return R.string.warning_device_time;
                case DEVICE_ADMIN:
                    return R.string.warning_device_admin;
                case LOCATION_PERMISSION_CHECK:
                    return R.string.location_title;
                case POST_NOTIFICATION:
                    return R.string.notification_permission_title;
                case LOGIN_EXPIRED:
                    return R.string.firebase_login_expired;
                case APP_TIME_CHECK:
                    return R.string.warning_app_time;
                case CREATE_TASKS:
                    return R.string.warning_create_tasks;
                case WEB_CONTENT_FILTERING:
                    return R.string.web_content_filtering_title;
            }

            return 0;
        }

        /**
         * Same mapping for descriptions, with the same gap: CRITICAL_SETTING returns 0.
         */
        public static int descriptionResource(CheckTypes type) {
            switch (type) {
                case USAGE_ACCESS:
                    return R.string.usage_access_summary;
                case ACCESSIBILITY:
                    return R.string.accessibility_subtitle;
                case KPRC:
                    return R.string.remote_control_desc;
                case USER_ACCOUNT:
                    return R.string.warning_account_desc;
                case LOCK_HOME_BUTTON:
                    return R.string.warning_lock_home_button;
                case REBOOT_CHECK:
                    return R.string.warning_reboot_desc;
                case EMAIL_VERIFICATION:
                    return R.string.warning_email_desc;
                case ADMIN_DEVICE_CHECK:
                    return R.string.warning_admin_device_desc;
                case DISPLAY_OVERLAY:
                    return R.string.system_window_access_summary;
                case HIGH_RELIABILITY:
                    return R.string.ignore_battery_optimization_desc;
                case DEVICE_TIME_CHECK:
                    return R.string.warning_device_time_desc;
                case DEVICE_ADMIN:
                    return R.string.warning_device_admin_desc;
                case LOCATION_PERMISSION_CHECK:
                    return R.string.location_desc;
                case POST_NOTIFICATION:
                    return R.string.notification_permission_desc;
                case LOGIN_EXPIRED:
                    return R.string.firebase_login_desc;
                case APP_TIME_CHECK:
                    return R.string.warning_app_time_desc;
                case CREATE_TASKS:
                    return R.string.warning_create_tasks_desc;
                case WEB_CONTENT_FILTERING:
                    return R.string.web_content_filtering_summary;
            }

            return 0;
        }
    }

    /**
     * May block: the email and admin-device checks wait here for a network request that runs on a
     * background task.
     */
    boolean isSatisfied();

    void resolve(Activity activity);

    /**
     * In the email and admin-device checks this returns at once and delivers the result to the
     * callback later.
     */
    void checkAsync(CheckCallback callback);

    CheckTypes getType();

    String getTitle(Context context);

    String getSummary(Context context);

    /**
     * Returns -1 unless overridden; handlePermissionResult receives the requestCode of a
     * permission answer to match against it.
     */
    default int getRequestCode() {
        return -1;
    }

    default void handlePermissionResult(int requestCode,
                                        @NonNull String[] permissions,
                                        @NonNull int[] grantResults) {
    }

}
