package app.tasks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.dalnolor.zentaza.tasks.data.Reward;
import com.dalnolor.zentaza.tasks.data.TaskDatabase;
import com.dalnolor.zentaza.tasks.parent.details.TaskDetailsViewModel;
import com.dalnolor.zentaza.tasks.parent.details.TaskFieldValidationException;
import com.dalnolor.zentaza.tasks.parent.details.TaskValidationError;

import tasks.viewmodel.TaskDetailsViewModelFactory;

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
    @org.junit.Before
    public void freshTaskDatabase() {
        testutil.TaskDatabases.reset();
    }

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

        TaskDetailsViewModel details = new TaskDetailsViewModelFactory(RuntimeEnvironment.getApplication(), null, 7L)
                .create(TaskDetailsViewModel.class);
        details.saveTask(RewardKind.TimerKind.INSTANCE, "Brush teeth", "Extra time", "15", null, null, "brush-teeth");
        List<TaskRewards> tasks = off(() -> {
            for (int i = 0; i < 300 && (db.getTaskDao().getTaskRewards(7L).isEmpty() || db.getTaskDao().getTaskRewards(7L).get(0).getRewards().isEmpty()); i++) Thread.sleep(20);
            return db.getTaskDao().getTaskRewards(7L);
        });
        assertEquals(1, tasks.size());
        long taskId = tasks.get(0).getTask().getCompletionDate();
        assertEquals("brush-teeth", tasks.get(0).getTask().getNote());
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

        Reward reward = user1.get(0).getRewards().get(0);
        off(() -> { db.getTaskDao().deleteReward(reward); return null; });
        assertTrue(off(() -> db.getTaskDao().getTaskRewards(1L)).get(0).getRewards().isEmpty());
        assertEquals(1, off(() -> db.getTaskDao().getTaskRewards(2L)).get(0).getRewards().size());
    }

    @Test
    public void countCompletions_bothBoundsIncluded() throws Exception {
        TaskDatabase db = memoryDb();
        long taskId = off(() -> addTask(db, "Read", 1L, "5"));
        off(() -> { complete(db, taskId, 100L); complete(db, taskId, 200L); complete(db, taskId, 201L); return null; });
        assertEquals(2, (int) off(() -> db.getTaskDao().countCompletions(100L, 200L)));
        assertEquals(0, (int) off(() -> db.getTaskDao().countCompletions(300L, 400L)));
    }

    private static void complete(TaskDatabase db, long taskId, long day) {
        TaskCompletions completion = new TaskCompletions(day);
        completion.setTaskId(taskId);
        db.getTaskDao().insertCompletion(completion);
    }

    @Test
    public void streak_countsFullDays_stopsAtMissedDay_andIgnoresDeletedTasks() throws Exception {
        TaskDatabase db = memoryDb();
        TaskRepository repository = new TaskRepository(db);
        long today = DateUtils.INSTANCE.startOfDay(System.currentTimeMillis());
        long created = DateUtils.INSTANCE.addDays(today, -5);
        StreakSnapshot snapshot = off(() -> {
            Task task = new Task(0, "Read book", created, 4L);
            db.getTaskDao().saveTaskWithRewards(task, null);
            long id = task.getCompletionDate();
            // a task deleted three days ago no longer has to be done
            Task old = new Task(0, "Old task", created, 4L);
            db.getTaskDao().saveTaskWithRewards(old, null);
            db.getTaskDao().markTaskDeleted(old.getCompletionDate(), DateUtils.INSTANCE.addDays(today, -3));
            complete(db, id, today);
            complete(db, id, DateUtils.INSTANCE.addDays(today, -1));
            complete(db, id, DateUtils.INSTANCE.addDays(today, -2));
            // day -3 missed (the old task was still active then), day -4 done
            complete(db, id, DateUtils.INSTANCE.addDays(today, -4));
            return repository.getStreakSnapshot(4L, 3, 3);
        });
        assertEquals(3, snapshot.getStreak());
        assertTrue(snapshot.getToday().isComplete());
        assertEquals(1, snapshot.getToday().getTotal());
        assertEquals(7, snapshot.getDays().size());
    }

    @Test
    public void migration6To7_keepsTasksAndAddsDeletedDate() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        android.database.sqlite.SQLiteDatabase v6 = context.openOrCreateDatabase("tasks-v6", 0, null);
        v6.execSQL("CREATE TABLE Task (frequency INTEGER NOT NULL, name TEXT, creation_date INTEGER NOT NULL, kp_user_id INTEGER, task_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT)");
        v6.execSQL("CREATE TABLE Reward (reward_action_type INTEGER NOT NULL, resource_name TEXT, rewardResource TEXT, value TEXT, target_category_id TEXT, target_app_package TEXT, reward_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER)");
        v6.execSQL("CREATE TABLE TaskCompletions (completion_date INTEGER NOT NULL, completion_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER)");
        v6.execSQL("CREATE TABLE TaskApprovals (approval_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, request_id TEXT NOT NULL, requested_date INTEGER NOT NULL, requested_device_id TEXT NOT NULL, status INTEGER NOT NULL, approved_date INTEGER)");
        v6.execSQL("INSERT INTO Task (frequency, name, creation_date, kp_user_id, task_id, type) VALUES (0, 'Walk dog', 1000, 9, 42, 'walk-dog')");
        v6.setVersion(6);
        v6.close();

        TaskDatabase db = Room.databaseBuilder(context, TaskDatabase.class, "tasks-v6")
                .addMigrations(DatabaseMigrationsKt.getMigration6To7()).build();
        Task task = off(() -> db.getTaskDao().getTaskById(42L));
        assertEquals("Walk dog", task.getName());
        assertEquals("walk-dog", task.getNote());
        assertNull(task.getLastCompletionDate());
        assertEquals(1, off(() -> db.getTaskDao().getTaskRewards(9L)).size());
        db.close();
    }

    private static TaskValidationError rejected(TaskDetailsViewModel vm, RewardKind kind, String title, String rewardTitle, String value, String category) {
        try {
            vm.saveTask(kind, title, rewardTitle, value, category, null, null);
            return null;
        } catch (TaskFieldValidationException e) {
            return e.getTaskField();
        }
    }

    @Test
    public void taskDetails_validationRules() {
        TaskDetailsViewModel vm = new TaskDetailsViewModel(new tasks.viewmodel.TaskRepository(memoryDb()), null, 1L);
        assertEquals(TaskValidationError.AllFieldsEmptyError.INSTANCE, rejected(vm, RewardKind.TaskKind.INSTANCE, " ", "", "", null));
        assertEquals(TaskValidationError.TitleRequiredError.INSTANCE, rejected(vm, RewardKind.TaskKind.INSTANCE, "", "Candy", "", null));
        assertEquals(TaskValidationError.RewardTitleRequiredError.INSTANCE, rejected(vm, RewardKind.TaskKind.INSTANCE, "Dishes", "", "5", null));
        assertEquals(TaskValidationError.InvalidRewardValueError.INSTANCE, rejected(vm, RewardKind.TimerKind.INSTANCE, "Dishes", "Extra time", "ten", null));
        assertEquals(TaskValidationError.RewardIconTextRequiredError.INSTANCE, rejected(vm, RewardKind.TimerCategoryKind.INSTANCE, "Dishes", "Games", "10", " "));
        assertEquals(TaskValidationError.RewardValueRequiredError.INSTANCE, rejected(vm, RewardKind.TimerAppKind.INSTANCE, "Dishes", "App time", "10", null));
    }
}
