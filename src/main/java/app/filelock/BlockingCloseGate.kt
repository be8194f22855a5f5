package app.filelock

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts active blocks; [tryBlock] fails once the gate is closed.
 */
class BlockingCloseGate(
    private val closeAction: () -> Unit
) {
    // The number of successful tryBlock() calls not yet matched by unblock().
    private val blockCount = AtomicInteger(0)

    private val closed = AtomicBoolean(false)

    private val isClosed: Boolean
        get() = closed.get()

    /**
     * The closed check and the increment run under one monitor, so no other synchronized call on
     * this gate can interleave between them.
     */
    fun tryBlock(): Boolean = synchronized(this) {
        if (!isClosed) {
            blockCount.incrementAndGet()
            true
        } else {
            false
        }
    }

    /**
     * Each unblock() must follow a successful tryBlock(); a call that takes the count below zero
     * throws.
     */
    fun unblock() = synchronized(this) {
        val newCount = blockCount.decrementAndGet()

        if (newCount < 0) {
            throw IllegalStateException("Unbalanced call to unblock() detected.")
        }
    }
}
