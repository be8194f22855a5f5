package com.dalnolor.zentaza.tasks.kids

import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.base.PinDialogFragment
import app.tasks.TaskEventNotifier
import app.tasks2.DateUtils
import app.tasks2.Task
import app.tasks3.TasksViewHolder
import com.dalnolor.zentaza.KidsLauncher
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.activities.ZentaZaKidsTaskActivity
import com.dalnolor.zentaza.tasks.data.Reward
import com.dalnolor.zentaza.tasks.data.RewardActionType
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class KidsTasksTest {
    @org.junit.Before
    fun freshTaskDatabase() = testutil.TaskDatabases.reset()

    private fun <T> off(call: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { call() }).get()

    private fun waitFor(what: String, check: () -> Boolean) {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun press(root: View, label: String) {
        if (root is Button && root.text.toString() == label) { root.performClick(); return }
        if (root is ViewGroup) for (i in 0 until root.childCount) press(root.getChildAt(i), label)
    }

    @Test
    fun childCompletesTask_grownUpPinApprovesIt_andTheRewardIsGranted() {
        val app = RuntimeEnvironment.getApplication()
        // the completion request is saved to the server this setting names: one on this machine
        val received = java.util.concurrent.LinkedBlockingQueue<String>()
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/requestTaskApproval") { ex ->
            received.add(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val body = "{\"result\":\"ok\"}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("remote_server_url", "http://127.0.0.1:${server.address.port}/").commit()
        // the device id the completion request carries
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val db = TaskDatabase.getDatabase(app)
        val userId = KidsLauncher.getInstance().currentUser.id
        val taskId = off {
            val task = Task(0, "Brush teeth", System.currentTimeMillis(), userId).apply { note = "brush-teeth" }
            db.getTaskDao().saveTaskWithRewards(task, listOf(Reward(RewardActionType.Resource.value, "Extra time", "timer", "15", null, null)))
            task.completionDate!!
        }
        val granted = mutableListOf<Pair<Int, String?>>()
        val listener: (Int, String?) -> Unit = { code, value -> synchronized(granted) { granted.add(code to value) } }
        TaskEventNotifier.getInstance().addListener(listener)
        try {
            val activity = Robolectric.buildActivity(ZentaZaKidsTaskActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.tasks_list)
            waitFor("the task row") { list.findViewHolderForAdapterPosition(0) != null }

            // the child taps the task and confirms: an approval request is recorded
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            waitFor("the confirm dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("the approval request") { off { db.getTaskDao().getApprovalForDevice(taskId, DateUtils.startOfDay(System.currentTimeMillis())) } != null }
            val saved = received.poll(5, java.util.concurrent.TimeUnit.SECONDS) ?: throw AssertionError("nothing saved to the server")
            assertTrue(saved.contains("\"task_name\":\"Brush teeth\"") && saved.contains("\"device_id\":\"device-1\""))

            // the row now offers the grown-up approval; a wrong PIN is refused, the right one approves
            waitFor("the approval button") {
                (list.findViewHolderForAdapterPosition(0) as TasksViewHolder?)?.tasksBinding?.button?.visibility == View.VISIBLE
            }
            ShadowAlertDialog.reset()
            (list.findViewHolderForAdapterPosition(0) as TasksViewHolder).tasksBinding.button.performClick()
            waitFor("the approval dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            val pin = activity.supportFragmentManager.findFragmentByTag("Authenticate") as PinDialogFragment
            val pad = pin.dialog!!.window!!.decorView
            for (digit in "1111") press(pad, digit.toString())
            pad.findViewById<View>(R.id.pin_fragment_go).performClick()
            Thread.sleep(200)
            assertTrue(off { db.getTaskDao().getCompletions(DateUtils.startOfDay(System.currentTimeMillis())) }.isEmpty())

            repeat(4) { pad.findViewById<View>(R.id.pin_fragment_delete).performClick() }
            for (digit in "4321") press(pad, digit.toString())
            pad.findViewById<View>(R.id.pin_fragment_go).performClick()
            waitFor("the reward") { synchronized(granted) { granted.isNotEmpty() } }
            assertEquals(RewardActionType.Resource.value to "15", granted.single())
            assertEquals(taskId, off { db.getTaskDao().getCompletions(DateUtils.startOfDay(System.currentTimeMillis())) }.single().taskId)
        } finally {
            server.stop(0)
            TaskEventNotifier.getInstance().removeListener(listener)
        }
    }
}
