/*
 * Extracts the UDP payload of a raw IPv4 packet into a DnsRequestPacket, returning null for
 * anything that fails a header or length check.
 */
package net.zalrorix.packet

object DnsQueryParser {
    fun parse(packet: ByteArray, length: Int): DnsRequestPacket? {
        if (length <= 0 || length > packet.size) return null

        val ip = Ipv4Header.parse(packet, 0, length) ?: return null
        if (ip.protocol != 17) return null // Ignore non-UDP packets.

        val udp = UdpHeader.parse(packet, ip.headerLength, ip.totalLength) ?: return null
        // 8 is the fixed UDP header size; the payload end must also fit the IP total length and
        // the buffer.
        val payloadStart = ip.headerLength + 8
        val payloadEnd = payloadStart + udp.payloadLength
        if (payloadEnd > ip.totalLength || payloadEnd > length) return null

        return DnsRequestPacket(
            ip = ip,
            udp = udp,
            payload = packet.copyOfRange(payloadStart, payloadEnd)
        )
    }
}
