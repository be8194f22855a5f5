/*
 * Serializes work on one file name across threads and, when useFileLock is set, across processes.
 * Every instance built with the same name shares one ReentrantLock, and the FileChannelLock is
 * held only while onLocked runs. Locks are released in reverse order.
 */
package app.filelock

import java.util.concurrent.locks.ReentrantLock

internal class FileLockRegistry(
    filename: String,
    useFileLock: Boolean
) {
    private val lock = FileLockRegistry.sharedLockFor(filename)
    private val fileLock = if (useFileLock) FileLockRegistry.newFileLock(filename) else null

    fun <T> withLock(
        onLocked: () -> T,
        onLockError: (Throwable) -> Nothing
    ): T {
        lock.lock()
        var locked = false

        return try {
            fileLock?.acquire()
            locked = true
            try {
                onLocked()
            } finally {
                fileLock?.release()
            }
        } catch (fatal: Throwable) {
            // Only a failure before the file lock was held goes to onLockError; errors from
            // onLocked or from releasing the file lock are rethrown unchanged.
            if (locked) throw fatal
            onLockError(fatal)
        } finally {
            lock.unlock()
        }
    }

    companion object {
        private val locks = mutableMapOf<String, ReentrantLock>()

        private fun newFileLock(filename: String): FileChannelLock {
            return FileChannelLock(filename)
        }

        /**
         * Synchronized so concurrent callers get the same lock for a name; entries are never
         * removed.
         */
        private fun sharedLockFor(filename: String): ReentrantLock = synchronized(this) {
            locks.getOrPut(filename) {
                ReentrantLock()
            }
        }
    }
}
