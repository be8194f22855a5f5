package com.dalnolor.zentaza.inapp

/**
 * Accepts one purchase event as string key/value pairs; store suspends while it is being kept.
 */
internal interface PurchaseEventSink {
    suspend fun store(map: Map<String, String>)
}
