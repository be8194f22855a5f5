/*
 * Builds a reply datagram for a parsed query by swapping its addresses and ports and wrapping the
 * given payload in new 20-byte IPv4 and 8-byte UDP headers.
 */
package net.zalrorix.packet

import android.util.Log

object DnsResponseBuilder {
    fun buildResponse(request: DnsRequestPacket, responsePayload: ByteArray): ByteArray? {
        val ipv4Header = 20
        val udpHeader = 8
        val responseLength = ipv4Header + udpHeader + responsePayload.size
        // The IPv4 total length field is 16 bits, so the payload can be at most 65535 - 28 = 65507
        // bytes.
        if (responseLength > 0xFFFF) {
            Log.w("DnsBlockVpn/Response", "build: Response payload of ${responsePayload.size} bytes is too large for one packet")
            return null
        }

        val response = ByteArray(responseLength)
        val sourceIp = request.ip.destination
        val destinationIp = request.ip.source
        System.arraycopy(responsePayload, 0, response, ipv4Header + udpHeader, responsePayload.size)

        // The UDP header is written first because its checksum covers the payload already copied
        // in; the IPv4 checksum then covers only its own 20 bytes.
        UdpHeader.writeHeader(
            out = response,
            offset = ipv4Header,
            sourcePort = request.udp.destinationPort,
            destinationPort = request.udp.sourcePort,
            payloadLength = responsePayload.size,
            sourceIp = sourceIp,
            destinationIp = destinationIp
        )

        Ipv4Header.writeHeader(
            out = response,
            offset = 0,
            totalLength = responseLength,
            identification = request.ip.identification,
            ttl = if (request.ip.ttl > 0) request.ip.ttl else 64,
            protocol = 17,
            source = sourceIp,
            destination = destinationIp
        )

        return response
    }
}
