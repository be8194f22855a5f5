/*
 * Closed set of reasons an app gets blocked, each with a fixed reasonCode from 0 to 6. The limit
 * cases carry the used time as text.
 */
package com.dalnolor.zentaza.events.models

sealed class BlockReason(val reasonCode: Int) {
    object Unapproved: BlockReason(0)
    data class AppTimeExpired (val usedTime: String) : BlockReason(1)
    object AppTimeSlotBlocked: BlockReason(2)
    object CategoryTimeSlotBlocked: BlockReason(3)
    data class CategoryLimitExpired(val usedTime: String, val categoryId: Long): BlockReason(4)
    data class DeviceLimitExpired(val usedTime: String): BlockReason(5)
    object DeviceTimeSlotBlocked: BlockReason(6)
}
