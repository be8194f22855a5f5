package com.dalnolor.zentaza.tasks.parent

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.tasks2.Task
import com.dalnolor.zentaza.KidsLauncher
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.tasks.TasksParentActivity
import com.dalnolor.zentaza.tasks.data.Reward
import com.dalnolor.zentaza.tasks.data.TaskDatabase
import com.dalnolor.zentaza.tasks.parent.details.TaskDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class TasksParentActivityTest {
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

    private val context get() = RuntimeEnvironment.getApplication()
    private val userId get() = KidsLauncher.getInstance().currentUser.id

    private fun openTasks(): TasksParentActivity {
        // as SettingsActivity's navigator starts it
        val activity = Robolectric.buildActivity(TasksParentActivity::class.java, Intent(context, TasksParentActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun navHost(activity: TasksParentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.tasks_nav_host) as NavHostFragment

    private fun openNewTaskForm(activity: TasksParentActivity): TaskDetailsFragment {
        activity.findViewById<View>(R.id.tasks_add_button).performClick()
        ShadowLooper.idleMainLooper()
        return navHost(activity).childFragmentManager.primaryNavigationFragment as TaskDetailsFragment
    }

    private fun openFirstTaskForm(activity: TasksParentActivity, list: RecyclerView): View {
        // the row as a full screen lays it out
        val spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        list.measure(spec, spec)
        list.layout(0, 0, 800, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the task's form") { navHost(activity).childFragmentManager.primaryNavigationFragment is TaskDetailsFragment }
        return navHost(activity).childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    @Test
    fun parentSeesTheChildsTasks_andAddsOneWithAReward() {
        val db = TaskDatabase.getDatabase(context)
        off { db.getTaskDao().saveTaskWithRewards(Task(0, "Feed the pet", System.currentTimeMillis(), userId), listOf(Reward(2, "Candy", "pocketMoney", "1", null, null))) }
        val activity = openTasks()
        val list = activity.findViewById<RecyclerView>(R.id.tasks_parent_list)
        waitFor("the child's task") { list.adapter?.itemCount == 1 }

        val form = openNewTaskForm(activity)
        val view = form.requireView()
        view.findViewById<TextView>(R.id.task_name_text).text = "Make the bed"
        view.findViewById<TextView>(R.id.task_reward_text).text = "Ice cream"
        view.findViewById<View>(R.id.task_save_button).performClick()
        ShadowLooper.idleMainLooper()

        val saved = off {
            var tasks = db.getTaskDao().getTaskRewards(userId)
            repeat(300) { if (tasks.size < 2) { Thread.sleep(20); tasks = db.getTaskDao().getTaskRewards(userId) } }
            tasks
        }
        val added = saved.single { it.task.name == "Make the bed" }
        assertEquals("make-bed", added.task.note)
        assertEquals("Ice cream", added.getRewardTitle())
        // back on the list, which now shows both tasks
        assertTrue(navHost(activity).childFragmentManager.primaryNavigationFragment !is TaskDetailsFragment)
        waitFor("the new task in the list") { activity.findViewById<RecyclerView>(R.id.tasks_parent_list)?.adapter?.itemCount == 2 }
    }

    @Test
    fun invalidTimeReward_marksTheValueField_andSavesOnceCorrected() {
        val activity = openTasks()
        val form = openNewTaskForm(activity)
        val view = form.requireView()
        view.findViewById<TextView>(R.id.task_name_text).text = "Read a book"
        // the first reward offered is extra time
        val reward = view.findViewById<android.widget.AutoCompleteTextView>(R.id.task_reward_text)
        reward.setText(reward.adapter.getItem(0).toString(), false)
        reward.onItemClickListener.onItemClick(android.widget.ListView(context), reward, 0, 0)
        val value = view.findViewById<TextView>(R.id.task_value_text)
        value.text = "ten"
        view.findViewById<View>(R.id.task_save_button).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(context.getString(R.string.tasks_invalid_value),
            view.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.task_value_input_layout).error)
        assertTrue(navHost(activity).childFragmentManager.primaryNavigationFragment is TaskDetailsFragment)
        assertTrue(off { TaskDatabase.getDatabase(context).getTaskDao().getTaskRewards(userId) }.none { it.task.name == "Read a book" })

        value.text = "15"
        view.findViewById<View>(R.id.task_save_button).performClick()
        ShadowLooper.idleMainLooper()
        val saved = off {
            var found: app.tasks2.TaskRewards? = null
            repeat(300) { if (found == null) { found = TaskDatabase.getDatabase(context).getTaskDao().getTaskRewards(userId).firstOrNull { it.task.name == "Read a book" && it.rewards.isNotEmpty() }; if (found == null) Thread.sleep(20) } }
            found!!
        }
        assertEquals(app.tasks2.RewardKind.TimerKind, saved.getRewardType())
        assertEquals("15", saved.getRewardDescription())
        assertEquals("read-book", saved.task.note)
    }

    private fun shownText(v: View, text: String): Boolean =
        (v is TextView && v.isShown && v.text.toString() == text) ||
            (v is android.view.ViewGroup && (0 until v.childCount).any { shownText(v.getChildAt(it), text) })

    @Test
    fun theWizardAndTheEmptyTextGo_onceTheChildHasATask() {
        val activity = openTasks()
        val root = activity.window.decorView
        val wizard = context.getString(R.string.tasks_wizard_step_one)
        waitFor("the wizard of a child without tasks") { shownText(root, wizard) }

        val form = openNewTaskForm(activity)
        form.requireView().findViewById<TextView>(R.id.task_name_text).text = "Make the bed"
        form.requireView().findViewById<View>(R.id.task_save_button).performClick()
        waitFor("the new task in the list") { activity.findViewById<RecyclerView>(R.id.tasks_parent_list)?.adapter?.itemCount == 1 }
        waitFor("the wizard gone") { !shownText(root, wizard) }
        assertTrue(!shownText(root, context.getString(R.string.tasks_none_for_child)))
    }

    @Test
    fun deletingATaskFromTheForm_removesItFromTheParentsAndTheChildsList() {
        val db = TaskDatabase.getDatabase(context)
        off {
            db.getTaskDao().saveTaskWithRewards(Task(0, "Feed the pet", System.currentTimeMillis(), userId), listOf(Reward(2, "Candy", "pocketMoney", "1", null, null)))
            db.getTaskDao().saveTaskWithRewards(Task(0, "Make the bed", System.currentTimeMillis() + 1, userId), listOf(Reward(2, "Candy", "pocketMoney", "1", null, null)))
        }
        val activity = openTasks()
        val list = activity.findViewById<RecyclerView>(R.id.tasks_parent_list)
        waitFor("the child's tasks") { list.adapter?.itemCount == 2 }
        val view = openFirstTaskForm(activity, list)
        waitFor("the task's name in the form") { view.findViewById<TextView>(R.id.task_name_text).text.isNotEmpty() }
        view.findViewById<View>(R.id.task_delete_button).performClick()
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        val parentList = { activity.findViewById<RecyclerView>(R.id.tasks_parent_list)?.adapter?.itemCount }
        waitFor("the list without the deleted task") { parentList() == 1 }

        val child = Robolectric.buildActivity(com.dalnolor.zentaza.activities.ZentaZaKidsTaskActivity::class.java).setup().get()
        val childList = child.findViewById<RecyclerView>(R.id.tasks_list)
        waitFor("the child's task row") { childList.findViewHolderForAdapterPosition(0) != null }
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(1, childList.adapter!!.itemCount)
        assertEquals(1, parentList())
    }

    @Test
    fun editingATask_opensTheFormWithItsNameRewardAndValue() {
        val db = TaskDatabase.getDatabase(context)
        off { db.getTaskDao().saveTaskWithRewards(Task(0, "Feed the pet", System.currentTimeMillis(), userId), listOf(Reward(2, "Candy", "pocketMoney", "3", null, null))) }
        val activity = openTasks()
        val list = activity.findViewById<RecyclerView>(R.id.tasks_parent_list)
        waitFor("the child's task") { list.adapter?.itemCount == 1 }
        val view = openFirstTaskForm(activity, list)
        waitFor("the task's name in the form") { view.findViewById<TextView>(R.id.task_name_text).text.toString() == "Feed the pet" }
        assertEquals("Candy", view.findViewById<TextView>(R.id.task_reward_text).text.toString())
        assertEquals("3", view.findViewById<TextView>(R.id.task_value_text).text.toString())
    }
}
