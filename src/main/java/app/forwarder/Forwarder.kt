/*
 * Sends one DNS request to a UDP upstream over a fresh socket, then hands that socket to
 * WaitingQueue so the reply can be read later. An unresolvable address gives DROPPED, a failed
 * protect or send gives SOCKET_FAILURE, and SENT means the query is queued. On success the queued
 * WaitingQuery owns the socket and descriptor; on every failure path this method closes them
 * itself.
 */
package app.forwarder

import android.os.ParcelFileDescriptor
import android.util.Log
import com.dalnolor.dnsblockvpn.vpn.SocketProtector
import com.dalnolor.dnsblockvpn.vpn.forwarder.ForwardResult
import net.zalrorix.packet.DnsRequestPacket
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

internal class Forwarder(
    private val socketProtector: SocketProtector,
    private val waitingQueries: WaitingQueue,
) {
    fun forward(
        request: DnsRequestPacket,
        upstream: UpstreamAddress.Standard,
        queryName: String?,
        isCustom: Boolean,
        uid: Int,
        packageName: String?,
    ): ForwardResult {
        // getByName accepts an IP literal or a host name, and a host name may need a lookup here.
        val address = try {
            InetAddress.getByName(upstream.address)
        } catch (e: Exception) {
            Log.w(TAG, "forward: Invalid upstream address '${upstream.address}'", e)
            return ForwardResult.DROPPED
        }

        var socket: DatagramSocket? = null
        var descriptor: ParcelFileDescriptor? = null
        try {
            socket = DatagramSocket()
            // Receives on this socket give up after 100 ms instead of blocking indefinitely.
            socket.soTimeout = 100
            // Protection has to succeed before anything is sent; a socket that cannot be protected
            // is closed unused.
            if (!socketProtector.protect(socket)) {
                Log.e(TAG, "forward: Failed to protect socket")
                socket.close()
                return ForwardResult.SOCKET_FAILURE
            }
            // fromDatagramSocket returns a duplicated descriptor, so both it and the socket must
            // be closed separately.
            descriptor = ParcelFileDescriptor.fromDatagramSocket(socket)

            val packet = DatagramPacket(request.payload, request.payload.size, address, upstream.port)
            socket.send(packet)

            waitingQueries.add(WaitingQuery(socket, descriptor, request, queryName, isCustom, uid, packageName))
            return ForwardResult.SENT
        } catch (e: Exception) {
            Log.e(TAG, "forward: Failed to send query to ${upstream.address}:${upstream.port}", e)
            try {
                descriptor?.close()
            } catch (e: Exception) {
                Log.w(TAG, "forward: Failed to close descriptor after failure", e)
            } finally {
                socket?.close()
            }
            return ForwardResult.SOCKET_FAILURE
        } catch (e: Throwable) {
            try {
                descriptor?.close()
            } catch (closeError: Exception) {
                Log.w(TAG, "forward: Failed to close descriptor after failure", closeError)
            } finally {
                socket?.close()
            }
            throw e
        }
    }

    companion object {
        private const val TAG = "DnsBlockVpn/Forwarder"
    }
}
