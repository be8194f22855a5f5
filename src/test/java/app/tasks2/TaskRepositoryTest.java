package app.tasks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.dalnolor.zentaza.tasks.data.Reward;
import com.dalnolor.zentaza.tasks.data.TaskDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TaskRepositoryTest {

    /** Room refuses the main thread; run each step as the app does, off it. */
    private static <T> T off(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static long addTask(TaskDatabase db, String name, long userId, String minutes) {
        Task task = new Task(0, name, System.currentTimeMillis(), userId);
        Reward reward = new Reward(1, "Extra time", "timer", minutes, null, null);
        db.getTaskDao().saveTaskWithRewards(task, Collections.singletonList(reward));
        return task.getCompletionDate();
    }

    private static TaskApprovals waitForApproval(TaskDatabase db, String requestId) throws Exception {
        for (int i = 0; i < 100; i++) {
            TaskApprovals approval = db.getTaskDao().getApprovalByRequestId(requestId);
            if (approval != null) return approval;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void parentAddsTask_childCompletes_pinApprovalGrantsReward() throws Exception {
        TaskDatabase db = TaskDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication());
        TaskRepository repository = new TaskRepository(db);

        long taskId = off(() -> addTask(db, "Brush teeth", 7L, "15"));
        List<TaskRewards> tasks = off(() -> db.getTaskDao().getTaskRewards(7L));
        assertEquals(1, tasks.size());
        assertEquals(RewardKind.TimerKind.INSTANCE, tasks.get(0).getRewardType());
        assertEquals("15", tasks.get(0).getRewardDescription());

        repository.requestApproval(taskId, "req-1", "device-1");
        TaskApprovals pending = off(() -> waitForApproval(db, "req-1"));
        assertNotNull(pending);
        assertEquals(ApprovalStatus.Pending.getValue(), pending.getStatus());
        assertNotNull(off(() -> repository.getApproval(taskId)));

        assertEquals(UiState.Empty.INSTANCE, off(() -> repository.approveTask("req-1")));

        assertEquals(ApprovalStatus.Approved.getValue(), off(() -> db.getTaskDao().getApprovalByRequestId("req-1")).getStatus());
        List<TaskCompletions> today = off(repository::getCompletionsToday);
        assertEquals(1, today.size());
        assertEquals(Long.valueOf(taskId), today.get(0).getTaskId());
        List<TaskRewards> active = new TaskRewardsMapper().getActiveTasks(off(() -> db.getTaskDao().getTaskRewards(7L)), today);
        assertTrue(active.isEmpty());
    }

    private static TaskDatabase memoryDb() {
        return Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TaskDatabase.class).build();
    }

    @Test
    public void approveTask_unknownRequest_alreadyApproved_andOneRequestPerDay() throws Exception {
        TaskDatabase db = memoryDb();
        TaskRepository repository = new TaskRepository(db);
        long taskId = off(() -> addTask(db, "Make bed", 3L, "10"));

        assertEquals(UiState.Ready.INSTANCE, off(() -> repository.approveTask("nope")));

        repository.requestApproval(taskId, "req-a", "device");
        assertNotNull(off(() -> waitForApproval(db, "req-a")));
        repository.requestApproval(taskId, "req-b", "device");
        assertNull(off(() -> waitForApproval(db, "req-b")));

        assertEquals(UiState.Empty.INSTANCE, off(() -> repository.approveTask("req-a")));
        assertEquals(UiState.Loading.INSTANCE, off(() -> repository.approveTask("req-a")));
        assertEquals(1, off(repository::getCompletionsToday).size());
        // once approved, the request is no longer pending for today
        assertNull(off(() -> repository.getApproval(taskId)));
    }

    @Test
    public void rewardsStayWithTheirTask_andUserFilter() throws Exception {
        TaskDatabase db = memoryDb();
        long first = off(() -> addTask(db, "Feed pet", 1L, "5"));
        off(() -> addTask(db, "Homework", 2L, "20"));

        List<TaskRewards> user1 = off(() -> db.getTaskDao().getTaskRewards(1L));
        assertEquals(1, user1.size());
        assertEquals("Feed pet", user1.get(0).getTask().getName());
        assertEquals("5", user1.get(0).getRewardDescription());
        assertEquals(Long.valueOf(first), user1.get(0).getRewards().get(0).getTaskId());
        assertEquals(2, off(() -> db.getTaskDao().getAllTaskRewards()).size());
        assertFalse(off(() -> db.getTaskDao().getTaskById(first)).getApproved());
    }
}
