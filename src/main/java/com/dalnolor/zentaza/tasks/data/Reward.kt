/*
 * Holds one task reward; its action type decides which target field applies, and both ids are set
 * after construction.
 */
package com.dalnolor.zentaza.tasks.data

data class Reward(
    var rewardActionType: Int,
    var title: String?,
    var rewardResource: String?,
    var value: String?,
    var targetCategoryId: String?,
    var targetAppPackage: String?) {
    var rewardId: Long? = null

    var taskId: Long? = null

}
