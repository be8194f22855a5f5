package app.tasks2

import androidx.room.Entity

/**
 * The table name defaults to the class name. The DAO queries it as taskapprovals, which SQLite
 * matches without regard to case.
 */
@Entity
data class TaskApprovals(
    val taskId: Long?,
    val requestId: String,
    val requestedDate: Long,
    val requestedDeviceId: String,
    var status: Int = ApprovalStatus.Pending.value,
    var approvedDate: Long? = null
) {
    @androidx.room.PrimaryKey(autoGenerate = true)
    var id: Long? = null
}
