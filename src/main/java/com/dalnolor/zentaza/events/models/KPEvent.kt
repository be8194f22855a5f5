/*
 * Models device-related events as a closed family of immutable records: each variant carries the
 * user, token, device and time fields declared by the sealed base, adds its own payload, and names
 * itself with a default eventType string.
 */
package com.dalnolor.zentaza.events.models

import annotations.Exported

/**
 * Subclasses forward every field except time to this constructor, so the base fills its own time
 * from the clock; reading time still returns the subclass value, since every subclass overrides
 * it.
 */
sealed class KPEvent(
    open val userId: String,
    open val token: String,
    open val deviceId: String,
    open val eventType: String,
    open val time: Long = System.currentTimeMillis()
) {

    /**
     * Data class equality includes time, so launches of the same package recorded at 1000 and 1001
     * ms are unequal; eventType is a defaulted parameter that a caller may replace.
     */
    data class AppLaunchedEvent(
        @Exported
        override val userId: String,
        @Exported
        override val token: String,
        @Exported
        override val deviceId: String,
        @Exported
        override val time: Long = System.currentTimeMillis(),
        override val eventType: String = "appLaunchedEvent",
        val packageName: String,
        val appName: String,
    ) :
        KPEvent(
            userId = userId,
            token = token,
            deviceId = deviceId,
            eventType = eventType
        )

    /**
     * blockedReason falls back to BlockReason.Unapproved when omitted, while hasLauncher has no
     * default and must be given.
     */
    data class AppBlockedEvent(
        @Exported
        override val userId: String,
        @Exported
        override val token: String,
        @Exported
        override val deviceId: String,
        @Exported
        override val time: Long = System.currentTimeMillis(),
        override val eventType: String = "appBlockedEvent",
        val packageName: String,
        val appName: String,
        val blockedReason: BlockReason = BlockReason.Unapproved,
        val hasLauncher: Boolean,
    ) :
        KPEvent(
            userId = userId,
            token = token,
            deviceId = deviceId,
            eventType = eventType
        )

    /**
     * No payload field here has a default, so entered, latitude, longitude and geofenceId must
     * each be supplied.
     */
    data class GeofenceEvent(
        @Exported
        override val userId: String,
        @Exported
        override val token: String,
        @Exported
        override val deviceId: String,
        @Exported
        override val time: Long = System.currentTimeMillis(),
        override val eventType: String = "geofenceEvent",
        val entered: Boolean,
        val latitude: Double,
        val longitude: Double,
        val geofenceId: Int,
    ) :
        KPEvent(
            userId = userId,
            token = token,
            deviceId = deviceId,
            eventType = eventType
        )

    /*
     *  event to communicate service's current status
     */
    data class KPServiceEvent(
        @Exported
        override val userId: String,
        @Exported
        override val token: String,
        @Exported
        override val deviceId: String,
        override val eventType: String = "kpServiceEvent",
        val running: Boolean,
        override val time: Long = System.currentTimeMillis()
    ) :
        KPEvent(
            userId = userId,
            token = token,
            deviceId = deviceId,
            eventType = eventType
        )

    /**
     * rewardValue and targetCategoryId are nullable but have no default, so callers pass null
     * explicitly; kidUserId is a Long separate from the inherited String userId.
     */
    data class TaskApprovalRequestedEvent(
        @Exported override val userId: String,
        @Exported override val token: String,
        @Exported override val deviceId: String,
        @Exported override val time: Long = System.currentTimeMillis(),
        override val eventType: String = "taskApprovalRequestedEvent",
        val requestId: String,
        val taskId: Long,
        val kidUserId: Long,
        val taskName: String,
        val rewardActionType: Int,
        val rewardValue: String?,
        val targetCategoryId: String?,
    ) : KPEvent(
        userId = userId,
        token = token,
        deviceId = deviceId,
        eventType = eventType
    )
}
