/*
 * Stores and reads tasks, their rewards, completion records and approval requests in a Room-backed
 * SQLite database, supplying the concrete statements behind TaskDao. The constructor prepares one
 * adapter per insert, update or delete, plus a shared statement for the soft delete. Each write
 * method wraps its adapter call in a transaction that commits only if the call returns normally.
 * One-shot reads map cursor rows field by field and return the pooled query to its pool, while the
 * observe methods give the same mapping to the invalidation tracker, which reruns it when a
 * watched table changes. Task-with-rewards reads walk the Task rows twice, around a batched Reward
 * lookup keyed by task_id.
 */
package app.tasks2;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.dalnolor.zentaza.tasks.data.Reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Besides __db, the only per-instance state is the adapters and the shared statement, built once
 * in the constructor and reused by every call. Repeated calls therefore reuse the same query text
 * and binding logic, and no result data is cached between calls.
 */
public final class TaskDao2 extends TaskDao {
  /**
   * The single handle used for transactions, cursor queries and invalidation tracking. Every
   * adapter and the shared statement are built on it too, so all reads and writes here go through
   * one database.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertTask. Its bind fills all seven placeholders from one Task and binds SQL NULL
   * wherever a boxed getter returns null.
   */
  private final EntityInsertionAdapter<Task> __insertAdapterOfTask2;

  /**
   * Used by insertRewards to write a whole list of Reward objects, one statement execution per
   * element.
   */
  private final EntityInsertionAdapter<Reward> __insertAdapterOfReward;

  /**
   * Used by insertCompletion. It writes completion_date, completion_id and task_id for one
   * TaskCompletions object.
   */
  private final EntityInsertionAdapter<TaskCompletions> __insertAdapterOfTaskCompletion;

  /**
   * Used by insertApproval. Column order and value sources are set in its createQuery and bind
   * below.
   */
  private final EntityInsertionAdapter<TaskApprovals> __insertAdapterOfTaskApproval;

  /**
   * Deletes a Task row by task_id, taking the key from getCompletionDate() to match the column
   * mapping the inserts and reads use.
   */
  private final EntityDeletionOrUpdateAdapter<Task> __deleteAdapterOfTask2;

  /**
   * Used by updateTask. It rewrites every Task column of the row whose task_id equals the object's
   * getCompletionDate().
   */
  private final EntityDeletionOrUpdateAdapter<Task> __updateAdapterOfTask2;

  /**
   * Used by updateReward. It rewrites a Reward row matched by reward_id.
   */
  private final EntityDeletionOrUpdateAdapter<Reward> __updateAdapterOfReward;

  /**
   * Used by deleteReward. It removes a Reward row matched by reward_id.
   */
  private final EntityDeletionOrUpdateAdapter<Reward> __deleteAdapterOfReward;

  /**
   * Used by updateApproval. It rewrites a TaskApprovals row matched by approval_id.
   */
  private final EntityDeletionOrUpdateAdapter<TaskApprovals> __updateAdapterOfTaskApproval;

