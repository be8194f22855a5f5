package app.tasks2

import te.DrawableRes
import te.StringResIds

/**
 * iconRes is null only for TaskKind, so callers must handle a kind with no icon.
 */
sealed class RewardKind(
    val label: String,
    val titleRes: Int,
    val isRepeatable: Boolean = false,
    val isTimed: Boolean = false,
    val iconRes: Int? = null
) {
    object TaskKind : RewardKind("task", StringResIds.task)
    object PocketMoneyKind : RewardKind("pocketMoney", StringResIds.pocketMoney, iconRes = DrawableRes.iconPocketMoney)
    object TvKind : RewardKind("tv", StringResIds.tv, iconRes = DrawableRes.iconTv)
    /**
     * Only the three timer kinds set isRepeatable and isTimed.
     */
    object TimerKind : RewardKind("timer", StringResIds.timer, isRepeatable = true, isTimed = true, iconRes = DrawableRes.iconTimer)
    object TimerAppKind : RewardKind("timerApp", StringResIds.timerApp, isRepeatable = true, isTimed = true, iconRes = DrawableRes.iconTimer)
    object TimerCategoryKind : RewardKind("timerCategory", StringResIds.timerCategory, isRepeatable = true, isTimed = true, iconRes = DrawableRes.iconTimer)

    /**
     * The getter builds a new array on each call, so callers cannot change a shared list. The
     * order differs from the declaration order.
     */
    companion object { val all: Array<RewardKind> get() = arrayOf(TimerKind, TimerCategoryKind, TimerAppKind, PocketMoneyKind, TvKind, TaskKind) }
}
