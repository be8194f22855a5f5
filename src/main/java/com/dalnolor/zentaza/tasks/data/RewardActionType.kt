/*
 * Maps each reward action kind to the integer code stored in Reward.rewardActionType.
 */
package com.dalnolor.zentaza.tasks.data

sealed class RewardActionType(val value: Int) {
    object Points : RewardActionType(1)
    object Category2 : RewardActionType(3)
    object Resource : RewardActionType(2)
    object App : RewardActionType(4)
}
