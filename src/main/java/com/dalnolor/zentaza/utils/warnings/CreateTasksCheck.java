/*
 * Warns when task reminders are on but no tasks exist yet, and sends the user to the task
 * settings. isSatisfied reads feature flags and a stored dismissal flag, and sets that flag itself
 * once tasks are found, so later runs skip the task lookup. resolve also sets the flag, so the
 * warning stops appearing once it has been resolved.
 */
package com.dalnolor.zentaza.utils.warnings;

import android.app.Activity;
import android.content.Intent;

import app.tasks.TaskListChecker;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.SettingsActivity;

public class CreateTasksCheck extends WarningCheckBase {

    private final Activity activity;

    public CreateTasksCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSatisfied() {
        // If either the tasks feature or its reminder is off, there is nothing to warn about.
        if (Utility.isTasksEnabled(activity) && Utility.isTasksReminderEnabled(activity)) {
            if (Utility.isCreateTasksWarningDismissed(activity)) {
                return true;
            } else {
                if (TaskListChecker.hasTasks(activity)) {
                    Utility.setCreateTasksWarningDismissed(activity, true);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public void resolve(Activity activity) {
        Utility.setCreateTasksWarningDismissed(activity, true);
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("EXTRA_NAVIGATE_TO_SETTINGS", R.string.settings_tasks);
        activity.startActivity(intent);
    }

    @Override
    public CheckTypes getType() {
        return CheckTypes.CREATE_TASKS;
    }
}
