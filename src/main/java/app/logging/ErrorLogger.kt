package app.logging

import android.util.Log

/** Writes a failure with its stack trace to the log under the given tag. */
object ErrorLogger {
    @JvmStatic
    fun log(message: String, tag: String, e: Throwable) {
        Log.e(tag, message, e)
    }
}
