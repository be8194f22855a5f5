/*
 * Room relation result pairing one task with the reward rows whose taskId equals the task's
 * completionDate key; the getters read only the first reward and return null when there is none.
 */
package app.tasks2

import androidx.room.Embedded
import androidx.room.Relation
import com.dalnolor.zentaza.tasks.data.Reward

// Helper class for the @Transaction query
data class TaskRewards(
    @Embedded
    var task: Task,

    @Relation(
        parentColumn = "completionDate",
        entityColumn = "taskId"
    )
    var rewards: List<Reward>
){

    /**
     * Finds the RewardKind whose label equals the first reward's rewardResource, and returns null
     * if there is no reward, no resource or no matching label.
     */
    fun getRewardType(): RewardKind?{
       val reward = rewards.firstOrNull()
        reward?.let{
            val type = it.rewardResource
            type?.let {  typeString ->
                return RewardKind.all.find { it.label == typeString }
            }

        }
        return null
    }

    fun getRewardTitle(): String?{
        return rewards.firstOrNull()?.title
    }

    fun getRewardDescription(): String?{
        return rewards.firstOrNull()?.value
    }

    fun getRewardAppPackage(): String?{
        return rewards.firstOrNull()?.targetAppPackage
    }

    fun getRewardCategoryId(): String?{
        return rewards.firstOrNull()?.targetCategoryId
    }
}
