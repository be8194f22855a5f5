/*
 * Holds one forwarded query's socket, duplicated descriptor, original request and caller metadata
 * until the query is answered or discarded. The creation timestamp feeds ageMillis, which
 * WaitingQueue uses for expiry.
 */
package app.forwarder

import android.os.ParcelFileDescriptor
import android.util.Log
import net.zalrorix.packet.DnsRequestPacket
import java.net.DatagramSocket

private const val TAG = "DnsBlockVpn/Waiting"

internal class WaitingQuery(
    val socket: DatagramSocket,
    val descriptor: ParcelFileDescriptor,
    val request: DnsRequestPacket,
    val queryName: String? = null,
    val isCustom: Boolean = false,
    val uid: Int = -1,
    val packageName: String? = null,
    private val createdAtMillis: Long = System.currentTimeMillis(),
) {
    private var closed = false

    fun ageMillis(nowMillis: Long): Long = nowMillis - createdAtMillis

    fun close() {
        if (closed) return
        // Setting the flag first makes repeated close calls no-ops, and each resource gets its own
        // try so a failing descriptor close still closes the socket.
        closed = true
        try {
            descriptor.close()
        } catch (e: Exception) {
            Log.w(TAG, "close: Failed to close dup'd descriptor", e)
        }
        try {
            socket.close()
        } catch (e: Exception) {
            Log.w(TAG, "close: Failed to close socket", e)
        }
    }
}
