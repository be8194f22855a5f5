package com.dalnolor.zentaza;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalnolor.zentaza.activities.ZentaZaKidsTaskActivity;
import com.dalnolor.zentaza.tasks.data.TaskRepository;

import java.util.List;

import app.tasks2.KidPending;

/**
 * The daily task reminder that TasksEngagementWorker posts at 16:00 and 19:00: one notification
 * listing each child's tasks still open today. Tapping it opens the child's tasks; dismissing it
 * reaches TasksReminderDismissReceiver with the slot. Nothing is posted when the device
 * notification setting is off or no task is open.
 */
public final class TasksStatusReporter {
    static final String CHANNEL_ID = "tasks_reminder";
    static final int NOTIFICATION_ID = 7416;

    private TasksStatusReporter() {
    }

    public static void reportDailyStatus(Context context, boolean evening) {
        TaskRepository repository = TaskRepository.create(context);
        if (!repository.isDeviceNotificationEnabled(context)) {
            return;
        }
        List<KidPending> groups = repository.getTaskGroups();
        if (groups.isEmpty()) {
            return;
        }
        String slot = evening ? "evening" : "afternoon";
        StringBuilder text = new StringBuilder();
        for (KidPending kid : groups) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(context.getString(R.string.tasks_reminder_line, kid.getUserName(), kid.getPendingCount()));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.tasks_reminder_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent open = new Intent(context, ZentaZaKidsTaskActivity.class)
                .putExtra("tasks_source", "reminder").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent dismiss = new Intent(context, TasksReminderDismissReceiver.class).putExtra("slot", slot);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_check_fill0_wght400_grad0_opsz48_black)
                .setContentTitle(context.getString(R.string.tasks_reminder_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, evening ? 1 : 0, dismiss, flags))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
