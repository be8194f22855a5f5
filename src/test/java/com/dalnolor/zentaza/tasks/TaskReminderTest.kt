package com.dalnolor.zentaza.tasks

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.tasks2.Task
import com.dalnolor.zentaza.KidsLauncher
import com.dalnolor.zentaza.TasksEngagementWorker
import com.dalnolor.zentaza.TasksReminderDismissReceiver
import com.dalnolor.zentaza.TasksStatusReporter
import com.dalnolor.zentaza.activities.ZentaZaKidsTaskActivity
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class TaskReminderTest {
    @org.junit.Before
    fun freshTaskDatabase() = testutil.TaskDatabases.reset()

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private fun <T> off(call: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { call() }).get()

    private fun work(name: String): WorkInfo = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().last()

    private fun hourOf(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }.get(Calendar.HOUR_OF_DAY)

    private fun addOpenTask(name: String) = off {
        TaskDatabase.getDatabase(context).getTaskDao()
            .saveTaskWithRewards(Task(0, name, System.currentTimeMillis(), KidsLauncher.getInstance().currentUser.id), null)
    }

    private fun notifications(): NotificationManager = context.getSystemService(NotificationManager::class.java)

    @Test
    fun dailyReminderAt16And19_listsOpenTasks_andItsDismissIsReported() {
        var later = 0L
        testutil.WorkManagers.initialize(context, androidx.work.Configuration.Builder()
            .setExecutor(Executors.newSingleThreadExecutor()).setClock { System.currentTimeMillis() + later }.build())
        addOpenTask("Feed the pet")
        // as LauncherActivity schedules it
        TasksEngagementWorker.scheduleWork(context)
        val afternoon = work("tasks_engagement_worker")
        val evening = work("tasks_engagement_worker_evening")
        assertEquals(16, hourOf(afternoon.nextScheduleTimeMillis))
        assertEquals(19, hourOf(evening.nextScheduleTimeMillis))

        // the next run comes due (the evening's between 16 and 19): the reminder is posted and the next run is chained
        val next = if (afternoon.nextScheduleTimeMillis < evening.nextScheduleTimeMillis) afternoon else evening
        later = next.nextScheduleTimeMillis - System.currentTimeMillis() + 1000
        ShadowLooper.idleMainLooper(later, java.util.concurrent.TimeUnit.MILLISECONDS)
        var posted: Notification? = null
        repeat(250) {
            ShadowLooper.idleMainLooper()
            posted = shadowOf(notifications()).allNotifications.firstOrNull()
            if (posted != null) return@repeat
            Thread.sleep(20)
        }
        val reminder = posted ?: throw AssertionError("no reminder posted")
        assertEquals("Kid: 1 to do", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(ZentaZaKidsTaskActivity::class.java.name, open.component!!.className)
        assertEquals("reminder", open.getStringExtra("tasks_source"))

        // dismissing it reaches the receiver with the slot
        val dismiss = shadowOf(reminder.deleteIntent).savedIntent
        assertEquals(TasksReminderDismissReceiver::class.java.name, dismiss.component!!.className)
        assertEquals(if (next === afternoon) "afternoon" else "evening", dismiss.getStringExtra("slot"))
        TasksReminderDismissReceiver().onReceive(context, dismiss)
    }

    @Test
    fun noReminder_whenNothingIsOpen_orTheDeviceSettingIsOff() {
        off { TasksStatusReporter.reportDailyStatus(context, false) }
        assertNull(shadowOf(notifications()).allNotifications.firstOrNull())

        addOpenTask("Homework")
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_device_notification", false).commit()
        off { TasksStatusReporter.reportDailyStatus(context, false) }
        assertNull(shadowOf(notifications()).allNotifications.firstOrNull())
    }
}
