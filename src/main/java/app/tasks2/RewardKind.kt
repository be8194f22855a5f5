/*
 * Fixed set of reward kinds, each a singleton carrying a string label, a title string resource,
 * repeatable and timed flags, and an optional icon resource.
 */
package app.tasks2

import com.dalnolor.zentaza.R

sealed class RewardKind(
    val label: String,
    val titleRes: Int,
    val isRepeatable: Boolean = false,
    val isTimed: Boolean = false,
    val iconRes: Int? = null
) {
    /**
     * TaskKind is the only kind without an icon, and the three timer kinds are the only
     * repeatable, timed ones.
     */
    object TaskKind : RewardKind("task", R.string.reward_kind_task)
    object PocketMoneyKind : RewardKind("pocketMoney", R.string.reward_kind_pocket_money, iconRes = R.drawable.ic_reward_pocket_money)
    object TvKind : RewardKind("tv", R.string.reward_kind_tv, iconRes = R.drawable.ic_reward_tv)
    object TimerKind : RewardKind("timer", R.string.reward_kind_timer, isRepeatable = true, isTimed = true, iconRes = R.drawable.ic_reward_timer)
    object TimerAppKind : RewardKind("timerApp", R.string.reward_kind_timer_app, isRepeatable = true, isTimed = true, iconRes = R.drawable.ic_reward_timer)
    object TimerCategoryKind : RewardKind("timerCategory", R.string.reward_kind_timer_category, isRepeatable = true, isTimed = true, iconRes = R.drawable.ic_reward_timer)

    /**
     * Builds a fresh array on each read, timers first, in an order unlike the declaration order.
     */
    companion object { val all: Array<RewardKind> get() = arrayOf(TimerKind, TimerCategoryKind, TimerAppKind, PocketMoneyKind, TvKind, TaskKind) }
}
