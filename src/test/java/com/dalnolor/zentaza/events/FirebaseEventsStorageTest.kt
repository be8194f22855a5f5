package com.dalnolor.zentaza.events

import com.dalnolor.zentaza.events.models.BlockReason
import com.dalnolor.zentaza.events.models.KPEvent
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseEventsStorageTest {

    // 2024-03-05 23:30 UTC
    private val time = 1709681400000L

    @Test
    fun blockedAppIsStoredUnderItsIdsAndUtcDayWhileLaunchesAreNot() = runBlocking {
        val storage = FirebaseEventsStorage()
        val blocked = KPEvent.AppBlockedEvent(
            userId = "kid/1", token = "tok", deviceId = "dev", time = time,
            packageName = "com.game", appName = "Game",
            blockedReason = BlockReason.AppTimeSlotBlocked, hasLauncher = true,
        )
        val launched = KPEvent.AppLaunchedEvent(
            userId = "kid", token = "tok", deviceId = "dev", time = time + 1,
            packageName = "com.game", appName = "Game",
        )

        storage.save(blocked)
        storage.save(launched)

        val db = FirebaseDatabase.getInstance()
        assertSame(blocked, db.valueAt("events/v2/prod/kid%2F1/tok/dev/20240305/$time"))
        assertNull(db.valueAt("events/v2/prod/kid/tok/dev/20240305/${time + 1}"))
    }
}
