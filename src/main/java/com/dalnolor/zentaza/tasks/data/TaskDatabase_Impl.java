package com.dalnolor.zentaza.tasks.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import app.tasks2.TaskDao;
import app.tasks2.TaskDao2;

/**
 * Room database implementation for TaskDatabase, written by hand (the build runs no annotation
 * processor). Schema version 7: the tables as migrations 1..7 leave them, read and written by
 * TaskDao2.
 */
public final class TaskDatabase_Impl extends TaskDatabase {
  private volatile TaskDao _taskDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `Task` (`frequency` INTEGER NOT NULL, `name` TEXT, `creation_date` INTEGER NOT NULL, `kp_user_id` INTEGER, `task_id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `deleted_date` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Reward` (`reward_action_type` INTEGER NOT NULL, `resource_name` TEXT, `rewardResource` TEXT, `value` TEXT, `target_category_id` TEXT, `target_app_package` TEXT, `reward_id` INTEGER PRIMARY KEY AUTOINCREMENT, `task_id` INTEGER, FOREIGN KEY(`task_id`) REFERENCES `Task`(`task_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TaskCompletions` (`completion_date` INTEGER NOT NULL, `completion_id` INTEGER PRIMARY KEY AUTOINCREMENT, `task_id` INTEGER, FOREIGN KEY(`task_id`) REFERENCES `Task`(`task_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TaskApprovals` (`approval_id` INTEGER PRIMARY KEY AUTOINCREMENT, `task_id` INTEGER, `request_id` TEXT NOT NULL, `requested_date` INTEGER NOT NULL, `requested_device_id` TEXT NOT NULL, `status` INTEGER NOT NULL, `approved_date` INTEGER, FOREIGN KEY(`task_id`) REFERENCES `Task`(`task_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `TaskApprovals`");
        db.execSQL("DROP TABLE IF EXISTS `TaskCompletions`");
        db.execSQL("DROP TABLE IF EXISTS `Reward`");
        db.execSQL("DROP TABLE IF EXISTS `Task`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "tasks-7", "tasks-7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Task", "Reward", "TaskCompletions", "TaskApprovals");
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `TaskApprovals`");
      _db.execSQL("DELETE FROM `TaskCompletions`");
      _db.execSQL("DELETE FROM `Reward`");
      _db.execSQL("DELETE FROM `Task`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public TaskDao getTaskDao() {
    if (_taskDao != null) {
      return _taskDao;
    }
    synchronized (this) {
      if (_taskDao == null) {
        _taskDao = new TaskDao2(this);
      }
      return _taskDao;
    }
  }
}
