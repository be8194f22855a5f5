/*
 * Notification categories for the app, each object fixing a key, a title string resource, flags
 * for persistent and ongoing display, and an optional icon resource. The companion's list gathers
 * all six objects so callers can iterate over every category.
 */
package app.data

import app.tasks.DrawableIds
import app.tasks.StringIds

sealed class NotificationType(
    val key: String,
    val titleRes: Int,
    val persistent: Boolean = false,
    val ongoing: Boolean = false,
    val iconRes: Int? = null,
) {
    object TaskNotification : NotificationType("task", StringIds.taskTitle)

    object PocketMoneyNotification : NotificationType("pocketMoney", StringIds.pocketMoneyTitle, iconRes = DrawableIds.pocketMoneyIcon)

    object TvNotification : NotificationType("tv", StringIds.tvTitle, iconRes = DrawableIds.tvIcon)

    /**
     * Only the three timer categories set persistent and ongoing. The others keep the false
     * defaults, and TaskNotification also leaves the icon null.
     */
    object TimerNotification : NotificationType("timer", StringIds.timerTitle, persistent = true, ongoing = true, iconRes = DrawableIds.timerIcon)

    object TimerAppNotification : NotificationType("timerApp", StringIds.timerAppTitle, persistent = true, ongoing = true, iconRes = DrawableIds.timerIcon)

    object TimerCategoryNotification : NotificationType("timerCategory", StringIds.timerCategoryTitle, persistent = true, ongoing = true, iconRes = DrawableIds.timerIcon)

    companion object {
        /**
         * The getter builds a new array on each access, so a caller that mutates it affects no one
         * else. The timer categories come first in this order.
         */
        val all: Array<NotificationType>
            get() = arrayOf(
                TimerNotification,
                TimerCategoryNotification,
                TimerAppNotification,
                PocketMoneyNotification,
                TvNotification,
                TaskNotification,
            )
    }
}
