/*
 * Runs a single-threaded poll loop over the TUN descriptor, a wakeup pipe and every upstream
 * socket still waiting for an answer. Each query read from the TUN is parsed and mapped to an
 * upstream by its destination address. It is then either answered locally with a blocked response,
 * when the owning UID is hard-blocked or the rule set matches the name, or handed to the
 * Forwarder. Upstream replies are wrapped into packets and queued for writing. Replies for
 * custom-hooked apps first pass through an asynchronous checker, whose verdict returns through a
 * concurrent queue and a pipe wakeup.
 */
package com.dalnolor.dnsblockvpn.vpn

import android.os.ParcelFileDescriptor
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.system.StructPollfd
import android.util.Log
import app.dns.DnsCodec
import app.forwarder.Forwarder
import app.forwarder.UpstreamAddress
import app.forwarder.WaitingQueue
import app.forwarder.WaitingQuery
import com.dalnolor.dnsblockvpn.data.rules.RuleSet
import net.zalrorix.packet.DnsQueryParser
import net.zalrorix.packet.DnsRequestPacket
import net.zalrorix.packet.DnsResponseBuilder
import vpn.apps.AppActionCallback
import com.dalnolor.dnsblockvpn.vpn.forwarder.ForwardResult
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Packet loop for the DNS-blocking VPN: reads DNS queries from the TUN descriptor, decides
 * whether to block
 * or forward each one, and writes upstream responses back to the TUN descriptor.
 */
