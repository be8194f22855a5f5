package app.tasks2

import androidx.room.Entity

@Entity(tableName = "tasks")
class Task(
    val frequency: Int = TabKind.Default.value,
    var name: String,
    val creationDate: Long = System.currentTimeMillis(),
    val userId: Long? = null
) {
    /**
     * Null until the row is inserted; TaskDao.saveTaskWithRewards writes the generated id back
     * here, and every DAO lookup by task id filters on this column.
     */
    @androidx.room.PrimaryKey(autoGenerate = true)
    var completionDate: Long? = null

    var note: String? = null

    var lastCompletionDate: Long? = null

    var approved: Boolean = false
    var rewarded: Boolean = false

    /**
     * A task whose approval was requested and is still open needs the grown-up's PIN to complete.
     */
    fun requiresUnlock(): Boolean = rewarded && !approved

    // Copies the stored values; the approved and rewarded flags start out unset
    fun copy(
        frequency: Int = this.frequency,
        name: String = this.name,
        creationDate: Long = this.creationDate,
        userId: Long? = this.userId,
        completionDate: Long? = this.completionDate,
        note: String? = this.note,
        lastCompletionDate: Long? = this.lastCompletionDate
    ): Task {
        val task = Task(frequency, name, creationDate, userId)
        // Carrying the key over means that updating the copy writes to the same row as the
        // original.
        task.completionDate = completionDate
        task.note = note
        task.lastCompletionDate = lastCompletionDate
        return task
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so an instance of a subclass never equals a plain Task.
        if (Task::class.java != other?.javaClass) return false

        other as Task

        if (frequency != other.frequency) return false
        if (name != other.name) return false
        if (creationDate != other.creationDate) return false
        if (userId != other.userId) return false
        if (completionDate != other.completionDate) return false
        if (note != other.note) return false
        if (lastCompletionDate != other.lastCompletionDate) return false
        if (approved != other.approved) return false
        return rewarded == other.rewarded
    }

    /**
     * Mixes the same fields as equals, with each null adding 0, so equal tasks get equal hashes.
     */
    override fun hashCode(): Int {
        var result = frequency
        result = 31 * result + name.hashCode()
        result = 31 * result + creationDate.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (completionDate?.hashCode() ?: 0)
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + (lastCompletionDate?.hashCode() ?: 0)
        result = 31 * result + approved.hashCode()
        result = 31 * result + rewarded.hashCode()
        return result
    }

    override fun toString(): String {
        return "Task(frequency=$frequency, name=$name, creationDate=$creationDate, userId=$userId)"
    }
}
