/*
 * Stores and loads tasks, rewards, completions and approvals in SQLite through the Room database
 * in __db. The constructor builds one adapter per table and operation, each pairing an e() SQL
 * string with a j() that binds entity fields by position; write methods call them between
 * __db.g(), h(), S() and q(). Read methods bind arguments to a RoomSQLiteQuery and build entities
 * from the cursor column by column, and observe methods wrap that reading in a Callable given to
 * __db.v().m() with the tables it reads. TaskRewards results gather task ids first, fill reward
 * lists via __fetchRelationshipReward, then pair each task with its list.
 */
package app.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.dalnolor.zentaza.tasks.data.Reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements TaskDao over Room for the Task, Reward, TaskCompletions and TaskApprovals tables.
 * Every query and write goes through __db.
 */
@SuppressWarnings({"unchecked", "deprecation", "all"})
public final class TaskDaoImpl extends TaskDao {
  // The one database handle shared by every adapter, every direct query and every observe
  // callback. The constructor hands it to each adapter, so all statements in this class run
  // against the same database object.
  private final RoomDatabase __db;

  // Writes whole Task rows with INSERT OR REPLACE. insertTask is the only method here that uses
  // it.
  private final EntityInsertionAdapter<Task2> __insertionAdapterOfTask;

  // Writes Reward rows with INSERT OR REPLACE. updateRewards uses it, so reward "updates" go
  // through an insert statement rather than through __updateAdapterOfReward.
  private final EntityInsertionAdapter<Reward> __insertionAdapterOfReward;

  // Writes TaskCompletions rows with INSERT OR REPLACE. Only insertCompletion calls it.
  private final EntityInsertionAdapter<TaskCompletion> __insertionAdapterOfTaskCompletion;

  // Writes TaskApprovals rows with INSERT OR REPLACE. Only insertApproval calls it.
  private final EntityInsertionAdapter<TaskApproval> __insertionAdapterOfTaskApproval;

  // Deletes a Task row matched on task_id. It binds only that one value from the entity.
  private final EntityDeletionOrUpdateAdapter<Task2> __deletionAdapterOfTask;

  // Deletes a Reward row matched on reward_id. deleteReward is its caller.
  private final EntityDeletionOrUpdateAdapter<Reward> __deletionAdapterOfReward;

  // Rewrites a Task row found by task_id. It is shared by updateTask and updateTaskCount, which
  // differ only in whether k's result is returned.
  private final EntityDeletionOrUpdateAdapter<Task2> __updateAdapterOfTask;

  // Rewrites a Reward row found by reward_id, binding nine values: eight columns plus the key
  // again.
  private final EntityDeletionOrUpdateAdapter<Reward> __updateAdapterOfReward;

  // Rewrites a TaskApprovals row found by approval_id. updateApproval is its caller.
  private final EntityDeletionOrUpdateAdapter<TaskApproval> __updateAdapterOfTaskApproval;

