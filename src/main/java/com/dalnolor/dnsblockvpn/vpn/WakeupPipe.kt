package com.dalnolor.dnsblockvpn.vpn

import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.Log
import java.io.FileDescriptor

/**
 * Self-pipe: writing a byte to writeEnd makes readEnd readable, which wakes any waiter on it, and
 * pendingResult carries the reason.
 */
class WakeupPipe {
    companion object {
        private val WAKE_BYTE = byteArrayOf(1)
    }

    // descriptors[0] is the read end, descriptors[1] is the write end
    private val descriptors = Os.pipe()

    val readEnd = descriptors[0]
    private val writeEnd = descriptors[1]

    // Scratch buffer for draining wake-up bytes; its contents are never used.
    private val readBuffer = ByteArray(64)

    // Failures are only logged.
    private fun setNonBlocking(descriptor: FileDescriptor, end: String) {
        try {
            val flags = Os.fcntlInt(descriptor, OsConstants.F_GETFL, 0)
            Os.fcntlInt(descriptor, OsConstants.F_SETFL, flags or OsConstants.O_NONBLOCK)
        } catch (e: ErrnoException) {
            Log.e(
                "DnsBlockVpn/Controller",
                "setNonBlocking: Failed to set O_NONBLOCK on $end end",
                e
            )
        }
    }

    /**
     * If setting O_NONBLOCK fails, it is only logged, and reads or writes on that end can then
     * block.
     */
    init {
        // Set the read end to non-blocking mode, so that draining the pipe never blocks.
        setNonBlocking(readEnd, "read")

        // Set the write end to non-blocking mode, so that triggering a wake-up never blocks.
        // When the pipe is full, writes fail with EAGAIN instead.
        setNonBlocking(writeEnd, "write")
    }

    // Closes both ends once. Failures are only logged.
    fun close() {
        // Guards against closing the descriptors twice, since a second close could hit a
        // descriptor number that has been reused.
        if (closed) return
        closed = true

        try {
            Os.close(readEnd)
        } catch (e: ErrnoException) {
            Log.w("DnsBlockVpn/Controller", "close: Failed to close read end", e)
        }

        try {
            Os.close(writeEnd)
        } catch (e: ErrnoException) {
            Log.w("DnsBlockVpn/Controller", "close: Failed to close write end", e)
        }
    }

    // Result requested by reconnect() or stop(), taken by the engine loop
    @Volatile
    private var pendingResult: VpnLoopResult? = null

    /**
     * Returns a result at most once; later calls return null until reconnect() or stop() sets
     * another.
     */
    @Synchronized
    fun takeResult(): VpnLoopResult? {
        val result = pendingResult ?: return null
        pendingResult = null
        return result
    }

    // Reads and discards all pending wake-up bytes from the read end.
    fun drainWakeups() {
        try {
            while (true) {
                // With O_NONBLOCK an empty pipe raises EAGAIN instead of blocking, and that ends
                // the loop.
                val count = Os.read(readEnd, readBuffer, 0, readBuffer.size)

                // We have run out of data in the pipe.
                if (count <= 0) break 

                // A short read means the pipe is empty.
                if (count < readBuffer.size) break
            }
        } catch (e: ErrnoException) {
            val err = e.errno
            // EAGAIN is the normal end of draining an empty non-blocking pipe, so it is not
            // logged.
            if (err == OsConstants.EAGAIN || err == OsConstants.EINTR) {
                // No data to read, or interrupted.
            } else {
                Log.w("DnsBlockVpn/Controller", "drainWakeups: Failed to read self-pipe", e)
            }
        } catch (e: Exception) {
            Log.w("DnsBlockVpn/Controller", "drainWakeups: Failed to read self-pipe", e)
        }
    }

    @Synchronized
    fun reconnect() {
        Log.i("DnsBlockVpn/Controller", "reconnect")

        // A pending stop must not be overridden.
        if (pendingResult != VpnLoopResult.STOPPING) {
            pendingResult = VpnLoopResult.RECONNECTING
        }
        wakeUp()
    }

    @Synchronized
    fun stop() {
        Log.i("DnsBlockVpn/Controller", "stop")

        // Stopping has to win. Once we start the stopping sequence, there
        // is no reason for us to try and recover. We can just end.
        pendingResult = VpnLoopResult.STOPPING
        wakeUp()
    }

    // Set once close() has run; wakeUp() does nothing afterwards.
    @Volatile
    private var closed = false

    // Writes a single byte to the write end, so that the read end becomes readable.
    fun wakeUp() {
        if (closed) return
        try {
            // Each call adds one byte; bytes from several calls pile up until drainWakeups() reads
            // them, up to 64 per read.
            Os.write(writeEnd, WAKE_BYTE, 0, WAKE_BYTE.size)
        } catch (e: ErrnoException) {
            // Ignore running out of place in the pipe.
            if (e.errno == OsConstants.EAGAIN) {
                // The pipe is full, so a wake-up is already pending.
            } else {
                Log.w("DnsBlockVpn/Controller", "wakeUp: Failed to write to self-pipe", e)
            }
        } catch (e: Exception) {
            Log.w("DnsBlockVpn/Controller", "wakeUp: Failed to write to self-pipe", e)
        }
    }
}
