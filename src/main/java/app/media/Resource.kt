/*
 * Models a load outcome as success with data, an optional error, or empty.
 */
package app.media

    sealed interface Resource<out T> {
        data class Success<out T>(val data: T) : Resource<T>
        data class Error(val exception: Exception? = null) : Resource<Nothing>
        object Empty : Resource<Nothing>
    }
