/*
 * Saves some app events to the Firebase Realtime Database under the "events" node. save first asks
 * shouldStore, which admits only AppBlockedEvent and TaskApprovalRequestedEvent, so every other
 * event returns before anything is built. For a stored event, the key path is v2/prod, then the
 * URI-encoded user id, token and device id, then the event's UTC day and its raw time. The event
 * object is written there with setValue, and the write's outcome is only logged.
 */
package com.dalnolor.zentaza.events

import android.net.Uri
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.database.ktx.database
import com.google.firebase.Firebase
import com.dalnolor.zentaza.events.models.KPEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FirebaseEventsStorage : EventStore {
    override suspend fun save(event: KPEvent) {
        if (!shouldStore(event)) {
            return
        }
        // Uri.encode escapes "/" inside the ids, so each id stays one path segment. For example,
        // the user "a/b" becomes "a%2Fb".
        val path = mutableListOf("v2", "prod")

        path.add(Uri.encode(event.userId))
        path.add(Uri.encode(event.token))
        path.add(Uri.encode(event.deviceId))

        val task = when (event) {
            is KPEvent.AppLaunchedEvent -> {
                // Example: time 0 adds "19700101" and "0", giving
                // v2/prod/<user>/<token>/<device>/19700101/0. Events from one device on the same
                // UTC day share a parent node.
                path.addAll(listOf(formatDate(event.time), event.time.toString()))
                Firebase.database.getReference("events")
                    .child(path.joinToString("/")).setValue(event)
            }

            is KPEvent.GeofenceEvent -> {
                path.addAll(listOf(formatDate(event.time), event.time.toString()))
                // Logs the full key path at debug level before writing.
                Log.d("**", "geofence stored " + path.joinToString("/"))
                Firebase.database.getReference("events")
                    .child(path.joinToString("/")).setValue(event)
            }

            is KPEvent.KPServiceEvent -> {
                // No write is made here, so task is null and the safe calls below attach no
                // listeners.
                null
            }

            is KPEvent.AppBlockedEvent -> {
                path.addAll(listOf(formatDate(event.time), event.time.toString()))
                Firebase.database.getReference("events")
                    .child(path.joinToString("/")).setValue(event)
            }

            is KPEvent.TaskApprovalRequestedEvent -> {
                path.addAll(listOf(formatDate(event.time), event.time.toString()))
                Firebase.database.getReference("events")
                    .child(path.joinToString("/")).setValue(event)
            }
        }

        // onStoreSuccess runs only when the write succeeds; a failed write goes to onStoreFailure.
        task?.addOnSuccessListener { onStoreSuccess(task) }
            ?.addOnFailureListener(::onStoreFailure)
    }

    /**
     * Each branch returns, so a new KPEvent subtype must be given an explicit answer here. The
     * true cases are the only ones save writes.
     */
    fun shouldStore(event: KPEvent): Boolean {
        when (event) {
            is KPEvent.AppLaunchedEvent -> {
                return false
            }

            is KPEvent.GeofenceEvent -> {
                return false
            }

            is KPEvent.KPServiceEvent -> {
                return false
            }

            is KPEvent.AppBlockedEvent -> {
                return true
            }

            is KPEvent.TaskApprovalRequestedEvent -> {
                return true
            }
        }
    }

    // The event's day in UTC as yyyyMMdd, like inapp's today()
    private fun formatDate(time: Long): String =
        SimpleDateFormat("yyyyMMdd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(time))

    /**
     * Only logs; the task is not read.
     */
    private fun onStoreSuccess(task: Task<*>) {
        Log.d("EventsStorage","store: success")
    }

    /**
     * Logs the failure with its stack trace and does not rethrow, so a failed write never reaches
     * save's caller.
     */
    private fun onStoreFailure(e: java.lang.Exception) {
        Log.e("EventsStorage", "store: failure",e)
    }
}
