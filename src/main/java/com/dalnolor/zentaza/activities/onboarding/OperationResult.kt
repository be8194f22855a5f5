/*
 * Models an operation as loading, success with data, or error with an optional exception.
 */
package com.dalnolor.zentaza.activities.onboarding

sealed interface OperationResult<out T> {
    object Loading : OperationResult<Nothing>
    data class Success<T>(val data: T) : OperationResult<T>
    data class Error(val exception: Exception? = null) : OperationResult<Nothing>
}