  // Builds one adapter per table and statement kind. Each j() binds entity fields by position in
  // the order of the column list in its e() string, so a column added to or moved in one must be
  // mirrored in the other.
  public TaskDaoImpl(@NonNull final RoomDatabase __db) {
    // Inside the constructor the parameter shadows the field, so the adapters below are built with
    // the parameter. Both refer to the same object once this assignment runs.
    this.__db = __db;
    // Task insert: six columns and six placeholders, filled by the j() just below in the same
    // order.
    this.__insertionAdapterOfTask = new EntityInsertionAdapter<Task2>(__db) {
      @Override
      @NonNull
      public String e() {
        // With OR REPLACE, an insert whose task_id already exists overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `Task` (`frequency`,`name`,`creation_date`,`kp_user_id`,`task_id`,`type`) VALUES (?,?,?,?,?,?)";
      }

      // Binds positions 1 to 6 in the e() order: frequency, name, creation_date, kp_user_id,
      // task_id, type. String getters go through K and numeric getters through r, which matches
      // findTaskById reading name and type with getString and the rest with getInt or getLong.
      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final Task2 entity) {
        // frequency and creation_date are bound with no null branch, unlike the other fields,
        // which take the w branch when null.
        statement.r(1, entity.getFrequency());
        if (entity.getName() == null) {
          statement.w(2);
        } else {
          statement.K(2, entity.getName());
        }
        statement.r(3, entity.getCreationDate());
        // kp_user_id is the column that getTaskRewards and observeTaskRewards filter on. A task
        // stored with a null user id is left out of both.
        if (entity.getUserId() == null) {
          statement.w(4);
        } else {
          statement.r(4, entity.getUserId());
        }
        // A null task id is still bound, at position 5, so all six placeholders are always filled.
        if (entity.getTaskId() == null) {
          statement.w(5);
        } else {
          statement.r(5, entity.getTaskId());
        }
        // type is the last position, and findTaskById restores it through setType rather than the
        // constructor.
        if (entity.getType() == null) {
          statement.w(6);
        } else {
          statement.K(6, entity.getType());
        }
      }
    };
    // Reward insert: eight columns in the order that j() below binds and that
    // __fetchRelationshipReward reads back by fixed index.
    this.__insertionAdapterOfReward = new EntityInsertionAdapter<Reward>(__db) {
      @Override
      @NonNull
      public String e() {
        // A Reward row is replaced whole on a duplicate key. The eight placeholders must line up
        // with the eight bind positions below.
        return "INSERT OR REPLACE INTO `Reward` (`reward_action_type`,`resource_name`,`rewardResource`,`value`,`target_category_id`,`target_app_package`,`reward_id`,`task_id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 6 carry the values the Reward constructor takes in
      // __fetchRelationshipReward. Positions 7 and 8 carry reward_id and task_id, which that
      // method sets afterwards through setters.
      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final Reward entity) {
        // reward_action_type is the only Reward field bound with no null branch.
        statement.r(1, entity.getRewardActionType());
        if (entity.getResourceName() == null) {
          statement.w(2);
        } else {
          statement.K(2, entity.getResourceName());
        }
        if (entity.getRewardResource() == null) {
          statement.w(3);
        } else {
          statement.K(3, entity.getRewardResource());
        }
        if (entity.getValue() == null) {
          statement.w(4);
        } else {
          statement.K(4, entity.getValue());
        }
        if (entity.getTargetCategoryId() == null) {
          statement.w(5);
        } else {
          statement.K(5, entity.getTargetCategoryId());
        }
        if (entity.getTargetAppPackage() == null) {
          statement.w(6);
        } else {
          statement.K(6, entity.getTargetAppPackage());
        }
        // reward_id at position 7 is the key that deleteReward and the Reward update adapter match
        // on.
        if (entity.getRewardId() == null) {
          statement.w(7);
        } else {
          statement.r(7, entity.getRewardId());
        }
        // task_id at position 8 links the reward to its task. __fetchRelationshipReward groups
        // rewards by this column, so a reward saved with a null task_id is never attached to any
        // task.
        if (entity.getTaskId() == null) {
          statement.w(8);
        } else {
          statement.r(8, entity.getTaskId());
        }
      }
    };
    // TaskCompletions insert: three columns, with the date first and the two ids after it.
    this.__insertionAdapterOfTaskCompletion = new EntityInsertionAdapter<TaskCompletion>(__db) {
      @Override
      @NonNull
      public String e() {
        // completion_date has no null branch, while completion_id and task_id do.
        return "INSERT OR REPLACE INTO `TaskCompletions` (`completion_date`,`completion_id`,`task_id`) VALUES (?,?,?)";
      }

      // Binds the three values in the e() order. findCompletionsForDate and
      // observeCompletionsForDate read the same columns back by name, so the order here only has
      // to match e().
      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final TaskCompletion entity) {
        statement.r(1, entity.getCompletionDate());
        if (entity.getCompletionId() == null) {
          statement.w(2);
        } else {
          statement.r(2, entity.getCompletionId());
        }
        if (entity.getTaskId() == null) {
          statement.w(3);
        } else {
          statement.r(3, entity.getTaskId());
        }
      }
    };
    // TaskApprovals insert. The j() below must follow this seven-column order, which differs from
    // the order of the TaskApproval constructor arguments used when reading.
    this.__insertionAdapterOfTaskApproval = new EntityInsertionAdapter<TaskApproval>(__db) {
      @Override
      @NonNull
      public String e() {
        // Here task_id comes first and approval_id last, whereas in Task task_id is fifth. Bind
        // positions follow this list, not the constructor order.
        return "INSERT OR REPLACE INTO `TaskApprovals` (`task_id`,`request_id`,`requested_date`,`requested_device_id`,`status`,`approved_date`,`approval_id`) VALUES (?,?,?,?,?,?,?)";
      }

      // Binds task_id, request_id, requested_date, requested_device_id, status, approved_date and
      // approval_id, one per position from 1 to 7.
      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final TaskApproval entity) {
        if (entity.getTaskId() == null) {
          statement.w(1);
        } else {
          statement.r(1, entity.getTaskId());
        }
        // request_id is stored as a string and is the value findApprovalByRequestId searches for.
        if (entity.getRequestId() == null) {
          statement.w(2);
        } else {
          statement.K(2, entity.getRequestId());
        }
        // requested_date and status are bound with no null branch.
        statement.r(3, entity.getRequestedDate());
        if (entity.getRequestedDeviceId() == null) {
          statement.w(4);
        } else {
          statement.K(4, entity.getRequestedDeviceId());
        }
        // status is the column that findApproval and observeApprovalsForDevice compare with 0, so
        // only approvals stored with status 0 show up in those results.
        statement.r(5, entity.getStatus());
        // approved_date is a nullable Long, unlike requested_date, which always takes a value.
        if (entity.getApprovedDate() == null) {
          statement.w(6);
        } else {
          statement.r(6, entity.getApprovedDate());
        }
        if (entity.getApprovalId() == null) {
          statement.w(7);
        } else {
          statement.r(7, entity.getApprovalId());
        }
      }
    };
    // Task delete, keyed on task_id only.
    this.__deletionAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task2>(__db) {
      @Override
      @NonNull
      public String e() {
        // Matches on task_id alone; no other field of the entity is used.
        return "DELETE FROM `Task` WHERE `task_id` = ?";
      }

      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final Task2 entity) {
        if (entity.getTaskId() == null) {
          statement.w(1);
        } else {
          statement.r(1, entity.getTaskId());
        }
      }
    };
    // Reward delete. The other Reward fields passed in have no effect on which row is removed.
    this.__deletionAdapterOfReward = new EntityDeletionOrUpdateAdapter<Reward>(__db) {
      @Override
      @NonNull
      public String e() {
        // A reward whose id matches no row leaves the table unchanged.
        return "DELETE FROM `Reward` WHERE `reward_id` = ?";
      }

      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final Reward entity) {
        if (entity.getRewardId() == null) {
          statement.w(1);
        } else {
          statement.r(1, entity.getRewardId());
        }
      }
    };
    // Task update; the j() below fills seven positions for six SET columns and the WHERE key.
    this.__updateAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task2>(__db) {
      @Override
      @NonNull
      public String e() {
        // SET rewrites task_id with the same value the WHERE clause matches on, so this update
        // never moves a row to a new id. OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `Task` SET `frequency` = ?,`name` = ?,`creation_date` = ?,`kp_user_id` = ?,`task_id` = ?,`type` = ? WHERE `task_id` = ?";
      }

      // Positions 1 to 6 repeat the Task insert binding exactly, so a change to Task's columns has
      // to be made in both j() methods and both e() strings.
      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final Task2 entity) {
        statement.r(1, entity.getFrequency());
        if (entity.getName() == null) {
          statement.w(2);
        } else {
          statement.K(2, entity.getName());
        }
        statement.r(3, entity.getCreationDate());
        if (entity.getUserId() == null) {
          statement.w(4);
        } else {
          statement.r(4, entity.getUserId());
        }
        if (entity.getTaskId() == null) {
          statement.w(5);
        } else {
          statement.r(5, entity.getTaskId());
        }
        if (entity.getType() == null) {
          statement.w(6);
        } else {
          statement.K(6, entity.getType());
        }
        // Position 7 is the WHERE key and repeats position 5 from the same getter.
        if (entity.getTaskId() == null) {
          statement.w(7);
        } else {
          statement.r(7, entity.getTaskId());
        }
      }
    };
    this.__updateAdapterOfReward = new EntityDeletionOrUpdateAdapter<Reward>(__db) {
      @Override
      @NonNull
      public String e() {
        // This has the same shape as the Task update: reward_id is both set and matched, so the
        // key itself never changes.
        return "UPDATE OR ABORT `Reward` SET `reward_action_type` = ?,`resource_name` = ?,`rewardResource` = ?,`value` = ?,`target_category_id` = ?,`target_app_package` = ?,`reward_id` = ?,`task_id` = ? WHERE `reward_id` = ?";
      }

      // Positions 1 to 8 repeat the Reward insert binding in the same order.
      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final Reward entity) {
        statement.r(1, entity.getRewardActionType());
        if (entity.getResourceName() == null) {
          statement.w(2);
        } else {
          statement.K(2, entity.getResourceName());
        }
        if (entity.getRewardResource() == null) {
          statement.w(3);
        } else {
          statement.K(3, entity.getRewardResource());
        }
        if (entity.getValue() == null) {
          statement.w(4);
        } else {
          statement.K(4, entity.getValue());
        }
        if (entity.getTargetCategoryId() == null) {
          statement.w(5);
        } else {
          statement.K(5, entity.getTargetCategoryId());
        }
        if (entity.getTargetAppPackage() == null) {
          statement.w(6);
        } else {
          statement.K(6, entity.getTargetAppPackage());
        }
        if (entity.getRewardId() == null) {
          statement.w(7);
        } else {
          statement.r(7, entity.getRewardId());
        }
        if (entity.getTaskId() == null) {
          statement.w(8);
        } else {
          statement.r(8, entity.getTaskId());
        }
        // Position 9 is the WHERE key and repeats position 7.
        if (entity.getRewardId() == null) {
          statement.w(9);
        } else {
          statement.r(9, entity.getRewardId());
        }
      }
    };
    this.__updateAdapterOfTaskApproval = new EntityDeletionOrUpdateAdapter<TaskApproval>(__db) {
      @Override
      @NonNull
      public String e() {
        // approval_id is both the last SET column and the WHERE key.
        return "UPDATE OR ABORT `TaskApprovals` SET `task_id` = ?,`request_id` = ?,`requested_date` = ?,`requested_device_id` = ?,`status` = ?,`approved_date` = ?,`approval_id` = ? WHERE `approval_id` = ?";
      }

      // Positions 1 to 7 repeat the TaskApproval insert binding in the same order.
      @Override
      public void j(@NonNull final w1.g_2 statement, @NonNull final TaskApproval entity) {
        if (entity.getTaskId() == null) {
          statement.w(1);
        } else {
          statement.r(1, entity.getTaskId());
        }
        if (entity.getRequestId() == null) {
          statement.w(2);
        } else {
          statement.K(2, entity.getRequestId());
        }
        statement.r(3, entity.getRequestedDate());
        if (entity.getRequestedDeviceId() == null) {
          statement.w(4);
        } else {
          statement.K(4, entity.getRequestedDeviceId());
        }
        statement.r(5, entity.getStatus());
        if (entity.getApprovedDate() == null) {
          statement.w(6);
        } else {
          statement.r(6, entity.getApprovedDate());
        }
        if (entity.getApprovalId() == null) {
          statement.w(7);
        } else {
          statement.r(7, entity.getApprovalId());
        }
        // Position 8 repeats position 7 as the WHERE key.
        if (entity.getApprovalId() == null) {
          statement.w(8);
        } else {
          statement.r(8, entity.getApprovalId());
        }
      }
    };
  }

  // Every write method follows the same order: g(), h(), the adapter call, S(), with q() in
  // finally. S() is reached only if the adapter call returns normally, while q() runs on every
  // path, including when it throws.
  @Override
  public long insertTask(final Task2 task) {
    __db.g();
    __db.h();
    try {
      // _result is whatever m returns for the task, passed back unchanged as a long.
      // insertApproval uses m the same way, while insertCompletion calls l and returns nothing.
      final long _result = __insertionAdapterOfTask.m(task);
      __db.S();
      return _result;
    } finally {
      __db.q();
    }
  }

  @Override
  public void insertCompletion(final TaskCompletion completion) {
    // Nothing is returned. Through INSERT OR REPLACE, a completion whose completion_id is already
    // stored overwrites that row.
    __db.g();
    __db.h();
    try {
      __insertionAdapterOfTaskCompletion.l(completion);
      __db.S();
    } finally {
      __db.q();
    }
  }

  @Override
  public long insertApproval(final TaskApproval approval) {
    __db.g();
    __db.h();
    try {
      // An approval whose approval_id is already stored overwrites the existing row, so inserting
      // an approval that was read back earlier replaces it in place.
      final long _result = __insertionAdapterOfTaskApproval.m(approval);
      __db.S();
      return _result;
    } finally {
      __db.q();
    }
  }

  @Override
  public void deleteReward(final Reward reward) {
    __db.g();
    __db.h();
    try {
      // The reward is found by reward_id alone, so a Reward with a null id or an unknown id
      // removes nothing.
      __deletionAdapterOfReward.k(reward);
      __db.S();
    } finally {
      __db.q();
    }
  }

  @Override
  public int updateTaskCount(final Task2 task) {
    __db.g();
    __db.h();
    try {
      // Uses the same statement as updateTask. The only difference is that k's int result is kept
      // in _total and returned.
      final int _total = __updateAdapterOfTask.k(task);
      __db.S();
      return _total;
    } finally {
      __db.q();
    }
  }

  @Override
  public void updateTask(final Task2 task) {
    __db.g();
    __db.h();
    try {
      // The result of k is dropped here; updateTaskCount is the variant that passes it back. A
      // task whose id is not in the table changes nothing, because the WHERE clause matches no
      // row.
      __updateAdapterOfTask.k(task);
      __db.S();
    } finally {
      __db.q();
    }
  }

  @Override
  public void updateRewards(final List<Reward> rewards) {
    __db.g();
    __db.h();
    try {
      // Each reward in the list goes through INSERT OR REPLACE. A reward with a new reward_id is
      // added, and one with an existing id overwrites that row.
      __insertionAdapterOfReward.k(rewards);
      __db.S();
    } finally {
      __db.q();
    }
  }

  @Override
  public void updateApproval(final TaskApproval approval) {
    __db.g();
    __db.h();
    try {
      // Matches on approval_id. An approval from findApproval or findApprovalByRequestId carries
      // the id that setApprovalId gave it, and this update needs that id to find its row.
      __updateAdapterOfTaskApproval.k(approval);
      __db.S();
    } finally {
      __db.q();
    }
  }

  @Override
  public TaskApproval findApprovalByRequestId(final String requestId) {
    // LIMIT 1 has no ORDER BY, so when several approvals share a request id, which one comes back
    // is not fixed. A null requestId is bound via w, and under SQL rules "= NULL" matches no row,
    // so the method then returns null.
    final String _sql = "SELECT * FROM TaskApprovals WHERE request_id = ? LIMIT 1";
    // The 1 is the placeholder count of _sql. Exactly one bind call below fills it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    if (requestId == null) {
      _statement.w(_argIndex);
    } else {
      _statement.K(_argIndex, requestId);
    }
    // Every direct method here calls g() first. The Callable bodies of the observe methods start
    // with h() instead and have no g().
    __db.g();
    // This read has no h(), S() or q() around it. The finally block still closes the cursor and
    // calls j() on the statement in every case.
    final Cursor _cursor = DBUtil.f(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter here.
      final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
      final int _cursorIndexOfRequestId = CursorUtil.d(_cursor, "request_id");
      final int _cursorIndexOfRequestedDate = CursorUtil.d(_cursor, "requested_date");
      final int _cursorIndexOfRequestedDeviceId = CursorUtil.d(_cursor, "requested_device_id");
      final int _cursorIndexOfStatus = CursorUtil.d(_cursor, "status");
      final int _cursorIndexOfApprovedDate = CursorUtil.d(_cursor, "approved_date");
      final int _cursorIndexOfApprovalId = CursorUtil.d(_cursor, "approval_id");
      final TaskApproval _result;
      // When no row matches, _result is null; the caller gets null, not an exception.
      if (_cursor.moveToFirst()) {
        final Long _tmpTaskId;
        // Boxed fields such as task id keep a NULL column as null. This differs from
        // requested_date and status, which are read straight into primitives.
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        }
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final long _tmpRequestedDate;
        // requested_date and status are read into primitives without an isNull check.
        _tmpRequestedDate = _cursor.getLong(_cursorIndexOfRequestedDate);
        final String _tmpRequestedDeviceId;
        if (_cursor.isNull(_cursorIndexOfRequestedDeviceId)) {
          _tmpRequestedDeviceId = null;
        } else {
          _tmpRequestedDeviceId = _cursor.getString(_cursorIndexOfRequestedDeviceId);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmpApprovedDate;
        if (_cursor.isNull(_cursorIndexOfApprovedDate)) {
          _tmpApprovedDate = null;
        } else {
          _tmpApprovedDate = _cursor.getLong(_cursorIndexOfApprovedDate);
        }
        // The constructor takes no approval id, so it is set on the built object just after.
        _result = new TaskApproval(_tmpTaskId,_tmpRequestId,_tmpRequestedDate,_tmpRequestedDeviceId,_tmpStatus,_tmpApprovedDate);
        final Long _tmpApprovalId;
        if (_cursor.isNull(_cursorIndexOfApprovalId)) {
          _tmpApprovalId = null;
        } else {
          _tmpApprovalId = _cursor.getLong(_cursorIndexOfApprovalId);
        }
        _result.setApprovalId(_tmpApprovalId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor comes before j() on the statement, and both run whether mapping
      // returned or threw.
      _cursor.close();
      _statement.j();
    }
  }

  @Override
  public List<TaskCompletion> findCompletionsForDate(final long max) {
    // The bound value is a lower bound: only completions with completion_date on or after max are
    // returned.
    final String _sql = "SELECT * FROM TaskCompletions WHERE completion_date >= ?";
    // One placeholder, for the lower bound on completion_date.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    // max is a primitive long and cannot be null, so no w branch is needed. For example, with max
    // = 1000, rows dated 999, 1000 and 1500 give a list holding the last two.
    _statement.r(_argIndex, max);
    __db.g();
    // Unlike the single-row approval lookups, this read sits between h() and q(), with S() only
    // after all rows are mapped.
    __db.h();
    try {
      final Cursor _cursor = DBUtil.f(__db, _statement, false, null);
      try {
        final int _cursorIndexOfCompletionDate = CursorUtil.d(_cursor, "completion_date");
        final int _cursorIndexOfCompletionId = CursorUtil.d(_cursor, "completion_id");
        final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
        // The list is presized to the row count. An empty result gives an empty list, never null.
        final List<TaskCompletion> _result = new ArrayList<TaskCompletion>(_cursor.getCount());
        // Each row becomes one TaskCompletion: the date goes through the constructor and the two
        // ids through setters.
        while (_cursor.moveToNext()) {
          final TaskCompletion _item;
          final long _tmpCompletionDate;
          _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
          _item = new TaskCompletion(_tmpCompletionDate);
          final Integer _tmpCompletionId;
          if (_cursor.isNull(_cursorIndexOfCompletionId)) {
            _tmpCompletionId = null;
          } else {
            // completion_id is read with getInt into an Integer, a narrower type than the Long
            // used for task_id.
            _tmpCompletionId = _cursor.getInt(_cursorIndexOfCompletionId);
          }
          _item.setCompletionId(_tmpCompletionId);
          final Long _tmpTaskId;
          if (_cursor.isNull(_cursorIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
          }
          _item.setTaskId(_tmpTaskId);
          _result.add(_item);
        }
        // S() runs only after every row is mapped. If mapping throws, S() is skipped and q() in
        // the outer finally still runs.
        __db.S();
        return _result;
      } finally {
        _cursor.close();
        // j() runs here, right after the cursor closes, because this statement serves one query
        // only. The observe variant below keeps its statement for reuse instead.
        _statement.j();
      }
    } finally {
      __db.q();
    }
  }

  @Override
  public LiveData<List<TaskCompletion>> observeCompletionsForDate(final long max) {
    // This statement is bound once here and reused by every run of call() below.
    final String _sql = "SELECT * FROM TaskCompletions WHERE completion_date >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    _statement.r(_argIndex, max);
    // Only TaskCompletions is named, since the result reads from that table alone.
    return __db.v().m(new String[] {"TaskCompletions"}, true, new Callable<List<TaskCompletion>>() {
      @Override
      @NonNull
      public List<TaskCompletion> call() throws Exception {
        // Each run of call() opens its own h() and q() pair, so every re-read of the table sits
        // within one bracket.
        __db.h();
        try {
          final Cursor _cursor = DBUtil.f(__db, _statement, false, null);
          try {
            final int _cursorIndexOfCompletionDate = CursorUtil.d(_cursor, "completion_date");
            final int _cursorIndexOfCompletionId = CursorUtil.d(_cursor, "completion_id");
            final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
            // Each run builds a new list, so a list handed out earlier is never changed by a later
            // run.
            final List<TaskCompletion> _result = new ArrayList<TaskCompletion>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TaskCompletion _item;
              final long _tmpCompletionDate;
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
              _item = new TaskCompletion(_tmpCompletionDate);
              final Integer _tmpCompletionId;
              if (_cursor.isNull(_cursorIndexOfCompletionId)) {
                _tmpCompletionId = null;
              } else {
                _tmpCompletionId = _cursor.getInt(_cursorIndexOfCompletionId);
              }
              _item.setCompletionId(_tmpCompletionId);
              final Long _tmpTaskId;
              if (_cursor.isNull(_cursorIndexOfTaskId)) {
                _tmpTaskId = null;
              } else {
                _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
              }
              _item.setTaskId(_tmpTaskId);
              _result.add(_item);
            }
            __db.S();
            return _result;
          } finally {
            // The cursor is closed on each run, but j() on the statement is left to finalize,
            // because later runs of call() reuse the same bound statement.
            _cursor.close();
          }
        } finally {
          __db.q();
        }
      }

      @Override
      protected void finalize() {
        // finalize is the only place in this method where the statement reaches j().
        _statement.j();
      }
    });
  }

  @Override
  public TaskApproval findApproval(final long taskId, final long max) {
    // Returns at most one status-0 approval for the task requested on or after max. With no ORDER
    // BY, which one is returned among several is not fixed.
    final String _sql = "SELECT * FROM TaskApprovals WHERE task_id = ? AND status = 0 AND requested_date >= ? LIMIT 1";
    // Two placeholders: task_id first, then the requested_date lower bound. The two r calls below
    // fill them in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 2);
    int _argIndex = 1;
    _statement.r(_argIndex, taskId);
    _argIndex = 2;
    _statement.r(_argIndex, max);
    // No h(), S() or q() here, as in findApprovalByRequestId; cursor and statement are still
    // handled in finally.
    __db.g();
    final Cursor _cursor = DBUtil.f(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
      final int _cursorIndexOfRequestId = CursorUtil.d(_cursor, "request_id");
      final int _cursorIndexOfRequestedDate = CursorUtil.d(_cursor, "requested_date");
      final int _cursorIndexOfRequestedDeviceId = CursorUtil.d(_cursor, "requested_device_id");
      final int _cursorIndexOfStatus = CursorUtil.d(_cursor, "status");
      final int _cursorIndexOfApprovedDate = CursorUtil.d(_cursor, "approved_date");
      final int _cursorIndexOfApprovalId = CursorUtil.d(_cursor, "approval_id");
      final TaskApproval _result;
      // Only the first matching row is mapped. For example, with taskId = 5 and max = 100, a
      // status-0 approval for task 5 requested at 150 can come back, while one requested at 90 or
      // with status 1 cannot.
      if (_cursor.moveToFirst()) {
        final Long _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        }
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final long _tmpRequestedDate;
        _tmpRequestedDate = _cursor.getLong(_cursorIndexOfRequestedDate);
        final String _tmpRequestedDeviceId;
        if (_cursor.isNull(_cursorIndexOfRequestedDeviceId)) {
          _tmpRequestedDeviceId = null;
        } else {
          _tmpRequestedDeviceId = _cursor.getString(_cursorIndexOfRequestedDeviceId);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmpApprovedDate;
        if (_cursor.isNull(_cursorIndexOfApprovedDate)) {
          _tmpApprovedDate = null;
        } else {
          _tmpApprovedDate = _cursor.getLong(_cursorIndexOfApprovedDate);
        }
        // The same mapping as findApprovalByRequestId: six constructor fields, then the approval
        // id through a setter.
        _result = new TaskApproval(_tmpTaskId,_tmpRequestId,_tmpRequestedDate,_tmpRequestedDeviceId,_tmpStatus,_tmpApprovedDate);
        final Long _tmpApprovalId;
        if (_cursor.isNull(_cursorIndexOfApprovalId)) {
          _tmpApprovalId = null;
        } else {
          _tmpApprovalId = _cursor.getLong(_cursorIndexOfApprovalId);
        }
        _result.setApprovalId(_tmpApprovalId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // As in the other single-row reads, the statement is used once and reaches j() as soon as
      // the cursor closes.
      _statement.j();
    }
  }

  @Override
  public LiveData<List<TaskApproval>> observeApprovalsForDevice(final long max) {
    // There is no device or task filter: every status-0 approval requested on or after max is
    // returned.
    final String _sql = "SELECT * FROM TaskApprovals WHERE status = 0 AND requested_date >= ?";
    // One placeholder, for the requested_date lower bound. The status filter is a literal 0 in the
    // SQL, so it takes no placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    _statement.r(_argIndex, max);
    // Only TaskApprovals is named, as the result reads from that table alone.
    return __db.v().m(new String[] {"TaskApprovals"}, true, new Callable<List<TaskApproval>>() {
      @Override
      @NonNull
      public List<TaskApproval> call() throws Exception {
        // Each run reads inside its own h() and q() pair, like observeCompletionsForDate.
        __db.h();
        try {
          final Cursor _cursor = DBUtil.f(__db, _statement, false, null);
          try {
            final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
            final int _cursorIndexOfRequestId = CursorUtil.d(_cursor, "request_id");
            final int _cursorIndexOfRequestedDate = CursorUtil.d(_cursor, "requested_date");
            final int _cursorIndexOfRequestedDeviceId = CursorUtil.d(_cursor, "requested_device_id");
            final int _cursorIndexOfStatus = CursorUtil.d(_cursor, "status");
            final int _cursorIndexOfApprovedDate = CursorUtil.d(_cursor, "approved_date");
            final int _cursorIndexOfApprovalId = CursorUtil.d(_cursor, "approval_id");
            // An empty match gives observers an empty list, not null.
            final List<TaskApproval> _result = new ArrayList<TaskApproval>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TaskApproval _item;
              final Long _tmpTaskId;
              if (_cursor.isNull(_cursorIndexOfTaskId)) {
                _tmpTaskId = null;
              } else {
                _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
              }
              final String _tmpRequestId;
              if (_cursor.isNull(_cursorIndexOfRequestId)) {
                _tmpRequestId = null;
              } else {
                _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
              }
              final long _tmpRequestedDate;
              _tmpRequestedDate = _cursor.getLong(_cursorIndexOfRequestedDate);
              final String _tmpRequestedDeviceId;
              if (_cursor.isNull(_cursorIndexOfRequestedDeviceId)) {
                _tmpRequestedDeviceId = null;
              } else {
                _tmpRequestedDeviceId = _cursor.getString(_cursorIndexOfRequestedDeviceId);
              }
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final Long _tmpApprovedDate;
              if (_cursor.isNull(_cursorIndexOfApprovedDate)) {
                _tmpApprovedDate = null;
              } else {
                _tmpApprovedDate = _cursor.getLong(_cursorIndexOfApprovedDate);
              }
              // Each row is mapped exactly as in findApproval, then added in the order the cursor
              // returns rows, which no ORDER BY fixes.
              _item = new TaskApproval(_tmpTaskId,_tmpRequestId,_tmpRequestedDate,_tmpRequestedDeviceId,_tmpStatus,_tmpApprovedDate);
              final Long _tmpApprovalId;
              if (_cursor.isNull(_cursorIndexOfApprovalId)) {
                _tmpApprovalId = null;
              } else {
                _tmpApprovalId = _cursor.getLong(_cursorIndexOfApprovalId);
              }
              _item.setApprovalId(_tmpApprovalId);
              _result.add(_item);
            }
            __db.S();
            return _result;
          } finally {
            // Only the cursor closes here. The bound statement stays for the next run and reaches
            // j() in finalize.
            _cursor.close();
          }
        } finally {
          __db.q();
        }
      }

      @Override
      protected void finalize() {
        // This is the only j() call for this method's statement.
        _statement.j();
      }
    });
  }

  @Override
  public Task2 findTaskById(final long taskId) {
    // Returns null when no task has this id.
    final String _sql = "SELECT * FROM Task WHERE task_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    _statement.r(_argIndex, taskId);
    // No h() and q() bracket here, unlike findTaskWithRewards, which reads the same Task row
    // together with its rewards.
    __db.g();
    final Cursor _cursor = DBUtil.f(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFrequency = CursorUtil.d(_cursor, "frequency");
      final int _cursorIndexOfName = CursorUtil.d(_cursor, "name");
      final int _cursorIndexOfCreationDate = CursorUtil.d(_cursor, "creation_date");
      final int _cursorIndexOfUserId = CursorUtil.d(_cursor, "kp_user_id");
      final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
      final int _cursorIndexOfType = CursorUtil.d(_cursor, "type");
      final Task2 _result;
      // Only the first row is used, and any further rows with the same task_id are ignored.
      if (_cursor.moveToFirst()) {
        final int _tmpFrequency;
        // frequency and creation_date are read into primitives with no isNull check. This matches
        // the insert side, which binds them with no null branch.
        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final long _tmpCreationDate;
        _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        final Long _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        }
        // The constructor covers frequency, name, creation date and user id only; task id and type
        // follow via setters.
        _result = new Task2(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
        final Long _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        }
        _result.setTaskId(_tmpTaskId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is used once and reaches j() right after the cursor closes.
      _statement.j();
    }
  }

  // Uses two passes over one cursor. The first gathers task ids as keys, then rewards for all keys
  // are loaded in bulk, then the rows are mapped.
  @Override
  public TaskRewards findTaskWithRewards(final long taskId) {
    final String _sql = "SELECT * FROM Task WHERE task_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    _statement.r(_argIndex, taskId);
    __db.g();
    __db.h();
    try {
      // Every method that calls __fetchRelationshipReward passes true here, while the single-table
      // reads and __fetchRelationshipReward itself pass false.
      final Cursor _cursor = DBUtil.f(__db, _statement, true, null);
      try {
        final int _cursorIndexOfFrequency = CursorUtil.d(_cursor, "frequency");
        final int _cursorIndexOfName = CursorUtil.d(_cursor, "name");
        final int _cursorIndexOfCreationDate = CursorUtil.d(_cursor, "creation_date");
        final int _cursorIndexOfUserId = CursorUtil.d(_cursor, "kp_user_id");
        final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
        final int _cursorIndexOfType = CursorUtil.d(_cursor, "type");
        // Keyed by task id. Each key starts with an empty list that __fetchRelationshipReward
        // fills.
        final androidx.collection.LongSparseArray<ArrayList<Reward>> _collectionRewardsList = new androidx.collection.LongSparseArray<ArrayList<Reward>>();
        // First pass: the cursor is walked to its end only to collect keys. No Task2 objects are
        // built yet.
        while (_cursor.moveToNext()) {
          // Rows with a null task_id get no key and so never receive rewards.
          if (!_cursor.isNull(_cursorIndexOfTaskId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfTaskId);
            // Looking a key up before adding it keeps exactly one list per task id, even when the
            // same id appears on several rows.
            ArrayList<Reward> _tmpRelation = _collectionRewardsList.e(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<Reward>();
              _collectionRewardsList.k(_tmpKey, _tmpRelation);
            }
          }
        }
        // Rewinds to before the first row so a later moveToNext loop starts from the top. Here
        // moveToFirst follows anyway, but the list-returning methods depend on this rewind.
        _cursor.moveToPosition(-1);
        // After this call, each list in the map holds the rewards whose task_id equals its key.
        // Only the lists are filled; no keys are added to or removed from the map.
        __fetchRelationshipReward(_collectionRewardsList);
        final TaskRewards _result;
        // Second pass: only the first row is mapped, so at most one TaskRewards comes back.
        if(_cursor.moveToFirst()) {
          final Task2 _item;
          // The task is null only when all six of its columns are null; any non-null column yields
          // a Task2.
          if (!(_cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfTaskId) && _cursor.isNull(_cursorIndexOfType))) {
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpCreationDate;
            _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            _item = new Task2(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            _item.setTaskId(_tmpTaskId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(_tmpType);
          } else {
            _item = null;
          }
          final ArrayList<Reward> _tmpRewardsCollection;
          // The rewards are looked up with the cursor's task_id rather than taken from the Task2,
          // so this also works when _item is null.
          if (!_cursor.isNull(_cursorIndexOfTaskId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfTaskId);
            _tmpRewardsCollection = _collectionRewardsList.e(_tmpKey_1);
          } else {
            _tmpRewardsCollection = null;
          }
          // A task with no rewards, or with a null task_id, still gets an empty list, never null.
          final ArrayList<Reward> _tmpRewardsCollection_1 = _tmpRewardsCollection == null ? new ArrayList<Reward>() : _tmpRewardsCollection;
          // For example, a task with id 7 and two Reward rows with task_id 7 gives
          // TaskRewards(task 7, [both rewards]), in the order the reward query returned them.
          _result = new TaskRewards(_item,_tmpRewardsCollection_1);
        } else {
          // When no task row matches, the result is null rather than a TaskRewards holding a null
          // task.
          _result = null;
        }
        // S() comes after the reward lookup as well, so the task rows and their rewards are read
        // between the same h() and q() calls.
        __db.S();
        return _result;
      } finally {
        _cursor.close();
        _statement.j();
      }
    } finally {
      __db.q();
    }
  }

  @Override
  public List<TaskRewards> getAllTaskRewards() {
    // Loads every task with its rewards. An empty Task table gives an empty list.
    final String _sql = "SELECT * FROM Task";
    // Zero placeholders: the query takes no arguments and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 0);
    __db.g();
    __db.h();
    try {
      final Cursor _cursor = DBUtil.f(__db, _statement, true, null);
      try {
        final int _cursorIndexOfFrequency = CursorUtil.d(_cursor, "frequency");
        final int _cursorIndexOfName = CursorUtil.d(_cursor, "name");
        final int _cursorIndexOfCreationDate = CursorUtil.d(_cursor, "creation_date");
        final int _cursorIndexOfUserId = CursorUtil.d(_cursor, "kp_user_id");
        final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
        final int _cursorIndexOfType = CursorUtil.d(_cursor, "type");
        // Shared by both passes: keys go in during the first pass, rewards are added during the
        // fetch, and the second pass reads the lists back.
        final androidx.collection.LongSparseArray<ArrayList<Reward>> _collectionRewardsList = new androidx.collection.LongSparseArray<ArrayList<Reward>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfTaskId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfTaskId);
            ArrayList<Reward> _tmpRelation = _collectionRewardsList.e(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<Reward>();
              _collectionRewardsList.k(_tmpKey, _tmpRelation);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipReward(_collectionRewardsList);
        // getCount does not depend on cursor position, so presizing after the rewind is exact.
        final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
        // Second pass: one TaskRewards per cursor row, in cursor order.
        while (_cursor.moveToNext()) {
          final TaskRewards _item;
          final Task2 _tmpTask;
          // A row whose columns are all null still yields a TaskRewards, with a null task and an
          // empty reward list, so the list length always equals the row count.
          if (!(_cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfTaskId) && _cursor.isNull(_cursorIndexOfType))) {
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpCreationDate;
            _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            _tmpTask = new Task2(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            _tmpTask.setTaskId(_tmpTaskId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _tmpTask.setType(_tmpType);
          } else {
            _tmpTask = null;
          }
          final ArrayList<Reward> _tmpRewardsCollection;
          if (!_cursor.isNull(_cursorIndexOfTaskId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfTaskId);
            // Two rows with the same task_id would receive the same list object, because the map
            // holds one list per key.
            _tmpRewardsCollection = _collectionRewardsList.e(_tmpKey_1);
          } else {
            _tmpRewardsCollection = null;
          }
          final ArrayList<Reward> _tmpRewardsCollection_1 = _tmpRewardsCollection == null ? new ArrayList<Reward>() : _tmpRewardsCollection;
          _item = new TaskRewards(_tmpTask,_tmpRewardsCollection_1);
          _result.add(_item);
        }
        __db.S();
        return _result;
      } finally {
        _cursor.close();
        // The statement is released as soon as the cursor closes, since this method runs the query
        // only once.
        _statement.j();
      }
    } finally {
      __db.q();
    }
  }

  @Override
  public List<TaskRewards> getTaskRewards(final long userId) {
    // Returns only tasks whose kp_user_id equals userId; a task with a null user id never matches.
    final String _sql = "SELECT * FROM Task WHERE kp_user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    _statement.r(_argIndex, userId);
    __db.g();
    __db.h();
    try {
      // The cursor is read twice, first for keys and then for mapping, so the rewind before the
      // second pass is what lets both passes see every row.
      final Cursor _cursor = DBUtil.f(__db, _statement, true, null);
      try {
        final int _cursorIndexOfFrequency = CursorUtil.d(_cursor, "frequency");
        final int _cursorIndexOfName = CursorUtil.d(_cursor, "name");
        final int _cursorIndexOfCreationDate = CursorUtil.d(_cursor, "creation_date");
        final int _cursorIndexOfUserId = CursorUtil.d(_cursor, "kp_user_id");
        final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
        final int _cursorIndexOfType = CursorUtil.d(_cursor, "type");
        final androidx.collection.LongSparseArray<ArrayList<Reward>> _collectionRewardsList = new androidx.collection.LongSparseArray<ArrayList<Reward>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfTaskId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfTaskId);
            ArrayList<Reward> _tmpRelation = _collectionRewardsList.e(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<Reward>();
              _collectionRewardsList.k(_tmpKey, _tmpRelation);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipReward(_collectionRewardsList);
        final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
        // From here the mapping is the same as getAllTaskRewards; only the WHERE clause differs.
        while (_cursor.moveToNext()) {
          final TaskRewards _item;
          final Task2 _tmpTask;
          if (!(_cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfTaskId) && _cursor.isNull(_cursorIndexOfType))) {
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpCreationDate;
            _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            _tmpTask = new Task2(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            _tmpTask.setTaskId(_tmpTaskId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _tmpTask.setType(_tmpType);
          } else {
            _tmpTask = null;
          }
          final ArrayList<Reward> _tmpRewardsCollection;
          if (!_cursor.isNull(_cursorIndexOfTaskId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfTaskId);
            _tmpRewardsCollection = _collectionRewardsList.e(_tmpKey_1);
          } else {
            _tmpRewardsCollection = null;
          }
          final ArrayList<Reward> _tmpRewardsCollection_1 = _tmpRewardsCollection == null ? new ArrayList<Reward>() : _tmpRewardsCollection;
          // Each task gets its own list from the map, or a new empty list when it has no rewards.
          _item = new TaskRewards(_tmpTask,_tmpRewardsCollection_1);
          _result.add(_item);
        }
        __db.S();
        return _result;
      } finally {
        _cursor.close();
        _statement.j();
      }
    } finally {
      __db.q();
    }
  }

  @Override
  public LiveData<List<TaskRewards>> observeAllCompletions() {
    // Reads every Task row and pairs each with its rewards. TaskCompletions is not queried here.
    final String _sql = "SELECT * FROM Task";
    // No placeholders, so the statement needs no binding and is reused as it is on each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 0);
    // Both Reward and Task are named because each emitted result combines the two tables.
    return __db.v().m(new String[] {"Reward","Task"}, true, new Callable<List<TaskRewards>>() {
      @Override
      @NonNull
      public List<TaskRewards> call() throws Exception {
        // h() is the first call of each run; no g() comes before it in this callback.
        __db.h();
        try {
          final Cursor _cursor = DBUtil.f(__db, _statement, true, null);
          try {
            final int _cursorIndexOfFrequency = CursorUtil.d(_cursor, "frequency");
            final int _cursorIndexOfName = CursorUtil.d(_cursor, "name");
            final int _cursorIndexOfCreationDate = CursorUtil.d(_cursor, "creation_date");
            final int _cursorIndexOfUserId = CursorUtil.d(_cursor, "kp_user_id");
            final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
            final int _cursorIndexOfType = CursorUtil.d(_cursor, "type");
            // A new map is built on each run, so rewards gathered for an earlier result never
            // carry into the next one.
            final androidx.collection.LongSparseArray<ArrayList<Reward>> _collectionRewardsList = new androidx.collection.LongSparseArray<ArrayList<Reward>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfTaskId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfTaskId);
                ArrayList<Reward> _tmpRelation = _collectionRewardsList.e(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<Reward>();
                  _collectionRewardsList.k(_tmpKey, _tmpRelation);
                }
              }
            }
            _cursor.moveToPosition(-1);
            // The reward lookup runs inside this run's h() and q() bracket, because
            // __fetchRelationshipReward opens no bracket of its own.
            __fetchRelationshipReward(_collectionRewardsList);
            final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TaskRewards _item;
              final Task2 _tmpTask;
              if (!(_cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfTaskId) && _cursor.isNull(_cursorIndexOfType))) {
                final int _tmpFrequency;
                _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                  _tmpName = null;
                } else {
                  _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final long _tmpCreationDate;
                _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
                final Long _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                }
                _tmpTask = new Task2(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
                final Long _tmpTaskId;
                if (_cursor.isNull(_cursorIndexOfTaskId)) {
                  _tmpTaskId = null;
                } else {
                  _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
                }
                _tmpTask.setTaskId(_tmpTaskId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _tmpTask.setType(_tmpType);
              } else {
                _tmpTask = null;
              }
              final ArrayList<Reward> _tmpRewardsCollection;
              if (!_cursor.isNull(_cursorIndexOfTaskId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTaskId);
                _tmpRewardsCollection = _collectionRewardsList.e(_tmpKey_1);
              } else {
                _tmpRewardsCollection = null;
              }
              final ArrayList<Reward> _tmpRewardsCollection_1 = _tmpRewardsCollection == null ? new ArrayList<Reward>() : _tmpRewardsCollection;
              _item = new TaskRewards(_tmpTask,_tmpRewardsCollection_1);
              _result.add(_item);
            }
            __db.S();
            return _result;
          } finally {
            // Only the cursor closes here; the statement reaches j() in finalize.
            _cursor.close();
          }
        } finally {
          __db.q();
        }
      }

      @Override
      protected void finalize() {
        _statement.j();
      }
    });
  }

  // Same mapping as findTaskWithRewards; call() returns null when no task has this id, hence
  // @Nullable.
  @Override
  public LiveData<TaskRewards> observeTaskWithRewards(final long taskId) {
    final String _sql = "SELECT * FROM Task WHERE task_id = ?";
    // One placeholder, bound once with taskId and reused by every run of call().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    _statement.r(_argIndex, taskId);
    // Reward is named as well as Task because the result includes each task's rewards.
    return __db.v().m(new String[] {"Reward","Task"}, true, new Callable<TaskRewards>() {
      @Override
      @Nullable
      public TaskRewards call() throws Exception {
        // Each run reads the task and its rewards inside one h() and q() pair.
        __db.h();
        try {
          final Cursor _cursor = DBUtil.f(__db, _statement, true, null);
          try {
            final int _cursorIndexOfFrequency = CursorUtil.d(_cursor, "frequency");
            final int _cursorIndexOfName = CursorUtil.d(_cursor, "name");
            final int _cursorIndexOfCreationDate = CursorUtil.d(_cursor, "creation_date");
            final int _cursorIndexOfUserId = CursorUtil.d(_cursor, "kp_user_id");
            final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
            final int _cursorIndexOfType = CursorUtil.d(_cursor, "type");
            final androidx.collection.LongSparseArray<ArrayList<Reward>> _collectionRewardsList = new androidx.collection.LongSparseArray<ArrayList<Reward>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfTaskId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfTaskId);
                ArrayList<Reward> _tmpRelation = _collectionRewardsList.e(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<Reward>();
                  _collectionRewardsList.k(_tmpKey, _tmpRelation);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipReward(_collectionRewardsList);
            final TaskRewards _result;
            // Only the first row becomes the emitted value, exactly as in findTaskWithRewards.
            if(_cursor.moveToFirst()) {
              final Task2 _item;
              if (!(_cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfTaskId) && _cursor.isNull(_cursorIndexOfType))) {
                final int _tmpFrequency;
                _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                  _tmpName = null;
                } else {
                  _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final long _tmpCreationDate;
                _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
                final Long _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                }
                _item = new Task2(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
                final Long _tmpTaskId;
                if (_cursor.isNull(_cursorIndexOfTaskId)) {
                  _tmpTaskId = null;
                } else {
                  _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
                }
                _item.setTaskId(_tmpTaskId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _item.setType(_tmpType);
              } else {
                _item = null;
              }
              final ArrayList<Reward> _tmpRewardsCollection;
              if (!_cursor.isNull(_cursorIndexOfTaskId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTaskId);
                _tmpRewardsCollection = _collectionRewardsList.e(_tmpKey_1);
              } else {
                _tmpRewardsCollection = null;
              }
              final ArrayList<Reward> _tmpRewardsCollection_1 = _tmpRewardsCollection == null ? new ArrayList<Reward>() : _tmpRewardsCollection;
              // A task without rewards is emitted with an empty list, never a null one.
              _result = new TaskRewards(_item,_tmpRewardsCollection_1);
            } else {
              _result = null;
            }
            __db.S();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.q();
        }
      }

      @Override
      protected void finalize() {
        _statement.j();
      }
    });
  }

  // Same mapping as getTaskRewards, built inside call() from a statement bound once with userId.
  @Override
  public LiveData<List<TaskRewards>> observeTaskRewards(final long userId) {
    final String _sql = "SELECT * FROM Task WHERE kp_user_id = ?";
    // One placeholder, bound once with userId; every run of call() uses that same value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(_sql, 1);
    int _argIndex = 1;
    _statement.r(_argIndex, userId);
    // Task and Reward are named, matching the two tables call() reads: Task directly and Reward
    // through __fetchRelationshipReward.
    return __db.v().m(new String[] {"Reward","Task"}, true, new Callable<List<TaskRewards>>() {
      @Override
      @NonNull
      public List<TaskRewards> call() throws Exception {
        // As in the other observe callbacks, each run opens h() here and closes it with q() in the
        // outer finally.
        __db.h();
        try {
          final Cursor _cursor = DBUtil.f(__db, _statement, true, null);
          try {
            final int _cursorIndexOfFrequency = CursorUtil.d(_cursor, "frequency");
            final int _cursorIndexOfName = CursorUtil.d(_cursor, "name");
            final int _cursorIndexOfCreationDate = CursorUtil.d(_cursor, "creation_date");
            final int _cursorIndexOfUserId = CursorUtil.d(_cursor, "kp_user_id");
            final int _cursorIndexOfTaskId = CursorUtil.d(_cursor, "task_id");
            final int _cursorIndexOfType = CursorUtil.d(_cursor, "type");
            // Rebuilt on every run so that each emitted list reflects only the rows read in that
            // run.
            final androidx.collection.LongSparseArray<ArrayList<Reward>> _collectionRewardsList = new androidx.collection.LongSparseArray<ArrayList<Reward>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfTaskId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfTaskId);
                ArrayList<Reward> _tmpRelation = _collectionRewardsList.e(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<Reward>();
                  _collectionRewardsList.k(_tmpKey, _tmpRelation);
                }
              }
            }
            _cursor.moveToPosition(-1);
            // Reward rows are fetched only for the task ids collected in this run, so rewards of
            // other users' tasks are not loaded.
            __fetchRelationshipReward(_collectionRewardsList);
            final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TaskRewards _item;
              final Task2 _tmpTask;
              if (!(_cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfTaskId) && _cursor.isNull(_cursorIndexOfType))) {
                final int _tmpFrequency;
                _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                  _tmpName = null;
                } else {
                  _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final long _tmpCreationDate;
                _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
                final Long _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                }
                _tmpTask = new Task2(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
                final Long _tmpTaskId;
                if (_cursor.isNull(_cursorIndexOfTaskId)) {
                  _tmpTaskId = null;
                } else {
                  _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
                }
                _tmpTask.setTaskId(_tmpTaskId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _tmpTask.setType(_tmpType);
              } else {
                _tmpTask = null;
              }
              final ArrayList<Reward> _tmpRewardsCollection;
              if (!_cursor.isNull(_cursorIndexOfTaskId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTaskId);
                _tmpRewardsCollection = _collectionRewardsList.e(_tmpKey_1);
              } else {
                _tmpRewardsCollection = null;
              }
              final ArrayList<Reward> _tmpRewardsCollection_1 = _tmpRewardsCollection == null ? new ArrayList<Reward>() : _tmpRewardsCollection;
              _item = new TaskRewards(_tmpTask,_tmpRewardsCollection_1);
              _result.add(_item);
            }
            __db.S();
            return _result;
          } finally {
            // Only the cursor closes; the statement is kept for later runs and released in
            // finalize.
            _cursor.close();
          }
        } finally {
          __db.q();
        }
      }

      @Override
      protected void finalize() {
        _statement.j();
      }
    });
  }

  // Fills the given task id -> rewards map, querying at most 999 ids at a time.
  private void __fetchRelationshipReward(
      final androidx.collection.LongSparseArray<ArrayList<Reward>> _map) {
    // An empty map returns at once, so no query with an empty IN () is ever built.
    if (_map.h()) {
      return;
    }
    // SQLite's long-standing default cap on bound parameters is 999, so larger maps are split. For
    // example, 2,500 task ids run as chunks of 999, 999 and 502, each through this same method.
    if (_map.n() > 999) {
      // The capacity of 999 matches the chunk size, so a full chunk fits without growing.
      androidx.collection.LongSparseArray<ArrayList<Reward>> _tmpInnerMap = new androidx.collection.LongSparseArray<ArrayList<Reward>>(999);
      int _tmpIndex = 0;
      // _mapIndex walks the whole source map by position, from 0 to _limit - 1.
      int _mapIndex = 0;
      // The source map is not modified in this loop, so its size read once stays correct.
      final int _limit = _map.n();
      while (_mapIndex < _limit) {
        // The lists put into each chunk come from _map, so rewards added to them are the ones the
        // caller reads.
        _tmpInnerMap.k(_map.j(_mapIndex), _map.o(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Each full chunk is queried at once and replaced by a fresh map. _tmpIndex counts the
        // entries in the current chunk only.
        if (_tmpIndex == 999) {
          // The recursive call sees at most 999 entries, so it skips this branch and goes straight
          // to building one query.
          __fetchRelationshipReward(_tmpInnerMap);
          _tmpInnerMap = new androidx.collection.LongSparseArray<ArrayList<Reward>>(999);
          _tmpIndex = 0;
        }
      }
      // Handles the final partial chunk. When the size is an exact multiple of 999, nothing is
      // left and no extra query runs.
      if (_tmpIndex > 0) {
        __fetchRelationshipReward(_tmpInnerMap);
      }
      // Returning here keeps the single-query path below from also running on the full, oversized
      // map.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.b();
    _stringBuilder.append("SELECT `reward_action_type`,`resource_name`,`rewardResource`,`value`,`target_category_id`,`target_app_package`,`reward_id`,`task_id` FROM `Reward` WHERE `task_id` IN (");
    final int _inputSize = _map.n();
    // _inputSize is passed to StringUtil.a and also sets _argCount, so the placeholder text and
    // the number of bound values come from the same count.
    StringUtil.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound value per key: the loop below binds positions 1 through _inputSize, e.g. 3 keys
    // bind positions 1, 2 and 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.e(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, each r call taking the next position.
    for (int _i = 0; _i < _map.n(); _i++) {
      long _item = _map.j(_i);
      _stmt.r(_argIndex, _item);
      _argIndex++;
    }
    // This method makes no g(), h(), S() or q() calls of its own; it runs within whatever its
    // caller opened.
    final Cursor _cursor = DBUtil.f(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.c(_cursor, "task_id");
      // Without a task_id column there is nothing to match on, and every list stays empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions rely on the explicit column list in the SELECT built above.
      // Reordering that list means renumbering these.
      final int _cursorIndexOfRewardActionType = 0;
      final int _cursorIndexOfResourceName = 1;
      final int _cursorIndexOfRewardResource = 2;
      final int _cursorIndexOfValue = 3;
      final int _cursorIndexOfTargetCategoryId = 4;
      final int _cursorIndexOfTargetAppPackage = 5;
      final int _cursorIndexOfRewardId = 6;
      final int _cursorIndexOfTaskId = 7;
      // Each reward row is appended to the list of its task id, in the order the query returns
      // rows; there is no ORDER BY.
      while (_cursor.moveToNext()) {
        // A reward with a null task_id matches no key and is skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Reward> _tmpRelation = _map.e(_tmpKey);
          // Rows whose task id is not a key in this map are skipped.
          if (_tmpRelation != null) {
            final Reward _item_1;
            final int _tmpRewardActionType;
            // reward_action_type is read into an int with no isNull check, just as it is bound
            // with no null branch.
            _tmpRewardActionType = _cursor.getInt(_cursorIndexOfRewardActionType);
            final String _tmpResourceName;
            if (_cursor.isNull(_cursorIndexOfResourceName)) {
              _tmpResourceName = null;
            } else {
              _tmpResourceName = _cursor.getString(_cursorIndexOfResourceName);
            }
            final String _tmpRewardResource;
            if (_cursor.isNull(_cursorIndexOfRewardResource)) {
              _tmpRewardResource = null;
            } else {
              _tmpRewardResource = _cursor.getString(_cursorIndexOfRewardResource);
            }
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            final String _tmpTargetCategoryId;
            if (_cursor.isNull(_cursorIndexOfTargetCategoryId)) {
              _tmpTargetCategoryId = null;
            } else {
              _tmpTargetCategoryId = _cursor.getString(_cursorIndexOfTargetCategoryId);
            }
            final String _tmpTargetAppPackage;
            if (_cursor.isNull(_cursorIndexOfTargetAppPackage)) {
              _tmpTargetAppPackage = null;
            } else {
              _tmpTargetAppPackage = _cursor.getString(_cursorIndexOfTargetAppPackage);
            }
            // Reward id and task id are not constructor arguments, so they are set afterward.
            _item_1 = new Reward(_tmpRewardActionType,_tmpResourceName,_tmpRewardResource,_tmpValue,_tmpTargetCategoryId,_tmpTargetAppPackage);
            final Long _tmpRewardId;
            if (_cursor.isNull(_cursorIndexOfRewardId)) {
              _tmpRewardId = null;
            } else {
              _tmpRewardId = _cursor.getLong(_cursorIndexOfRewardId);
            }
            _item_1.setRewardId(_tmpRewardId);
            final Long _tmpTaskId_1;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId_1 = null;
            } else {
              _tmpTaskId_1 = _cursor.getLong(_cursorIndexOfTaskId);
            }
            // The task id is read again from the task_id column, the same value used as the key,
            // and stored on the reward.
            _item_1.setTaskId(_tmpTaskId_1);
            // Adding to _tmpRelation changes the list that the caller's map holds, which is how
            // the results reach the caller without any return value.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed on every path, including the early return when the key column is
      // missing.
      _cursor.close();
    }
  }

  // The list is empty because this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
