package com.dalnolor.zentaza.inapp

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only the internal constructor can take another sink. getInstance always builds the instance with
 * the default PurchaseEventsStorage.
 */
class KPPurchasesEventsManager internal constructor(private val storage: PurchaseEventSink = PurchaseEventsStorage()) {
    companion object {
        /**
         * Volatile makes the instance set inside synchronized visible to the unlocked first read.
         * Locking happens only while instance is still null.
         */
        @Volatile
        private var instance: KPPurchasesEventsManager? = null

        @JvmStatic
        fun getInstance(): KPPurchasesEventsManager {
            return instance
                ?: synchronized(this) {
                    instance
                        ?: KPPurchasesEventsManager().also { instance = it }
                }
        }
    }

    fun store() {

        // toMap takes a copy now, on the calling thread, so later changes to
        // PurchaseLog.eventParams don't alter what gets stored.
        val event = PurchaseLog.eventParams.toMap()

        // Fire-and-forget: store returns at once, and a sink exception is caught and logged rather
        // than thrown.
        GlobalScope.launch {
            withContext(Dispatchers.IO){
                try {
                    storage.store(event)
                } catch (e: Exception) {
                    Log.e("KPEventsManager", "Failed to store event", e)
                }
            }
        }
    }
}
