/*
 * Writes each purchase event to the Firebase Realtime Database at purchase_events/v1/prod/<UTC
 * day>/<email>/<id>. The write is started but not awaited, so store returns before it completes;
 * the result is only logged through the listeners. Exceptions thrown while building the path are
 * swallowed. An event with the same email and ID on the same day overwrites the earlier one.
 */
package com.dalnolor.zentaza.inapp

import android.net.Uri
import com.google.firebase.Firebase
import com.google.firebase.database.ktx.database
import com.dalnolor.zentaza.Utility

internal class PurchaseEventsStorage : PurchaseEventSink {
    override suspend fun store(map: Map<String, String>) {
        try {
            // Characters not allowed in database paths
            val cleanedChars = Regex("[.#$\\[\\]]")
            // A missing email becomes "unknown" and a missing ID becomes "0". Uri.encode escapes
            // slashes, so each value stays a single path segment.
            val ref = listOf(
                "v1",
                "prod",
                Uri.encode(today()),
                Uri.encode(map[PurchaseLog.userEmailKey]?.replace(cleanedChars, "") ?: "unknown"),
                Uri.encode(map[PurchaseLog.idKey] ?: "0")
            ).joinToString("/")
            Firebase.database.getReference("purchase_events")
                .child(ref)
                .setValue(map)
                .addOnSuccessListener(::onStoreSuccess)
                .addOnFailureListener(::onStoreFailure)
        } catch (e: Exception) {
        }
    }

    private fun onStoreSuccess(result: Void?) =
        Utility.logVerbose("store: success", tag())

    private fun onStoreFailure(e: Exception) =
        Utility.logError("store: failure", tag(), e)

    private fun tag() = "PurchaseEventsStorage"
}
