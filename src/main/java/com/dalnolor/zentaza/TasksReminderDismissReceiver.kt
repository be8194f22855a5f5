/*
 * Records a "TasksReminderDismissed" event through Utility.logEventBundle, carrying the intent's
 * "slot" extra.
 */
package com.dalnolor.zentaza

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Receiver for dismiss notification action on Tasks reminder.
 */
class TasksReminderDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val slot = intent.getStringExtra("slot")
        // A missing slot extra is logged as "unknown", so the bundle value is never null.
        Utility.logEventBundle("TasksReminderDismissed", Bundle().apply { putString("slot", slot ?: "unknown") })
    }

    companion object
}
