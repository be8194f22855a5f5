/*
 * Loads users from the launcher database's "Users" table and exposes them through a LiveData that
 * reloads on a background thread. The active user id comes from KidsLauncher's current user, not
 * from this table. loadUsers reads synchronously on the calling thread. UserLiveData calls it on
 * its own single-thread executor and posts only non-empty results, so observers keep the previous
 * list when the table is empty or the read fails.
 */
package com.dalnolor.zentaza.tasks.data

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.tasks2.ZentaZaUser as User
import com.dalnolor.zentaza.KidsLauncher

/**
 * Repository for the users and the active user id.
 */
class UsersRepository(val context: Context) {

  /**
   * Created lazily once per repository, so every getUsersLiveData caller shares one instance and
   * its executor.
   */
  private val users: UserLiveData by lazy { getUserLiveData(context) }

  private fun getUserLiveData(context: Context) = UserLiveData(this)

  fun getActiveUserId(): Long = KidsLauncher.getInstance().currentUser.id

  /**
   * Returns an empty list when the table has no rows, a column is missing or the query throws;
   * rows are added in cursor order.
   */
  fun loadUsers(): List<User> {
    val users = mutableListOf<User>()
    var cursor: Cursor? = null
    try {
      cursor = KidsLauncher.getInstance().database
          .query("Users", arrayOf("_id", "name", "image"), null, null, null, null, null)
      if (cursor.count > 0) {
        // A missing column leaves the list empty.
        cursor.getColumnIndex("_id").takeIf { it != -1 }?.let { idCol ->
          cursor.getColumnIndex("name").takeIf { it != -1 }?.let { nameCol ->
            cursor.getColumnIndex("image").takeIf { it != -1 }?.let { imageCol ->
              while (cursor.moveToNext()) {
                users.add(
                    User(
                        id = cursor.getLong(idCol),
                        name = cursor.getString(nameCol),
                        image = cursor.getString(imageCol),
                    )
                )
              }
              cursor.close()
            }
          }
        }
      }
    } catch (e: Exception) {
    } finally {
      cursor?.close()
    }
    return users
  }

  fun getUsersLiveData(): LiveData<List<User>> = users

  internal class UserLiveData(private val repository: UsersRepository) :
      MutableLiveData<List<User>>() {
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Each change from no active observers to at least one triggers a reload, so a returning
     * screen sees table changes made while it was inactive.
     */
    override fun onActive() {
      super.onActive()
      refreshUsers()
    }

    private fun refreshUsers() {
      executor.execute { loadAndPostUsers(repository, this) }
    }

    companion object {
      private fun loadAndPostUsers(repository: UsersRepository, liveData: UserLiveData) {
        try {
          val users = repository.loadUsers()
          // Skipping empty results keeps the last posted list, and the value stays null until some
          // load returns users.
          if (users.isNotEmpty()) {
            liveData.postValue(users)
          }
        } catch (e: Exception) {}
      }
    }
  }
}
