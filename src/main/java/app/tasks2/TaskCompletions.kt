/*
 * Room row for one task completion, keyed by its completionDate, so each date value holds at most
 * one row.
 */
package app.tasks2

import androidx.room.Entity

@Entity
data class TaskCompletions(
    @androidx.room.PrimaryKey
    val completionDate: Long
) {
    var points: Int? = null
    var taskId: Long? = null
}
