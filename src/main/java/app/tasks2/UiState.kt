package app.tasks2

/**
 * Screen states: loading, empty, ready, or an error with an optional message.
 */
sealed class UiState {
    object Loading : UiState()
    object Empty : UiState()
    data class Error(val message: String?) : UiState()
    object Ready : UiState()
}
