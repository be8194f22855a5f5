package app.filelock

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

/**
 * A class for acquiring file-based interprocess locks.
 */
class FileChannelLock(
    filename: String
) {
    private var channel: FileChannel? = null

    /** The path of the lock file. */
    private val lockPath = "$filename.lck"

    /**
     * A second call while the lock is held returns at once; otherwise this blocks until the lock
     * on the .lck file is granted.
     */
    fun acquire() {

        if (this.channel != null) {
            return
        }

        try {
            val lockFile = File(lockPath)

            // Missing parent directories are created so that FileOutputStream can open the lock
            // file.
            lockFile.parentFile?.mkdirs()

            this.channel = FileOutputStream(lockFile).channel
            this.channel?.lock()
        } catch (ex: Throwable) {
            // On any failure the half-opened channel is closed and cleared so a later acquire
            // starts over.
            this.channel?.close()
            this.channel = null
            throw IllegalStateException("Unable to lock file: '$lockPath'.", ex)
        }
    }

    fun release() {

        val channel = this.channel ?: return

        try {
            // Closing the channel also releases the lock taken on it.
            channel.close()
        } finally {
            // Clear the channel variable to ensure [acquire] can run again.
            this.channel = null
        }
    }
}
