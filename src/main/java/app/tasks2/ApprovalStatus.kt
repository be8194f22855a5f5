package app.tasks2

/**
 * Status of a TaskApprovals row; the DAO reads pending requests as status = 0.
 */
enum class ApprovalStatus(val value: Int) {
    Pending(0),
    Approved(1)
}
