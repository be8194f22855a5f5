/*
 * Operation outcome: Success, Loading, Empty, or Error with a nullable message.
 */
package app.data

sealed class Result2 {
    object Success : Result2()
    object Loading : Result2()
    data class Error(val message: String?) : Result2()
    object Empty : Result2()
}
