package com.dalnolor.dnsblockvpn.vpn

import android.util.Log
import vpn.engine.DnsFilterEngine

/**
 * Manages the VPN engine thread.
 * 
 * @param host The host for the VPN service where resources are pulled from.
 * @param notify A callback to report the connection state.
 */
class VpnEngineThread(
    private val host: VpnHost,
    private val notify: (VpnStatus) -> Unit
) : Runnable {
    companion object {
        private const val TAG = "DnsBlockVpn/EngineThread"
    }

    /**
     * Set before the interrupt in stop(), so the sleep's interrupt handler can tell a stop from a
     * reconnect.
     */
    @Volatile private var stopRequested = false
    
    // Serializes reconnect() and stop().
    private val lock = Object()

    /**
     * Shared by every engine run; only releaseWakeup() closes it.
     */
    private val wakeupPipe = WakeupPipe()

    // Engine thread running run(); started in init
    private val thread = Thread(this, "DnsVpnEngineThread")

    private fun runEngine(): VpnLoopResult {
        // Before constructing the config, consume possible reconnection/stop actions.
        when (val pendingCode = wakeupPipe.takeResult()) {
            // We are set to stop, and nothing should be allowed to override it.
            VpnLoopResult.STOPPING -> return VpnLoopResult.STOPPING
            else -> {}
        }

        // Drain data from the pipe
        wakeupPipe.drainWakeups()

        // Wake-up bytes from before this run were drained above. This may throw VpnLoopException,
        // which run() handles.
        val config = host.createConfig()
        // use closes the tun descriptor whether engine.run() returns or throws.
        return config.descriptor.use { tun ->
            val engine = VpnEngine(
                tunFd = tun,
                controller = wakeupPipe,
                upstreamsByAlias = config.upstreamsByAlias,
                socketProtector = host.getProtector(),
                ruleDatabase = DnsFilterEngine.ruleSet(),
                blockedUids = config.blockedUids,
                customUids = config.customUids,
                customUidPackageNames = config.customUidPackageNames,
                customChecker = DnsFilterEngine.customRules(),
                connectionOwnerResolver = host.getConnectionOwnerResolver()
            )

            // Notify that the connection has been established and is running.
            notify(VpnStatus.RUNNING)
            // Runs the engine loop until it returns a result.
            engine.run()
        }
    }

    fun releaseWakeup() {
        // Completely closes both ends of the pipe.
        wakeupPipe.close()
    }

    fun reconnect() {
        // Holding lock keeps this from interleaving with stop().
        synchronized(lock) {
            Log.i(TAG, "Reconnecting")

            wakeupPipe.reconnect()

            // An interrupt during the backoff sleep makes run() retry at once, because
            // stopRequested stays false.
            thread.interrupt()
        }
    }

    fun stop() {
        synchronized(lock) {
            Log.i(TAG, "Stopping")

            // Must be set before the interrupt below, or the interrupted sleep would loop again
            // instead of exiting.
            stopRequested = true

            wakeupPipe.stop()

            thread.interrupt()

            // Wait for a 5-second timeout for the engine thread to die.
            try {
                // Blocks the caller while holding lock for up to 5000 ms, so a concurrent
                // reconnect() waits that long.
                thread.join(5000)
                if (thread.isAlive) {
                    Log.w(TAG, "stop: Engine thread did not exit within 5000ms")
                }
            } catch (e: InterruptedException) {
                Log.w(TAG, "stop: Interrupted while joining engine thread", e)
                // Restores the interrupt flag cleared by catching InterruptedException, so the
                // caller can still see it.
                Thread.currentThread().interrupt()
            }

            Log.i(TAG, "VPN engine thread stopped")
        }
    }

    /**
     * Placed after the property declarations because initializers run in order, so wakeupPipe and
     * thread exist before the thread starts.
     */
    init {
        thread.start()
        Log.i(TAG, "VPN engine thread started")
    }

    // The main logic of the thread, running in the background.
    override fun run() {
        Log.i(TAG, "run: Starting")

        var minorErrorRetries = 0
        val MAX_MINOR_RETRIES = 3

        // initial backoff in case of failures is 5s
        var backoffSec = 5
        val maxBackoffSec = 120
        // minimum healthy uptime to reset backoff
        val healthyUptimeMs = 60_000L

        // Each pass is one engine run. Only STOPPING, or an interrupt with stopRequested set,
        // leaves the loop.
        loop@ while (true) {

            val startTimeMs = System.currentTimeMillis()

            try {
                val result = runEngine()
                when (result) {
                    VpnLoopResult.RECONNECTING, VpnLoopResult.CONTINUING -> {
                        // Controlled restart: reset the counters and reconnect without a pause.
                        minorErrorRetries = 0
                        backoffSec = 5
                        Log.i(TAG, "run: Reconnecting")
                        notify(VpnStatus.RECONNECTING)
                        continue@loop
                    }
                    VpnLoopResult.STOPPING -> {
                        // Triggered by stop(). We must exit.
                        Log.i(TAG, "run: Stopping")
                        break@loop
                    }
                }
            } catch (exception: VpnLoopException) {
                when (exception.error) {
                    // There is no retry counter here, so every NO_NETWORK failure waits the full
                    // backoff.
                    VpnLoopError.NO_NETWORK -> {
                        // Wait with backoff before retrying
                        Log.e(TAG, "run: No active network found. Waiting.", exception)
                        notify(VpnStatus.WAITING_FOR_NETWORK)
                    }
                    VpnLoopError.CONFIGURATION_FAILURE,
                    VpnLoopError.SOCKET_FAILURE -> {
                        notify(VpnStatus.RECONNECTING)
                        // Minor transient errors are retried immediately, without backoff
                        if (minorErrorRetries < MAX_MINOR_RETRIES) {
                            // minorErrorRetries resets only on a controlled restart, not after a
                            // healthy run, so the three immediate retries are shared across
                            // failures until then.
                            minorErrorRetries++
                            Log.e(TAG, "run: Minor error occurred. Retrying immediately.", exception)
                            continue@loop
                        }
                        // Too many. Fall back to the backoff below.
                    }
                    else -> {
                        // Major errors or unexpected failures.
                        Log.e(TAG, "run: VPN loop failed", exception)
                        notify(VpnStatus.RECONNECTING)
                    }
                }
            } catch (exception: Exception) {
                // Unexpected crashes.
                Log.e(TAG, "run: Unexpected failure in VPN loop", exception)
                notify(VpnStatus.RECONNECTING)
                // Fall through to backoff logic.
            }

            // A run that lasted at least healthyUptimeMs resets the backoff
            val uptimeMs = System.currentTimeMillis() - startTimeMs
            // Measured from the start of runEngine(), so time spent in createConfig() counts as
            // uptime.
            if (uptimeMs >= healthyUptimeMs) {
                Log.i(TAG, "run: Connection was healthy, resetting timeout")
                backoffSec = 5 
            }

            // Pause for the backoff before reconnecting. An interrupt ends the pause early;
            // the loop exits only if stop() was requested.
            Log.i(TAG, "run: Pausing for $backoffSec seconds for potential reconnection...")
            try {
                // Consecutive failures wait 5 s, then 10 s, then 20 s, and so on.
                Thread.sleep(backoffSec * 1000L)
                // Keep doubling while below maxBackoffSec
                if (backoffSec < maxBackoffSec) {
                    backoffSec = minOf(backoffSec * 2, maxBackoffSec)
                }
            } catch (exception: InterruptedException) {
                Log.i(TAG, "run: Thread interrupted")
                // An interrupt from reconnect() skips the doubling and retries at once with
                // backoffSec unchanged.
                if (stopRequested) break@loop
            }
        }
        Log.i(TAG, "run: Exiting")
    }
}
