/*
 * Lists the four outcomes that a remote task approval reports to its caller.
 */
package com.dalnolor.zentaza.tasks.data

enum class RemoteApprovalResult {
    APPROVED,
    ALREADY_APPROVED,
    NOT_FOUND,
    ERROR
}
