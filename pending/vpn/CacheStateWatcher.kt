package vpn

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.edit
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.a_2
import com.dalnolor.zentaza.Utility
import pa.f_2
import pa.h_2

class CacheStateWatcher(
    context: Context,
    private val checker: CacheChecker
) {

    private val appContext: Context = context.applicationContext
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences("kpsb_cache_state", Context.MODE_PRIVATE)

    private var stateRef: DatabaseReference? = null
    private var stateListener: h_2? = null
    private var watchedKey: String? = null

    @Synchronized
    fun start() {
        val key = Utility.getAccountKey(appContext)
        if (key.isNullOrEmpty()) {
            return
        }
        // Calling start again for the same account is a no-op; a different account detaches the
        // old listener first.
        if (key == watchedKey && stateListener != null) {
            return
        }
        stop()

        val ref = ab.a_2.a(qc.a_2.a)
            .e(BASE_PATH)
            .g("prod")
            .g(Uri.encode(key))

        val listener = object : h_2 {
            override fun b(snapshot: a_2) {
                handleState(key, ref, snapshot)
            }

            override fun a(error: pa.a_2) {
                Utility.logWarning("listener cancelled: ${error.g()}", TAG)
            }
        }

        Utility.logDebug("start: attaching listener at ${ref.c()}", TAG)
        // The fields are set only after attaching, so stop() can always detach what start()
        // attached.
        ref.b(listener)

        stateRef = ref
        stateListener = listener
        watchedKey = key
    }

    @Synchronized
    fun stop() {
        if (stateListener != null) {
            Utility.logDebug("stop: detaching listener at ${stateRef?.c()}", TAG)
        }
        // Safe to call when nothing is attached; all three fields are cleared regardless.
        stateListener?.let { stateRef?.e(it) }
        stateRef = null
        stateListener = null
        watchedKey = null
    }

    private fun handleState(key: String, ref: DatabaseReference, snapshot: a_2) {
        // A missing or non-Long value is treated as absent and the node is rewritten.
        val remote = snapshot.a("state").e() as? Long
        val appliedKey = "applied_$key"
        // contains() keeps "never applied" (null) distinct from a stored value of 0.
        val applied = if (prefs.contains(appliedKey)) prefs.getLong(appliedKey, 0L) else null
        Utility.logDebug("onState: remote=$remote applied=$applied exists=${snapshot.b()}", TAG)
        when {
            remote == null -> {
                Utility.logDebug("onState: node missing/malformed, creating it", TAG)
                ref.g("state").j(f_2.a)
                    .addOnFailureListener { Utility.logError("failed to create state node", TAG, it) }
            }
            // Compares by value, so equal Long values count as unchanged.
            applied == remote -> {
                Utility.logDebug("onState: state unchanged ($remote), cache kept", TAG)
            }
            else -> {
                if (applied != null) {
                    Utility.logDebug("onState: state changed $applied -> $remote, flushing cache", TAG)
                    checker.flushCache()
                } else {
                    Utility.logDebug("onState: first baseline $remote, no flush", TAG)
                }
                // Stored per account key, so switching accounts does not reuse another account's
                // baseline.
                prefs.edit { putLong(appliedKey, remote) }
            }
        }
    }

    private companion object {
        const val TAG = "KPSBCacheStateWatcher"
        const val BASE_PATH = "vpn_cache_state/v1"
    }
}