class VpnEngine(
  private val tunFd: ParcelFileDescriptor,
  private val controller: WakeupPipe,
  private val upstreamsByAlias: Map<String, UpstreamAddress.Standard>,
  socketProtector: SocketProtector,
  private val ruleDatabase: RuleSet,
  /**
   * Client UIDs that are hard-blocked outright - DNS from any package belonging to one of these
   * UIDs is blocked regardless of whether its queried domain matches the rule set.
   */
  private val blockedUids: Set<Int>,
  /**
   * IDs that have registered custom checker hooks.
   */
  private val customUids: Set<Int>,
  private val customUidPackageNames: Map<Int, String>,
  /**
   * Supplies the app action results when a package is custom-hooked. May be null if no checker was registered.
   */
  private val customChecker: AppActionCallback?,
  /**
   * Resolves which app owns the socket that sent an incoming DNS query, so [blockedUids] and
   * [customUids] can be enforced. Only consulted when at least one of them is non-empty.
   */
  private val connectionOwnerResolver: ConnectionOwnerResolver
) {
  /**
   * The same queue is handed to the Forwarder, and each poll iteration snapshots it to watch every
   * pending upstream socket.
   */
  private val upstreamSockets = WaitingQueue()
  private val forwarder = Forwarder(socketProtector, upstreamSockets)

  /**
   * Responses waiting to be written to the TUN descriptor, flushed one at a time when it reports
   * OsConstants.POLLOUT. The oldest entry is dropped once the size reaches MAX_WRITE_QUEUE_SIZE.
   */
  private val writeQueue = ArrayDeque<ByteArray>()

  /**
   * Runs the asynchronous custom app checks and their timeouts.
   */
  private val scheduler = Executors.newScheduledThreadPool(6)

  /**
   * Scheduler threads add verdicts here through completeCheck, and only the loop thread drains
   * them, so the non-thread-safe writeQueue is never touched off that thread.
   */
  private val pendingChecks = ConcurrentLinkedQueue<PendingCheck>()

  private val tunBuffer = ByteArray(32_767)
  /**
   * Reused for every upstream receive, so a datagram longer than 4096 bytes is truncated to fit.
   */
  private val upstreamBuffer = ByteArray(4096)

  /**
   * Builds the poll set with the TUN at index 0, the pipe at 1 and each snapshot entry at 2 plus
   * its snapshot index. For example, three waiting queries give an array of five, with the third
   * query at index 4.
   */
  private fun runPollIteration(): VpnLoopResult {
    val upstreamsSnapshot = upstreamSockets.snapshot()
    val fds = Array(2 + upstreamsSnapshot.size) { StructPollfd() }
    fds[FD_INDEX_TUN].fd = tunFd.fileDescriptor
    // POLLOUT is requested only while replies are queued, because a TUN descriptor is normally
    // writable and would make poll return at once on every pass.
    fds[FD_INDEX_TUN].events =
      ((if (writeQueue.isEmpty()) 0 else OsConstants.POLLOUT) or OsConstants.POLLIN).toShort()

    fds[FD_INDEX_PIPE].fd = controller.readEnd
    fds[FD_INDEX_PIPE].events = OsConstants.POLLIN.toShort()

    upstreamsSnapshot.forEachIndexed { index, upstream ->
      fds[FD_INDEX_UPSTREAMS_START + index].fd = upstream.descriptor.fileDescriptor
      fds[FD_INDEX_UPSTREAMS_START + index].events = OsConstants.POLLIN.toShort()
    }

    // With nothing waiting upstream the loop blocks until the TUN or pipe is ready; otherwise it
    // wakes at least every 1,000 ms so sweepExpired runs without traffic.
    val timeoutMs = if (upstreamsSnapshot.isEmpty()) -1 else POLL_TIMEOUT_MS

    try {
      Os.poll(fds, timeoutMs)
    } catch (exception: ErrnoException) {
      if (exception.errno == OsConstants.EINTR) {
        return VpnLoopResult.CONTINUING
      }
      throw VpnLoopException(VpnLoopError.POLL_FAILURE, "Failed to poll descriptors", exception)
    }

    // The pipe is drained first so it does not stay readable and spin the next poll. A non-null
    // controller result ends this pass before any packet work.
    if ((fds[FD_INDEX_PIPE].revents.toInt() and OsConstants.POLLIN) != 0) {
      controller.drainWakeups()
    }
    controller.takeResult()?.let { return it }

    processUpstreamResponses(upstreamsSnapshot, fds)
    drainCustomCheckResults()

    val tunReadyEvents = fds[FD_INDEX_TUN].revents.toInt()
    if ((tunReadyEvents and
        (OsConstants.POLLERR or
          OsConstants.POLLHUP or
          OsConstants.POLLNVAL)) != 0
    ) {
      throw VpnLoopException(
        VpnLoopError.TUNNEL_READ_FAILURE,
        "Tun descriptor reported error/hangup (revents=$tunReadyEvents)"
      )
    }

    if ((tunReadyEvents and OsConstants.POLLOUT) != 0) {
      writeToTun()
    }
    if ((tunReadyEvents and OsConstants.POLLIN) != 0) {
      readFromTun()
    }

    upstreamSockets.sweepExpired()
    return VpnLoopResult.CONTINUING
  }

  /**
   * An allowed check wraps the upstream payload into a reply. A denied one discards that payload
   * and answers with a blocked response built from the request's own DNS payload. A null from
   * either builder drops the reply silently.
   */
  private fun drainCustomCheckResults() {
    var next: PendingCheck?
    while ((pendingChecks.poll().also { next = it }) != null) {
      val check = next!!
      if (check.isAllowed) {
        val response = DnsResponseBuilder.buildResponse(check.request, check.payload)
        if (response != null) {
          enqueueWrite(response)
        }
      } else {
        Log.i(TAG, "drainCustomCheckResults: blocked (custom hook denied)")
        val blocked = DnsCodec.buildBlockedResponse(check.request.payload)
        if (blocked != null) {
          val response = DnsResponseBuilder.buildResponse(check.request, blocked)
          if (response != null) {
            enqueueWrite(response)
          }
        }
      }
    }
  }

  /**
   * For example, with 1024 queued, a new reply evicts the head, so the size stays at 1024.
   */
  private fun enqueueWrite(payload: ByteArray) {
    // We drop the oldest packet if the queue hits max size.
    if (writeQueue.size >= MAX_WRITE_QUEUE_SIZE) {
      Log.w(TAG, "enqueueWrite: Write queue full, dropping oldest response")
      writeQueue.removeFirst()
    }
    writeQueue.addLast(payload)
  }

  /**
   * The steps run in a fixed order: parse, upstream lookup, query name, then UID block, rule match
   * and forward. Only queries whose name parses are counted. If a blocked reply cannot be built,
   * the query gets no answer and is not forwarded.
   */
  private fun handleDnsRequest(packetLength: Int) {
    val request = DnsQueryParser.parse(tunBuffer, packetLength) ?: return

    // Drop packet if destination doesn't map back to a known Upstream
    val upstream = upstreamsByAlias[request.ip.destinationAddress]
    if (upstream == null) {
      Log.d(TAG, "handleDnsRequest: No upstream mapped for destination, dropping")
      return
    }

    val qname = DnsCodec.parseQueryName(request.payload)
    if (qname == null) {
      Log.d(TAG, "handleDnsRequest: Could not parse DNS qname, dropping")
      return
    }
    requestCounter.incrementAndGet()

    // When no app-level block list and no custom hooks are configured there is nothing to enforce
    // per app, so skip the socket owner lookup.
    val originatingUid = if (blockedUids.isEmpty() && customUids.isEmpty()) {
      -1
    } else {
      resolveOwnerUid(request)
    }
    // A -1 means the owner was not looked up or not resolved, so the query skips the UID block and
    // the custom hooks. A hard-blocked UID wins over the rule set.
    if (originatingUid != -1 && blockedUids.contains(originatingUid)) {
      Log.i(TAG, "handleDnsRequest: blocked (originating app is fully blocked)")
      val blocked = DnsCodec.buildBlockedResponse(request.payload)
      if (blocked != null) {
        val response = DnsResponseBuilder.buildResponse(request, blocked)
        if (response != null) {
          enqueueWrite(response)
          return
        }
      }
    } else if (ruleDatabase.matches(qname)) {
      Log.i(TAG, "handleDnsRequest: blocked (ruleDatabase.size=${ruleDatabase.size()})")
      val blockedPayload = DnsCodec.buildBlockedResponse(request.payload)
      if (blockedPayload != null) {
        val response = DnsResponseBuilder.buildResponse(request, blockedPayload)
        if (response != null) {
          enqueueWrite(response)
          return
        }
      }
    } else {
      // A query is custom only when its resolved UID is in customUids. The package name can still
      // be null when customUidPackageNames lacks that UID.
      val isCustom = originatingUid != -1 && customUids.contains(originatingUid)
      val packageName = if (isCustom) customUidPackageNames[originatingUid] else null
      Log.d(
        TAG,
        "handleDnsRequest: not blocked (ruleDatabase.size=${ruleDatabase.size()}), forwarding"
      )
      val result = forwarder.forward(
        request,
        upstream,
        qname,
        isCustom,
        originatingUid,
        packageName
      )
      when (result) {
        ForwardResult.SENT, ForwardResult.DROPPED -> Unit
        ForwardResult.SOCKET_FAILURE ->
          throw VpnLoopException(
            VpnLoopError.SOCKET_FAILURE,
            "Failed to forward DNS query to upstream resolver"
          )
      }
    }
  }

  /**
   * Races the checker callback against a 5,000 ms timeout, and the resolved flag lets only the
   * first completion count. The timeout, a throwing checker and a failed schedule all complete as
   * allowed. For example, a verdict arriving at 7 s is ignored, because the timeout already
   * allowed the query at 5 s.
   */
  private fun dispatchCustomCheck(query: WaitingQuery, payload: ByteArray) {
    val checker = customChecker
    val packageName = query.packageName
    if (checker != null && packageName != null) {
      val resolved = java.util.concurrent.atomic.AtomicBoolean(false)
      val timeoutRef = java.util.concurrent.atomic.AtomicReference<java.util.concurrent.ScheduledFuture<*>?>()

      try {
        // The timeout is stored in timeoutRef before the checker task is submitted, so whichever
        // completion wins can find and cancel it.
        timeoutRef.set(
          scheduler.schedule(
            /* command= */ { completeCheck(resolved, timeoutRef, this, query, payload, true) },
            CUSTOM_CHECK_TIMEOUT_MILLIS,
            TimeUnit.MILLISECONDS
          )
        )

        scheduler.execute {
          try {
            checker.checkAppAccess(
              packageName,
              query.uid,
              query.queryName ?: ""
            ) { isAllowed: Boolean ->
              completeCheck(resolved, timeoutRef, this, query, payload, isAllowed)
            }
          } catch (e: Exception) {
            Log.w(TAG, "dispatchCustomCheck: checker threw", e)
            completeCheck(resolved, timeoutRef, this, query, payload, true)
          }
        }
      } catch (e: Exception) {
        Log.w(TAG, "dispatchCustomCheck: failed to schedule check", e)
        completeCheck(resolved, timeoutRef, this, query, payload, true)
      }
    } else {
      val response = DnsResponseBuilder.buildResponse(query.request, payload)
      if (response != null) {
        enqueueWrite(response)
      }
    }
  }

  private fun processUpstreamResponses(
    upstreamsSnapshot: List<WaitingQuery>,
    fds: Array<StructPollfd>
  ) {
    for ((index, upstream) in upstreamsSnapshot.withIndex()) {
      val revents = fds[FD_INDEX_UPSTREAMS_START + index].revents.toInt()
      if (revents == 0) continue

      // Only the caller whose remove succeeds handles the entry; one that has already left the
      // queue is skipped.
      if (!upstreamSockets.remove(upstream)) continue
      try {
        if ((revents and OsConstants.POLLIN) != 0) {
          val packet = DatagramPacket(upstreamBuffer, upstreamBuffer.size)
          upstream.socket.receive(packet)
          // The payload is copied to its exact length because upstreamBuffer is reused while an
          // asynchronous check may still hold this payload.
          val payload = upstreamBuffer.copyOf(packet.length)

          if (upstream.isCustom) {
            dispatchCustomCheck(upstream, payload)
          } else {
            val response = DnsResponseBuilder.buildResponse(upstream.request, payload)
            if (response != null) {
              enqueueWrite(response)
            }
          }
        } else {
          Log.d(TAG, "processUpstreamResponses: Upstream socket error (revents=$revents)")
        }
      } catch (e: Exception) {
        Log.w(TAG, "processUpstreamResponses: Failed to read upstream response", e)
      } finally {
        upstream.close()
      }
    }
  }

  private fun readFromTun() {
    val packetLength = try {
      Os.read(tunFd.fileDescriptor, tunBuffer, 0, tunBuffer.size)
    } catch (exception: ErrnoException) {
      // EINTR and EAGAIN count as no data this pass; any other read error is fatal.
      if (exception.errno == OsConstants.EINTR || exception.errno == OsConstants.EAGAIN) return
      throw VpnLoopException(
        VpnLoopError.TUNNEL_READ_FAILURE,
        "Failed to read from tun",
        exception
      )
    } catch (exception: Exception) {
      throw VpnLoopException(
        VpnLoopError.TUNNEL_READ_FAILURE,
        "Failed to read from tun",
        exception
      )
    }

    if (packetLength <= 0) {
      return
    }
    handleDnsRequest(packetLength)
  }

  /**
   * The local endpoint is the query's IP source and UDP source port, and the remote is its
   * destination; the result is the resolver's UID or -1.
   */
  private fun resolveOwnerUid(request: DnsRequestPacket): Int {
    val local = InetSocketAddress(
      InetAddress.getByAddress(request.ip.source),
      request.udp.sourcePort
    )
    val remote = InetSocketAddress(
      InetAddress.getByAddress(request.ip.destination),
      request.udp.destinationPort
    )
    return connectionOwnerResolver.resolveOwnerUid(local, remote)
  }

  private fun writeToTun() {
    val payload = writeQueue.removeFirstOrNull() ?: return
    try {
      Os.write(tunFd.fileDescriptor, payload, 0, payload.size)
    } catch (exception: ErrnoException) {
      if (exception.errno == OsConstants.EINTR || exception.errno == OsConstants.EAGAIN) {
        // The payload goes back to the head, keeping reply order, and is retried on the next
        // POLLOUT.
        writeQueue.addFirst(payload)
        return
      }
      throw VpnLoopException(
        VpnLoopError.TUNNEL_WRITE_FAILURE,
        "Failed to write to tun",
        exception
      )
    } catch (exception: Exception) {
      throw VpnLoopException(
        VpnLoopError.TUNNEL_WRITE_FAILURE,
        "Failed to write to tun",
        exception
      )
    }
  }

  fun run(): VpnLoopResult {
    vpnStartTime = System.currentTimeMillis()
    Log.i(TAG, "run: Starting packet loop with ${upstreamsByAlias.size} upstream(s)")
    return try {
      var result: VpnLoopResult
      do {
        result = runPollIteration()
      } while (result == VpnLoopResult.CONTINUING)
      Log.i(TAG, "run: Packet loop finished - $result")
      result
    } finally {
      // This runs on normal exit and on exceptions alike: it closes waiting sockets, drops
      // unwritten replies, stops check threads and discards undrained verdicts.
      upstreamSockets.closeAll()
      writeQueue.clear()
      scheduler.shutdownNow()
      pendingChecks.clear()
    }
  }

  private class PendingCheck(val request: DnsRequestPacket, val payload: ByteArray, val isAllowed: Boolean)

  companion object {
    private const val POLL_TIMEOUT_MS = 1_000
    private const val CUSTOM_CHECK_TIMEOUT_MILLIS = 5_000L
    private const val MAX_WRITE_QUEUE_SIZE = 1024

    private const val FD_INDEX_TUN = 0
    private const val FD_INDEX_PIPE = 1
    private const val FD_INDEX_UPSTREAMS_START = 2

    private const val TAG = "DnsBlockVpn/Engine"

    /**
     * The counter lives in the companion, so it is shared by every engine instance, and
     * takeRequestCount reads and resets it atomically.
     */
    private val requestCounter = AtomicLong(0)

    /** When the current packet loop started, in wall-clock milliseconds; 0 before any run. */
    @Volatile
    var vpnStartTime = 0L
      private set

    fun takeRequestCount() = requestCounter.getAndSet(0)

    /**
     * Called from the timeout, the checker callback or an error path, possibly on different
     * threads. compareAndSet lets exactly one of them record a verdict. cancel(false) stops a
     * pending timeout without interrupting a running one, and wakeUp makes poll return so the
     * verdict is drained.
     */
    private fun completeCheck(
      resolved: java.util.concurrent.atomic.AtomicBoolean,
      timeoutRef: java.util.concurrent.atomic.AtomicReference<java.util.concurrent.ScheduledFuture<*>?>,
      engine: VpnEngine,
      query: WaitingQuery,
      payload: ByteArray,
      isAllowed: Boolean
    ) {
      if (resolved.compareAndSet(false, true)) {
        timeoutRef.get()?.cancel(false)
        engine.pendingChecks.add(PendingCheck(query.request, payload, isAllowed))
        engine.controller.wakeUp()
      }
    }
  }
}
