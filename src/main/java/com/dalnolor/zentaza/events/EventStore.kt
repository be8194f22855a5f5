package com.dalnolor.zentaza.events

import com.dalnolor.zentaza.events.models.KPEvent

/** Where events are kept (FirebaseEventsStorage). */
interface EventStore {
    suspend fun save(event: KPEvent)
}
