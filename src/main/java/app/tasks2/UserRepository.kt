/*
 * Reads user rows (_id, name, image) from the Users table of the database held by
 * KidsLauncher.getInstance() and exposes them through one lazily created LiveData. That LiveData
 * reloads on its own background thread whenever it gains an active observer and posts only
 * non-empty results, so failures and empty tables leave the last posted value in place.
 */
package app.tasks2

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalnolor.zentaza.KidsLauncher
import java.util.concurrent.Executors

/*
Zentaza users repository
 */
class UserRepository (private val context: Context) {
    val currentUserId: Long
        get() = KidsLauncher.getInstance().currentUser.id

    /*
    LiveData to watch users from users table. Used it so changes are transparent
     */
    private val liveData: MutableLiveData<List<ZentaZaUser>> by lazy {
        object : MutableLiveData<List<ZentaZaUser>>() {
            /**
             * A single thread, so overlapping reloads run one after another.
             */
            private val executorService by lazy {
                Executors.newSingleThreadExecutor()
            }
            private fun refresh() {
                executorService.execute {
                    // Posts the users only when there are any
                    try {
                        val users = loadUsers()

                        if (users.isNotEmpty()) {
                            postValue(users)
                        }
                    } catch (ignored: Exception) {

                    }
                }
            }

            /**
             * This runs when the observer count goes from zero to one, so each return to an active
             * observer triggers a fresh load.
             */
            override fun onActive() {
                super.onActive()
                refresh()
            }
        }
    }

        /*
    Get zentaza users from users table and as a list

     */
    fun loadUsers(): List<ZentaZaUser> {
        val profiles = mutableListOf<ZentaZaUser>()
        var rawCursor: Cursor? = null
        try {
            rawCursor = KidsLauncher.getInstance().database
                .query("Users", arrayOf("_id", "name", "image"), null, null, null, null, null)
            // A zero-row cursor becomes null here, which skips the column lookups and leaves the
            // list empty.
            val cursor = rawCursor?.takeIf { it.count > 0 }

            // All three columns must exist; if any index is -1, no rows are read.
            cursor?.getColumnIndex("_id")?.takeIf { it != -1 }?.let { keyId ->
                cursor.getColumnIndex("name").takeIf { it != -1 }?.let { keyName ->
                    cursor.getColumnIndex("image").takeIf { it != -1 }?.let { keyImage ->
                        while (cursor.moveToNext()) {
                            val userId = cursor.getLong(keyId)
                            val name = cursor.getString(keyName)
                            val image = cursor.getString(keyImage)
                            profiles.add(ZentaZaUser(userId, name, image))
                        }
                        cursor.close()
                    }
                }
            }

        } catch (ignored: Exception) {

        } finally {
            // Closes the cursor on every path, including when the query or a row read throws.
            rawCursor?.close()
        }

        // After an exception, this holds only the rows read before it.
        return profiles
    }

    /*
    Return sigleton for observing changs in  users table
     */
    fun getUsers(): LiveData<List<ZentaZaUser>> = liveData

}
