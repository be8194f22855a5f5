/*
 * Holds everything one day cell shows, plus dayStart, which DayDiff uses as identity.
 */
package app.tasks3

import com.dalnolor.zentaza.tasks.kids.DayState

data class DayItem(
    val dayStart: Long,
    val label: String,
    val number: String,
    val state: DayState,
    val isToday: Boolean,
    val isSelected: Boolean,
    val isSelectable: Boolean,
)
