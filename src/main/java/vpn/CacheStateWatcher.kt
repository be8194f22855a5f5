/*
 * Watches a per-user state value in Firebase Realtime Database and flushes the CacheChecker's
 * cache when that value moves away from the one last applied on this device. start attaches one
 * listener for the current user id and stop detaches it; both are synchronized and share the ref,
 * listener and key fields. Each snapshot goes through handleState, which compares the remote Long
 * with the value stored in SharedPreferences under a per-user key.
 */
package vpn

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.edit
import com.google.firebase.Firebase
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.dalnolor.zentaza.Utility

class CacheStateWatcher(
    context: Context,
    private val checker: CacheChecker
) {

    private val appContext: Context = context.applicationContext
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences("kpsb_cache_state", Context.MODE_PRIVATE)

    private var stateRef: DatabaseReference? = null
    private var stateListener: ValueEventListener? = null
    private var watchedKey: String? = null

    @Synchronized
    fun start() {
        val key = Utility.getUserId(appContext)
        if (key.isNullOrEmpty()) {
            return
        }
        // A repeat start for the same user while a listener is attached does nothing; a different
        // user first detaches the old listener.
        if (key == watchedKey && stateListener != null) {
            return
        }
        stop()

        val ref = Firebase.database
            .getReference(BASE_PATH)
            .child("prod")
            .child(Uri.encode(key))

        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                handleState(key, ref, snapshot)
            }

            override fun onCancelled(error: DatabaseError) {
                Utility.logVerbose("listener cancelled: ${error.message}", TAG)
            }
        }

        Utility.logVerbose("start: attaching listener at $ref", TAG)
        ref.addValueEventListener(listener)

        stateRef = ref
        stateListener = listener
        watchedKey = key
    }

    @Synchronized
    fun stop() {
        if (stateListener != null) {
            Utility.logVerbose("stop: detaching listener at $stateRef", TAG)
        }
        stateListener?.let { stateRef?.removeEventListener(it) }
        stateRef = null
        stateListener = null
        watchedKey = null
    }

    private fun handleState(key: String, ref: DatabaseReference, snapshot: DataSnapshot) {
        val remote = snapshot.child("state").value as? Long
        val appliedKey = "applied_$key"
        // contains is checked first, so a device that never stored a value reads null instead of
        // 0L and is treated as a first baseline.
        val applied = if (prefs.contains(appliedKey)) prefs.getLong(appliedKey, 0L) else null
        Utility.logVerbose("onState: remote=$remote applied=$applied exists=${snapshot.exists()}", TAG)
        when {
            remote == null -> {
                Utility.logVerbose("onState: node missing/malformed, creating it", TAG)
                // Writes the server's timestamp; the listener then fires again with a Long, and
                // that snapshot takes the baseline branch.
                ref.child("state").setValue(ServerValue.TIMESTAMP)
                    .addOnFailureListener { Utility.logError("failed to create state node", TAG, it) }
            }
            applied == remote -> {
                Utility.logVerbose("onState: state unchanged ($remote), cache kept", TAG)
            }
            else -> {
                // Example: applied 100 with remote 250 flushes and stores 250, while applied null
                // with remote 250 only stores 250.
                if (applied != null) {
                    Utility.logVerbose("onState: state changed $applied -> $remote, flushing cache", TAG)
                    checker.flushCache()
                } else {
                    Utility.logVerbose("onState: first baseline $remote, no flush", TAG)
                }
                prefs.edit { putLong(appliedKey, remote) }
            }
        }
    }

    private companion object {
        const val TAG = "KPSBCacheStateWatcher"
        const val BASE_PATH = "vpn_cache_state/v1"
    }
}
