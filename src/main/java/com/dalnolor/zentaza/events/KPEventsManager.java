package com.dalnolor.zentaza.events;

import android.app.Application;

import com.dalnolor.zentaza.Utility;

import app.tasks.TaskApprovalInfo;

/**
 * Writes the enforcement events (service on or off, app changes, blocks, time slots and limits,
 * task approvals) to the app's log. A device-level slot or limit event is written once until
 * resetFlags clears it.
 */
public class KPEventsManager {
    private static KPEventsManager instance;

    private boolean deviceSlotReported;
    private boolean deviceLimitReported;

    private KPEventsManager() {
    }

    public static synchronized KPEventsManager getInstance(Application application) {
        if (instance == null) {
            instance = new KPEventsManager();
        }
        return instance;
    }

    public static KPEventsManager obtain(Application application) {
        return getInstance(application);
    }

    private void add(String event) {
        Utility.logVerbose(event, "KPEventsManager");
    }

    public void onServiceRunningChanged(boolean running) {
        add(running ? "service_started" : "service_stopped");
    }

    public void onAppChanged(String packageName) {
        add("app_changed " + packageName);
    }

    public void onAppBlocked(String packageName) {
        add("app_blocked " + packageName);
    }

    public void onUserEvent(TaskApprovalInfo info) {
        add("task_approval_requested " + info.getTaskName() + " user " + info.getKidUserId());
    }

    public void reportAppTimeSlotBlocked(String packageName) {
        add("app_time_slot_blocked " + packageName);
    }

    public void reportCategoryTimeSlotBlocked(String packageName) {
        add("category_time_slot_blocked " + packageName);
    }

    public void reportAppTimeExpired(String packageName, String usedTime) {
        add("app_time_expired " + packageName + " used " + usedTime);
    }

    public void reportCategoryLimitExpired(String packageName, long categoryTimeSpent, String usedTime) {
        add("category_limit_expired " + packageName + " category " + categoryTimeSpent + " used " + usedTime);
    }

    public synchronized void reportDeviceTimeSlotBlocked(String packageName) {
        if (!deviceSlotReported) {
            deviceSlotReported = true;
            add("device_time_slot_blocked " + packageName);
        }
    }

    public synchronized void reportDeviceLimitExpired(String packageName, String usedTime) {
        if (!deviceLimitReported) {
            deviceLimitReported = true;
            add("device_limit_expired " + packageName + " used " + usedTime);
        }
    }

    /** A device slot or limit that no longer applies may be reported again the next time. */
    public synchronized void resetFlags(boolean deviceSlot, boolean deviceLimit) {
        if (!deviceSlot) {
            deviceSlotReported = false;
        }
        if (!deviceLimit) {
            deviceLimitReported = false;
        }
    }
}