  /**
   * Backs markTaskDeleted. A SharedSQLiteStatement hands out a reusable compiled statement through
   * acquire(), and release() must return it after each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkTaskDeleted;

  /**
   * Runs no SQL. It only creates the adapters, which hold query text and binding code until a
   * write method invokes them, so building the object costs no database round trip.
   */
  public TaskDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTask2 = new EntityInsertionAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // Column order here sets the placeholder numbers in bind below. task_id is written from
        // getCompletionDate(), type from getNote() and deleted_date from getLastCompletionDate(),
        // the same mapping the reads use. With OR REPLACE, a row that conflicts on a key or unique
        // constraint is deleted and the new row is inserted in full, not merged.
        return "INSERT OR REPLACE INTO `Task` (`frequency`,`name`,`creation_date`,`kp_user_id`,`task_id`,`type`,`deleted_date`) VALUES (?,?,?,?,?,?,?)";
      }

      // Placeholder numbers must line up with the column list in createQuery above. frequency and
      // creation_date come from primitives and are always bound. Every boxed getter binds SQL NULL
      // when it returns null, so a Task with a null getCompletionDate() writes NULL into task_id.
      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        stmt.bindLong(1, value.getFrequency());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getCreationDate());
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        if (value.getCompletionDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCompletionDate());
        }
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        if (value.getLastCompletionDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLastCompletionDate());
        }
      }
    };
    // Uses OR REPLACE, so a reward that conflicts with a stored row on a key or unique constraint
    // replaces that row in full. resource_name is filled from getTitle(), and on read the same
    // column is passed to the Reward constructor as its second argument.
    this.__insertAdapterOfReward = new EntityInsertionAdapter<Reward>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Reward` (`reward_action_type`,`resource_name`,`rewardResource`,`value`,`target_category_id`,`target_app_package`,`reward_id`,`task_id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reward value) {
        // reward_action_type comes from a primitive and is always written. Placeholder 8, task_id,
        // is what links the reward to a task. A reward stored with a NULL task_id is never matched
        // by the `task_id IN (...)` lookup, because NULL equals no key.
        stmt.bindLong(1, value.getRewardActionType());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getRewardResource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRewardResource());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
        if (value.getTargetCategoryId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetCategoryId());
        }
        if (value.getTargetAppPackage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTargetAppPackage());
        }
        if (value.getRewardId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getRewardId());
        }
        if (value.getTaskId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTaskId());
        }
      }
    };
    // completion_id is written from getPoints() and read back into setPoints() by every completion
    // query below, so the getter and setter pair must keep meaning the same value on both sides.
    this.__insertAdapterOfTaskCompletion = new EntityInsertionAdapter<TaskCompletions>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TaskCompletions` (`completion_date`,`completion_id`,`task_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskCompletions value) {
        // completion_date comes from a primitive and is always bound. It is the column that
        // countCompletions, getCompletionsInRange, getCompletions and observeCompletions filter
        // on.
        stmt.bindLong(1, value.getCompletionDate());
        if (value.getPoints() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getPoints());
        }
        if (value.getTaskId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTaskId());
        }
      }
    };
    this.__insertAdapterOfTaskApproval = new EntityInsertionAdapter<TaskApprovals>(__db) {
      @Override
      public String createQuery() {
        // approval_id is written from getId() and read back through setId().
        // requested_date and status are primitives and are always bound.
        return "INSERT OR REPLACE INTO `TaskApprovals` (`task_id`,`request_id`,`requested_date`,`requested_device_id`,`status`,`approved_date`,`approval_id`) VALUES (?,?,?,?,?,?,?)";
      }

      // Binds in the same order as the column list. status is written as a plain number, and the
      // pending-approval reads below only match rows whose status is 0.
      @Override
      public void bind(SupportSQLiteStatement stmt, TaskApprovals value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getTaskId());
        }
        if (value.getRequestId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRequestId());
        }
        stmt.bindLong(3, value.getRequestedDate());
        if (value.getRequestedDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRequestedDeviceId());
        }
        stmt.bindLong(5, value.getStatus());
        if (value.getApprovedDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getApprovedDate());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }
    };
    // The key comes from getCompletionDate(). If that is null, NULL is bound, and `task_id = NULL`
    // is never true in SQL, so no row is deleted and no error is raised.
    this.__deleteAdapterOfTask2 = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Task` WHERE `task_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        if (value.getCompletionDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getCompletionDate());
        }
      }
    };
    // Rewrites all seven columns of the matched row. The key is bound twice from
    // getCompletionDate(), at positions 5 and 8, so task_id is set to the value it already has and
    // the row keeps its identity. Under OR ABORT a constraint violation throws, and updateTask's
    // transaction then rolls back.
    this.__updateAdapterOfTask2 = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Task` SET `frequency` = ?,`name` = ?,`creation_date` = ?,`kp_user_id` = ?,`task_id` = ?,`type` = ?,`deleted_date` = ? WHERE `task_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        stmt.bindLong(1, value.getFrequency());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getCreationDate());
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        if (value.getCompletionDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCompletionDate());
        }
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        if (value.getLastCompletionDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLastCompletionDate());
        }
        // Placeholder 8 is the WHERE key. With a null getCompletionDate() it binds NULL, nothing
        // matches, and the update silently changes zero rows.
        if (value.getCompletionDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCompletionDate());
        }
      }
    };
    // Overwrites every Reward column of the row whose reward_id equals getRewardId(), including
    // task_id. Updating a reward can therefore move it to another task, and the reward-list reads
    // pick up the move on their next run.
    this.__updateAdapterOfReward = new EntityDeletionOrUpdateAdapter<Reward>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Reward` SET `reward_action_type` = ?,`resource_name` = ?,`rewardResource` = ?,`value` = ?,`target_category_id` = ?,`target_app_package` = ?,`reward_id` = ?,`task_id` = ? WHERE `reward_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reward value) {
        stmt.bindLong(1, value.getRewardActionType());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getRewardResource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRewardResource());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
        if (value.getTargetCategoryId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetCategoryId());
        }
        if (value.getTargetAppPackage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTargetAppPackage());
        }
        if (value.getRewardId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getRewardId());
        }
        if (value.getTaskId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTaskId());
        }
        // The WHERE key repeats placeholder 7. A reward without an id binds NULL here and updates
        // nothing.
        if (value.getRewardId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getRewardId());
        }
      }
    };
    // Removes at most the rows whose reward_id equals getRewardId(). A null id binds NULL, which
    // matches no row.
    this.__deleteAdapterOfReward = new EntityDeletionOrUpdateAdapter<Reward>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Reward` WHERE `reward_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reward value) {
        if (value.getRewardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getRewardId());
        }
      }
    };
    this.__updateAdapterOfTaskApproval = new EntityDeletionOrUpdateAdapter<TaskApprovals>(__db) {
      @Override
      public String createQuery() {
        // Keyed by approval_id, whose value comes from getId(), just as on insert.
        return "UPDATE OR ABORT `TaskApprovals` SET `task_id` = ?,`request_id` = ?,`requested_date` = ?,`requested_device_id` = ?,`status` = ?,`approved_date` = ?,`approval_id` = ? WHERE `approval_id` = ?";
      }

      // Placeholders 7 and 8 both come from getId(), so approval_id is rewritten with its own
      // value. With a null id the WHERE clause matches nothing and the call is a no-op.
      @Override
      public void bind(SupportSQLiteStatement stmt, TaskApprovals value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getTaskId());
        }
        if (value.getRequestId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRequestId());
        }
        stmt.bindLong(3, value.getRequestedDate());
        if (value.getRequestedDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRequestedDeviceId());
        }
        stmt.bindLong(5, value.getStatus());
        if (value.getApprovedDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getApprovedDate());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
    // A soft delete: it stamps deleted_date and keeps the row. The reads that add `deleted_date IS
    // NULL` then hide the task, while getTaskById, getTaskRewards and getTaskRewardsById still
    // return it.
    this.__preparedStmtOfMarkTaskDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Task SET deleted_date = ? WHERE task_id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because no column here needs a type converter: every value is bound and
   * read as a long, an int or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Returns the row id SQLite reports for the inserted row. Under OR REPLACE a conflicting stored
   * row is deleted first, and the id returned belongs to the newly written row.
   */
  @Override
  public long insertTask(final Task task) {
    // Checked before any transaction opens, so a call made from inside a suspending transaction
    // fails without leaving a transaction open.
    __db.assertNotSuspendingTransaction();
    long _result = 0L;
    // The commit depends on setTransactionSuccessful being reached. If the adapter throws, that
    // call is skipped, and endTransaction in the finally block rolls back the insert.
    __db.beginTransaction();
    try {
      _result = this.__insertAdapterOfTask2.insertAndReturnId(task);
      __db.setTransactionSuccessful();
      // Returning inside try still runs the finally block, so the transaction is ended before the
      // caller receives the id.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row id of the stored approval. updateApproval later matches rows by getId(), so
   * the caller has to put that id on the object with setId before updating it.
   */
  @Override
  public long insertApproval(final TaskApprovals approval) {
    __db.assertNotSuspendingTransaction();
    long _result = 0L;
    __db.beginTransaction();
    try {
      _result = this.__insertAdapterOfTaskApproval.insertAndReturnId(approval);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Matches the stored row by getId() and overwrites every column, including status and
   * approved_date. An approval read through getApprovalForDevice or getApprovalByRequestId,
   * changed in memory and passed back here, keeps its row. The count returned by handle is
   * dropped, so a missing row goes unreported.
   */
  @Override
  public void updateApproval(final TaskApprovals approval) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTaskApproval.handle(approval);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is written in one transaction. If any element fails, for example on a
   * constraint error, none of the list is kept. An empty list executes no insert and commits an
   * empty transaction.
   */
  @Override
  public void insertRewards(final List<Reward> rewards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfReward.insert(rewards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the reward update inside its own transaction. A reward whose id matches no row changes
   * nothing and raises no error.
   */
  @Override
  public void updateReward(final Reward reward) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReward.handle(reward);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The deletion commits with the transaction. When a row is actually removed, every LiveData that
   * watches Reward reruns and drops that reward from its task's list.
   */
  @Override
  public void deleteReward(final Reward reward) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deleteAdapterOfReward.handle(reward);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Under OR REPLACE, a completion that conflicts with a stored row on a key or unique constraint
   * replaces it. Otherwise a new row is added, and it becomes visible to the date-range counts and
   * lists.
   */
  @Override
  public void insertCompletion(final TaskCompletions taskCompletion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfTaskCompletion.insert(taskCompletion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Delegates to the update adapter, which keys on getCompletionDate(). A Task object that was
   * never read back from the database, or that lacks that value, updates no row.
   */
  @Override
  public void updateTask(final Task task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTask2.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows had task_id equal to taskId, and 0 means no such task. For example,
   * markTaskDeleted(7, 500) sets deleted_date to 500 on task 7, after which getAllTaskRewards and
   * getRewardsForTask stop listing it.
   */
  @Override
  public int markTaskDeleted(final long taskId, final long date) {
    __db.assertNotSuspendingTransaction();
    // The statement comes from the shared pool and has to go back. release sits in the finally
    // block after endTransaction, so it runs even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkTaskDeleted.acquire();
    int _argIndex = 1;
    // date fills placeholder 1 (the SET value) and taskId fills placeholder 2 (the WHERE key).
    // Swapping them would stamp a different row with a wrong value.
    _stmt.bindLong(_argIndex, date);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, taskId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed. That number is handed to the
      // caller unchanged once the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkTaskDeleted.release(_stmt);
    }
  }

  /**
   * BETWEEN includes both ends. With start 100 and end 200, completions dated 100, 150 and 200 are
   * all counted. If start is greater than end nothing matches and the result is 0.
   */
  @Override
  public int countCompletions(final long start, final long end) {
    final String _sql = "SELECT COUNT(*) FROM TaskCompletions WHERE completion_date BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, start);
    _statement.bindLong(2, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) returns one row even when nothing matches, so the fallback 0 only covers a cursor
      // with no rows at all.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      // The cursor is closed before the query is returned to the pool. The statement must not be
      // touched after release, because the pool may hand it to another caller.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses >= and <=, giving the same inclusive range as countCompletions, so for the same bounds
   * the list size equals that count. No transaction is opened here, unlike getCompletions.
   */
  @Override
  public List<TaskCompletions> getCompletionsInRange(final long from, final long to) {
    final String _sql = "SELECT * FROM TaskCompletions WHERE completion_date >= ? AND completion_date <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name once per query, and getColumnIndexOrThrow fails
      // immediately if the result lacks a column the mapping needs.
      final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_date");
      final int _cursorIndexOfCompletionId = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      // Sized to the row count up front. An empty result gives an empty list, never null.
      final List<TaskCompletions> _result = new ArrayList<TaskCompletions>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskCompletions _item;
        final long _tmpCompletionDate;
        _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
        // completion_date is the only constructor argument. completion_id and task_id are applied
        // afterwards through setters, and SQL NULL stays a null Integer or Long instead of
        // becoming 0.
        _item = new TaskCompletions(_tmpCompletionDate);
        final Integer _tmpCompletionId;
        if (_cursor.isNull(_cursorIndexOfCompletionId)) {
          _tmpCompletionId = null;
        } else {
          _tmpCompletionId = _cursor.getInt(_cursorIndexOfCompletionId);
        }
        _item.setPoints(_tmpCompletionId);
        final Long _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmpTaskId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every completion dated at or after limitRange, with no upper bound, for example all
   * rows whose completion_date is 300 or more when limitRange is 300.
   */
  @Override
  public List<TaskCompletions> getCompletions(final long limitRange) {
    final String _sql = "SELECT * FROM TaskCompletions WHERE completion_date >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limitRange);
    __db.assertNotSuspendingTransaction();
    // The read is wrapped in a transaction, and it is marked successful only after every row is
    // mapped. A mapping failure ends the transaction without that mark.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_date");
        final int _cursorIndexOfCompletionId = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_id");
        final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
        final List<TaskCompletions> _result = new ArrayList<TaskCompletions>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final TaskCompletions _item;
          final long _tmpCompletionDate;
          _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
          _item = new TaskCompletions(_tmpCompletionDate);
          final Integer _tmpCompletionId;
          if (_cursor.isNull(_cursorIndexOfCompletionId)) {
            _tmpCompletionId = null;
          } else {
            _tmpCompletionId = _cursor.getInt(_cursorIndexOfCompletionId);
          }
          _item.setPoints(_tmpCompletionId);
          final Long _tmpTaskId;
          if (_cursor.isNull(_cursorIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
          }
          _item.setTaskId(_tmpTaskId);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * limitRange is bound once, when the LiveData is built. Every rerun reuses that bound statement,
   * so a new threshold needs a new call and a new LiveData.
   */
  @Override
  public LiveData<List<TaskCompletions>> observeCompletions(final long limitRange) {
    final String _sql = "SELECT * FROM TaskCompletions WHERE completion_date >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limitRange);
    // Only TaskCompletions is watched: any insert, update or delete there reruns call() and emits
    // a fresh list. Writes to Task or Reward do not trigger it.
    return __db.getInvalidationTracker().createLiveData(new String[] {"TaskCompletions"}, true, new Callable<List<TaskCompletions>>() {
      @Override
      public List<TaskCompletions> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_date");
            final int _cursorIndexOfCompletionId = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_id");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
            final List<TaskCompletions> _result = new ArrayList<TaskCompletions>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TaskCompletions _item;
              final long _tmpCompletionDate;
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
              _item = new TaskCompletions(_tmpCompletionDate);
              final Integer _tmpCompletionId;
              if (_cursor.isNull(_cursorIndexOfCompletionId)) {
                _tmpCompletionId = null;
              } else {
                _tmpCompletionId = _cursor.getInt(_cursorIndexOfCompletionId);
              }
              _item.setPoints(_tmpCompletionId);
              final Long _tmpTaskId;
              if (_cursor.isNull(_cursorIndexOfTaskId)) {
                _tmpTaskId = null;
              } else {
                _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
              }
              _item.setTaskId(_tmpTaskId);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The pooled statement goes back only when this callable is garbage collected, because every
      // rerun needs it still bound to limitRange.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns null when no Task row has this task_id. Only the first row is mapped, so any further
   * rows with the same key are ignored. Unlike the reward reads, no transaction is opened and
   * deleted tasks are returned too.
   */
  @Override
  public Task getTaskById(final long taskId) {
    final String _sql = "SELECT * FROM Task WHERE task_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "kp_user_id");
      // The index names follow the getter mapping rather than the column names. The task_id column
      // feeds setCompletionDate, type feeds setNote, and deleted_date feeds setLastCompletionDate.
      // Writes use the same mapping, so any rename must change both sides together.
      final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_date");
      final Task _result;
      // moveToFirst returns false on an empty result, which is the only path that yields null.
      if (_cursor.moveToFirst()) {
        final Task _tmp;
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
        // Only these four columns go through the constructor. The other three are applied by
        // setters afterwards, so Task has to keep those setters.
        _tmp = new Task(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
        final Long _tmpCompletionDate;
        if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
          _tmpCompletionDate = null;
        } else {
          _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
        }
        _tmp.setCompletionDate(_tmpCompletionDate);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _tmp.setNote(_tmpNote);
        final Long _tmpLastCompletionDate;
        if (_cursor.isNull(_cursorIndexOfLastCompletionDate)) {
          _tmpLastCompletionDate = null;
        } else {
          _tmpLastCompletionDate = _cursor.getLong(_cursorIndexOfLastCompletionDate);
        }
        _tmp.setLastCompletionDate(_tmpLastCompletionDate);
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every task whose deleted_date is NULL, each paired with its rewards. The Task cursor is
   * walked twice, with the Reward lookup in between, and the whole sequence runs in one
   * transaction, so Task and Reward rows are read from one consistent state.
   */
  @Override
  public List<TaskRewards> getAllTaskRewards() {
    final String _sql = "SELECT * FROM Task WHERE deleted_date IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "kp_user_id");
        final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
        final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfLastCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_date");
        // Maps each distinct task_id to the list that will receive its rewards. Two Task rows with
        // an equal task_id would share one list object.
        final LongSparseArray<ArrayList<Reward>> _collectionRewards = new LongSparseArray<ArrayList<Reward>>();
        while (_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfCompletionDate);
          }
          // Rows with a NULL task_id get no entry and therefore no lookup. They receive an empty
          // reward list in the second pass.
          if (_tmpKey != null) {
            if (_collectionRewards.get(_tmpKey) == null) {
              _collectionRewards.put(_tmpKey, new ArrayList<Reward>());
            }
          }
        }
        // Moves the cursor back before the first row so the second loop's moveToNext starts at row
        // 0 again. Without this the second pass would see no rows.
        _cursor.moveToPosition(-1);
        // Fills the lists in place: the map's values are the same ArrayList objects fetched again
        // by key in the second pass.
        __fetchRelationshipRewardAsReward(_collectionRewards);
        final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final TaskRewards _item;
          final Task _tmpTask;
          final boolean _tmpIsNull;
          // The Task is replaced by null only when all seven columns are NULL. A row with any
          // non-NULL column becomes a full Task, and primitive columns that are NULL there read as
          // 0.
          _tmpIsNull = _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfCompletionDate) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfLastCompletionDate);
          if (_tmpIsNull) {
            _tmpTask = null;
          } else {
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
            _tmpTask = new Task(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
            final Long _tmpCompletionDate;
            if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
              _tmpCompletionDate = null;
            } else {
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
            }
            _tmpTask.setCompletionDate(_tmpCompletionDate);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _tmpTask.setNote(_tmpNote);
            final Long _tmpLastCompletionDate;
            if (_cursor.isNull(_cursorIndexOfLastCompletionDate)) {
              _tmpLastCompletionDate = null;
            } else {
              _tmpLastCompletionDate = _cursor.getLong(_cursorIndexOfLastCompletionDate);
            }
            _tmpTask.setLastCompletionDate(_tmpLastCompletionDate);
          }
          ArrayList<Reward> _tmpRewardsCollection;
          final Long _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfCompletionDate);
          }
          if (_tmpKey_1 != null) {
            _tmpRewardsCollection = _collectionRewards.get(_tmpKey_1);
          } else {
            _tmpRewardsCollection = null;
          }
          // Falls back to a fresh empty list, so every TaskRewards carries a non-null reward list
          // even when the key was NULL or had no rewards.
          if (_tmpRewardsCollection == null) {
            _tmpRewardsCollection = new ArrayList<Reward>();
          }
          _item = new TaskRewards(_tmpTask,_tmpRewardsCollection);
          _result.add(_item);
        }
        // Marked successful only after both passes and the reward lookup finish. An exception
        // anywhere ends the transaction without it.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same two-pass mapping as getAllTaskRewards but filters by kp_user_id alone, so tasks
   * marked deleted through markTaskDeleted are included. A userId with no tasks yields an empty
   * list.
   */
  @Override
  public List<TaskRewards> getTaskRewards(final long userId) {
    final String _sql = "SELECT * FROM Task WHERE kp_user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "kp_user_id");
        final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
        final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfLastCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_date");
        final LongSparseArray<ArrayList<Reward>> _collectionRewards = new LongSparseArray<ArrayList<Reward>>();
        while (_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfCompletionDate);
          }
          if (_tmpKey != null) {
            if (_collectionRewards.get(_tmpKey) == null) {
              _collectionRewards.put(_tmpKey, new ArrayList<Reward>());
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipRewardAsReward(_collectionRewards);
        final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final TaskRewards _item;
          final Task _tmpTask;
          final boolean _tmpIsNull;
          _tmpIsNull = _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfCompletionDate) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfLastCompletionDate);
          if (_tmpIsNull) {
            _tmpTask = null;
          } else {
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
            _tmpTask = new Task(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
            final Long _tmpCompletionDate;
            if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
              _tmpCompletionDate = null;
            } else {
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
            }
            _tmpTask.setCompletionDate(_tmpCompletionDate);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _tmpTask.setNote(_tmpNote);
            final Long _tmpLastCompletionDate;
            if (_cursor.isNull(_cursorIndexOfLastCompletionDate)) {
              _tmpLastCompletionDate = null;
            } else {
              _tmpLastCompletionDate = _cursor.getLong(_cursorIndexOfLastCompletionDate);
            }
            _tmpTask.setLastCompletionDate(_tmpLastCompletionDate);
          }
          ArrayList<Reward> _tmpRewardsCollection;
          final Long _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfCompletionDate);
          }
          if (_tmpKey_1 != null) {
            _tmpRewardsCollection = _collectionRewards.get(_tmpKey_1);
          } else {
            _tmpRewardsCollection = null;
          }
          if (_tmpRewardsCollection == null) {
            _tmpRewardsCollection = new ArrayList<Reward>();
          }
          _item = new TaskRewards(_tmpTask,_tmpRewardsCollection);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Filters by kp_user_id and keeps only rows whose deleted_date is NULL. A task marked through
   * markTaskDeleted therefore drops out here while getTaskRewards still lists it.
   */
  @Override
  public List<TaskRewards> getRewardsForTask(final long userId) {
    final String _sql = "SELECT * FROM Task WHERE kp_user_id = ? AND deleted_date IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "kp_user_id");
        final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
        final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfLastCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_date");
        final LongSparseArray<ArrayList<Reward>> _collectionRewards = new LongSparseArray<ArrayList<Reward>>();
        while (_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfCompletionDate);
          }
          if (_tmpKey != null) {
            if (_collectionRewards.get(_tmpKey) == null) {
              _collectionRewards.put(_tmpKey, new ArrayList<Reward>());
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipRewardAsReward(_collectionRewards);
        final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final TaskRewards _item;
          final Task _tmpTask;
          final boolean _tmpIsNull;
          _tmpIsNull = _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfCompletionDate) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfLastCompletionDate);
          if (_tmpIsNull) {
            _tmpTask = null;
          } else {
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
            _tmpTask = new Task(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
            final Long _tmpCompletionDate;
            if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
              _tmpCompletionDate = null;
            } else {
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
            }
            _tmpTask.setCompletionDate(_tmpCompletionDate);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _tmpTask.setNote(_tmpNote);
            final Long _tmpLastCompletionDate;
            if (_cursor.isNull(_cursorIndexOfLastCompletionDate)) {
              _tmpLastCompletionDate = null;
            } else {
              _tmpLastCompletionDate = _cursor.getLong(_cursorIndexOfLastCompletionDate);
            }
            _tmpTask.setLastCompletionDate(_tmpLastCompletionDate);
          }
          ArrayList<Reward> _tmpRewardsCollection;
          final Long _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfCompletionDate);
          }
          if (_tmpKey_1 != null) {
            _tmpRewardsCollection = _collectionRewards.get(_tmpKey_1);
          } else {
            _tmpRewardsCollection = null;
          }
          if (_tmpRewardsCollection == null) {
            _tmpRewardsCollection = new ArrayList<Reward>();
          }
          _item = new TaskRewards(_tmpTask,_tmpRewardsCollection);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The key pass walks every row returned, but only the first row becomes the result, and null is
   * returned when no task has this task_id. Unlike getTaskById this also loads the task's rewards,
   * and like it, it does not filter on deleted_date.
   */
  @Override
  public TaskRewards getTaskRewardsById(final long taskId) {
    final String _sql = "SELECT * FROM Task WHERE task_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "kp_user_id");
        final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
        final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfLastCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_date");
        final LongSparseArray<ArrayList<Reward>> _collectionRewards = new LongSparseArray<ArrayList<Reward>>();
        while (_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfCompletionDate);
          }
          if (_tmpKey != null) {
            if (_collectionRewards.get(_tmpKey) == null) {
              _collectionRewards.put(_tmpKey, new ArrayList<Reward>());
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipRewardAsReward(_collectionRewards);
        final TaskRewards _result;
        // moveToFirst places the cursor on row 0 directly, whatever position the key pass left it
        // in.
        if (_cursor.moveToFirst()) {
          final TaskRewards _item;
          final Task _tmpTask;
          final boolean _tmpIsNull;
          _tmpIsNull = _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfCompletionDate) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfLastCompletionDate);
          if (_tmpIsNull) {
            _tmpTask = null;
          } else {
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
            _tmpTask = new Task(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
            final Long _tmpCompletionDate;
            if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
              _tmpCompletionDate = null;
            } else {
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
            }
            _tmpTask.setCompletionDate(_tmpCompletionDate);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _tmpTask.setNote(_tmpNote);
            final Long _tmpLastCompletionDate;
            if (_cursor.isNull(_cursorIndexOfLastCompletionDate)) {
              _tmpLastCompletionDate = null;
            } else {
              _tmpLastCompletionDate = _cursor.getLong(_cursorIndexOfLastCompletionDate);
            }
            _tmpTask.setLastCompletionDate(_tmpLastCompletionDate);
          }
          ArrayList<Reward> _tmpRewardsCollection;
          final Long _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfCompletionDate);
          }
          if (_tmpKey_1 != null) {
            _tmpRewardsCollection = _collectionRewards.get(_tmpKey_1);
          } else {
            _tmpRewardsCollection = null;
          }
          if (_tmpRewardsCollection == null) {
            _tmpRewardsCollection = new ArrayList<Reward>();
          }
          _item = new TaskRewards(_tmpTask,_tmpRewardsCollection);
          _result = _item;
        } else {
          _result = null;
        }
        // The transaction commits even when the result is null, because a missing task is not an
        // error here.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The query takes no arguments, so one unbound statement serves every rerun for the lifetime of
   * the LiveData.
   */
  @Override
  public LiveData<List<TaskRewards>> observeAllTaskRewards() {
    final String _sql = "SELECT * FROM Task WHERE deleted_date IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches Reward as well as Task. Inserting, updating or deleting a reward reruns the query
    // even though the SQL selects only from Task, because the emitted lists include rewards.
    return __db.getInvalidationTracker().createLiveData(new String[] {"Reward", "Task"}, true, new Callable<List<TaskRewards>>() {
      @Override
      public List<TaskRewards> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "kp_user_id");
            final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfLastCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_date");
            final LongSparseArray<ArrayList<Reward>> _collectionRewards = new LongSparseArray<ArrayList<Reward>>();
            while (_cursor.moveToNext()) {
              final Long _tmpKey;
              if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getLong(_cursorIndexOfCompletionDate);
              }
              if (_tmpKey != null) {
                if (_collectionRewards.get(_tmpKey) == null) {
                  _collectionRewards.put(_tmpKey, new ArrayList<Reward>());
                }
              }
            }
            // Same rewind as in the one-shot reads. The reward lookup in between runs its own
            // query and cursor, leaving this cursor's position unchanged.
            _cursor.moveToPosition(-1);
            __fetchRelationshipRewardAsReward(_collectionRewards);
            final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TaskRewards _item;
              final Task _tmpTask;
              final boolean _tmpIsNull;
              _tmpIsNull = _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfCompletionDate) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfLastCompletionDate);
              if (_tmpIsNull) {
                _tmpTask = null;
              } else {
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
                _tmpTask = new Task(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
                final Long _tmpCompletionDate;
                if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                  _tmpCompletionDate = null;
                } else {
                  _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
                }
                _tmpTask.setCompletionDate(_tmpCompletionDate);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                  _tmpNote = null;
                } else {
                  _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _tmpTask.setNote(_tmpNote);
                final Long _tmpLastCompletionDate;
                if (_cursor.isNull(_cursorIndexOfLastCompletionDate)) {
                  _tmpLastCompletionDate = null;
                } else {
                  _tmpLastCompletionDate = _cursor.getLong(_cursorIndexOfLastCompletionDate);
                }
                _tmpTask.setLastCompletionDate(_tmpLastCompletionDate);
              }
              ArrayList<Reward> _tmpRewardsCollection;
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfCompletionDate);
              }
              if (_tmpKey_1 != null) {
                _tmpRewardsCollection = _collectionRewards.get(_tmpKey_1);
              } else {
                _tmpRewardsCollection = null;
              }
              if (_tmpRewardsCollection == null) {
                _tmpRewardsCollection = new ArrayList<Reward>();
              }
              _item = new TaskRewards(_tmpTask,_tmpRewardsCollection);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the pooled statement once the callable is no longer reachable, since reruns need
      // it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits null while no task has this task_id, and emits again if one is inserted later, because
   * Task is among the watched tables. taskId is bound once for the life of the returned LiveData.
   */
  @Override
  public LiveData<TaskRewards> observeTaskRewardsById(final long taskId) {
    final String _sql = "SELECT * FROM Task WHERE task_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    // Reward is watched too, so adding a reward with this task_id produces a new emission with the
    // longer list.
    return __db.getInvalidationTracker().createLiveData(new String[] {"Reward", "Task"}, true, new Callable<TaskRewards>() {
      @Override
      public TaskRewards call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "kp_user_id");
            final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfLastCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_date");
            final LongSparseArray<ArrayList<Reward>> _collectionRewards = new LongSparseArray<ArrayList<Reward>>();
            while (_cursor.moveToNext()) {
              final Long _tmpKey;
              if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getLong(_cursorIndexOfCompletionDate);
              }
              if (_tmpKey != null) {
                if (_collectionRewards.get(_tmpKey) == null) {
                  _collectionRewards.put(_tmpKey, new ArrayList<Reward>());
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipRewardAsReward(_collectionRewards);
            final TaskRewards _result;
            // Only the first row becomes the emitted value, and an empty result emits null.
            if (_cursor.moveToFirst()) {
              final TaskRewards _item;
              final Task _tmpTask;
              final boolean _tmpIsNull;
              _tmpIsNull = _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfCompletionDate) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfLastCompletionDate);
              if (_tmpIsNull) {
                _tmpTask = null;
              } else {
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
                _tmpTask = new Task(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
                final Long _tmpCompletionDate;
                if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                  _tmpCompletionDate = null;
                } else {
                  _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
                }
                _tmpTask.setCompletionDate(_tmpCompletionDate);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                  _tmpNote = null;
                } else {
                  _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _tmpTask.setNote(_tmpNote);
                final Long _tmpLastCompletionDate;
                if (_cursor.isNull(_cursorIndexOfLastCompletionDate)) {
                  _tmpLastCompletionDate = null;
                } else {
                  _tmpLastCompletionDate = _cursor.getLong(_cursorIndexOfLastCompletionDate);
                }
                _tmpTask.setLastCompletionDate(_tmpLastCompletionDate);
              }
              ArrayList<Reward> _tmpRewardsCollection;
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfCompletionDate);
              }
              if (_tmpKey_1 != null) {
                _tmpRewardsCollection = _collectionRewards.get(_tmpKey_1);
              } else {
                _tmpRewardsCollection = null;
              }
              if (_tmpRewardsCollection == null) {
                _tmpRewardsCollection = new ArrayList<Reward>();
              }
              _item = new TaskRewards(_tmpTask,_tmpRewardsCollection);
              _result = _item;
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same filter as getRewardsForTask. After markTaskDeleted stamps one of the user's tasks, the
   * next emission leaves it out, because the Task table changed.
   */
  @Override
  public LiveData<List<TaskRewards>> observeRewardsForTask(final long userId) {
    final String _sql = "SELECT * FROM Task WHERE kp_user_id = ? AND deleted_date IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Rewards changed for any task rerun this query, not only the user's, since invalidation
    // tracks whole tables.
    return __db.getInvalidationTracker().createLiveData(new String[] {"Reward", "Task"}, true, new Callable<List<TaskRewards>>() {
      @Override
      public List<TaskRewards> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "kp_user_id");
            final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfLastCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_date");
            final LongSparseArray<ArrayList<Reward>> _collectionRewards = new LongSparseArray<ArrayList<Reward>>();
            while (_cursor.moveToNext()) {
              final Long _tmpKey;
              if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getLong(_cursorIndexOfCompletionDate);
              }
              if (_tmpKey != null) {
                if (_collectionRewards.get(_tmpKey) == null) {
                  _collectionRewards.put(_tmpKey, new ArrayList<Reward>());
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipRewardAsReward(_collectionRewards);
            final List<TaskRewards> _result = new ArrayList<TaskRewards>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TaskRewards _item;
              final Task _tmpTask;
              final boolean _tmpIsNull;
              _tmpIsNull = _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfCompletionDate) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfLastCompletionDate);
              if (_tmpIsNull) {
                _tmpTask = null;
              } else {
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
                _tmpTask = new Task(_tmpFrequency,_tmpName,_tmpCreationDate,_tmpUserId);
                final Long _tmpCompletionDate;
                if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                  _tmpCompletionDate = null;
                } else {
                  _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
                }
                _tmpTask.setCompletionDate(_tmpCompletionDate);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                  _tmpNote = null;
                } else {
                  _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _tmpTask.setNote(_tmpNote);
                final Long _tmpLastCompletionDate;
                if (_cursor.isNull(_cursorIndexOfLastCompletionDate)) {
                  _tmpLastCompletionDate = null;
                } else {
                  _tmpLastCompletionDate = _cursor.getLong(_cursorIndexOfLastCompletionDate);
                }
                _tmpTask.setLastCompletionDate(_tmpLastCompletionDate);
              }
              ArrayList<Reward> _tmpRewardsCollection;
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfCompletionDate);
              }
              if (_tmpKey_1 != null) {
                _tmpRewardsCollection = _collectionRewards.get(_tmpKey_1);
              } else {
                _tmpRewardsCollection = null;
              }
              if (_tmpRewardsCollection == null) {
                _tmpRewardsCollection = new ArrayList<Reward>();
              }
              _item = new TaskRewards(_tmpTask,_tmpRewardsCollection);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Finds one pending approval (status 0) for the task, requested at or after limitRange, or
   * returns null when none match. The query has no ORDER BY, so when several rows match, LIMIT 1
   * takes whichever row SQLite returns first.
   */
  @Override
  public TaskApprovals getApprovalForDevice(final long taskId, final long limitRange) {
    final String _sql = "SELECT * FROM TaskApprovals WHERE task_id = ? AND status = 0 AND requested_date >= ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limitRange);
    __db.assertNotSuspendingTransaction();
    // A single-row read with no transaction around it. The cursor and pooled query are both closed
    // in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
      final int _cursorIndexOfRequestedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_device_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfApprovedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "approved_date");
      // approval_id is read into setId, mirroring the write side.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "approval_id");
      final TaskApprovals _result;
      if (_cursor.moveToFirst()) {
        final TaskApprovals _tmp;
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
        // The constructor takes six columns. approval_id is not one of them and is applied through
        // setId right after.
        _tmp = new TaskApprovals(_tmpTaskId,_tmpRequestId,_tmpRequestedDate,_tmpRequestedDeviceId,_tmpStatus,_tmpApprovedDate);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _tmp.setId(_tmpId);
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first approval with this request_id, or null. A null requestId binds SQL NULL, and
   * `request_id = NULL` is never true, so a null argument always returns null, even if some stored
   * rows have a NULL request_id.
   */
  @Override
  public TaskApprovals getApprovalByRequestId(final String requestId) {
    final String _sql = "SELECT * FROM TaskApprovals WHERE request_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (requestId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, requestId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
      final int _cursorIndexOfRequestedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_device_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfApprovedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "approved_date");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "approval_id");
      final TaskApprovals _result;
      if (_cursor.moveToFirst()) {
        final TaskApprovals _tmp;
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
        _tmp = new TaskApprovals(_tmpTaskId,_tmpRequestId,_tmpRequestedDate,_tmpRequestedDeviceId,_tmpStatus,_tmpApprovedDate);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _tmp.setId(_tmpId);
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists all pending approvals (status 0) requested at or after limitRange. When updateApproval
   * sets a row's status to anything but 0, that row disappears from the next emission.
   */
  @Override
  public LiveData<List<TaskApprovals>> observeApprovals(final long limitRange) {
    final String _sql = "SELECT * FROM TaskApprovals WHERE status = 0 AND requested_date >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limitRange);
    // Only TaskApprovals is watched, so a task deleted through markTaskDeleted does not by itself
    // cause a new emission here.
    return __db.getInvalidationTracker().createLiveData(new String[] {"TaskApprovals"}, true, new Callable<List<TaskApprovals>>() {
      @Override
      public List<TaskApprovals> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
            final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
            final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
            final int _cursorIndexOfRequestedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_device_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfApprovedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "approved_date");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "approval_id");
            final List<TaskApprovals> _result = new ArrayList<TaskApprovals>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final TaskApprovals _item;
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
              _item = new TaskApprovals(_tmpTaskId,_tmpRequestId,_tmpRequestedDate,_tmpRequestedDeviceId,_tmpStatus,_tmpApprovedDate);
              final Long _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getLong(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Releases the statement bound to limitRange only after the tracker's callable is gone.
        _statement.release();
      }
    });
  }

  /**
   * Adds to each list in _map the Reward rows whose task_id equals that list's key. No transaction
   * is opened here; every caller runs it inside the transaction that also read the Task rows, so
   * both reads see the same data.
   */
  private void __fetchRelationshipRewardAsReward(LongSparseArray<ArrayList<Reward>> _map) {
    // With no keys, no query is run and the lists stay empty.
    if (_map.isEmpty()) {
      return;
    }
    // SQLite limits the number of bind parameters, so large key sets are fetched in batches.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Splits the keys into chunks of exactly MAX_BIND_PARAMETER_CNT, and each full chunk goes
      // through the small-map path by recursion. With a limit of L and 2L+3 keys, two full chunks
      // are fetched inside the loop and the last 3 keys after it.
      LongSparseArray<ArrayList<Reward>> _tmpInnerMap = new LongSparseArray<ArrayList<Reward>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk holds the caller's own ArrayList objects, so rewards added during the
        // recursive call land in the lists the caller reads later.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipRewardAsReward(_tmpInnerMap);
          // A fresh map after each fetch keeps keys from a finished chunk from being queried
          // again.
          _tmpInnerMap = new LongSparseArray<ArrayList<Reward>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the remainder. When the key count is an exact multiple of the limit, _tmpIndex is
      // 0 here and no empty chunk is fetched.
      if (_tmpIndex > 0) {
        __fetchRelationshipRewardAsReward(_tmpInnerMap);
      }
      // The batched path returns here so the single-query code below never sees more keys than the
      // limit.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are listed explicitly in this order, which is what lets the fixed indexes 0 to 7
    // below replace name lookups. Adding or moving a column means changing both together.
    _stringBuilder.append("SELECT `reward_action_type`,`resource_name`,`rewardResource`,`value`,`target_category_id`,`target_app_package`,`reward_id`,`task_id` FROM `Reward` WHERE `task_id` IN (");
    final int _inputSize = _map.size();
    // Appends one comma-separated ? per key. For three keys the clause becomes `IN (?,?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // LongSparseArray keeps its keys sorted, so keys are bound in ascending task_id order. The
    // order of rewards within each list follows the cursor, not this binding order.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Runs on the caller's thread. The cursor is closed in the finally block even when mapping
    // throws.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. In that case the method returns with every
      // list left as it was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "task_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfRewardActionType = 0;
      final int _cursorIndexOfResourceName = 1;
      final int _cursorIndexOfRewardResource = 2;
      final int _cursorIndexOfValue = 3;
      final int _cursorIndexOfTargetCategoryId = 4;
      final int _cursorIndexOfTargetAppPackage = 5;
      final int _cursorIndexOfRewardId = 6;
      final int _cursorIndexOfTaskId = 7;
      while (_cursor.moveToNext()) {
        // Rewards with a NULL task_id are skipped, and so are rewards whose key has no list in
        // _map (checked below).
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<Reward> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final Reward _item_1;
          final int _tmpRewardActionType;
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
          // The constructor takes the six descriptive columns. reward_id and task_id are applied
          // through setters afterwards, with SQL NULL kept as null.
          _item_1 = new Reward(_tmpRewardActionType,_tmpResourceName,_tmpRewardResource,_tmpValue,_tmpTargetCategoryId,_tmpTargetAppPackage);
          final Long _tmpRewardId;
          if (_cursor.isNull(_cursorIndexOfRewardId)) {
            _tmpRewardId = null;
          } else {
            _tmpRewardId = _cursor.getLong(_cursorIndexOfRewardId);
          }
          _item_1.setRewardId(_tmpRewardId);
          final Long _tmpTaskId;
          if (_cursor.isNull(_cursorIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
          }
          _item_1.setTaskId(_tmpTaskId);
          // Rewards are appended in cursor order, and every Task row that shares the key sees the
          // same list.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
