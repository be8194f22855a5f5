/*
 * A closed set of form validation outcomes, each a singleton, so callers can match them
 * exhaustively with when.
 */
package com.dalnolor.zentaza.tasks.parent.details

sealed class TaskValidationError {
    object AllFieldsEmptyError : TaskValidationError()
    object UnknownFieldError : TaskValidationError()
    object RewardValueRequiredError : TaskValidationError()
    object RewardIconTextRequiredError : TaskValidationError()
    object RewardTitleRequiredError : TaskValidationError()
    object InvalidRewardValueError : TaskValidationError()
    object TitleRequiredError: TaskValidationError()
}
