package com.dalnolor.zentaza

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver for dismiss notification action on Tasks reminder.
 */
class TasksReminderDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val slot = intent.getStringExtra("slot")
        // A missing "slot" extra is reported as "unknown" instead of null.
        Utility.Y7("TasksReminderDismissed", mapOf("slot" to (slot ?: "unknown")))
    }

    companion object
}
